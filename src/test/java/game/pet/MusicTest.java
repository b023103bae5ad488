package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 15: music volume, and hiding the MIDlet shows 游戏中断 with continue and the music toggle. */
public class MusicTest {

    @Test
    public void volumeAndInterruption() throws Exception {
        launchSaved(1, 1);
        toMainMenu();
        choose(4);
        // Five presses, one more than the four 25-steps of the range, show the volume stops at 100
        // and at 0.
        keys(-4, 5);
        assertEquals(100, UiConfig.sound.getVolume());
        keys(-3, 5);
        assertEquals(0, UiConfig.sound.getVolume());
        // 25 is set here so that the mute when the game is hidden shows as a change to 0.
        key(-4);
        key(RIGHT_SOFT);

        // a call comes in: another screen hides the game
        display().setCurrent(new Alert("来电"));
        settle();
        assertTrue(((Boolean) field(GameCanvas.instance, "interrupted")).booleanValue());
        assertEquals(0, UiConfig.sound.getVolume());
        display().setCurrent(Main.menuScreen);
        settle();
        // Turning music on here gives 50, not the 25 set before the interruption.
        key(RIGHT_SOFT); // 开启音乐
        assertEquals(50, UiConfig.sound.getVolume());
        key(RIGHT_SOFT); // 关闭音乐
        assertEquals(0, UiConfig.sound.getVolume());
        key(LEFT_SOFT); // 继续游戏
        assertFalse(((Boolean) field(GameCanvas.instance, "interrupted")).booleanValue());
    }
}
