/*
 * Plays into level 3 and opens the pause menu with the right soft key. It then checks both
 * encyclopedias: four entries each, cursor movement, and a page with a preview opened by selecting
 * an entry.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: 场景图鉴 and 技能图鉴 list the entries unlocked up to the saved level, each with its page. */
public class EncyclopediaTest {

    @Test
    public void bothEncyclopediasShowTheUnlockedEntries() throws Exception {
        launchSaved(9, 3);
        toMainMenu();
        choose(1);
        playLevel(50);
        key(RIGHT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -13;
            }
        });

        choose(1); // 场景图鉴
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 1;
            }
        });
        HelpView view = GameCanvas.helpView;
        assertEquals(4, view.itemCount); // the tutorial and levels 1..3
        // Five presses down on four entries end on index 3, so the cursor stops at the last entry.
        keys(-2, 5);
        assertEquals(3, field(view, "selectedIndex"));
        key(SELECT);
        assertEquals(-14, GameCanvas.subState);
        assertNotNull(field(view, "preview"));
        assertEquals("磁石山谷", ((String[][]) field(view, "helpEntries"))[3][0]);
        // Pressing up while the page is open steps back to the previous entry, index 2.
        key(-3);
        assertEquals(2, field(view, "selectedIndex"));
        key(SELECT);
        // The right soft key leaves the encyclopedia back to the pause menu, shown by subState -1.
        key(RIGHT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == -13 && GameCanvas.subState == -1;
            }
        });

        // The same HelpView object serves the skill list, so view is not fetched again.
        choose(2); // 技能图鉴
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 2;
            }
        });
        assertEquals(4, view.itemCount);
        assertEquals("空气壁垒", ((String[][]) field(view, "helpEntries"))[3][0]);
        key(SELECT);
        assertEquals(-14, GameCanvas.subState);
        assertNotNull(field(view, "preview"));
    }
}
