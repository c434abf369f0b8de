import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test classes whose tests each begin at the main menu of one running MIDlet.
 */
public abstract class FromMenu
{
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception
	{
		canvas = Emulator.menu();
	}

	@Before
	public void backToMenu()
	{
		canvas.nextState = 1;
		Emulator.stepUntil(1);
	}
}
