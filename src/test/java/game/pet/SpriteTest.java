/*
 * Checks the sprite reader and animation state on the LOGO sheet, the copy constructor, and
 * collisions of centred cells on NPC sprites. It then walks every .sprite resource beside
 * LOGO.sprite, drawing each phase of each frame of each action onto an off-screen image.
 */
package game.pet;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite: the .sprite reader, phases, finishing, looping, frames, copies and collisions. */
public class SpriteTest {

    @BeforeClass
    public static void host() throws Exception {
        Emulator.launch("game.pet.TestMIDlet");
    }

    private static Sprite logo() {
        return new Sprite("/LOGO.sprite", "/LOGO.png"); // action 0: frames of 12 and 1 phases; action 1
    }

    @Test
    public void readsActionsFramesAndPhases() {
        Sprite s = logo();
        assertEquals(2, s.getAnimationCount());
        assertEquals(2, s.getFrameCount());
        s.setAction(1);
        assertEquals(1, s.getFrameCount());
        assertEquals(1, s.getAction());
        assertEquals(0, s.getFrame());
    }

    @Test
    public void phasesRunOutThenFinishOrLoop() {
        Sprite s = logo();
        // Eleven steps from phase 0 reach phase 11, the last of frame 0's 12 phases; the twelfth
        // step marks the frame finished in mode 0 and leaves the phase at 11.
        for (int i = 0; i < 11; i++) {
            s.nextFrame();
        }
        assertEquals(11, s.getPhase());
        assertFalse(s.isFinished());
        s.nextFrame();
        assertTrue(s.isFinished());
        assertEquals(11, s.getPhase());

        s.setMode((byte) 1); // back to the start, looping
        assertFalse(s.isFinished());
        assertEquals(0, s.getPhase());
        // In looping mode twelve advances wrap the phase from 11 back to 0 without finishing.
        for (int i = 0; i < 12; i++) {
            s.advance();
        }
        assertEquals(0, s.getPhase());
        assertFalse(s.isFinished());

        s.setMode((byte) 0);
        for (int i = 0; i < 12; i++) {
            s.update();
        }
        assertTrue(s.isFinished());
        s.setFrame(1); // a new frame starts over
        assertFalse(s.isFinished());
        assertEquals(0, s.getPhase());
        // Frame 1 has a single phase, so one step finishes it.
        s.nextFrame();
        assertTrue(s.isFinished());
    }

    @Test
    public void copySharesTheSheetButNotTheState() {
        Sprite a = logo();
        a.setPosition(10, 20);
        a.nextFrame();
        // The copy starts with the original's phase and position but then moves and animates on
        // its own.
        Sprite b = new Sprite(a);
        assertSame(a.getImage(), b.getImage());
        assertEquals(1, b.getPhase());
        assertEquals(20, b.y);
        b.nextFrame();
        b.moveTo(0, 0);
        assertEquals(1, a.getPhase());
        assertEquals(10, a.x);
    }

    @Test
    public void cellsCentredOnThePositionCollide() {
        Sprite a = PetAssets.getNpcSprite(0); // 32 x 32 cells
        Sprite b = PetAssets.getNpcSprite(1);
        a.setPosition(100, 100);
        b.setPosition(131, 100);
        // With centred 32-pixel cells, centres 31 apart overlap by one column, while centres 32
        // apart only touch and no longer collide; the same holds vertically.
        assertTrue(a.collidesWith(b));
        assertTrue(b.overlaps(a));
        b.setPosition(132, 100);
        assertFalse(a.collidesWith(b));
        b.setPosition(131, 132);
        assertFalse(a.collidesWith(b));
        // The rectangle is centred on its point too: a's cell spans x 84 to 115, a 20-wide
        // rectangle at 125 starts at 115 and shares a column, one at 126 starts at 116.
        assertTrue(a.collidesWithRect(125, 100, 20, 20));
        assertFalse(a.collidesWithRect(126, 100, 20, 20));
    }

    /** Every cell of every sprite the game ships lies inside its sheet. */
    @Test
    public void everyShippedSpriteDrawsEveryCell() throws Exception {
        Image screen = Image.createImage(176, 208);
        File root = new File(SpriteTest.class.getResource("/LOGO.sprite").toURI()).getParentFile();
        int checked = check(root, root, screen);
        assertTrue(checked > 100);
    }

    private static int check(File root, File dir, Image screen) {
        int checked = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                checked += check(root, files[i], screen);
            } else if (files[i].getName().endsWith(".sprite")) {
                // The path relative to the resource root, with backslashes turned to slashes so it
                // serves as a resource name on any file system.
                String path = files[i].getPath().substring(root.getPath().length()).replace('\\', '/');
                // Sprites under /pett/ take their sheet from /npc/, fire2 and fire3 share the fire
                // sheet, and the extension becomes .png.
                String png = path.replaceFirst("^/pett/", "/npc/").replaceFirst("fire[23]", "fire")
                        .replaceFirst("\\.sprite$", ".png");
                Sprite s = new Sprite(path, png);
                for (int a = 0; a < s.getAnimationCount(); a++) {
                    s.setAction(a);
                    for (int f = 0; f < s.getFrameCount(); f++) {
                        s.setFrame(f);
                        while (!s.isFinished()) {
                            s.draw(screen.getGraphics(), 88, 104);
                            s.nextFrame();
                        }
                    }
                }
                checked++;
            }
        }
        return checked;
    }
}
