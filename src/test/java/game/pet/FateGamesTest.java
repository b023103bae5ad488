/*
 * Drives the three fate games directly, without menus: a TestMIDlet supplies the display and a
 * GameCanvas is created as their host. Each test sets a game's private grid or counters by
 * reflection, runs update a bounded number of times, and checks isWon. It also checks the
 * PetGameScreen flag that turns on for a win (introPlaying) or a loss (outroPlaying). The last
 * test runs TaskManager's result step to check what a win or a loss does to the pet's static
 * values.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.LittleGame;
import unnamed.NumberLinkGame;
import unnamed.TaskManager;
import unnamed.TetrisGame;

/** The three fate games' win and lose rules, and what a win or a loss does to the pet. */
public class FateGamesTest {

    @BeforeClass
    public static void host() throws Exception {
        launch("game.pet.TestMIDlet");
        new GameCanvas();
    }

    @Before
    public void noAnimation() {
        // Both flags are cleared before each test, so a true value afterwards can only come from
        // the game under test.
        PetGameScreen.introPlaying = false;
        PetGameScreen.outroPlaying = false;
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /**
     * The grid is 10 columns wide and row-major, so row 12, column 4 is index 124. Here 0 marks a
     * filled cell and -1 an empty one, so gapColumn -1 fills the whole row and a real column
     * leaves one hole.
     */
    private static void fillRows(short[] grid, int from, int to, int gapColumn) {
        for (int row = from; row <= to; row++) {
            for (int col = 0; col < 10; col++) {
                grid[col + row * 10] = (short) (col == gapColumn ? -1 : 0);
            }
        }
    }

    @Test
    public void tetrisWinsOnItsLinesAndLosesWhenTheStackReachesTheTop() throws Exception {
        TetrisGame game = new TetrisGame();
        game.start();
        game.setLevel(1); // more than three lines to win
        // Rows 9 to 12 are full, giving four lines in one clear.
        fillRows((short[]) field(game, "gameGrid"), 9, 12, -1);
        for (int i = 0; i < 40 && !game.isWon(); i++) {
            game.update();
        }
        assertTrue(game.isWon());
        assertEquals(5, field(game, "linesCleared")); // four lines at once count five
        assertTrue(PetGameScreen.introPlaying);

        TetrisGame two = new TetrisGame();
        two.start();
        two.setLevel(1);
        short[] grid = (short[]) field(two, "gameGrid");
        fillRows(grid, 10, 12, -1);
        fillRows(grid, 11, 11, 4); // rows 10 and 12 full at once, the row between not
        // No early exit on isWon here: two lines stay below the level's goal, so all forty ticks
        // run.
        for (int i = 0; i < 40; i++) {
            two.update();
        }
        assertEquals(2, field(two, "linesCleared"));
        assertFalse(two.isWon());
        assertEquals(0, grid[12 * 10]); // the row between dropped to the bottom, gap and all
        assertEquals(-1, grid[4 + 12 * 10]);

        TetrisGame lost = new TetrisGame();
        lost.start();
        lost.setLevel(1);
        // Rows 5 to 12 are filled with a hole in column 0, leaving little room above, so new
        // pieces soon reach the top; 100 ticks bound the wait.
        fillRows((short[]) field(lost, "gameGrid"), 5, 12, 0);
        for (int i = 0; i < 100 && !((Boolean) field(lost, "isOver")).booleanValue(); i++) {
            lost.update();
        }
        assertTrue(((Boolean) field(lost, "isOver")).booleanValue());
        assertFalse(lost.isWon());
        assertTrue(PetGameScreen.outroPlaying);
    }

    @Test
    public void numberLinkClearsMatchingPairsAndLosesOnTime() throws Exception {
        NumberLinkGame game = new NumberLinkGame();
        game.start();
        game.setLevel(1);
        // A 7 by 8 board replaces the game's own. Here 0 is an empty cell, and two picked cells
        // with equal values clear each other.
        int[][] grid = new int[7][8];
        grid[0][0] = 3;
        grid[0][3] = 3;
        grid[1][0] = 1;
        grid[1][1] = 2;
        set(game, "grid", grid);
        // The first pair (values 1 and 2) does not match; the second pair (both 3) does. update
        // runs after each second pick to resolve the pair.
        int[][] picks = {{1, 0}, {1, 1}, {0, 0}, {0, 3}};
        for (int i = 0; i < picks.length; i++) {
            set(game, "cursorRow", Integer.valueOf(picks[i][0]));
            set(game, "cursorCol", Integer.valueOf(picks[i][1]));
            game.onKeyPressed(-5);
            if (i % 2 == 1) {
                game.update();
            }
            if (i == 1) { // 1 and 2 do not match
                assertEquals(1, grid[1][0]);
                assertEquals(0, field(game, "selectedCount"));
            }
        }
        assertEquals(0, grid[0][0]);
        assertEquals(0, grid[0][3]);
        assertEquals(2, field(game, "score"));
        assertFalse(game.isWon()); // 1 and 2 are still on the board
        // Clearing the last two tiles by hand leaves an empty board, which the next update counts
        // as a win.
        grid[1][0] = 0;
        grid[1][1] = 0;
        game.update();
        assertTrue(game.isWon());

        NumberLinkGame late = new NumberLinkGame();
        late.start();
        late.setLevel(1);
        set(late, "timeLeft", Integer.valueOf(0));
        late.update();
        assertFalse(late.isWon());
        assertTrue(PetGameScreen.outroPlaying);
    }

    @Test
    public void lifeRaceWinsOnTheTargetAndLosesOnAHit() throws Exception {
        LittleGame game = new LittleGame();
        game.start();
        game.setLevel(1);
        Sprite player = (Sprite) field(game, "player");
        Sprite[] animals = (Sprite[]) field(game, "animals");
        // All animals are moved far above the screen so only the one placed next matters.
        for (int i = 0; i < animals.length; i++) {
            animals[i].setY(-500);
        }
        // One animal 60 pixels beside the player passes without a hit. With 15 already dodged, a
        // single update raises the count to 16, which wins at level 1.
        animals[0].setPosition(player.getX() + 60, 148);
        set(game, "dodged", Integer.valueOf(15));
        game.update();
        assertTrue(game.isWon());
        assertEquals(16, field(game, "dodged"));

        LittleGame hit = new LittleGame();
        hit.start();
        hit.setLevel(1);
        Sprite[] others = (Sprite[]) field(hit, "animals");
        // The first animal is placed in the player's column near its height, so one update brings
        // a hit and the game ends lost.
        others[0].setPosition(((Sprite) field(hit, "player")).getX(), 110);
        hit.update();
        assertTrue(((Boolean) field(hit, "over")).booleanValue());
        assertFalse(hit.isWon());
        assertTrue(PetGameScreen.outroPlaying);
    }

    @Test
    public void aWinFillsHeatAndWaterALossHalvesGrowth() throws Exception {
        // Game 2 is marked won and the result state 2 is run. Heat goes from 10 to 600, water from
        // 10 to 1000, the state returns to 0 and the canvas is unpaused.
        TaskManager.INSTANCE.selectGame(2);
        Object game = field(TaskManager.INSTANCE, "currentScreen");
        set(game, "won", Boolean.TRUE);
        Tree.heat = 10;
        Tree.water = 10;
        TaskManager.INSTANCE.setState(2);
        TaskManager.INSTANCE.update();
        assertEquals(600, Tree.heat);
        assertEquals(1000, Tree.water);
        assertEquals(0, TaskManager.INSTANCE.getState());
        assertFalse(GameCanvas.instance.paused);

        // A freshly selected game 0, with won left false, counts as a loss: growth 500 is halved
        // to 250.
        TaskManager.INSTANCE.selectGame(0);
        Tree.growth = 500;
        TaskManager.INSTANCE.setState(2);
        TaskManager.INSTANCE.update();
        assertEquals(250, Tree.growth);
    }
}
