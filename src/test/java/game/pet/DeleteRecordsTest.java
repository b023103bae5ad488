/*
 * Saves a full profile and a test result, then deletes all records from the main menu. Relaunching
 * must look like a first launch, with every stored value back at its empty default.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 5: 删除记录 resets every record and ends the MIDlet; the next launch is a first launch. */
public class DeleteRecordsTest {

    @Test
    public void deleteResetsEveryRecordAndTheNextLaunchIsFirst() throws Exception {
        launchSaved(3, 4);
        new SaveData().saveTestResult(new short[] {4, 7, -1, -1, -1, -1, -1, -1, -1, -1});
        toMainMenu();
        // Entry 5 opens a confirmation sub-state; the left soft key confirms, and the wait ends
        // once Main is no longer the running MIDlet.
        choose(5);
        assertEquals(5, GameCanvas.subState);
        display().keyPressed(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Main.instance;
            }
        });

        launch("game.pet.Main");
        assertTrue(current() instanceof StartCanvas);
        assertEquals(6, ProfileForm.step);
        SaveData save = new SaveData();
        assertEquals(-1, save.loadStarType());
        assertEquals(0, save.loadLevel());
        assertEquals("", save.loadName());
        assertEquals(-1, save.loadAnswers().score);
        // The saved answers are gone: nine zeros and a score of -1 come back.
        assertArrayEquals(new short[9], save.loadAnswers().answers);
        assertEquals(-1, save.loadTestResult()[1]);
    }
}
