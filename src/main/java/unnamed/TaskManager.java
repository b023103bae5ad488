/*
 * Hosts the minigames that interrupt the pet screen as one shared instance driven by state. State
 * 0 loads the banner images, picks a game at random, starts it and applies Tree.level. State 1
 * forwards updates, keys and painting to the game, state 2 stops it and rewards or penalises the
 * tree, state 3 restarts the current game, and state 4 shows a pause screen. A sliding task banner
 * drawn by paintOverlay plays first, and until it ends, key presses, pointer input and game
 * updates are held back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.pet.GameCanvas;
import game.pet.Particle;
import game.pet.PetGameScreen;
import game.pet.Tree;
import game.pet.UiConfig;

public final class TaskManager {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final TaskManager INSTANCE = new TaskManager();

    /**
     * The running game, created in state 0 or by selectGame; states 1-3 and the input handlers
     * assume it is set.
     */
    private GameObject currentScreen = null;

    // while the task banner slides in, input is ignored
    private boolean introActive = true;

    /**
     * Which game was chosen (0-2); paintOverlay uses it to pick that game's title band.
     */
    private int screenType = 0;

    private Image taskBack;
    private Image taskImage;

    /**
     * Banner centre x: it moves 20 px per overlay frame from -120 to 120, which takes twelve
     * frames.
     */
    private int slideX = -120;

    /**
     * Width of the revealed title; it grows by 20 from 1 to at most 132 once the banner has
     * arrived.
     */
    private int slideWidth = 1;

    /**
     * Overlay frames left in the intro; it counts down from 40 and is reset when the intro ends.
     */
    private int introFrames = 40;

    /**
     * 0 picks and starts a game, 1 plays, 2 finishes, 3 restarts, 4 is paused.
     */
    private int state = 0;

    private TaskManager() {
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }

    /**
     * Advances the state machine once per tick; in state 1 nothing happens while the banner intro
     * runs.
     */
    public final void update() {
        if ((state == 1) && (introActive == true)) {
            return;
        }
        switch (state) {
            case 0:
                // Image errors are swallowed, so the banner images keep any earlier values.
                try {
                    taskBack = Image.createImage("/menu/taskback.png");
                    taskImage = Image.createImage("/menu/littleGameTask.png");
                } catch (Exception ex) {
                }
                // pick one of the little games at random
                screenType = MathUtil.randomBetween(0, 2);
                switch (screenType) {
                    case 0:
                        currentScreen = new TetrisGame();
                        break;
                    case 1:
                        currentScreen = new NumberLinkGame();
                        break;
                    case 2:
                        currentScreen = new LittleGame();
                        break;

                    default:
                        currentScreen = new TetrisGame();
                }
                // setLevel is applied after start, so start cannot undo the level settings.
                currentScreen.start();
                introActive = true;
                slideX = -120;
                slideWidth = 1;
                currentScreen.setLevel(Tree.level);
                state = 1;
                System.out.println("ddddd state=0");
                break;
            case 1:
                // The game waits while PetGameScreen plays an intro or outro; LittleGame raises
                // these flags when a round ends.
                if (PetGameScreen.introPlaying == true) {
                    return;
                }
                if (PetGameScreen.outroPlaying == true) {
                    return;
                }
                System.out.println("ddddd state=" + state);
                currentScreen.update();
                break;
            case 2:
                GameCanvas.instance.paused = false;
                GameCanvas.scrolling = true;
                // Releases the game's resources; returning to state 0 means the next update picks
                // a new game.
                currentScreen.stop();
                state = 0;
                System.out.println("ddddd state=2");
                // losing halves the growth, winning sets heat and water
                if (currentScreen.isWon() == false) {
                    Particle.spawnRing(10, Tree.posX, Tree.posY, 0);
                    Tree.growth /= 2;
                } else {
                    Tree.heat = 600;
                    Tree.water = 1000;
                }

                // Music restarts only when the volume is not zero.
                if (UiConfig.sound.getVolume() != 0) {
                    if (GameCanvas.instance.paused) {
                        UiConfig.sound.play("/mid/game.mid");
                    } else {
                        UiConfig.sound.play("/mid/menu.mid");
                    }
                }
                break;
            case 3:
                try {
                    taskBack = Image.createImage("/menu/taskback.png");
                    taskImage = Image.createImage("/menu/littleGameTask.png");
                } catch (Exception ex) {
                }
                // Keeps the game chosen earlier, such as one prepared by selectGame; unlike state
                // 0, it does not reset the banner or apply Tree.level.
                currentScreen.start();
                state = 1;
                break;

        }

    }

    /**
     * Prepares a chosen game in record mode and resets the banner but does not start it. For an
     * unknown type the game falls back to the type 0 game, while screenType keeps the unknown
     * value, so no title band is drawn.
     */
    public final void selectGame(int gameType) {
        screenType = gameType;
        introActive = true;
        slideX = -120;
        slideWidth = 1;
        switch (screenType) {
            case 0:
                currentScreen = new TetrisGame();
                break;
            case 1:
                currentScreen = new NumberLinkGame();
                break;
            case 2:
                currentScreen = new LittleGame();
                break;

            default:
                currentScreen = new TetrisGame();
        }
        currentScreen.setRecordMode(1);
    }

    /**
     * Every press is dropped during the intro, including the resume key in state 4; outside the
     * intro, -6 in state 4 returns to play.
     */
    public final void onKeyPressed(int keyCode) {
        if (introActive) {
            return;
        }
        switch (state) {
            case 0:
                break;
            case 1:
                currentScreen.onKeyPressed(keyCode);
                break;
            case 2:
                break;
            case 4:
                if (keyCode == -6) {
                    state = 1;
                }
                break;

        }
    }

    /**
     * Releases are not held back by the intro.
     */
    public final void onKeyReleased(int keyCode) {
        switch (state) {
            case 0:
                break;
            case 1:
                currentScreen.onKeyReleased();
                break;
            case 2:
                break;
            case 4:
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                break;
            case 1:
                currentScreen.paint(g);
                break;
            case 2:
                break;
            // Pause screen: a black fill, a centred message and a label at the bottom left.
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setColor(255, 255, 255);
                g.drawString("游戏中断", 88, 77, Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("继续游戏", 0, 208 - UiConfig.lineHeight, 0);
                break;
        }
    }

    public final void paintOverlay(Graphics g) {
        // Runs only while the canvas is not scrolling, so the countdown pauses along with the
        // scroll.
        if (introActive && !GameCanvas.scrolling) {
            slideX += 20;
            if (slideX >= 120) {
                slideX = 120;
            }
            g.drawImage(taskBack, slideX, 120, Graphics.VCENTER | Graphics.HCENTER);
            // The title reveal starts on the frame the banner reaches the centre.
            if (slideX >= 120) {
                slideWidth += 20;
                if (slideWidth >= 132) {
                    slideWidth = 132;
                }
                // reveal the task title of the chosen game
                g.setClip(25, 110, slideWidth, 16);
                // The clip keeps a 16 px band at y 110, and drawing the strip higher shifts which
                // band shows: offset 0 for game 0, 48 for game 1 (110 - 62) and 64 for game 2 (110
                // - 46).
                if (screenType == 0) {
                    g.drawImage(taskImage, 25, 110, Graphics.LEFT | Graphics.TOP);
                } else
                if (screenType == 1) {
                    g.drawImage(taskImage, 25, 62, Graphics.LEFT | Graphics.TOP);
                }else
                if (screenType == 2) {
                    g.drawImage(taskImage, 25, 46, Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(0, 0, 176, 208);
                System.out.println("\u7ed8\u5236\u5173\u540d:" + screenType);

            }
            // After 40 frames, input is enabled, the minigame tune starts and the counter is
            // rearmed for the next intro.
            introFrames--;
            if (introFrames <= 0) {
                introActive = false;
                UiConfig.sound.play("/mid/smallGame.mid");

                introFrames = 40;
            }
        }
    }

    /**
     * Draws the running game's overlay panel, and only in state 1.
     */
    public final void paintScreen(Graphics g) {
        switch (state) {
            case 0:
                break;
            case 1:
                currentScreen.paintOverlay(g);
                break;
            case 2:

                break;
        }
    }

    /**
     * Once the intro is over, pointer input goes straight to the game whatever the state.
     */
    public final void onPointerPressed(int x, int y) {
        if (introActive) {
            return;
        }
        currentScreen.onPointerPressed(x, y);
    }

    public final void onPointerDragged(int x, int y) {
        if (introActive) {
            return;
        }
        currentScreen.onPointerDragged(x, y);
    }

}
