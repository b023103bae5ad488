/*
 * MIDlet entry point that keeps the app's screens in static fields and picks the first screen from
 * saved data. Without a usable stored star type it shows the start canvas; otherwise it shows the
 * menu canvas. Music resumes on start if its volume is nonzero, and pausing or destroying the app
 * stops the menu canvas thread.
 */
package game.pet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {
    public static GameCanvas menuScreen;
    public static StartCanvas startScreen;
    public static Display display;
    public static ProfileForm profileForm;
    public static Main instance;
    public static boolean firstLaunch = true;

    public Main() {
	Main.instance = this;
        Main.profileForm = new ProfileForm();
        Main.menuScreen = new GameCanvas();
        Main.display = Display.getDisplay(this);
	Main.firstLaunch = true;
    }

    protected void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        Tree.recordLevel();
        if (Main.menuScreen != null) {
            Main.menuScreen.stopThread();
        }
    }

    protected void pauseApp() {
        if (Main.menuScreen != null) {
            Main.menuScreen.stopThread();
        }
    }

    protected void startApp() {
        final SaveData saveData = new SaveData();
        // The user goes through setup when there is no starType record, or when loadStarType
        // yields -1, which it also returns when record 1 can't be read; otherwise the saved type
        // is used and the menu is shown.
        if (saveData.getRecordCount("starType") == 0) {
            startGame();
        }
	else if (saveData.loadStarType() == -1) {
	    startGame();
	}
	else{
	    UiConfig.starType = saveData.loadStarType();
	    showMenu();
	}

	if (UiConfig.sound.getVolume() != 0)
	    UiConfig.sound.play(UiConfig.sound.path);
    }

    private static void startGame() {
        // Dropping the menu canvas means showMenu builds a fresh one later.
        Main.menuScreen = null;
        Main.startScreen = new StartCanvas();
	// The profile form starts at step 6 while firstLaunch is set, and at step 1 otherwise.
	if (Main.firstLaunch) {
	    Main.profileForm.setStep(6);
	}
	else {
	    Main.profileForm.setStep(1);
	}
        Main.display.setCurrent(Main.startScreen);
        Main.startScreen.start();
    }

    public static void showMenu() {
        Main.startScreen = null;
        // An existing menu canvas is reused and only its thread is restarted.
        if (Main.menuScreen == null) {
            Main.menuScreen = new GameCanvas();
        }
        Main.display.setCurrent(Main.menuScreen);
        Main.menuScreen.startThread();
    }

    public final void openWebsite() {
	try {
	    this.platformRequest("http://portal.example/go/page");
	} catch (ConnectionNotFoundException ex) {
	    ex.printStackTrace();
	}
    }
    
}
