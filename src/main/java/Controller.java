/*
 * Draws the main menu over a checkerboard and turns keys into a new GameCanvas.nextState, which
 * the canvas loop acts on at its next tick. menuIndex is static, so the highlighted row survives
 * leaving and re-entering the menu. The exit row and onPlayerDefeated both open a question through
 * gs.showDialog, and confirmPending stays true from the defeat question until confirm runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * GameScreen's state 5 (the main menu) and 6 (the closing screen), leaving play and the player's
 * defeat.
 */
public class Controller
{
	static final String[] MENU = { "Новая игра", "Продолжить", "Настройки", "Рекорды", "Помощь", "Выход" };

	static final String HELP = "<y>Цель:</> собрать все стрелки уровня.&"
			+ "<y>4, 6</> или стрелки - идти влево, вправо.&"
			+ "<y>5</> или выбор - прыжок.&"
			+ "<y>1, 3</> - прыжок влево, вправо.&"
			+ "<y>2, 8</> - вверх, вниз по лестнице.&"
			+ "Прыжок на голову врага оглушает его.&"
			+ "Ящики: здоровье, скорость, заморозка врагов, маскировка.&"
			+ "<y>Левая кнопка</> - пауза.&"
			+ "<y>Правая кнопка</> - в меню.";

	static int menuIndex = 0;
	static boolean confirmPending = false;

	static void paintScreen(Graphics g, GameScreen gs)
	{
		GameCanvas canvas = GameScreen.gameCanvas;
		int w = 120;
		// The box is one font line per row plus 10 px of padding, and both sizes are centered by
		// halving the free space with >> 1.
		int h = MENU.length * GameCanvas.font.getHeight() + 10;

		gs.drawCheckerboard(g);
		gs.drawMenu(g, MENU, (canvas.getWidth() - w) >> 1, (canvas.getHeight() - h) >> 1, w, h, menuIndex);
		GameScreen.drawSoftKeys(g, true, false, canvas);
	}

	static void keyPressed(int k, GameScreen gs)
	{
		GameCanvas canvas = GameScreen.gameCanvas;

		switch (k)
		{
			case -1:
			case 50:
				// Up (-1 or the 2 key, code 50) wraps from row 0 to the last row, and down wraps
				// from the last row back to 0.
				menuIndex--;
				if (menuIndex < 0) menuIndex = MENU.length - 1;
				break;

			case -2:
			case 56:
				menuIndex++;
				if (menuIndex > MENU.length - 1) menuIndex = 0;
				break;

			// The keys -5 and -6 and the 5 key (code 53) all choose the highlighted row; MenuTest
			// shows -6 opening help from row 4.
			case -5:
			case -6:
			case 53:
				switch (menuIndex)
				{
					case 0: // new game
						GameCanvas.savedLevel = 0;
						canvas.nextState = 2;
						break;
					case 1: // continue
						// Continue starts from the level last written by saveProgress, or level 0
						// when no LEVEL record exists.
						GameCanvas.savedLevel = GameMidlet.storedLevel();
						canvas.nextState = 2;
						break;
					case 2:
						canvas.nextState = 4;
						break;
					case 3:
						canvas.nextState = 3;
						break;
					case 4:
						GameScreen.messageText = HELP;
						canvas.nextState = 5;
						break;
					case 5:
						// Only the exit dialog's OK comes back here with dialogActive set.
						if (!gs.dialogActive)
						{
							gs.showDialog("Выйти из игры?");
							break;
						}
						// State 6 is painted at once through repaint and serviceRepaints, before
						// destroyApp clears the loop's running flag and the MIDlet ends.
						gs.dialogActive = false;
						GameScreen.state = 6;
						canvas.repaint();
						canvas.serviceRepaints();
						canvas.midlet.destroyApp(true);
						canvas.midlet.notifyDestroyed();
						break;
				}
				break;
		}
	}

	static void paintOverlay(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.gameCanvas.getWidth(), GameScreen.gameCanvas.getHeight());
	}

	static void onBackPressed(GameScreen gs)
	{
		GameScreen.gameCanvas.nextState = 1;
		// Sound.stop does nothing unless tune 1 is the one playing, so the check only saves the
		// call when sound is off.
		if (GameScreen.gameCanvas.resources.soundEnabled) GameScreen.gameCanvas.sound.stop((byte) 1);
	}

	static void onPlayerDefeated(GameScreen gs)
	{
		confirmPending = true;
		gs.showDialog("Начать уровень заново?");
	}

	static void confirm(GameScreen gs)
	{
		confirmPending = false;
		gs.dialogActive = false;
		// enterLevel is passed levelIndex + 1; MenuTest expects the same level back afterwards,
		// with levelIndex still 0 and health at 40.
		gs.enterLevel((byte) (gs.levelIndex + 1));
	}
}
