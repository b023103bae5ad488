/*
 * Drives the running game through the main menu's settings, about, help and exit pages by key
 * presses, checking the game's static state and the menu's private fields after each step; the
 * exit check waits for the emulator to drop the MIDlet.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 4: the main menu's settings, about, help and exit pages. */
public class MainMenuTest {

    @Test
    public void settingsAboutHelpAndExit() throws Exception {
        launchSaved(0, 1);
        toMainMenu();
        GameMenu menu = (GameMenu) field(GameCanvas.instance, "menu");

        choose(4); // 游戏设置
        assertEquals(4, GameCanvas.subState);
        // Each press moves the volume by 25: two -4 presses reach 50 and one -3 brings it back to
        // 25.
        key(-4);
        key(-4);
        assertEquals(50, UiConfig.sound.getVolume());
        key(-3);
        assertEquals(25, UiConfig.sound.getVolume());
        key(RIGHT_SOFT);
        assertEquals(-1, GameCanvas.subState);
        // Leaving a page returns to the menu with the cursor still on the entry that opened it.
        assertEquals(4, menu.cursor);

        choose(6); // 关于游戏
        assertEquals(6, GameCanvas.subState);
        key(RIGHT_SOFT);

        choose(7); // 游戏帮助: four pages, turning round
        assertEquals(7, GameCanvas.subState);
        // Help pages wrap round: -3 from page 0 goes to 3, two -4 presses then run 3, 0, 1, and
        // leaving resets the page to 0.
        key(-3);
        assertEquals(3, field(menu, "hlpPage"));
        keys(-4, 2);
        assertEquals(1, field(menu, "hlpPage"));
        key(RIGHT_SOFT);
        assertEquals(0, field(menu, "hlpPage"));

        choose(8); // 退出游戏: confirm, then the last page, then the MIDlet ends
        assertEquals(8, GameCanvas.subState);
        key(LEFT_SOFT);
        assertEquals(9, GameCanvas.subState);
        display().keyPressed(RIGHT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Main.instance;
            }
        });
    }
}
