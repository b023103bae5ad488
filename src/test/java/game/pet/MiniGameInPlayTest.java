package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.TaskManager;

/** Job 12: at 30 % growth a fate game starts; giving it up halves the growth. */
public class MiniGameInPlayTest {

    @Test
    public void fateGameAtThirtyPercentAndItsLoss() throws Exception {
        launchSaved(4, 1);
        toMainMenu();
        choose(1);
        playLevel(50);
        Tree.growth = 310;
        // The give-up key is sent only once the fate game runs (state 1) and its intro is over.
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.instance.paused && TaskManager.INSTANCE.getState() == 1
                        && !((Boolean) field(TaskManager.INSTANCE, "introActive")).booleanValue();
            }
        });
        // Growth is read only after the fate game starts, since the pet may have grown while
        // waiting.
        final int growth = Tree.growth;
        key(RIGHT_SOFT); // 放弃
        assertTrue(PetGameScreen.outroPlaying);
        // back in play with the growth halved (the pet may have grown a little since)
        waitFor(new Condition() {
            public boolean holds() {
                // 20 allows for growth after play resumes: from 310 the bound is 155 + 20 = 175.
                return !GameCanvas.instance.paused && TaskManager.INSTANCE.getState() == 0
                        && Tree.growth <= growth / 2 + 20;
            }
        });
    }
}
