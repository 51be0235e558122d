/*
 * Runs the game as a MIDlet: startApp hands control to a license check, initScreens builds the
 * Display and the GameCanvas and shows it, and commandAction handles the text-entry screens. The
 * midlet's own state field picks which entry form a BACK command belongs to: 0 for the user name,
 * 1 for a record name and 2 for a city name. Each branch writes its result into GameCanvas or the
 * save store, sets GameCanvas.state and returns the display to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener
{
        public Display display;
        public GameCanvas canvas;
        TextField recordField,nameField,cityField;
        int state;
        boolean recordSubmitted,citySubmitted,nameSubmitted,resultPending;
        boolean busy,interrupted,resumed;
        LicenseController menu;
        /**
         * Clears the license controller reference before building the canvas; the canvas receives
         * this midlet so it can call back into it.
         */
        protected final void initScreens()
        {
            menu = null;
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            display.setCurrent(canvas);
        }
        protected final void pauseApp()
        {

        }
        public final void commandAction(Command c, Displayable d)
        {
                // Only BACK commands submit input; any other command type goes straight to the
                // collection hint below.
                if(c.getCommandType() == Command.BACK)
                {
                    // Accepts a user name of at least three characters, all letters, digits or
                    // underscores; nameSubmitted turns a repeated BACK into a no-op. The name goes
                    // to GameCanvas.typedName, and state 43 with requestType 1 passes it on.
                    if(state==0 && !nameSubmitted && nameField.getString().length()>2 && validateName())
                    {
                        nameSubmitted = true;
                        GameCanvas.typedName = nameField.getString();
                        canvas.frameCounter = 0;
                        GameCanvas.requestType = 1;
                        GameCanvas.state = 43;
                        resultPending=false;
                        display.setCurrent(canvas);
                    }
                    else if(state==1 && !recordSubmitted && recordField.getString().length()>0)
                    {
                        recordSubmitted = true;
                        // RaceGame.level is used as the save slot, so it must lie in 0..8.
                        // Reloading right after refreshes the in-memory name and time tables.
                        GameCanvas.records.saveEntry(RaceGame.raceSeconds,RaceGame.level,recordField.getString());
		        GameCanvas.records.loadSaves();
                        canvas.paused = false;
                        canvas.cursor = 0;
                        GameCanvas.state = 42;
                        display.setCurrent(canvas);
                    }
                    else if(state==2 && !citySubmitted && cityField.getString().length()>0)
                    {
                        // Persists the current map under the entered name, then sets resultPending
                        // so the canvas knows a city result is waiting.
                        SaveStore.saveCity(LevelMap.saveData,cityField.getString());
                        citySubmitted = true;
                        canvas.cursor = 0;
                        GameCanvas.state = 3;
                        resultPending=true;
                        display.setCurrent(canvas);
                    }

                }
                System.gc();
        }
        // True only if every character is a letter, digit or underscore
        public final boolean validateName()
        {
            // flag ends true only when the count of valid characters reaches the name length,
            // which can happen only at the last character and only if none failed. For example
            // "ab_1" gives true, "a!b" ends with two valid of three and gives false, and an empty
            // name gives false.
            String name = nameField.getString();
            int valid = 0;
            boolean flag = false;
            for(int i = 0 ; i < name.length() ; i++)
            {
                if((name.charAt(i)>='0' && name.charAt(i)<='9') || (name.charAt(i)>='A' && name.charAt(i)<='Z') || (name.charAt(i)>='a' && name.charAt(i)<='z') || name.charAt(i)=='_')
                {
                    valid++;
                    if(valid==name.length())
                      flag=true;
                }
                else
                {
                    flag=false;
                }
            }
            return flag;
        }
        protected final void destroyApp(boolean unconditional)
        {
                display.setCurrent(null);
        }
        public final void exitGame()
        {
		// Sound is stopped first because notifyDestroyed ends the midlet.
		SoundPlayer.stopSound();
		destroyApp(true);
		notifyDestroyed();
        }
	protected void startApp()
	{
            menu = new LicenseController(this);
            menu.checkLicense();
	}
}
