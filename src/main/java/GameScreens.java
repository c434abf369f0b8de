/*
 * Drives three canvas states from one singleton GameListener: a centred loading picture, a
 * two-page table of ten stored scores, and a scrolling help text. Each entry point (load, update,
 * render, onKey, release) switches on game.state. So load must run for a state before render,
 * since that state's images and arrays stay null until then, and release frees what that state
 * loaded. update advances a shared animTick that makes the arrow images bob, and copies the page
 * chosen by scoreKey into pageIndex, which paintScores reads. Leaving either screen is requested
 * by setting game.nextState to 1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreens implements GameListener

{

	GameCanvas game;
	/**
	 * Created lazily by getInstance and never set back to null in this class, so later calls
	 * return the same object bound to the first GameCanvas passed in.
	 */
	static GameScreens instance=null;

	String[] names;
	int[] scores;

	ScoreStore scoreStore;
        static String[] helpLines = null;
        /**
         * Both fields are static, so wrapped help text and its scroll position outlive the
         * instance; paintHelp rewraps only while helpLines is null.
         */
        static int helpScroll;
        
        Vector wrappedHelp;

        int helpScrollY = 0;

	Image loadingImage, helpBackground;
	Image okButton;

	/**
	 * selectedPage is the page chosen by keys, always 0 or 1; pageIndex below is the page actually
	 * drawn, copied from selectedPage in update.
	 */
	byte selectedPage;

	int animTick = 0;

	Image selectionImage;

	byte pageIndex = 0;
        Image menuBackground = null;

	public static GameScreens getInstance(GameCanvas lc)
	{
		if(instance==null) instance = new GameScreens(lc);
		return instance;
	}

	public GameScreens(GameCanvas lc)
	{
		game = lc;
	}

	public void release() {

		switch(game.state)
		{
			case 3: // high scores
			releaseScores();
			break;

                        case 5: // help
                        releaseHelp();
                        break;
		}

		// okButton is loaded by both the score and help screens, so it is dropped whatever the
		// state.
		okButton = null;

		System.gc();
	}

        void releaseHelp()
        {
            menuBackground = null;
                wrappedHelp = null;
                // Clearing playerName empties the text that loadHelp wrapped into wrappedHelp.
                game.playerName = "";
                helpBackground = null;

                System.gc();
        }

	void releaseScores() {

		names = null;
		scores = null;

		scoreStore = null;

		helpBackground = null;

		System.gc();
	}

	public void load()
	{
		switch(game.state)
		{
			case 2: // loading
			loadLoading();
			break;

			case 3: // high scores
			loadScores();
			break;

                        case 5: // help
                        loadHelp();
                        break;
		}
	}

	void loadLoading()
	{
		loadingImage = GameMidlet.loadImage(loadingImage, "/loading.png");
	}

        void loadHelp()

        {
            menuBackground = GameMidlet.loadImage(menuBackground, "/mainMenu.png");

            okButton = GameMidlet.loadImage(okButton,"/ok.png");

	    helpBackground = GameMidlet.loadImage(helpBackground, "/helpbg.png");

	    selectionImage = GameMidlet.loadImage(selectionImage, "/menusel.png");

	    wrappedHelp = GameMidlet.wrapLines(game.playerName, 140, GameCanvas.font);

	    helpScrollY = 0;
        }

	void loadScores()
	{
		okButton = GameMidlet.loadImage(okButton,"/ok.png");

		selectionImage = GameMidlet.loadImage(selectionImage, "/menusel.png");

		scoreStore = new ScoreStore("SCORE");

		names = new String[10];
		scores = new int[10];

		int count = scoreStore.getRecordCount();

		String tempS = "";

		// Each visit to the score table starts on the first page.
		selectedPage = 0;

		// All ten slots are filled: stored records fill the first slots in record order, and the
		// rest get a placeholder name with score 0. With count 3, slots 0 to 2 are read and slots
		// 3 to 9 are placeholders.
		for(int i=0;i<10;++i)
		{
			if(i > count - 1)
			{
				names[i] = "Игрок";
				scores[i] = 0;
			}
			else
			{
				tempS = scoreStore.readRecord(i);

				int prevIndex = 0;
				int index = -1;

				String nameStr = "";

				// records look like "name&score"; the last field is the score
				while((index = tempS.indexOf("&", prevIndex)) != -1)
				{
					// Each pass keeps the field before the current '&', so after the loop nameStr
					// holds the field just before the last '&'. For "Ann&120" the loop runs once,
					// giving "Ann", and prevIndex 4 then points at "120". A record with no '&'
					// leaves the name empty.
					nameStr = tempS.substring(prevIndex, index);

					prevIndex = index + 1;
				}

				names[i] = nameStr;
				// The text after the last '&' must be a decimal integer, or Integer.parseInt
				// throws NumberFormatException out of load.
				scores[i] = Integer.parseInt(tempS.substring(prevIndex, tempS.length()));
			}
		}

		// The store is closed once all ten slots are parsed; the arrays keep the data for
		// painting.
		scoreStore.close();

		helpBackground = GameMidlet.loadImage(helpBackground, "/helpbg.png");
	}

	public void update()
	{
		animTick++;

		// animTick wraps to 0 once it passes 1000, which keeps the divisions used for blinking
		// small.
		if(animTick > 1000) animTick = 0;

		switch(game.state)
		{
			case 3: // high scores

				if(pageIndex!=selectedPage)
				{
					pageIndex = selectedPage;
				}
				break;
		}
	}

	public void render(Graphics g)
	{
		switch(game.state)
		{
			case 2: // loading
			paintLoading(g);
			break;

			case 3: // high scores
			paintScores(g);
			break;

                        case 5: // help
                        paintHelp(g);
                        break;
		}
	}

        void paintHelp(Graphics g) {

                int helpWidth = game.getWidth() - 10;
                int helpHeight = game.getHeight() - 10;

                // Both offsets work out to 5, so the panel leaves a 5-pixel margin on every side.
                int helpX = (game.getWidth() - helpWidth) >> 1;
                int helpY = (game.getHeight() - helpHeight) >> 1;

		int rowHeight = GameCanvas.font.getHeight();
                
                GameScreen.drawPanel(g, helpX, helpY, helpWidth, helpHeight, 100, 0, 0,
				200, -1, -1, 3, 2, true);

                // Text is wrapped to helpWidth - 10 to match the 5-pixel inset used when drawing.
                // Later frames reuse these lines and keep helpScroll.
                if(helpLines == null)
                {
                    helpLines = GameScreen.wrapText(GameScreen.messageText, helpWidth - 10);

                    helpScroll = 0;
                }

                if(helpScroll > 0)
                {
                	// (animTick/6) % 2 flips every 6 ticks, moving the arrow by one pixel. This
                	// arrow is drawn only while helpScroll is above 0.
                	GameMidlet.drawFrame(g, GameScreen.updownImage,
                			helpX + ((helpWidth - 14) >> 1), helpY + ((animTick/6) % 2), 14, 8, 0);
                }

                // The lower arrow stays until the last line reaches the top row, since helpScroll
                // can go up to helpLines.length - 1.
                if(helpScroll < helpLines.length - 1)
                {
                	GameMidlet.drawFrame(g, GameScreen.updownImage,
                			helpX + ((helpWidth - 14) >> 1),
                			helpY + helpHeight - 8 - ((animTick/6) % 2), 14,  8, 1);
                }
                
                int viewerHeight = helpHeight - 3;

                int maxLines = viewerHeight / rowHeight;

                // adjustY centres the leftover pixels. With helpHeight 198 and 16-pixel rows,
                // viewerHeight 195 holds 12 rows, leaving 3 pixels, so adjustY is 1.
                int adjustY = (viewerHeight - (maxLines * rowHeight)) / 2;

                for(int i=0;i<maxLines;++i)
                {
                	// Rows past the end of helpLines are skipped, so the last view can be partly
                	// empty.
                	if(helpScroll + i < helpLines.length)
                		GameScreen.drawText(g, helpLines[helpScroll + i], helpX + 5, 
		                	helpY + 3+ (i * (rowHeight)) + adjustY);
                }

		GameScreen.drawSoftKeys(g, true, true, game);
        }

	void paintScores(Graphics g)
	{
		g.drawImage(helpBackground, 10,10,0);

		int texty = 40;

		// Five entries are shown per page: pageIndex 0 covers slots 0 to 4 and pageIndex 1 covers
		// slots 5 to 9. Rows are 25 pixels apart, starting at y 40.
		for(int i= 5 * pageIndex ;i< 5 + (pageIndex * 5);++i)
		{
			GameMidlet.drawText(g, "" + (i + 1) + " .", 0, 15, texty);

			GameMidlet.drawText(g, names[i], 0, 35, texty);

			GameMidlet.drawText(g, String.valueOf(scores[i]), 0, 100, texty);

			texty+=25;
		}

		// Two frames of selectionImage sit above and below the list and move 3 pixels in opposite
		// directions every 4 ticks.
		GameMidlet.drawFrame(g, selectionImage, 81, 20 - ((animTick/4) % 2) * 3,
				13, 9, 0);

		GameMidlet.drawFrame(g, selectionImage, 81, 156 + ((animTick/4) % 2) * 3,
				13, 9, 1);

		g.drawImage(okButton, 0,185,0);
	}

	void paintLoading(Graphics g)
	{
		// The image is centred on the canvas; loadingImage is set only by loadLoading, so that
		// must have run first.
		g.drawImage(loadingImage,(game.getWidth() - loadingImage.getWidth()) / 2,(game.getHeight() - loadingImage.getHeight()) / 2, 0);
	}

	public void onKey(int k)
	{
		switch(game.state)
		{
			case 3: // high scores
			scoreKey(k);
			break;

                        case 5: // help
                        helpKey(k);
                        break;
		}
	}

        void helpKey(int k)
        {
            switch(k)
                {
			// These key codes and KEY_NUM5 all request state 1; any key not listed is ignored.
			case -7:
                    	case -6:
                        case Canvas.KEY_NUM5:
                        case -5:

                            game.nextState = 1;

                            break;

                        case Canvas.KEY_NUM2:
                        case -1:

                            // Scrolling wraps: moving up from the first line jumps to the last,
                            // and moving down from the last returns to the first. Nothing happens
                            // until paintHelp has created helpLines.
                            if(helpLines != null)
                            {
                                helpScroll--;

                                if(helpScroll < 0) helpScroll = helpLines.length - 1;
                            }
                            break;

			case Canvas.KEY_NUM8:
                        case -2:

                                if(helpLines != null)
                                {
                                    helpScroll++;

                                    if(helpScroll > helpLines.length - 1) helpScroll = 0;
                                }
			
                        break;
                }
        }
         
	void scoreKey(int k)
	{
		switch(k)
		{
			case -7:
                    	case -6:
                        case Canvas.KEY_NUM5:
                        case -5:

                            game.nextState = 1;

                            break;

		case Canvas.KEY_NUM8:
                        case -2:

				// Only two pages exist, so both directions toggle selectedPage between 0 and 1;
				// update then copies it into pageIndex.
				selectedPage++;
				if(selectedPage > 1) selectedPage = 0;

			break;

                        case Canvas.KEY_NUM2:
                        case -1:

				selectedPage--;
				if(selectedPage < 0) selectedPage = 1;
			break;
		}
	}

	public void keyReleased(int k) {}

	public void show() {}

	public void onHide() {}
}
