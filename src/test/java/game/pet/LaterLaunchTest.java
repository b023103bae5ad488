package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: a launch with a saved pet kind skips the fate questions. */
public class LaterLaunchTest {

    @Test
    public void savedPetKindGoesToTheCoverAndTheMainMenu() throws Exception {
        launchSaved(7, 2);
        // A saved pet kind goes straight to the menu screen, and no start screen is made.
        assertSame(Main.menuScreen, current());
        assertNull(Main.startScreen);
        assertEquals(7, UiConfig.starType);
        toMainMenu();
        assertEquals(-1, GameCanvas.subState);
    }
}
