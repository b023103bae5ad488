package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: TestMIDlet shows the profile form by itself. */
public class TestMIDletTest {

    @Test
    public void showsTheProfileForm() throws Exception {
        launch("game.pet.TestMIDlet");
        assertTrue(current() instanceof ProfileForm);
        // Main is never created when TestMIDlet runs on its own.
        assertNull(Main.instance);
    }
}
