/*
 * Builds an LCDUI form for state 4, a two-option sound choice, or for state 6, a name field for a
 * new score, and handles that form's commands. show must run before the form is displayed, since
 * it builds the form and attaches the back command and this listener. On leaving, the handlers
 * switch the display back to the game canvas and set game.nextState. clearForms then drops the
 * singleton so the next getInstance builds fresh commands and fields.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MenuScreen implements CommandListener

{
	GameCanvas game;

	static MenuScreen instance = null;
	
	public Form form;

	Command backCommand;
	Command okCommand;

	ChoiceGroup soundChoice = null;
	TextField nameField;

	public MenuScreen(GameCanvas lc)
	{
		game = lc;
	}

	public static MenuScreen getInstance(GameCanvas lc)
	{
		if(instance == null) instance = new MenuScreen(lc);
		return instance;
	}

	public void show()
	{
		backCommand = new Command("Назад", Command.SCREEN, 1);

		// Only states 4 and 6 build a form, and each builder adds its own okCommand; show then
		// adds a newly created backCommand to that form.
		switch(game.state)
		{
			case 4: // settings
				buildSettingsForm();
				break;

			case 6: // name entry

				buildWelcomeForm();

				break;
		}

		form.addCommand(backCommand);
		form.setCommandListener(this);

	}

	void buildWelcomeForm()
	{
		form = new Form("Поздравляем");

		okCommand = new Command("Ок", Command.SCREEN, 1);

		// The field accepts at most 10 characters.
		nameField = new TextField("Название", "", 10, TextField.NON_PREDICTIVE);

		form.append(nameField);

		form.addCommand(okCommand);
	}

	void buildSettingsForm()
	{
		form = new Form("Настройки");

		okCommand = new Command("Ок", Command.SCREEN, 1);

		soundChoice = new ChoiceGroup("Звук", Choice.EXCLUSIVE);
		soundChoice.append("есть",null);
		soundChoice.append("нет",null);

		if(game.midlet.soundOn)soundChoice.setSelectedIndex(0, true);
		else soundChoice.setSelectedIndex(1, true);

		form.append(soundChoice);

		form.addCommand(okCommand);
	}


	public void commandAction(Command c, Displayable s)
	{
		switch(game.state)
		{
			case 4: // settings
				handleSoundCommand(c, s);
				break;

			case 6: // name entry

				handleNameCommand(c,s);

				break;
		}
	}

	void handleNameCommand(Command c, Displayable s)
	{
		// Any command leaves this form for state 3, but only okCommand saves the name under
		// game.recordIndex. A blank or all-space name is saved as "3GP".
		if(c.equals(okCommand))
		{
			String name = nameField.getString().trim();

			if(name.length() == 0) name = "3GP";

			GameMidlet.saveScore(name, game.recordIndex);
		}

		clearForms();

		game.midlet.display.setCurrent(game);
		game.nextState = 3;
	}

	void handleSoundCommand(Command c, Displayable s)
	{
		if(c.equals(okCommand))
		{
			// Index 0 is the first appended option and turns sound on; the midlet flag and the
			// GameMidlet setting are kept in step.
			if(soundChoice.getSelectedIndex() == 0)
			{
				GameMidlet.setSound(true);
				game.midlet.soundOn = true;
			}
			else
			{
				GameMidlet.setSound(false);
				game.midlet.soundOn = false;
			}

			clearForms();

			game.midlet.display.setCurrent(game);
			game.nextState = 1;
		}
		else if(c.equals(backCommand))
		{
			clearForms();

			game.midlet.display.setCurrent(game);
			game.nextState = 1;
		}

	}

	private void clearForms() {
		
		// This switch reads game.state, so it must run while the state still names this form; the
		// handlers call it before changing nextState.
		switch (game.state) {
		case 4: // settings
			clearSettingsFields();
			break;

		case 6: // name entry
			clearWelcomeFields();
			break;

		}

		// Clearing the singleton makes getInstance build a new MenuScreen next time.
		instance = null;
	}

	private void clearWelcomeFields() {
		
		okCommand = null;
		nameField = null;
	}

	private void clearSettingsFields() {
		
		okCommand = null;
		soundChoice = null;

	}
}
