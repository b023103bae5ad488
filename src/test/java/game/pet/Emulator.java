package game.pet;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet of the game in MicroEmulator in-process and without a window, the way
 * org.microemu.app.Headless does, and presses its keys. Each test class runs in a JVM of its own
 * (see the pom), with a record store of its own under a temporary user.home.
 */
final class Emulator {
    /**
     * The negative key codes MicroEmulator uses for the soft keys and the select key.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5;

    interface Condition {
        boolean holds();
    }

    private Emulator() {
    }

    static void launch(String midlet) throws Exception {
        // The home directory is set once per JVM. Later launches reuse it, and that is why records
        // written by one launch are read by the next.
        if (System.getProperty("emulator.home") == null) {
            File home = File.createTempFile("fatepet", "");
            // createTempFile makes a file; deleting it and making directories turns the unique
            // name into a directory.
            home.delete();
            home.mkdirs();
            System.setProperty("emulator.home", home.getPath());
            System.setProperty("user.home", home.getPath());
        }
        // The tests read and set the game's static fields directly, so the MIDlet is loaded by the
        // system class loader that the tests use.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", midlet});
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null;
            }
        });
    }

    /** Launches Main on a record store holding a pet kind, a level, a name and that level's answers. */
    static void launchSaved(int kind, int level) throws Exception {
        // TestMIDlet runs first only to give the records a MIDlet to be written under. Main then
        // starts and reads them as a saved game.
        launch("game.pet.TestMIDlet");
        SaveData save = new SaveData();
        save.saveStarType(kind);
        save.saveLevel(level);
        save.saveName("Tom");
        save.saveAnswers(new short[] {2, 0, 1, 0, 0, 0, 0, 0, 0}, (short) level);
        launch("game.pet.Main");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** Waits until the emulator's event thread has handled what was sent before. */
    static void settle() {
        // A one-element array, because the anonymous Runnable can only capture final locals but
        // may still change an element.
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
        sleep(100);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Types into the profile form's field and presses its 确定 command. */
    static void enter(String text) {
        Main.profileForm.nameField.setString(text);
        confirm();
    }

    static void confirm() {
        display().commandAction(new Command("确定", Command.OK, 10), Main.profileForm);
        settle();
    }

    static void waitFor(Condition condition) {
        // Polls every 20 ms for up to 30 s. The AssertionError makes a hang show up as a test
        // failure.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** Presses the key every few frames until the condition holds. */
    static void pressUntil(int code, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before each press, so no key is sent if it already holds.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            key(code);
            sleep(150);
        }
    }

    /** Leaves the logo, the music prompt (否) and the cover of a launch with a saved pet kind. */
    static void toMainMenu() {
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState != 49 && GameCanvas.gameState != 51;
            }
        });
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -5;
            }
        });
    }

    /** Moves the main or pause menu's cursor down to the entry and selects it. */
    static void choose(int entry) {
        final GameMenu menu = (GameMenu) field(GameCanvas.instance, "menu");
        // This loop has no time limit, so the entry must exist on the menu that is showing.
        while (menu.cursor != entry) {
            key(-2);
        }
        key(SELECT);
    }

    static PetGameScreen scene() {
        return (PetGameScreen) field(GameCanvas.instance, "scene");
    }

    /**
     * Goes through a loaded level's dialog, answering the path choice and the questions with the
     * given key (49 or 50), then through the help phase, until the pet plays.
     */
    static void playLevel(final int answer) {
        final PetGameScreen scene = scene();
        // A longer limit than waitFor, because a whole dialog and help phase go by.
        long end = System.currentTimeMillis() + 60000;
        while (!(GameCanvas.gameState == 12 && !PetGameScreen.mapView && scene.phase == 1)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            PetDialog dialog = scene.dialog;
            // The answer key is pressed only while a choice is on screen and the path is not
            // chosen yet, or while the questions are done but not answered; otherwise SELECT moves
            // the dialog on.
            boolean asking = PetGameScreen.mapView && dialog.choiceShown
                    && (!dialog.chosen || dialog.questionsDone && !((Boolean) field(dialog, "answered")).booleanValue());
            key(asking ? answer : SELECT);
            sleep(150);
        }
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
