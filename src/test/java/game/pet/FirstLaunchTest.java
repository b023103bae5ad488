package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the first launch shows the logo, the music prompt and the logo animation. */
public class FirstLaunchTest {

    @Test
    public void musicPromptThenLogoAnimationThenFirstQuestion() throws Exception {
        launch("game.pet.Main");
        assertTrue(current() instanceof StartCanvas);
        assertEquals(6, ProfileForm.step);
        key(LEFT_SOFT); // the prompt is not shown yet: the key does nothing
        assertEquals(6, ProfileForm.step);
        // Keeps pressing until the prompt is up and takes the key.
        pressUntil(LEFT_SOFT, new Condition() {
            public boolean holds() {
                return ProfileForm.step != 6;
            }
        });
        // Left soft is 是.
        assertEquals(5, ProfileForm.step);
        waitFor(new Condition() {
            public boolean holds() {
                // The first question shows once the logo animation is over.
                return ProfileForm.step == 1 && StartCanvas.text.startsWith("命运之声");
            }
        });
        assertEquals(1, field(current(), "choice")); // 是: the music starts with the main menu
    }
}
