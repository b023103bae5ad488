/*
 * Plays level 9, then forces its end by setting the pet's warning count to 3 and growth past the
 * maximum. It checks the ending dialog (level 10, the result text, a six-character password) and
 * that the saved level stays 9.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: after level 9 the ending shows the personality result and the fate password. */
public class EndingTest {

    @Test
    public void endingAfterLevelNine() throws Exception {
        launchSaved(11, 9); // the saved answers score type 1 highest
        toMainMenu();
        choose(1);
        playLevel(49);
        Object pet = field(scene(), "pet");
        // warnCount is private, so it is set by reflection; with three warnings already counted
        // the growth value alone ends the level.
        java.lang.reflect.Field warned = Tree.class.getDeclaredField("warnCount");
        warned.setAccessible(true);
        warned.setInt(pet, 3);
        Tree.growth = 9001;
        waitFor(new Condition() {
            public boolean holds() {
                return PetGameScreen.mapView && PetGameScreen.paused;
            }
        });
        final PetDialog dialog = scene().dialog;
        assertEquals(10, field(dialog, "level"));
        assertTrue(((String) field(dialog, "resultText")).startsWith("主人，根据你上面的选择，你是一个非常有原则的人"));
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return field(dialog, "fatePassword") != null;
            }
        });
        String password = (String) field(dialog, "fatePassword");
        assertEquals(6, password.length());
        // The third character is checked against type 1, the type the saved answers score highest.
        assertEquals('1', password.charAt(2));
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -5;
            }
        });
        assertEquals(9, new SaveData().loadLevel());
    }
}
