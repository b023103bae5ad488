/*
 * Starts a level and opens the pause menu twice: once to continue, and once to walk its sound,
 * help and back-to-main-menu entries, checking the game state after each.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: F2 in play opens the pause menu: continue, sound, help, back to the main menu. */
public class PauseMenuTest {

    /**
     * Opens the pause menu and blocks until the game reaches its pause state -13.
     */
    private static void pause() {
        key(RIGHT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -13;
            }
        });
    }

    @Test
    public void pauseMenuEntries() throws Exception {
        launchSaved(5, 2);
        toMainMenu();
        choose(1);
        playLevel(49);

        pause();
        choose(0); // 继续游戏
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12;
            }
        });

        pause();
        choose(3); // 声音设置
        // A single -4 press raises the volume one step, to 25.
        key(-4);
        assertEquals(25, UiConfig.sound.getVolume());
        key(RIGHT_SOFT);
        choose(4); // 游戏帮助
        assertEquals(4, GameCanvas.subState);
        key(-4);
        assertEquals(1, field(field(GameCanvas.instance, "menu"), "hlpPage"));
        key(RIGHT_SOFT);
        choose(5); // 回主菜单, confirmed
        assertEquals(5, GameCanvas.subState);
        key(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                // Confirming returns to the main menu, gameState -5, with no page open.
                return GameCanvas.gameState == -5 && GameCanvas.subState == -1;
            }
        });
    }
}
