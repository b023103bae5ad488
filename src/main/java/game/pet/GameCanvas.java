/*
 * Runs the game's single loop thread and routes drawing, keys and taps by the static gameState and
 * subState codes. Each pass of run advances the current state's logic, then repaints and waits out
 * the rest of a 90 ms frame. paint composes into a 176×208 back buffer and copies it to the
 * screen. In paint and keyPressed, three modes take over before the state switch, in this order:
 * the strip transition while scrolling, the interruption screen after the canvas is hidden, and
 * paused mode, which hands drawing and input to TaskManager. Start-up goes from the splash (49) to
 * the sound prompt (51), the logo animation (50), the cover load (52) and the cover screen (53);
 * taps are turned into the same key codes keyPressed handles, using the rectangle tables.
 */
package game.pet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TaskManager;

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Set by the constructor so static code can reach the live canvas; building another canvas
     * replaces it.
     */
    public static GameCanvas instance;
    /**
     * When true, drawing and input go to TaskManager instead of the state switch, and run skips
     * all state logic.
     */
    public boolean paused;
    public boolean active;
    private Thread gameThread;
    /**
     * Off-screen image that every frame is drawn into before being copied to the display; the
     * scroll transition reuses whatever it last held.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private Sprite logoSprite;
    /**
     * Target frame length in milliseconds that run uses to pace the loop.
     */
    private int frameDelay;
    private PetGameScreen scene;
    /**
     * While true, paint plays the strip transition and all key and pointer input is ignored; paint
     * clears it when scrollX reaches zero.
     */
    public static boolean scrolling;
    /**
     * Horizontal offset of the transition strips, counting down from 176 by 20 per paint and reset
     * to 176 afterward.
     */
    private int scrollX;
    /**
     * Key code from the last keyPressed, cleared to zero on release outside paused mode.
     */
    private int lastKey;
    private GameMenu menu;
    public static HelpView helpView;
    public static final Font font;
    /**
     * State that run switches to once the loading bar finishes.
     */
    static int nextState;
    /**
     * Current screen code read by paint, keyPressed, pointerPressed and run; subState selects
     * within it.
     */
    public static int gameState;
    public static int subState;
    private Sprite sprites[];
    private Image coverImage;
    private Image pressImage;
    /**
     * Resting coordinates of the six cover sprites; positions is pushed off-screen from these and
     * slides back until clamped.
     */
    private static int initialPositions[][];
    private int positions[][];
    public static Image barImage;
    /**
     * Number of loading ticks; the scene load happens at half of this.
     */
    private int progressMax;
    private int progress;
    /**
     * Which of the six title glyphs is raised on the loading screen, cycling 0 to 5.
     */
    private int frameIndex;
    /**
     * Splash frame counter; state 49 moves to 51 once it passes 20, and 51 shows the prompt when
     * it is at least 20.
     */
    private int timer;
    /**
     * Cycles 0 to 9 on the cover screen; the press image shows while it is below 6, so six frames
     * on and four off.
     */
    private int blinkFrame;
    /**
     * Sound choice from the prompt: 0 after code -7 mutes, 1 after code -6, and -1 before any
     * choice.
     */
    private int choice;
    public static boolean pointerDown;
    /**
     * Tap rectangles as {x, y, width, height}: rows 0–7 serve checkGamePointer at subState -1,
     * 8–13 checkMenuPointer, 16–19 subState 2 and 20–21 subState 7.
     */
    private int hitBoxes[][];
    /**
     * Set by hideNotify when ProfileForm.step is nonzero; paint and keyPressed then show and
     * handle the interruption screen until code -6.
     */
    private boolean interrupted;
    /**
     * Help-screen tap rectangles {x, y, width, height}: entry 0 is the centre column from x 44 to
     * 132, and entries 1 and 2 are narrow side zones at y 150 to 170.
     */
    private int buttonBoxes[][] = 
    {
        {
            44, 0, 88, 208
        }, {
            0, 150, 10, 20
        }, {
            168, 150, 176, 20
        }, new int[0], new int[0], new int[0], new int[0]
    };
    /**
     * Frame counter incremented on each loop pass and wrapped back to 0 after 600.
     */
    private int tick;

    /**
     * Drops the cover images and sprites before leaving the cover screen so their memory can be
     * garbage collected.
     */
    private void releaseResources()
    {
        coverImage = null;
        pressImage = null;
        sprites = null;
    }

    /**
     * Builds the back buffer, logo sprite, scene and cover sprite table, and picks the first
     * state: 49 (splash) on first launch, 52 (cover load) otherwise. firstLaunch is cleared so a
     * later canvas skips the splash.
     */
    public GameCanvas()
    {
        paused = false;
        active = false;
        logoSprite = null;
        frameDelay = 90;
        scrollX = 176;
        menu = new GameMenu();
        progressMax = 20;
        progress = 0;
        frameIndex = 0;
        timer = 0;
        blinkFrame = 0;
        choice = -1;
        hitBoxes = (new int[][] {
            {
                60, 104, 60, 10
            }, {
                60, 114, 60, 10
            }, {
                60, 124, 60, 10
            }, {
                60, 134, 60, 10
            }, {
                60, 144, 60, 10
            }, {
                60, 154, 60, 10
            }, {
                60, 164, 60, 10
            }, {
                60, 174, 60, 10
            }, {
                60, 115, 60, 10
            }, {
                60, 125, 60, 10
            }, {
                60, 135, 60, 10
            }, {
                60, 145, 60, 10
            }, {
                60, 155, 60, 10
            }, {
                60, 165, 60, 10
            }, {
                0, 0, 0, 0
            }, {
                0, 0, 0, 0
            }, {
                63, 104, 60, 15
            }, {
                63, 119, 60, 15
            }, {
                63, 134, 60, 15
            }, {
                63, 149, 60, 15
            }, {
                80, 189, 7, 11
            }, {
                90, 189, 7, 11
            }
        });
        interrupted = false;
        tick = 0;
        instance = this;
        // Full-screen mode lets the fixed 176×208 layout use the whole display.
        setFullScreenMode(true);
        helpView = new HelpView();
        if(!Main.firstLaunch)
        {
            gameState = 52;
        } else
        {
            gameState = 49;
        }
        Main.firstLaunch = false;
        System.out.println("gameState:" + gameState);
        subState = -1;
        nextState = -5;
        // All coordinates in this class assume this 176×208 buffer.
        backBuffer = Image.createImage(176, 208);
        logoSprite = new Sprite("/LOGO.sprite", "/LOGO.png");
        backGraphics = backBuffer.getGraphics();
        scene = new PetGameScreen();
        sprites = new Sprite[6];
        // Starting cover positions, equal to initialPositions; state 52 adds offsets so the
        // sprites start off-screen.
        positions = (new int[][] {
            {
                160, 36
            }, {
                46, 190
            }, {
                130, 190
            }, {
                120, 170
            }, {
                150, 140
            }, {
                60, 130
            }
        });
    }

    /**
     * Checks scrolling, interrupted and paused in that order, each returning early; otherwise it
     * draws the screen for gameState into backBuffer and copies it to g at the top-left (anchor 20
     * is TOP|LEFT).
     */
    public final void paint(Graphics g)
    {
        // Resets the buffer clip because the loading screen narrows it while drawing.
        backGraphics.setClip(0, 0, 176, 208);
        if(scrolling)
        {
            // Transition: alternate 3-pixel strips of the last frame slide in from both sides
            int y = 0;
            // Only the fill colour is changed, so the old colour is restored before the strips are
            // drawn.
            int color = g.getColor();
            g.setColor(0x000000);
            g.fillRect(0, y, 176, 208);
            g.setColor(color);
            // 60 strips 3 pixels high cover rows 0 to 179; odd strips are shifted right by scrollX
            // and even strips left, so the two sets close in as scrollX shrinks.
            for(int i = 0; i < 60; i++)
            {
                if(i % 2 != 0)
                {
                    g.setClip(scrollX, i * 3, 176, 3);
                    g.drawImage(backBuffer, scrollX, y, 20);
                } else
                {
                    g.setClip(-scrollX, i * 3, 176, 3);
                    g.drawImage(backBuffer, -scrollX, y, 20);
                }
            }

            g.setClip(0, 0, 176, 208);
            // At 20 pixels per paint, scrollX goes 176, 156, … 16, -4, ending the transition on
            // the ninth paint.
            scrollX -= 20;
            if(scrollX <= 0)
            {
                scrolling = false;
                scrollX = 176;
            }
            return;
        }
        // Interruption screen: a centred message, a resume label in the bottom-left corner and a
        // music toggle label in the bottom-right, matching codes -6 and -7 in keyPressed.
        if(interrupted)
        {
            backGraphics.setColor(0x000000);
            backGraphics.fillRect(0, 0, 176, 208);
            backGraphics.setColor(0xffffff);
            backGraphics.drawString("\u6E38\u620F\u4E2D\u65AD", 88, 77, Graphics.HCENTER | Graphics.BASELINE);
            backGraphics.drawString("\u7EE7\u7EED\u6E38\u620F", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
            // The right label depends on whether sound is muted, since -7 toggles the volume
            // between 0 and 50.
            if(UiConfig.sound.getVolume() == 0)
            {
                backGraphics.drawString("\u5F00\u542F\u97F3\u4E50", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
            } else
            {
                backGraphics.drawString("\u5173\u95ED\u97F3\u4E50", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.drawImage(backBuffer, 0, 0, 20);
            return;
        }
        // TaskManager paints first. When its state is not 4, the HUD, pet slots, intro and outro
        // layers and a right-corner label are drawn over it, and TaskManager.update runs here
        // inside paint.
        if(paused)
        {
            TaskManager.INSTANCE.paint(backGraphics);
            if(TaskManager.INSTANCE.getState() != 4)
            {
                scene.paintHud(backGraphics);
                TaskManager.INSTANCE.paintScreen(backGraphics);
                scene.paintPetSlots(backGraphics);
                PetGameScreen.playIntro(backGraphics);
                PetGameScreen.playOutro(backGraphics);
                TaskManager.INSTANCE.update();
                TaskManager.INSTANCE.paintOverlay(backGraphics);
                backGraphics.setColor(0xffffff);
                backGraphics.drawString("\u653E\u5F03", 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight, 0);
            }
            g.drawImage(backBuffer, 0, 0, 20);
            return;
        }
        // States -13 and -5 draw the menu, 1 and 2 the helpView, 12 the game scene, 22 loading,
        // and 49 to 53 the start-up sequence; any other code leaves the buffer as it was.
        switch(gameState)
        {
        case -13:
        case -5:
            menu.paint(backGraphics);
            break;

        case 1:
        case 2:
            helpView.paint(backGraphics);
            break;

        case 12:
            scene.paint(backGraphics);
            break;

        case 22:
        {
            // Loading screen: bouncing title letters and a progress bar cut from barImage
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 176, 208);
            int w = barImage.getWidth();
            // Centres barImage; for a 120-pixel-wide image x is (176 - 120) / 2 = 28.
            int x = (176 - barImage.getWidth()) / 2;
            int y = (208 - barImage.getHeight()) / 2;
            // In these three arrays, index 0 is the bar frame and index 1 the fill. Each segment
            // is clipped at y + topPosition, and the image is shifted up by vertAlign so image row
            // vertAlign appears there.
            int vertAligns[] = {
                28, 17
            };
            int topPositions[] = {
                16, 18
            };
            int segmentHeights[] = {
                17, 11
            };
            // Each frame lifts one glyph by 4 pixels, giving a wave across the six glyphs.
            frameIndex++;
            frameIndex %= 6;
            int offset = 0;
            for(int i = 0; i < 6; i++)
            {
                int currentY;
                if(i == frameIndex)
                {
                    currentY = y - 4;
                } else
                {
                    currentY = y;
                }
                // The first three glyphs are 16-pixel cells at image columns 0–47 and the rest are
                // 10-pixel cells from column 48. The clip alone picks the glyph while the image
                // stays drawn at x.
                if(i < 3)
                {
                    backGraphics.setClip(x + i * 16, currentY, 16, 16);
                    backGraphics.drawImage(barImage, x, currentY, 0);
                    continue;
                }
                backGraphics.setClip(x + 48 + offset * 10, currentY, 10, 16);
                backGraphics.drawImage(barImage, x, currentY, 0);
                offset++;
            }

            // Frame segment: clip rows y+16 to y+32 show image rows 28 to 44.
            backGraphics.setClip(x, y + topPositions[0], w, segmentHeights[0]);
            backGraphics.drawImage(barImage, x, (y + topPositions[0]) - vertAligns[0], 0);
            // Fill width grows with progress plus 5 pixels; with w = 103 and progress 10 of 20 it
            // is 100 × 0.5 + 5 = 55.
            backGraphics.setClip(x + 2, y + topPositions[1], (int)((double)(w - 3) * ((double)progress / progressMax) + 5.0), segmentHeights[1]);
            backGraphics.drawImage(barImage, x + 2, (y + topPositions[1]) - vertAligns[1], 0);
            backGraphics.setClip(0, 0, 176, 208);
            break;
        }

        // Splash: frame 1 of the logo on black while run counts timer up.
        case 49:
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 176, 208);
            logoSprite.setFrame(1);
            logoSprite.draw(backGraphics, 38, 50);
            break;

        // Logo animation on white; run advances the sprite and moves to 52 when it finishes.
        case 50:
            backGraphics.setColor(0xffffff);
            backGraphics.fillRect(0, 0, 176, 208);
            logoSprite.draw(backGraphics, 0, 0);
            break;

        // Same splash image as state 49, plus the sound prompt once timer has reached 20.
        case 51:
            backGraphics.setColor(0, 0, 0);
            backGraphics.fillRect(0, 0, 176, 208);
            logoSprite.setFrame(1);
            logoSprite.draw(backGraphics, 38, 50);
            if(timer >= 20)
            {
                drawSoundPrompt(backGraphics);
            }
            break;

        case 53:
        {
            // Cover screen: pets slide into their resting positions
            backGraphics.drawImage(coverImage, 0, 0, 0);
            // Sprite 1 moves 6 pixels left per frame. Only once it passes its rest x (46) does it
            // snap back and the others start moving 3 pixels per frame, so it arrives first; on
            // first entry it starts at 246 and passes after 34 frames (246 − 204 = 42).
            positions[1][0] -= 6;
            if(positions[1][0] < initialPositions[1][0])
            {
                // On each later frame it steps to 40 and snaps back, so it stays at 46 while the
                // others keep moving.
                positions[1][0] = 46;
                positions[0][0] -= 3;
                positions[2][0] -= 3;
                positions[3][0] -= 3;
                positions[4][0] -= 3;
                positions[5][0] += 3;
            }
            int i;
            // These clamps stop each sprite at its resting x; sprite 5 comes in from the left, so
            // its test is reversed.
            if(positions[2][0] < initialPositions[2][0])
            {
                positions[2][0] = initialPositions[2][0];
            }
            if(positions[0][0] < initialPositions[0][0])
            {
                positions[0][0] = initialPositions[0][0];
            }
            if(positions[3][0] < initialPositions[3][0])
            {
                positions[3][0] = initialPositions[3][0];
            }
            if(positions[4][0] < initialPositions[4][0])
            {
                positions[4][0] = initialPositions[4][0];
            }
            if(positions[5][0] > initialPositions[5][0])
            {
                positions[5][0] = initialPositions[5][0];
            }
            // Drawing order sets the overlap, with later sprites on top.
            sprites[5].draw(backGraphics, positions[5][0], positions[5][1]);
            sprites[0].draw(backGraphics, positions[0][0], positions[0][1]);
            sprites[1].draw(backGraphics, positions[1][0], positions[1][1]);
            sprites[4].draw(backGraphics, positions[4][0], positions[4][1]);
            sprites[3].draw(backGraphics, positions[3][0], positions[3][1]);
            // Advances the animation frame of all six sprites.
            for(i = 0; i < sprites.length; i++)
            {
                sprites[i].update();
            }

            blinkFrame++;
            blinkFrame %= 10;
            if(blinkFrame < 6)
            {
                // The shift binds after the subtraction, so x is (176 − width) / 2, centring the
                // image; a 100-pixel image lands at 38.
                backGraphics.drawImage(pressImage, 176 - pressImage.getWidth() >>> 1, 208 - pressImage.getHeight(), 0);
            }
            break;
        }

        default:
            break;
        }
        g.drawImage(backBuffer, 0, 0, 20);
    }

    /**
     * Draws the prompt line centred at y 159 and two answer labels in the bottom corners. In
     * keyPressed the left label corresponds to code -6 (sound on) and the right to -7 (muted).
     */
    public static void drawSoundPrompt(Graphics g)
    {
        String question = "\u5f00\u542f\u97f3\u4e50\u5417\uff1f";
        g.setColor(0xffffff);
        g.drawString(question, 88, 159, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.drawString("\u662f", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u5426", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Nulling gameThread makes run's loop exit at its next check; the thread is not interrupted,
     * so the current frame finishes first.
     */
    public final void stopThread()
    {
        gameThread = null;
        System.gc();
    }

    /**
     * Creates a thread only if none exists, so repeated calls don't start a second loop. Resuming
     * during the unpaused game scene opens menu screen -13, and while paused TaskManager is put in
     * state 4.
     */
    public final void startThread()
    {
        if(gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
        if(gameState == 12 && !paused)
        {
            GameMenu.setScreen(-13, -1);
        }
        if(paused)
        {
            TaskManager.INSTANCE.setState(4);
        }
    }

    public final void keyReleased(int keyCode)
    {
        if(scrolling)
        {
            return;
        }
        if(paused)
        {
            TaskManager.INSTANCE.onKeyReleased(keyCode);
        } else
        {
            lastKey = 0;
        }
    }

    /**
     * Maps taps in the bottom-left and bottom-right softkey areas to codes -6 and -7. Each area is
     * two characters wide and two lines high, starting lineHeight + 10 pixels above the bottom;
     * with charWidth 12 and lineHeight 14 the left area spans x 0 to 24 and y 184 to 212.
     */
    private void checkButtons(int x, int y)
    {
        if(inRect(x, y, 0, 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1))
        {
            keyPressed(-6);
        }
        if(inRect(x, y, 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1))
        {
            keyPressed(-7);
        }
    }

    /**
     * Every translated tap also ends up here. Input is ignored while scrolling; otherwise the
     * interruption screen comes first, then paused mode goes to TaskManager, and only then the
     * gameState switch.
     */
    public final void keyPressed(int i)
    {
        if(scrolling)
        {
            return;
        }
        if(interrupted)
        {
            // Code -6 resumes: it sets ProfileForm.step to 1, clears the interruption and replays
            // the current sound path unless muted.
            if(i == -6)
            {
                ProfileForm.step = 1;
                interrupted = false;
                if(UiConfig.sound.getVolume() != 0)
                {
                    UiConfig.sound.play(UiConfig.sound.path);
                }
            }
            if(i == -7)
            {
                if(UiConfig.sound.getVolume() == 0)
                {
                    UiConfig.sound.setVolume(50);
                } else
                {
                    UiConfig.sound.setVolume(0);
                }
            }
            return;
        }
        if(paused)
        {
            TaskManager.INSTANCE.onKeyPressed(i);
            return;
        }
        // Saved before dispatch so the game-scene case can check it after the scene has handled
        // the key.
        lastKey = i;
        switch(gameState)
        {
        case -13:
        case -5:
            menu.handleKey(i);
            return;

        case 1:
        case 2:
            helpView.handleKey(i);
            return;

        // The scene sees the key first; -7 or 22 then also opens menu screen -13.
        case 12:
            scene.keyPressed(i);
            switch(lastKey)
            {
            case -7: 
            case 22: 
                GameMenu.setScreen(-13, -1);
                break;
            }
            return;

        case 51:
            // Both answers reset the logo to frame 0 and start state 50; -7 also mutes and records
            // choice 0, while -6 records choice 1.
            if(lastKey == -7)
            {
                UiConfig.sound.setVolume(0);
                choice = 0;
                logoSprite.setFrame(0);
                gameState = 50;
            }
            if(lastKey == -6)
            {
                choice = 1;
                logoSprite.setFrame(0);
                gameState = 50;
                return;
            }
            break;

        // Any key on the cover frees its images and opens menu -5.
        case 53:
            releaseResources();
            GameMenu.setScreen(-5, -1);
            return;

        default:
            break;
        }
    }

    /**
     * Turns taps into key codes for keyPressed; pointerDown stays true until pointerReleased.
     */
    protected final void pointerPressed(int x, int y)
    {
        System.out.println("\u4f60\u6309\u4e0b\u4e86\uff0cX=" + x + "\uff0c Y=" + y);
        pointerDown = true;
        if(scrolling)
        {
            return;
        }
        if(paused)
        {
            TaskManager.INSTANCE.onPointerPressed(x, y);
            return;
        }
        switch(gameState)
        {
        case -13:
        case -5:
            if(gameState == -5)
            {
                checkGamePointer(x, y);
                return;
            }
            if(gameState == -13)
            {
                checkMenuPointer(x, y);
                return;
            }
            break;

        case 1:
        case 2:
            // A tap in the centre column confirms with -5; the side zones page with -3 or -4 only
            // when subState is not -1.
            if(inRect(x, y, buttonBoxes[0][0], buttonBoxes[0][1], buttonBoxes[0][2], buttonBoxes[0][3]))
            {
                keyPressed(-5);
                return;
            }
            if(subState != -1)
            {
                if(inRect(x, y, buttonBoxes[1][0], buttonBoxes[1][1], buttonBoxes[1][2], buttonBoxes[1][3]))
                {
                    keyPressed(-3);
                }
                if(inRect(x, y, buttonBoxes[2][0], buttonBoxes[2][1], buttonBoxes[2][2], buttonBoxes[2][3]))
                {
                    keyPressed(-4);
                }
            }
            // The softkey corners are checked as well, so one tap can dispatch more than one code.
            checkButtons(x, y);
            return;

        case 12:
            // Map view: any tap outside the two softkey corners confirms with -5.
            if(PetGameScreen.mapView)
            {
                if(!inRect(x, y, 0, 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1) && !inRect(x, y, 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1))
                {
                    keyPressed(-5);
                }
                // While an unanswered two-way choice is shown, a tap from the first option row
                // down sends 49, and one from the second row down (questionLines lines lower)
                // sends 50; the rows follow scrollOffset.
                if(scene.dialog.notNewPlayer && scene.dialog.choiceShown && !scene.dialog.chosen)
                {
                    if(inRect(x, y, 12, 90 - scene.dialog.scrollOffset + 5 - 9, 164, 208 - (90 - scene.dialog.scrollOffset + 5 - 9)))
                    {
                        System.out.println("first ask select one");
                        keyPressed(49);
                    }
                    if(inRect(x, y, 12, 90 - scene.dialog.scrollOffset + 5 - 9 + UiConfig.lineHeight * scene.dialog.questionLines, 164, 208 - (90 - scene.dialog.scrollOffset + 5 - 9 + UiConfig.lineHeight * scene.dialog.questionLines)))
                    {
                        System.out.println("first ask select two");
                        keyPressed(50);
                    }
                }
                // Second question, same pattern with the first option starting 10 pixels higher.
                if(scene.dialog.notNewPlayer && scene.dialog.choiceShown && scene.dialog.chosen && !scene.dialog.pathShown && scene.dialog.questionsDone)
                {
                    if(inRect(x, y, 12, 80 - scene.dialog.scrollOffset + 5 - 9, 164, 176 - (80 - scene.dialog.scrollOffset + 5 - 9)))
                    {
                        System.out.println("second ask select one");
                        keyPressed(49);
                    }
                    if(inRect(x, y, 12, 80 - scene.dialog.scrollOffset + 5 - 9 + UiConfig.lineHeight * scene.dialog.questionLines, 164, 208 - (80 - scene.dialog.scrollOffset + 5 - 9 + UiConfig.lineHeight * scene.dialog.questionLines)))
                    {
                        System.out.println("second ask select two");
                        keyPressed(50);
                    }
                }
            }
            else if(PetGameScreen.loadingScreen && !inRect(x, y, 0, 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1) && !inRect(x, y, 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1))
            {
                keyPressed(-5);
            }
            else if(!inRect(x, y, 0, 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1) && !inRect(x, y, 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight - 10, UiConfig.charWidth << 1, UiConfig.lineHeight << 1))
            {
                keyPressed(-5);
            }
            if(gameState == 0 && scene.aimed && !inRect(x, y, 6, 280, 37, 30) && !inRect(x, y, 198, 280, 37, 30))
            {
                keyPressed(-5);
            }
            checkButtons(x, y);
            break;

        // The left half (x below 88) answers -6 (sound on) and the rest -7; the softkey check that
        // follows dispatches again in state 50, where keyPressed does nothing.
        case 51:
            System.out.println("0,0,88,32");
            if(inRect(x, y, 0, 0, 88, 208))
            {
                keyPressed(-6);
            } else
            {
                keyPressed(-7);
            }
            checkButtons(x, y);
            return;

        // Same as a key press on the cover.
        case 53:
            releaseResources();
            GameMenu.setScreen(-5, -1);
            return;

        default:
            break;
        }
    }

    /**
     * Used for menu -13. At subState -1 there are six rows 10 pixels high from y 115: a tap on the
     * row already under the cursor confirms with -5, while a tap on another row only moves the
     * cursor. At subState 3, taps above y 168 page left or right by screen half.
     */
    private void checkMenuPointer(int x, int y)
    {
        if(subState == -1)
        {
            for(int j = 0; j < 6; j++)
            {
                if(inRect(x, y, hitBoxes[8 + j][0], hitBoxes[8 + j][1], hitBoxes[8 + j][2], hitBoxes[8 + j][3]))
                {
                    if(menu.cursor == (byte)j)
                    {
                        keyPressed(-5);
                    }
                    menu.cursor = (byte)j;
                }
            }

        }
        if(subState == 3)
        {
            if(y < 168)
            {
                if(x < 88)
                {
                    keyPressed(-3);
                } else
                {
                    keyPressed(-4);
                }
            }
            checkButtons(x, y);
        }
    }

    /**
     * Used for menu -5: eight rows from y 104 (subState -1) or four 15-pixel rows from y 104
     * (subState 2), with the same tap-twice-to-confirm rule. Other subStates use the softkey
     * corners; 4 also pages by screen half, and 7 uses two small arrow boxes for -3 and -4.
     */
    private void checkGamePointer(int x, int y)
    {
        if(subState == -1)
        {
            for(int j = 0; j < 8; j++)
            {
                if(inRect(x, y, hitBoxes[j][0], hitBoxes[j][1], hitBoxes[j][2], hitBoxes[j][3]))
                {
                    if(menu.cursor == (byte)j)
                    {
                        keyPressed(-5);
                    }
                    menu.cursor = (byte)j;
                }
            }

        }
        if(subState == 2)
        {
            for(int j = 0; j < 4; j++)
            {
                if(inRect(x, y, hitBoxes[16 + j][0], hitBoxes[16 + j][1], hitBoxes[16 + j][2], hitBoxes[16 + j][3]))
                {
                    if(menu.cursor == (byte)j)
                    {
                        keyPressed(-5);
                    }
                    menu.cursor = (byte)j;
                }
            }

        }
        // subState 0 takes softkeys only while no menu entry is selected.
        if(subState == 0 && !menu.selected)
        {
            checkButtons(x, y);
            return;
        }
        if(subState == 5)
        {
            checkButtons(x, y);
            return;
        }
        if(subState == 8)
        {
            checkButtons(x, y);
            return;
        }
        if(subState == 4)
        {
            checkButtons(x, y);
            if(y < 168)
            {
                if(x < 88)
                {
                    keyPressed(-3);
                } else
                {
                    keyPressed(-4);
                }
            }
        }
        if(subState == 6)
        {
            checkButtons(x, y);
        }
        if(subState == 7)
        {
            checkButtons(x, y);
            if(inRect(x, y, hitBoxes[20][0], hitBoxes[20][1], hitBoxes[20][2], hitBoxes[20][3]))
            {
                keyPressed(-3);
            }
            if(inRect(x, y, hitBoxes[21][0], hitBoxes[21][1], hitBoxes[21][2], hitBoxes[21][3]))
            {
                keyPressed(-4);
            }
        }
    }

    /**
     * Clears pointerDown; while paused the release coordinates go to TaskManager, otherwise
     * lastKey is cleared as in keyReleased.
     */
    protected final void pointerReleased(int x, int y)
    {
        pointerDown = false;
        if(scrolling)
        {
            return;
        }
        if(paused)
        {
            TaskManager.INSTANCE.onPointerDragged(x, y);
        } else
        {
            lastKey = 0;
        }
    }

    /**
     * Bounds are strict, so a point exactly on an edge is outside; box {60, 104, 60, 10} accepts x
     * 61 to 119 and y 105 to 113.
     */
    private static boolean inRect(int a, int b, int f1, int f2, int f3, int f4)
    {
        boolean flag = false;
        if(a > f1 && b > f2 && a < f1 + f3 && b < f2 + f4)
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Each pass updates the current state unless scrolling or paused, then repaints synchronously
     * through serviceRepaints and sleeps off the rest of frameDelay. Any exception escaping the
     * loop ends it.
     */
    public final void run()
    {
        Runtime runtime = Runtime.getRuntime();
        try
        {
            while(gameThread != null)
            {
                long l = System.currentTimeMillis();
                tick++;
                if(tick > 600)
                {
                    tick = 0;
                }
                if(!scrolling && !paused)
                {
                    switch(gameState)
                    {
                    case -13: 
                    case -5: 
                    {
                        // The nested switch repeats gameState to split menus -5 and -13.
                        switch(gameState)
                        {
                        case -5: 
                            switch(subState)
                            {
                            // If an entry was chosen, menu.back selects a full reset (answers,
                            // level 0, name and test results; counter 1) rather than a name and
                            // results reset only (counter 2). Otherwise, no saved level gives
                            // counter 2, a saved level of 0 gives counter 1, and any other saved
                            // level breaks out without loading. Every path that continues starts
                            // loading into state 12, where counter decides what loads.
                            case 0:
                            {
                                SaveData saveData = new SaveData();
                                if(menu.selected)
                                {
                                    if(menu.back)
                                    {
                                        // Nine zeroed answers are saved with -1 as the second
                                        // argument.
                                        short answers[] = new short[9];
                                        for(int j2 = 0; j2 < 9; j2++)
                                        {
                                            answers[j2] = 0;
                                        }

                                        saveData.saveAnswers(answers, (short)-1);
                                        saveData.saveLevel(0);
                                        // The name record is overwritten only if one already
                                        // exists.
                                        if(saveData.getRecordCount(saveData.nameKey) != 0)
                                        {
                                            saveData.saveName("");
                                        }
                                        // All ten test results are set to -1.
                                        short results[] = new short[10];
                                        for(int k2 = 0; k2 < results.length; k2++)
                                        {
                                            results[k2] = -1;
                                        }

                                        saveData.saveTestResult(results);
                                        menu.counter = 1;
                                    } else
                                    {
                                        if(saveData.getRecordCount(saveData.nameKey) != 0)
                                        {
                                            saveData.saveName("");
                                        }
                                        short results[] = new short[10];
                                        for(int l2 = 0; l2 < results.length; l2++)
                                        {
                                            results[l2] = -1;
                                        }

                                        saveData.saveTestResult(results);
                                        menu.counter = 2;
                                    }
                                    menu.selected = false;
                                } else
                                if(saveData.getRecordCount(saveData.levelKey) == 0)
                                {
                                    menu.counter = 2;
                                } else
                                {
                                    if(saveData.loadLevel() != 0)
                                    {
                                        break;
                                    }
                                    menu.counter = 1;
                                }
                                menu.releaseImages();
                                PetGameScreen.introPlaying = false;
                                GameMenu.enterLoading(12);
                                break;
                            }

                            case 1:
                                menu.releaseImages();
                                PetGameScreen.introPlaying = false;
                                GameMenu.enterLoading(12);
                                break;
                            }
                            break;

                        case -13: 
                            switch(subState)
                            {
                            // Entries 1 and 2 open the matching help page; 0 goes straight to the
                            // scene in state 12.
                            case 1:
                                GameMenu.setScreen(1, -1);
                                helpView.initialize(1);
                                break;

                            case 2:
                                GameMenu.setScreen(2, -1);
                                helpView.initialize(2);
                                break;

                            case 0:
                                menu.releaseImages();
                                gameState = 12;
                                subState = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }

                    case 1:
                    case 2:
                        // Help with no items returns to menu -13.
                        if(helpView.itemCount == 0)
                        {
                            gameState = -13;
                            subState = -1;
                        }
                        break;

                    case 12:
                        scene.update();
                        break;

                    case 33:
                        menu.initState();
                        break;

                    // The splash lasts until timer passes 20, about 21 frames of 90 ms; timer is
                    // held at 20 so state 51 shows the prompt at once.
                    case 49:
                        timer++;
                        if(timer > 20)
                        {
                            gameState = 51;
                            timer = 20;
                        }
                        break;

                    case 50:
                        // The logo is dropped at the end of this state, so it is reloaded here if
                        // missing.
                        if(logoSprite == null)
                        {
                            logoSprite = new Sprite("/LOGO.sprite", "/LOGO.png");
                        }
                        logoSprite.update();
                        // When the animation ends, choice 1 starts the menu music at volume 50;
                        // the logo is then dropped and memory collected before the cover loads.
                        if(logoSprite.isFinished())
                        {
                            if(choice == 1)
                            {
                                UiConfig.sound.play("/mid/menu.mid");
                                UiConfig.sound.setVolume(50);
                            }
                            gameState = 52;
                            logoSprite = null;
                            System.gc();
                        }
                        break;

                    case 52:
                        try
                        {
                            coverImage = Image.createImage("/ui/cover1.png");
                            pressImage = Image.createImage("/ui/press.png");
                        }
                        catch(Exception exception2) { }
                        // Pushes each sprite off its rest spot, five to the right and sprite 5 to
                        // the left, so state 53 can slide them back.
                        positions[0][0] += 200;
                        positions[1][0] += 200;
                        positions[2][0] += 150;
                        positions[3][0] += 100;
                        positions[4][0] += 150;
                        positions[5][0] -= 200;
                        sprites[0] = PetAssets.getExpressionSprite(10);
                        sprites[1] = PetAssets.getExpressionSprite(1);
                        sprites[2] = PetAssets.getExpressionSprite(4);
                        sprites[3] = PetAssets.getExpressionSprite(0);
                        sprites[4] = PetAssets.getExpressionSprite(3);
                        sprites[5] = PetAssets.getExpressionSprite(7);
                        gameState = 53;
                        break;

                    // With progressMax 20, the scene loads on tick 10 and the state changes on the
                    // tick after progress reaches 20.
                    case 22:
                        if(progress < progressMax)
                        {
                            progress++;
                            // Load the next scene halfway through the progress bar
                            if(progress == progressMax >> 1)
                            {
                                // subState -1 reloads Tree.level; 0 starts a game or loads level 0
                                // according to menu.counter; 1 starts a game.
                                switch(subState)
                                {
                                case -1: 
                                    scene.loadLevel(Tree.level);
                                    break;

                                case 0:
                                    if(menu.counter == 1)
                                    {
                                        scene.startGame();
                                    } else
                                    if(menu.counter == 2)
                                    {
                                        scene.loadLevel(0);
                                    }
                                    subState = -1;
                                    break;

                                case 1:
                                    scene.startGame();
                                    subState = -1;
                                    break;
                                }
                            }
                        } else
                        {
                            // On finishing, counter is cleared, barImage released and progress
                            // reset for the next loading screen.
                            menu.counter = 0;
                            gameState = nextState;
                            barImage = null;
                            progress = 0;
                        }
                        break;

                    default:
                        break;
                    }
                }
                repaint();
                serviceRepaints();
                // A frame that took 30 ms sleeps 60 ms to keep the 90 ms pace; a frame taking 90
                // ms or more doesn't sleep.
                l = System.currentTimeMillis() - l;
                // freeMemory is in bytes, and shifting by 10 gives kilobytes, so collection runs
                // when less than 100 KB is free.
                if(runtime.freeMemory() >> 10 < 100L)
                {
                    System.gc();
                }
                try
                {
                    if(l < (long)frameDelay)
                    {
                        Thread.sleep((long)frameDelay - l);
                    }
                }
                catch(InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * When hidden with ProfileForm.step nonzero, marks the interruption and mutes sound; the
     * player resumes with code -6.
     */
    protected final void hideNotify()
    {
        if(ProfileForm.step != 0)
        {
            interrupted = true;
            UiConfig.sound.setVolume(0);
        }
        super.hideNotify();
    }

    protected final void showNotify()
    {
        super.showNotify();
    }

    /**
     * Defaults before any canvas is built; the constructor then overwrites gameState, subState and
     * nextState.
     */
    static 
    {
        font = UiConfig.font;
        nextState = -10;
        gameState = -1;
        subState = -1;
        initialPositions = (new int[][] {
            {
                160, 36
            }, {
                46, 190
            }, {
                130, 190
            }, {
                120, 170
            }, {
                150, 140
            }, {
                60, 130
            }
        });
        pointerDown = false;
    }
}
