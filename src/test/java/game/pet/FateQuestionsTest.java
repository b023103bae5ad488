/*
 * Walks a first launch from the music prompt to the main menu. 否 answers the prompt, an invalid
 * date and then a valid one answer the date question, and the next two questions are confirmed.
 * ProfileForm.step, the saved pet kind and the game state are checked at each stage.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 2: the fate questions of a first launch. */
public class FateQuestionsTest {

    @Test
    public void firstLaunchAsksTheFateQuestionsAndSavesThePetKind() throws Exception {
        launch("game.pet.Main");
        assertTrue(current() instanceof StartCanvas);
        // Step 6 means the music prompt has not been answered yet.
        assertEquals(6, ProfileForm.step);
        // the music prompt answers once the logo has shown; 否 turns the music off
        pressUntil(RIGHT_SOFT, new Condition() {
            public boolean holds() {
                return ProfileForm.step == 5;
            }
        });
        // 否 leaves the sound at volume 0.
        assertEquals(0, UiConfig.sound.getVolume());
        waitFor(new Condition() {
            public boolean holds() {
                return ProfileForm.step == 1;
            }
        });
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });

        // Month 13 makes the date invalid, so an alert shows and the form comes back after the
        // alert is dismissed.
        enter("20991301");
        assertTrue(current() instanceof Alert);
        display().commandAction(Alert.DISMISS_COMMAND, current());
        waitFor(new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });
        // 15 August lies between 0722 and 0822, the range that gives kind 1, so the kind is stored
        // as 1 and the next question, step 2, follows.
        enter("19900815");
        assertEquals(1, UiConfig.starType);
        assertEquals(1, new SaveData().loadStarType());
        assertSame(Main.startScreen, current());
        assertEquals(2, ProfileForm.step);

        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });
        // The two later questions are confirmed with the field as it is, moving step from 2 to 3
        // and then on to the menu screen.
        confirm();
        assertEquals(3, ProfileForm.step);
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });
        confirm();
        waitFor(new Condition() {
            public boolean holds() {
                // Game state 53 is the first screen of the menu canvas; SELECT then leads to the
                // main menu, state -5 with subState -1.
                return current() == Main.menuScreen && GameCanvas.gameState == 53;
            }
        });
        key(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -5 && GameCanvas.subState == -1;
            }
        });
    }
}
