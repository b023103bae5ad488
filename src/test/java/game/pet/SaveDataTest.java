/*
 * Writes each kind of record through one SaveData and reads it back through a fresh one, then
 * checks how the best personality index is picked from saved answers.
 */
package game.pet;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** SaveData: every record round trip, and the personality type picked from the answers. */
public class SaveDataTest {

    @BeforeClass
    public static void host() throws Exception {
        Emulator.launch("game.pet.TestMIDlet");
    }

    @Test
    public void recordsRoundTrip() {
        SaveData save = new SaveData();
        assertEquals(0, save.getRecordCount(save.levelKey));
        save.saveName("小白");
        save.saveLevel(7);
        save.saveLevel(8); // a second save replaces the first
        save.saveStarType(10);
        save.saveAnswers(new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, (short) 4);
        save.saveTestResult(new short[] {3, -1, 17, -1, -1, -1, -1, -1, -1, -1});
        save.saveGameResults(new int[] {12, 0, 0, 40, 7, 0});

        SaveData load = new SaveData();
        // One level record after two saves shows the replacement, and the later value 8 is read
        // back.
        assertEquals(1, load.getRecordCount(load.levelKey));
        assertEquals("小白", load.loadName());
        assertEquals(8, load.loadLevel());
        assertEquals(10, load.loadStarType());
        AnswerSheet sheet = load.loadAnswers();
        assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, sheet.answers);
        assertEquals(4, sheet.score);
        assertArrayEquals(new short[] {3, -1, 17, -1, -1, -1, -1, -1, -1, -1}, load.loadTestResult());
        assertArrayEquals(new int[] {12, 0, 0, 40, 7, 0}, load.loadGameResults());
    }

    @Test
    public void bestIndexIsTheFirstHighestAnswerCountedFromOne() {
        SaveData save = new SaveData();
        save.saveAnswers(new short[] {3, 1, 0, 3, 0, 0, 0, 0, 2}, (short) 1);
        // The highest count 3 appears at positions 0 and 3; the first wins and is reported counted
        // from one, so 1.
        assertEquals(1, save.findBestIndex());
        save.saveAnswers(new short[] {0, 1, 0, 3, 0, 0, 0, 0, 3}, (short) 1);
        // The tie is now between positions 3 and 8, giving 4.
        assertEquals(4, save.findBestIndex());
        save.saveAnswers(new short[] {0, 0, 0, 0, 0, 0, 0, 0, 1}, (short) 1);
        // A single non-zero count at the last position gives 9.
        assertEquals(9, save.findBestIndex());
    }
}
