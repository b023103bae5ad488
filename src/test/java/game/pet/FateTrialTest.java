package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.TaskManager;

/** Job 13: 命运试炼 plays a fate game in record mode and saves its record. */
public class FateTrialTest {

    @Test
    public void lifeRaceInRecordModeSavesTheRecord() throws Exception {
        launchSaved(6, 2);
        toMainMenu();
        // Entry 2 of the main menu opens the list of fate games, and entry 3 of that list is 生命赛跑.
        choose(2);
        assertEquals(2, GameCanvas.subState);
        choose(3); // 生命赛跑
        waitFor(new Condition() {
            public boolean holds() {
                return TaskManager.INSTANCE.getState() == 1;
            }
        });
        final Object game = field(TaskManager.INSTANCE, "currentScreen");
        assertEquals("unnamed.LittleGame", game.getClass().getName());
        // Record mode is the game with classicMode off.
        assertEquals(Boolean.FALSE, field(game, "classicMode"));
        // standing still, the pet is run over by the animals in its lane
        waitFor(new Condition() {
            public boolean holds() {
                return TaskManager.INSTANCE.getState() == 0;
            }
        });
        // When the game ends, the canvas resumes on the same list.
        assertFalse(GameCanvas.instance.paused);
        assertEquals(2, GameCanvas.subState);
        int[] records = new SaveData().loadGameResults();
        // Index 4 of the saved results holds this game's record.
        assertEquals(((Integer) field(game, "score")).intValue(), records[4]);
    }
}
