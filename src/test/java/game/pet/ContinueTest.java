package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: 继续游戏 loads the saved level. */
public class ContinueTest {

    @Test
    public void continueLoadsTheSavedLevel() throws Exception {
        // Pet kind 2, saved at level 3.
        launchSaved(2, 3);
        toMainMenu();
        choose(1);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12;
            }
        });
        assertEquals(3, Tree.level);
        assertTrue(PetGameScreen.mapView);
        // the level's help table: its own hazard (磁场) and tool (空气壁垒)
        assertEquals(3, StageManager.INSTANCE.spawnTable[0][1]);
        assertEquals("磁场", StageManager.INSTANCE.helpText[0][0]);
        assertEquals(5, StageManager.INSTANCE.spawnTable[1][1]);
        sleep(300);
        // The level's place name has to appear after the start of the opening text; the sleep
        // gives the dialog time to set that text.
        assertTrue(((String) field(scene().dialog, "openingText")).indexOf("磁石山谷") > 0);
    }
}
