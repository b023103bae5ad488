package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.TaskManager;

/** Job 16: pointer presses on the menu, a dialog and a fate game act as the keys they stand for. */
public class TouchTest {

    /**
     * A tap is a press and release at one point, then settle() lets the game react.
     */
    private static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    @Test
    public void pointerDrivesMenuDialogAndGame() throws Exception {
        launchSaved(10, 1);
        toMainMenu();
        GameMenu menu = (GameMenu) field(GameCanvas.instance, "menu");
        // The first tap on a row only moves the cursor; a second one chooses it.
        tap(90, 150); // the fifth row: 游戏设置
        assertEquals(4, menu.cursor);
        tap(90, 150); // tapped again: chosen (the same tap, right of the middle, also turns it up)
        assertEquals(4, GameCanvas.subState);
        assertEquals(25, UiConfig.sound.getVolume());
        tap(30, 100); // left half: quieter
        assertEquals(0, UiConfig.sound.getVolume());
        tap(170, 200); // the right soft key's corner: back
        assertEquals(-1, GameCanvas.subState);

        tap(90, 130); // 命运试炼
        tap(90, 130);
        assertEquals(2, GameCanvas.subState);
        tap(90, 155); // 生命赛跑
        tap(90, 155);
        // Taps reach the fate game only once it runs and its intro is over.
        waitFor(new Condition() {
            public boolean holds() {
                return TaskManager.INSTANCE.getState() == 1
                        && !((Boolean) field(TaskManager.INSTANCE, "introActive")).booleanValue();
            }
        });
        Sprite player = (Sprite) field(field(TaskManager.INSTANCE, "currentScreen"), "player");
        tap(20, 100); // left half: one step left
        assertEquals(83, player.x);
        key(RIGHT_SOFT);
        // Rows are tapped by position, so the return to the menu must have stopped scrolling
        // first.
        waitFor(new Condition() {
            public boolean holds() {
                return TaskManager.INSTANCE.getState() == 0 && !GameCanvas.scrolling;
            }
        });
        tap(90, 110); // 返回
        tap(90, 110);
        assertEquals(-1, GameCanvas.subState);

        tap(90, 119); // 继续游戏
        tap(90, 119);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12 && PetGameScreen.mapView;
            }
        });
        final PetDialog dialog = scene().dialog;
        waitFor(new Condition() {
            public boolean holds() {
                return !((Boolean) field(dialog, "boxClosed")).booleanValue();
            }
        });
        // The page is recorded while the box is open, to show that the pause tap does not turn it.
        final Object step = field(dialog, "step");
        tap(170, 200); // the right soft key's corner: the pause menu, the page stays
        // nextState is checked because the pause menu only takes over later, on the game thread.
        assertEquals(-13, GameCanvas.nextState);
        assertEquals(step, field(dialog, "step"));
        pressUntil(SELECT, new Condition() { // 继续游戏
            public boolean holds() {
                return GameCanvas.gameState == 12;
            }
        });
        // Taps repeat 200 ms apart until the page turns or 10 s pass, so a failure is reported
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (field(dialog, "step").equals(step) && System.currentTimeMillis() < end) {
            tap(88, 100); // a tap turns the dialog's page
            sleep(200);
        }
        assertFalse(field(dialog, "step").equals(step));
    }
}
