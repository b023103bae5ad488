package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: a level: dialog and help phase, then play; growth past the maximum loads the next level. */
public class LevelPlayTest {

    @Test
    public void playReversesGrowsAndRaisesTheLevel() throws Exception {
        launchSaved(0, 1);
        toMainMenu();
        choose(1);
        playLevel(49); // 天择
        assertEquals(0, UiConfig.evolutionPath);
        assertTrue(PetGameScreen.hazards.size() > 0);
        assertTrue(PetGameScreen.creatures.size() > 0);
        assertTrue(PetGameScreen.items.size() > 0);

        boolean facing = Tree.facingRight;
        // SELECT during play turns the pet around.
        key(SELECT);
        assertEquals(!facing, Tree.facingRight);

        // the energy scattered over the map comes to the pet and feeds its growth
        final int start = Tree.growth;
        waitFor(new Condition() {
            public boolean holds() {
                return Tree.growth > start;
            }
        });

        Object pet = field(scene(), "pet");
        java.lang.reflect.Field warned = Tree.class.getDeclaredField("warnCount");
        warned.setAccessible(true);
        warned.setInt(pet, 3); // the level's three fate games are behind it
        // With the games done, growth at the maximum loads level 2 and saves it before play
        // continues.
        Tree.growth = 1000;
        waitFor(new Condition() {
            public boolean holds() {
                return Tree.level == 2 && PetGameScreen.loadingScreen && !PetGameScreen.introPlaying;
            }
        });
        assertEquals(2, new SaveData().loadLevel());
        // SELECT leaves the loading screen for the new level's map.
        key(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12 && PetGameScreen.mapView;
            }
        });
        // Growth starts again at 200 on the new level.
        assertEquals(200, Tree.growth);
        assertEquals(4, StageManager.INSTANCE.spawnTable[0][1]); // level 2's hazard, 雪云
    }
}
