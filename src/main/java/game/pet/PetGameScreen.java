/*
 * Runs one level of a tree-pet game on a 176 by 208 screen: loadLevel resets shared state and
 * loads the maps, update advances the simulation once per tick, paint draws the world, HUD, help
 * bubble and level banner, and keyPressed routes input. Entities live in static Vectors and flags
 * that other classes also read and write, and TileMap.cameraX/cameraY is the offset added to every
 * world coordinate when drawing or culling. A level opens with the title banner (introActive),
 * then phase 0, a camera tour through StageManager.spawnTable that the player steps through with
 * confirm keys, then phase 1, in which update runs collisions and effects. While mapView is set,
 * paint shows only the map, HUD and dialog, and keys go to that dialog. loadLevel must run before
 * paint's banner branch, because it supplies the banner images that paint frees afterwards.
 */
package game.pet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MathUtil;
import unnamed.TaskManager;

public final class PetGameScreen {
    /**
     * Static so other code can pause the level; update answers a pause outside map view by
     * switching to map view with dialog entry 10, then skips the simulation for as long as the
     * flag stays set.
     */
    public static boolean paused = false;
    /**
     * Image holding ten title rows stacked vertically, one per level; paint shows the row at index
     * stage. Loaded by loadLevel when null and set to null when the banner ends.
     */
    private Image introImage;
    /**
     * Backdrop that slides in from the left behind the title; loaded and released together with
     * introImage.
     */
    private Image outroImage;
    /**
     * Centre x of the sliding backdrop; paint adds 20 per frame until it reaches 88, the screen
     * centre, and loadLevel restarts it at -88.
     */
    private int introX = -120;
    /**
     * Visible width of the title row; starts at 1 and grows by 20 per frame once the backdrop is
     * centred, capped at the image width.
     */
    private int introClipWidth = 1;
    /**
     * True while the level banner is showing; update and keyPressed do no gameplay while it is
     * set, and paint clears it after introTimer frames.
     */
    private boolean introActive = true;
    /**
     * Current level index, used to pick the title row.
     */
    private int stage = 0;
    /**
     * While the success animation plays, update, keyPressed and moveCameraToward return at once;
     * playIntro clears it when the animation finishes.
     */
    public static boolean introPlaying = false;
    /**
     * Failure counterpart of introPlaying, cleared by playOutro.
     */
    public static boolean outroPlaying = false;
    /**
     * Set while a loading screen is shown: update then stops the simulation and spawns random
     * smoke, finished smoke spawns no particle ring, and a confirm key leaves it for game state
     * 22.
     */
    public static boolean loadingScreen = false;
    public static boolean mapView = true;
    /**
     * Set only for level 0; while set, update and keys are also passed to tutorial.
     */
    public static boolean inTutorial = false;
    /**
     * Screen shake state: startShake sets shaking with shakeTimer 2 and saves the camera, update
     * jitters the camera until the timer runs out and then puts the saved offset back.
     */
    private boolean shaking = false;
    private int shakeTimer = 20;
    private int savedCameraX;
    private int savedCameraY;
    /**
     * Counts simulated ticks and wraps at 600; as 600 is a multiple of 5, the every-fifth-frame
     * flash in paint keeps its rhythm across the wrap.
     */
    private static int frameCounter = 0;
    private TileMap background;
    private Tree pet;
    /**
     * Shared entity lists. The generic arguments appear only on the constructors, so the fields
     * are raw Vectors and each read is cast; the two numbers are the initial capacity and growth
     * step.
     */
    public static Vector hazards = new Vector<Hazard>(5, 3);
    public static Vector creatures = new Vector<Creature>(10, 10);
    public static Vector bullets = new Vector<Particle>(50, 20);
    public static Vector flowers = new Vector<Placement>(10, 10);
    public static Vector fateTrees = new Vector<ElapsedTimer>(3, 3);
    public static Vector items = new Vector<Stage>(10, 5);
    public static Vector smokes = new Vector<Token>(2, 2);
    public static Vector floatTexts = new Vector<PetEffect>(2);
    public static Vector missiles = new Vector<Heading>(8);
    /**
     * 0 while the camera tour through spawnTable runs and update skips the simulation; 1 once the
     * player has stepped past its last entry.
     */
    public int phase = 0;
    /**
     * Row of StageManager.spawnTable and helpText shown in the current tour step.
     */
    private int dialogIndex = 0;
    /**
     * Whether the help bubble is open; the first confirm key opens it, the second closes it and
     * advances dialogIndex.
     */
    private boolean dialogFlag = false;
    PetDialog dialog;
    private Tutorial tutorial;
    /**
     * Set by moveCameraToward when the camera has reached its target; tour keys are accepted only
     * once it is true.
     */
    boolean aimed = false;
    /**
     * Frames the level banner stays up; reset to 40 when it ends.
     */
    private int introTimer = 40;
    /**
     * Screen offsets of the three HUD slots for collected branches; y is measured from the top of
     * uiImages[0], which sits on the bottom edge. paintHud indexes it by branch number, so it has
     * targets for at most three branches.
     */
    private int[][] slotPositions = {
            {48, 20},
            {56, 20},
            {52, 28}
    };

    /**
     * Creates the map, pet and dialog only; no level is loaded until startGame or loadLevel runs.
     */
    public PetGameScreen() {
        this.background = new TileMap();
        this.pet = new Tree();
        this.dialog = new PetDialog();
    }

    /**
     * Resumes the saved level when the save store holds a record under levelKey, otherwise starts
     * at level 0.
     */
    public final void startGame() {
        SaveData saveData = new SaveData();
        if (saveData.getRecordCount(saveData.levelKey) != 0) {
            loadLevel(saveData.loadLevel());
            return;
        }
        loadLevel(0);
    }

    /**
     * Resets the pet and, for levels 0 to 9, clears assets, unpauses, restarts the banner and
     * tour, and loads both maps for the level. A level of 10 or more only resets the pet, prints a
     * message and returns, leaving the other fields as they were.
     */
    public final void loadLevel(int level) {
        int maxLevel = 10;
        pet.reset();
        if (level >= maxLevel) {
            System.out.println("通关");
            return;
        }
        PetAssets.clearAll();
        paused = false;
        GameCanvas.scrolling = true;
        // The banner restarts with the backdrop off screen to the left and a one-pixel title clip.
        this.introActive = true;
        this.introX = -88;
        this.introClipWidth = 1;
        this.stage = level;
        this.dialog.startLevel(level);
        // Level 0 is the tutorial: it forces Tree.level to 1 and leaves StageManager untouched,
        // while other levels enable it.
        if (level == 0) {
            inTutorial = true;
            Tree.level = 1;
        } else {
            inTutorial = false;
            StageManager.INSTANCE.setEnabled(true);
        }
        mapView = true;
        this.phase = 0;
        if (level != 0) {
            this.pet.setLevel(level);
        } else {
            this.pet.setLevel(0);
        }
        this.background.loadMap(level);
        StageManager.INSTANCE.loadMap(level);
        // paint frees the banner images when the banner ends, so they are reloaded here only when
        // missing.
        if (this.introImage == null) {
            this.introImage = PetAssets.getTaskImage();
        }
        if (this.outroImage == null) {
            this.outroImage = PetAssets.getTaskBackImage();
        }
        // Only level 0 builds a Tutorial and level 1 drops it; later levels keep whatever
        // reference is there, which update and keyPressed consult only while inTutorial is set.
        switch (level) {
            case 0:
                this.tutorial = new Tutorial(this, this.pet);
                return;
            case 1:
                this.tutorial = null;
                break;
            default:
                break;
        }
    }

    /**
     * Pans the camera at most 30 px per axis per call toward the offset that puts (targetX,
     * targetY) at screen point (88, 77), clamping so it never overshoots, and sets aimed once both
     * axes match. Example: cameraX 0 and targetX 148 give a goal of -60, reached over two calls
     * (-30, then -60). Nothing moves, and aimed keeps its value, while introPlaying is set.
     */
    private void moveCameraToward(int targetX, int targetY) {
        int i = 88;
        if (introPlaying) {
            return;
        }
        if (TileMap.cameraX < 88 - targetX) {
            TileMap.cameraX += 30;
            if (TileMap.cameraX > 88 - targetX) {
                TileMap.cameraX = 88 - targetX;
            }
        } else {
            TileMap.cameraX -= 30;
            if (TileMap.cameraX < 88 - targetX) {
                TileMap.cameraX = 88 - targetX;
            }
        }
        if (TileMap.cameraY < 77 - targetY) {
            TileMap.cameraY += 30;
            if (TileMap.cameraY > 77 - targetY) {
                TileMap.cameraY = 77 - targetY;
            }
        } else {
            TileMap.cameraY -= 30;
            if (TileMap.cameraY < 77 - targetY) {
                TileMap.cameraY = 77 - targetY;
            }
        }
        if (i - targetX != TileMap.cameraX || 77 - targetY != TileMap.cameraY) {
            this.aimed = false;
        } else {
            this.aimed = true;
        }
    }

    /**
     * Clears to the map colour and draws the tile layers, then one of three views: map view, the
     * play view (also used during the tour), or the level banner, shown only while introActive is
     * set and neither GameCanvas.scrolling nor introPlaying is.
     */
    public final void paint(Graphics g) {
        g.setColor(TileMap.colorCode);
        g.fillRect(0, 0, 176, 208);
        if (TileMap.baseLayer != null) {
            this.background.drawTiles(TileMap.baseLayer, g, TileMap.tileImage);
        }
        if (TileMap.decorLayer != null) {
            this.background.drawTiles(TileMap.decorLayer, g, TileMap.tileImage);
        }
        if (TileMap.animLayer != null) {
            this.background.drawAnimated(TileMap.animLayer, g, TileMap.tileImage, 1, 1);
        }
        // Map view overrides the pet's mood and overlays the dialog and any success animation.
        if (mapView) {
            this.pet.setMood(2);
            paintHud(g);
            this.dialog.paint(g);
            playIntro(g);
        } else if (!this.introActive || GameCanvas.scrolling || introPlaying) {
            // Each list is culled by a square box around the entity, shifted by the camera and
            // tested against the screen: 100 px for hazards, 60 for creatures, 20 for bullets, 10
            // for items and flowers, 30 for trees of fate. Lists are walked from the end so that
            // removals made during a pass do not skip elements.
            int hazardCount = hazards.size();
            for (int ti = hazardCount - 1; ti >= 0; ti--) {
                Hazard hazard = (Hazard) hazards.elementAt(ti);
                if (MathUtil.isOnScreen(TileMap.cameraX + hazard.sprite.x + -50, TileMap.cameraY + hazard.sprite.y + -50, 100, 100, 0, 0, 176, 208)) {
                    hazard.draw(g);
                }
            }
            int creatureCount = creatures.size();
            for (int ti2 = creatureCount - 1; ti2 >= 0; ti2--) {
                Creature creature = (Creature) creatures.elementAt(ti2);
                if (MathUtil.isOnScreen(TileMap.cameraX + creature.body.x + -30, TileMap.cameraY + creature.body.y + -30, 60, 60, 0, 0, 176, 208)) {
                    creature.render(g);
                }
            }
            int j = bullets.size();
            for (int i = j - 1; i >= 0; i--) {
                Particle bullet = (Particle) bullets.elementAt(i);
                if (MathUtil.isOnScreen(TileMap.cameraX + bullet.sprite.x + -10, TileMap.cameraY + bullet.sprite.y + -10, 20, 20, 0, 0, 176, 208)) {
                    bullet.draw(g);
                }
            }
            int weaponItemCount = items.size();
            for (int ti3 = weaponItemCount - 1; ti3 >= 0; ti3--) {
                Stage stage = (Stage) items.elementAt(ti3);
                if (stage.position != null && MathUtil.isOnScreen(TileMap.cameraX + stage.position.x + -5, TileMap.cameraY + stage.position.y + -5, 10, 10, 0, 0, 176, 208)) {
                    stage.draw(g);
                }
            }
            // Smoke animates on every frame whether or not it is on screen; on its last frame it
            // is removed and, unless the loading screen is up, bursts into a ring of 10 particles
            // at its position.
            for (int chunkCount = smokes.size() - 1; chunkCount >= 0; chunkCount--) {
                Token smoke = (Token) smokes.elementAt(chunkCount);
                smoke.sprite.draw(g, smoke.posX + TileMap.cameraX, smoke.posY + TileMap.cameraY);
                smoke.sprite.update();
                if (smoke.sprite.getFrame() >= smoke.sprite.getFrameCount() - 1) {
                    smokes.removeElement(smoke);
                    if (!loadingScreen) {
                        Particle.spawnRing(10, smoke.posX, smoke.posY, 0);
                    }
                    System.out.println("烟花结束，释放粒子:");
                }
            }
            // Flowers and trees of fate advance their animation only while on screen.
            int flowerCount = flowers.size();
            for (int i2 = flowerCount - 1; i2 >= 0; i2--) {
                Placement flower = (Placement) flowers.elementAt(i2);
                if (MathUtil.isOnScreen(TileMap.cameraX + flower.sprite.x + -5, TileMap.cameraY + flower.sprite.y + -5, 10, 10, 0, 0, 176, 208)) {
                    flower.sprite.draw(g, flower.sprite.x + TileMap.cameraX, flower.sprite.y + TileMap.cameraY);
                    flower.sprite.update();
                }
            }
            int fateTreeCount = fateTrees.size();
            for (int i3 = fateTreeCount - 1; i3 >= 0; i3--) {
                ElapsedTimer fateTree = (ElapsedTimer) fateTrees.elementAt(i3);
                if (MathUtil.isOnScreen(TileMap.cameraX + fateTree.sprite.x + -15, TileMap.cameraY + fateTree.sprite.y + -15, 30, 30, 0, 0, 176, 208)) {
                    fateTree.sprite.draw(g, fateTree.sprite.x + TileMap.cameraX, fateTree.sprite.y + TileMap.cameraY);
                    fateTree.sprite.update();
                }
            }
            // Every fifth frame of a wilting, fruiting pet the screen flashes white
            if (!this.pet.wilting || frameCounter % 5 != 0 || !this.pet.fruiting) {
                this.pet.draw(g);
                int floatTextCount = floatTexts.size();
                // Floating texts are removed once more than 2000 ms old.
                for (int i4 = floatTextCount - 1; i4 >= 0; i4--) {
                    PetEffect effect = (PetEffect) floatTexts.elementAt(i4);
                    effect.sprite.paint(g);
                    effect.sprite.update();
                    if (System.currentTimeMillis() - effect.startTime > 2000L) {
                        floatTexts.removeElement(effect);
                    }
                }
                // Missiles advance here in paint rather than in update, so their speed follows the
                // repaint rate; one farther than 150 px from the pet's position is dropped.
                int missileCount = missiles.size();
                for (int i5 = missileCount - 1; i5 >= 0; i5--) {
                    Heading missile = (Heading) missiles.elementAt(i5);
                    missile.move();
                    missile.sprite.update();
                    missile.sprite.draw(g, missile.sprite.x + TileMap.cameraX, missile.sprite.y + TileMap.cameraY);
                    System.out.println("sharp:" + (missile.sprite.x + TileMap.cameraX) + "," + (missile.sprite.y + TileMap.cameraY));
                    if (MathUtil.distance(missile.sprite.x, missile.sprite.y, Tree.posX, Tree.posY) > 150) {
                        missiles.removeElement(missile);
                        System.out.println("删除掉");
                    }
                }
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
            }
            // Tutorial overlay, followed by the success animation so that it stays on top.
            if (inTutorial) {
                this.tutorial.paint(g);
                playIntro(g);
            }
            // Tour step: column 0 of the spawnTable row picks the list to search (1 hazards, 2
            // creatures, 3 items) and column 1 the entity type; the camera pans toward the last
            // matching entry, and the help marker is drawn at the screen centre where that entity
            // arrives.
            if (this.phase == 0) {
                int mo = 88;
                int co = 77;
                switch (StageManager.INSTANCE.spawnTable[this.dialogIndex][0]) {
                    case 1:
                        int enemySpawnCount = hazards.size();
                        for (int i = enemySpawnCount - 1; i >= 0; i--) {
                            Hazard hazard = (Hazard) hazards.elementAt(i);
                            if (hazard.type == StageManager.INSTANCE.spawnTable[this.dialogIndex][1]) {
                                moveCameraToward(hazard.sprite.x, hazard.sprite.y);
                                break;
                            }
                        }
                        break;
                    case 2:
                        int monsterLootCount = creatures.size();
                        for (int ti = monsterLootCount - 1; ti >= 0; ti--) {
                            Stage tool = (Stage) creatures.elementAt(ti);
                            if (tool.type == StageManager.INSTANCE.spawnTable[this.dialogIndex][1]) {
                                moveCameraToward(tool.position.x, tool.position.y);
                                break;
                            }
                        }
                        break;
                    case 3:
                        int itemCount = items.size();
                        for (int ii = itemCount - 1; ii >= 0; ii--) {
                            Stage tool = (Stage) items.elementAt(ii);
                            if (tool.type == StageManager.INSTANCE.spawnTable[this.dialogIndex][1]) {
                                moveCameraToward(tool.position.x, tool.position.y);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                PetAssets.getHelpSprite().draw(g, mo, co);
                PetAssets.getHelpSprite().update();
                if (this.dialogFlag) {
                    paintDialog(g);
                }
            }
            // HUD, then the menu label two character widths from the right edge on the bottom
            // line, then the success animation on top of everything.
            paintHud(g);
            g.setColor(255, 255, 255);
            g.drawString("菜单", 176 - (UiConfig.charWidth << 1), 208 - UiConfig.lineHeight, 0);
            playIntro(g);
        } else {
            // Banner: the backdrop slides right 20 px per frame and is drawn centred on its point
            // (anchor 3).
            this.introX += 20;
            if (this.introX >= 88) {
                this.introX = 88;
            }
            g.drawImage(this.outroImage, this.introX, 77, 3);
            // Once centred, the title strip is revealed left to right inside a clip one row tall,
            // and the image is shifted up by stage rows so that row lands in the clip. With a 200
            // px image the rows are 20 px; stage 3 is drawn at y 7, so the clip over screen y 67
            // to 86 shows image rows 60 to 79.
            if (this.introX >= 88) {
                this.introClipWidth += 20;
                if (this.introClipWidth >= this.introImage.getWidth()) {
                    this.introClipWidth = this.introImage.getWidth();
                }
                int singleSpriteHeight = this.introImage.getHeight() / 10;
                g.setClip((176 - this.introImage.getWidth()) >> 1, 77 - (singleSpriteHeight >> 1), this.introClipWidth, singleSpriteHeight);
                g.drawImage(this.introImage, (176 - this.introImage.getWidth()) >> 1, (77 - (this.stage * singleSpriteHeight)) - (singleSpriteHeight >> 1), 0);
                g.setClip(0, 0, 176, 208);
            }
            // After 40 frames the banner ends, the game music starts and both images are dropped
            // before asking for garbage collection, so loadLevel has to reload them for the next
            // level.
            if (--this.introTimer <= 0) {
                this.introActive = false;
                UiConfig.sound.play("/mid/game.mid");
                this.introTimer = 40;
                this.introImage = null;
                this.outroImage = null;
                System.gc();
            }
            paintHud(g);
        }
    }

    /**
     * Draws the success animation over the screen while introPlaying is set. When it finishes, the
     * flag is cleared, scrolling resumes if the canvas is paused, a canvas marked active is handed
     * to TaskManager state 2 and unmarked, and the sprite mode is reset to 0. When nothing is
     * playing, each call clears the success asset.
     */
    public static void playIntro(Graphics g) {
        if (introPlaying) {
            PetAssets.getSuccessSprite().draw(g, 0, 0);
            PetAssets.getSuccessSprite().update();
            if (PetAssets.getSuccessSprite().isFinished()) {
                introPlaying = false;
                if (GameCanvas.instance.paused) {
                    GameCanvas.scrolling = true;
                }
                if (GameCanvas.instance.active) {
                    TaskManager.INSTANCE.setState(2);
                    GameCanvas.instance.active = false;
                }
                PetAssets.getSuccessSprite().setMode((byte) 0);
                return;
            }
            return;
        }
        PetAssets.clearSuccess();
    }

    /**
     * Same sequence as playIntro, for the failure animation under outroPlaying.
     */
    public static void playOutro(Graphics g) {
        if (outroPlaying) {
            PetAssets.getFailSprite().draw(g, 0, 0);
            PetAssets.getFailSprite().update();
            if (PetAssets.getFailSprite().isFinished()) {
                outroPlaying = false;
                if (GameCanvas.instance.paused) {
                    GameCanvas.scrolling = true;
                }
                if (GameCanvas.instance.active) {
                    TaskManager.INSTANCE.setState(2);
                    GameCanvas.instance.active = false;
                }
                PetAssets.getFailSprite().setMode((byte) 0);
            }
            return;
        }
        PetAssets.clearFail();
    }

    /**
     * Draws the help bubble for the current tour step: a pointer triangle and a rounded box, a
     * title from helpText[dialogIndex][0] centred just above y 90 (anchor 17), and the body text
     * [1] wrapped below it with top-left anchoring. The caller's colour is put back after the fill
     * but then replaced by black for the text.
     */
    private void paintDialog(Graphics g) {
        int pcOldColor = g.getColor();
        g.setColor(13822463);
        g.fillTriangle(44, 129, 88, 129, 91, 147);
        g.setColor(13822463);
        g.fillRoundRect(0, 90 - UiConfig.lineHeight, 176, 39 + UiConfig.lineHeight, 30, 30);
        g.fillRoundRect(0, 90 - UiConfig.lineHeight, 176, 39 + UiConfig.lineHeight, 30, 30);
        g.setColor(pcOldColor);
        this.pet.setMood(2);
        String[] helpMessage = StageManager.INSTANCE.helpText[this.dialogIndex];
        g.setColor(0);
        int line = 0;
        g.drawString(helpMessage[0], 88, 90 + (-UiConfig.lineHeight), 17);
        line++;
        // Wrapping counts characters, not pixels, so it assumes each character is charWidth wide.
        // Example: charWidth 12 gives 14 per line; full lines start at x 4, and a 30-character
        // text ends with a 2-character line centred at x 76.
        int displayWidth = 176 / UiConfig.charWidth;
        g.setFont(UiConfig.font);
        String remaining = new String(helpMessage[1]);
        // Wrap the help text into lines of displayWidth characters
        while (remaining.length() > displayWidth) {
            g.drawString(remaining.substring(0, displayWidth), (176 - (displayWidth * UiConfig.charWidth)) >> 1, 90 + (UiConfig.lineHeight * (line - 1)), 20);
            remaining = remaining.substring(displayWidth);
            line++;
        }
        g.drawString(remaining, (176 - (remaining.length() * UiConfig.charWidth)) >> 1, 90 + (UiConfig.lineHeight * (line - 1)), 20);
        g.setColor(0);
    }

    /**
     * Draws the bottom HUD: the panel, the heat bar, pet slots, the growth and water bars, the
     * level number, empty branch slots, branch icons flying to their slots and the pet's name. The
     * growth and water bars clip a full-width image to width times ratio.
     */
    public final void paintHud(Graphics g) {
        int characterHeight = PetAssets.uiImages[0].getHeight();
        g.drawImage(PetAssets.uiImages[0], 0, 208 - characterHeight, 20);
        // The heat bar is 95 px wide from x 33, and a black strip covers the part above the
        // current ratio. Example: ratio 0.4 gives 38, so black covers 57 px from x 71.
        int numberWidth = (int) (95.0 * Tree.getHeatRatio());
        g.setColor(0, 0, 0);
        g.fillRoundRect(numberWidth + 33, 208 - characterHeight + 75, 95 - numberWidth, 3, 5, 5);
        if (!GameCanvas.instance.paused) {
            paintPetSlots(g);
        }
        int warningWidth = PetAssets.uiImages[2].getWidth();
        int bossIndicatorHeight = PetAssets.uiImages[2].getHeight();
        g.setClip(16, 208 - bossIndicatorHeight - 10, (int) (warningWidth * pet.getGrowthRatio()), bossIndicatorHeight);
        g.drawImage(PetAssets.uiImages[2], 16, 208 - bossIndicatorHeight - 10, 20);
        int miniMapWidth = PetAssets.uiImages[3].getWidth();
        int miniMapHeight = PetAssets.uiImages[3].getHeight();
        // waterRatio is kept because it also decides below which empty slots are shown.
        double waterRatio = pet.getWaterRatio();
        g.setClip(16, 208 - miniMapHeight - 7 - 1, (int) (miniMapWidth * waterRatio), miniMapHeight);
        g.drawImage(PetAssets.uiImages[3], 16, 208 - miniMapHeight - 7 - 1, 20);
        MathUtil.drawImageText(g, Tree.level + "", PetAssets.numberImage, 29, 174);
        int fogHeight = PetAssets.uiImages[0].getHeight();
        // The clip must be reset here, or the icons below would be cut to the water bar's clip.
        g.setClip(0, 0, 176, 208);
        // Empty branch slots; a full water bar hides some of them depending on the level
        for (int slot = 0; slot < 3 - pet.branches.size(); slot++) {
            // With a full water bar the shown slots depend on the level rather than on
            // branches.size(): levels 1 to 3 show slots 2 and 1, levels 4 to 6 only slot 2, levels
            // 7 to 9 none, and any other level falls through to the normal icon; each matched case
            // ends the loop.
            if (waterRatio >= 1.0) {
                if (Tree.level >= 1 && Tree.level <= 3) {
                    g.drawImage(PetAssets.uiImages[4], slotPositions[2][0] - 3, 208 - fogHeight + slotPositions[2][1] - 5, 20);
                    g.drawImage(PetAssets.uiImages[4], slotPositions[1][0] - 3, 208 - fogHeight + slotPositions[1][1] - 5, 20);
                    break;
                }
                if (Tree.level > 3 && Tree.level <= 6) {
                    g.drawImage(PetAssets.uiImages[4], slotPositions[2][0] - 3, 208 - fogHeight + slotPositions[2][1] - 5, 20);
                    break;
                }
                if (Tree.level > 6 && Tree.level <= 9) {
                    break;
                }
            }
            // Empty slots are filled from the last slot backward.
            g.drawImage(PetAssets.uiImages[4], slotPositions[2 - slot][0] - 3, 208 - fogHeight + slotPositions[2 - slot][1] - 5, 20);
        }
        // Move each collected branch icon toward its slot
        for (int actorIndex = 0; actorIndex < pet.branches.size(); actorIndex++) {
            Stage trunkBase = (Stage) pet.branches.elementAt(actorIndex);
            // Screen position is the world position plus the camera offset saved in ticks and
            // count at pickup, so the icon flies across the screen regardless of later camera
            // moves. Each axis moves 7 px while more than 6 px away, then 1 px: from 52 px off it
            // steps to 45, 38, 31, 24, 17, 10, 3, then takes three 1 px steps. The icon is drawn
            // at the position from before this frame's step.
            int trunkWidth = trunkBase.position.x + trunkBase.ticks;
            int startYColor = trunkBase.position.y + trunkBase.count;
            int startX2 = slotPositions[actorIndex][0];
            int bossIndicatorY = 208 - fogHeight + slotPositions[actorIndex][1];
            if (trunkWidth < startX2) {
                int step;
                if (Math.abs(startX2 - trunkWidth) > 6) {
                    step = 7;
                } else {
                    step = 1;
                }
                trunkBase.position.x += step;
                if (trunkWidth >= startX2) {
                    trunkWidth = startX2;
                }
            } else if (trunkWidth > startX2) {
                int step;
                if (Math.abs(startX2 - trunkWidth) > 6) {
                    step = 7;
                } else {
                    step = 1;
                }
                trunkBase.position.x -= step;
                if (trunkWidth <= startX2) {
                    trunkWidth = startX2;
                }
            }
            if (startYColor < bossIndicatorY) {
                int step;
                if (Math.abs(bossIndicatorY - startYColor) > 6) {
                    step = 7;
                } else {
                    step = 1;
                }
                trunkBase.position.y += step;
                if (startYColor >= bossIndicatorY) {
                    startYColor = bossIndicatorY;
                }
            } else if (startYColor > bossIndicatorY) {
                int step;
                if (Math.abs(bossIndicatorY - startYColor) > 6) {
                    step = 7;
                } else {
                    step = 1;
                }
                trunkBase.position.y -= step;
                if (startYColor <= bossIndicatorY) {
                    startYColor = bossIndicatorY;
                }
            }
            g.setClip(0, 0, 176, 208);
            trunkBase.position.update();
            trunkBase.position.draw(g, trunkWidth, startYColor);
        }
        g.setFont(UiConfig.font);
        // The pet name is hidden while the canvas is paused, as are the pet slots above.
        if (!GameCanvas.instance.paused) {
            g.setClip(0, 0, 176, 208);
            g.drawString(UiConfig.petName, 68, 163, 20);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the pet-state panel and the state sprite at the slot chosen by UiConfig.starType,
     * which must be 0 to 11 for this 12-entry table. Every entry is first moved 10 px left and 5
     * px down. The state sprite advances and pet.wakeUp runs on each HUD paint while the canvas is
     * not paused.
     */
    protected final void paintPetSlots(Graphics g) {
        int characterHeight = PetAssets.uiImages[0].getHeight();
        int[][] slotPositionsLocal = {
                {153, (208 - characterHeight) + 33},
                {153, (208 - characterHeight) + 45},
                {151, (208 - characterHeight) + 38},
                {157, (208 - characterHeight) + 30},
                {157, (208 - characterHeight) + 50},
                {163, (208 - characterHeight) + 30},
                {149, (208 - characterHeight) + 32},
                {153, (208 - characterHeight) + 25},
                {153, (208 - characterHeight) + 25},
                {143, (208 - characterHeight) + 45},
                {151, (208 - characterHeight) + 45},
                {168, (208 - characterHeight) + 26}
        };
        pet.stateSprite.update();
        for (int p = 0; p < 12; p++) {
            slotPositionsLocal[p][0] = slotPositionsLocal[p][0] - 10;
            slotPositionsLocal[p][1] = slotPositionsLocal[p][1] + 5;
        }
        int loadingHeight = PetAssets.uiImages[1].getHeight();
        g.drawImage(PetAssets.uiImages[1], 106, (208 - loadingHeight) - 8 + 30, 20);
        pet.stateSprite.draw(g, slotPositionsLocal[UiConfig.starType][0], slotPositionsLocal[UiConfig.starType][1]);
        pet.wakeUp();
    }

    /**
     * Advances one tick. In order, the success animation, a pause (entering map view once), the
     * banner, tutorial typing and the phase 0 tour each stop the tick; after that the camera
     * follows the pet and either shakes or runs the simulation, and on the loading screen the pet
     * is parked at the centre instead.
     */
    public final void update() {
        if (introPlaying) {
            return;
        }
        // Because mapView is set here, the dialog restart runs once per pause, not on every tick.
        if (paused && !mapView) {
            this.dialog.startLevel(10);
            mapView = true;
            this.pet.setMood(2);
        }
        if (paused) {
            return;
        }
        if (this.introActive) {
            return;
        }
        if (inTutorial) {
            // The tutorial advances before the typing check, so it keeps running while its text is
            // typed even though the rest of the tick is skipped.
            this.tutorial.update();
            if (this.tutorial != null && this.tutorial.typing) {
                return;
            }
        }
        if (this.phase == 0) {
            return;
        }
        // The camera offset puts the pet at screen point (88, 77).
        TileMap.cameraX = 88 - Tree.posX;
        TileMap.cameraY = 77 - Tree.posY;
        // During a shake the camera is jittered by randomBetween(-5, 5) on each axis and the
        // simulation is skipped; when shakeTimer reaches 0 the saved offset is restored.
        if (this.shaking) {
            this.shakeTimer--;
            TileMap.cameraX += MathUtil.randomBetween(-5, 5);
            TileMap.cameraY += MathUtil.randomBetween(-5, 5);
            if (this.shakeTimer <= 0) {
                this.shaking = false;
                TileMap.cameraX = this.savedCameraX;
                TileMap.cameraY = this.savedCameraY;
            }
            return;
        }
        frameCounter++;
        if (frameCounter >= 600) {
            frameCounter = 0;
        }
        // Simulation step, run only outside the loading screen. A creature inside an on-screen
        // hazard is given that hazard through assignOrder; an exception in this scan is printed
        // and ends the scan, but the rest of the tick still runs.
        if (!loadingScreen) {
            try {
                int mi = hazards.size();
                for (int i = mi - 1; i >= 0; i--) {
                    Hazard hazard = (Hazard) hazards.elementAt(i);
                    if (MathUtil.isOnScreen(hazard.sprite.x + TileMap.cameraX + -50, hazard.sprite.y + TileMap.cameraY + -50, 100, 100, 0, 0, 176, 208)) {
                        int ti = creatures.size();
                        for (int k = ti - 1; k >= 0; k--) {
                            Creature creature = (Creature) creatures.elementAt(k);
                            if (hazard.collides(creature.body)) {
                                creature.assignOrder(hazard);
                            }
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            for (int ti2 = creatures.size() - 1; ti2 >= 0; ti2--) {
                Creature creature2 = (Creature) creatures.elementAt(ti2);
                creature2.update();
            }
            // Every branch acts on every on-screen creature; trapBlocked counts type-7 branches
            // times on-screen creatures, and the pet stops running when it is above zero. Example:
            // one type-7 branch and two creatures on screen give 2, so running is false; no
            // creature on screen leaves running true.
            int trapBlocked = 0;
            int si = creatures.size();
            for (int s = si - 1; s >= 0; s--) {
                Creature creature3 = (Creature) creatures.elementAt(s);
                if (MathUtil.isOnScreen(creature3.body.x + TileMap.cameraX + -30, creature3.body.y + TileMap.cameraY + -30, 60, 60, 0, 0, 176, 208)) {
                    int ci = this.pet.branches.size();
                    for (int c = ci - 1; c >= 0; c--) {
                        Stage branch = (Stage) this.pet.branches.elementAt(c);
                        branch.applyToNpc(creature3, this.pet);
                        if (branch.type == 7) {
                            trapBlocked++;
                        }
                    }
                }
            }
            if (trapBlocked == 0) {
                this.pet.running = true;
            } else {
                this.pet.running = false;
            }
            // A missile touching an on-screen creature is consumed and deals 100 damage.
            int si2 = creatures.size();
            for (int s2 = si2 - 1; s2 >= 0; s2--) {
                Creature creature4 = (Creature) creatures.elementAt(s2);
                if (MathUtil.isOnScreen(creature4.body.x + TileMap.cameraX + -30, creature4.body.y + TileMap.cameraY + -30, 60, 60, 0, 0, 176, 208)) {
                    int ei = missiles.size();
                    for (int e = ei - 1; e >= 0; e--) {
                        Heading missile = (Heading) missiles.elementAt(e);
                        if (missile.sprite.collidesWith(creature4.body)) {
                            missiles.removeElement(missile);
                            creature4.takeDamage(100);
                        }
                    }
                }
            }
            if (UiConfig.evolutionPath == 1) {
                if (UiConfig.evolutionPath == 1) {
                    // A flower touching the trunk adds 10 growth, plus 1 heat unless overheated,
                    // and is removed.
                    for (int i2 = flowers.size() - 1; i2 >= 0; i2--) {
                        Placement flower = (Placement) flowers.elementAt(i2);
                        if (flower.sprite.collidesWith(this.pet.trunk)) {
                            Tree.growth += 10;
                            if (!Tree.overheated) {
                                Tree.heat++;
                            }
                            flowers.removeElement(flower);
                        }
                    }
                    // While hosted, growth rises by twice growthRate at most once per 500 ms,
                    // orbitRadius grows 2 per tick up to 60, and when randomBetween(0, 50) returns
                    // 10 a floating text appears and heat rises by heatGain.
                    if (Tree.host != null) {
                        ElapsedTimer hostEntity = Tree.host;
                        if (System.currentTimeMillis() - hostEntity.elapsed > 500L) {
                            Tree.growth += Tree.growthRate << 1;
                            hostEntity.elapsed = System.currentTimeMillis();
                        }
                        Tree.orbitRadius += 2;
                        if (Tree.orbitRadius >= 60) {
                            Tree.orbitRadius = 60;
                        }
                        if (MathUtil.randomBetween(0, 50) == 10) {
                            floatTexts.addElement(new PetEffect(1, this.pet.trunk.x + 40, this.pet.trunk.y));
                            Tree.heat += Tree.heatGain();
                        }
                    } else {
                        // Without a host, touching a tree of fate makes it the host and the centre
                        // of the orbit; if the pet's active event has type 1, the touch is ignored
                        // and the scan stops.
                        int ri = fateTrees.size();
                        for (int r = ri - 1; r >= 0; r--) {
                            ElapsedTimer fateTree = (ElapsedTimer) fateTrees.elementAt(r);
                            boolean touching = fateTree.sprite.collidesWith(this.pet.trunk);
                            boolean passed;
                            // A tree of fate touched again within 300 ms is ignored
                            if (touching && System.currentTimeMillis() - fateTree.startTime < 300L) {
                                System.out.println("   " + System.currentTimeMillis() + "  " + fateTree.startTime);
                                // A repeated touch refreshes startTime, so while each touch comes
                                // within 300 ms of the last none passes; the pet has to stay off
                                // the tree for 300 ms to trigger it again.
                                fateTree.startTime = System.currentTimeMillis();
                                passed = false;
                            } else {
                                if (touching) {
                                    fateTree.startTime = System.currentTimeMillis();
                                    fateTree.elapsed = System.currentTimeMillis();
                                }
                                passed = touching;
                            }
                            if (passed) {
                                if (this.pet.activeEvent != null && this.pet.activeEvent.type == 1) {
                                    break;
                                }
                                fateTree.sprite.setLevel(1);
                                Tree.orbitX = fateTree.sprite.x;
                                Tree.orbitY = fateTree.sprite.y;
                                this.pet.setHost(fateTree);
                            }
                        }
                    }
                }
            }
            // The remaining systems run in this fixed order each tick, with the pet updated last.
            checkTowerHit();
            applyMonsterEffects();
            updateBullets();
            collectItems();
            StageManager.INSTANCE.update();
            this.pet.update();
            return;
        }
        // Loading screen: the camera is zeroed, the pet is parked idle at the screen centre, and
        // with a 20 in 100 chance a smoke is added at a random point for paint to animate.
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
        Tree.posX = 88;
        Tree.posY = 77;
        this.pet.setAction(0);
        this.pet.trunk.moveTo(Tree.posX, Tree.posY);
        if (MathUtil.chance(20, 100)) {
            smokes.addElement(Token.create(MathUtil.randomBetween(0, 176), MathUtil.randomBetween(0, 176)));
        }
    }

    /**
     * Two jobs. Branches of types 9, 11 and 20 are added to Tree's back, middle or front list,
     * with the pet position stored in the matching ring array, under cooldowns of 1200, 2000 and
     * 800 ms. Then, only when the water bar is full, items touching the trunk become branches.
     */
    private void collectItems() {
        for (int bi = this.pet.branches.size() - 1; bi >= 0; bi--) {
            Stage branch = (Stage) this.pet.branches.elementAt(bi);
            // All three types share pet.lastTick, so any addition restarts the cooldown for the
            // others. The lists drop their oldest entry at 6, 6 and 8 items, and the position
            // index wraps at the same sizes, so both keep the latest entries.
            if (branch.type == 9 && System.currentTimeMillis() - this.pet.lastTick > 1200L) {
                if (Tree.backBranches.size() >= 6) {
                    Tree.backBranches.removeElementAt(0);
                }
                Tree.backBranches.addElement(branch);
                this.pet.backBranchPos[this.pet.backBranchIndex][0] = Tree.posX;
                this.pet.backBranchPos[this.pet.backBranchIndex][1] = Tree.posY;
                this.pet.backBranchIndex++;
                if (this.pet.backBranchIndex >= 6) {
                    this.pet.backBranchIndex = 0;
                }
                this.pet.lastTick = System.currentTimeMillis();
            }
            if (branch.type == 11 && System.currentTimeMillis() - this.pet.lastTick > 2000L) {
                if (Tree.midBranches.size() >= 6) {
                    Tree.midBranches.removeElementAt(0);
                }
                Tree.midBranches.addElement(branch);
                this.pet.midBranchPos[this.pet.midBranchIndex][0] = Tree.posX;
                this.pet.midBranchPos[this.pet.midBranchIndex][1] = Tree.posY;
                this.pet.midBranchIndex++;
                if (this.pet.midBranchIndex >= 6) {
                    this.pet.midBranchIndex = 0;
                }
                this.pet.lastTick = System.currentTimeMillis();
            }
            if (branch.type == 20 && System.currentTimeMillis() - this.pet.lastTick > 800L) {
                if (Tree.frontBranches.size() >= 8) {
                    Tree.frontBranches.removeElementAt(0);
                }
                Tree.frontBranches.addElement(branch);
                this.pet.frontBranchPos[this.pet.frontBranchIndex][0] = Tree.posX;
                this.pet.frontBranchPos[this.pet.frontBranchIndex][1] = Tree.posY;
                this.pet.frontBranchIndex++;
                if (this.pet.frontBranchIndex >= 8) {
                    this.pet.frontBranchIndex = 0;
                }
                this.pet.lastTick = System.currentTimeMillis();
            }
        }
        if (this.pet.getWaterRatio() < 1.0) {
            return;
        }
        int ii = items.size();
        for (int i = ii - 1; i >= 0; i--) {
            Stage item = (Stage) items.elementAt(i);
            // The camera offset at pickup is saved in ticks and count; paintHud adds it to the
            // world position so the icon's flight starts where the item was on screen.
            if (this.pet.trunk.collidesWith(item.position)) {
                item.ticks = TileMap.cameraX;
                item.count = TileMap.cameraY;
                System.out.println("tool325");
                this.pet.addBranch(item);
                items.removeElement(item);
            }
        }
    }

    /**
     * Updates bullets and resolves hits: a bullet goes to the first creature from the end of the
     * list whose 100 ms heal cooldown has passed, that it touches and whose regenerate() returns
     * true; otherwise it is checked against the pet's trunk.
     */
    private void updateBullets() {
        int j = bullets.size();
        // The index is pulled back into range when bullets were removed during the pass
        for (int i = j - 1; i >= 0 && (i < bullets.size() || (i = bullets.size() - 1) >= 0); i--) {
            Particle bullet = (Particle) bullets.elementAt(i);
            // State-2 bullets wait until 700 ms after the shared Particle.phaseStart; state-0
            // bullets are only updated. An expired bullet is removed but still tested for hits in
            // this pass, and removing it again has no effect.
            if (bullet.state != 2 || System.currentTimeMillis() - Particle.phaseStart >= 700L) {
                bullet.update();
                if (bullet.state != 0) {
                    if (System.currentTimeMillis() - bullet.birthTime > Particle.LIFETIME_MS) {
                        bullets.removeElement(bullet);
                    }
                    int k = creatures.size() - 1;
                    while (true) {
                        if (k < 0) {
                            // When no creature took it and path 1 is off, a bullet touching the
                            // trunk after the 100 ms tap cooldown taps the pet and adds 1 water;
                            // otherwise it is passed to attachToPet and removed once within 5 px
                            // of the trunk on both axes.
                            if (System.currentTimeMillis() - this.pet.lastTapTime >= 100L && UiConfig.evolutionPath != 1) {
                                if (bullet.sprite.collidesWith(this.pet.trunk)) {
                                    this.pet.onTap();
                                    Tree.water++;
                                    bullets.removeElement(bullet);
                                    break;
                                }
                                bullet.attachToPet(this.pet);
                                if (Math.abs(bullet.sprite.x - this.pet.trunk.x) >= 5 || Math.abs(bullet.sprite.y - this.pet.trunk.y) >= 5) {
                                    break;
                                }
                                bullets.removeElement(bullet);
                            }
                            break;
                        }
                        Creature creature = (Creature) creatures.elementAt(k);
                        if (System.currentTimeMillis() - creature.lastHeal >= 100L && bullet.sprite.collidesWith(creature.body) && creature.regenerate()) {
                            bullets.removeElement(bullet);
                            break;
                        }
                        k--;
                    }
                }
            }
        }
    }

    /**
     * Trunk attack on creatures, allowed once idleTicks has run out and the pet is running. A
     * creature counts when it collides with the trunk and is closer than (shadeLimit + shadeLimit)
     * >> 1, which equals shadeLimit for non-negative values.
     */
    private void checkTowerHit() {
        if (this.pet.idleTicks <= 0 && this.pet.running) {
            int ti = creatures.size();
            for (int i = ti - 1; i >= 0; i--) {
                Creature creature = (Creature) creatures.elementAt(i);
                if (MathUtil.distance(Tree.posX, Tree.posY, creature.body.x, creature.body.y) < (Tree.shadeLimit + Tree.shadeLimit) >> 1 && this.pet.trunk.collidesWith(creature.body)) {
                    if (UiConfig.evolutionPath == 1 && Tree.host != null) {
                        Tree.release();
                    }
                    // hit is the smaller of growth and health. Example: growth 50 against health
                    // 30 kills (split or death) and leaves growth 20; growth 40 against health 100
                    // leaves health 60, or 20 if wilting, less 100 per level more if overheated,
                    // resets growth to 0 and sets the creature hunting.
                    int hit = 0;
                    if (Tree.growth > creature.health) {
                        hit = creature.health;
                    } else {
                        hit = Tree.growth;
                    }
                    if (this.pet.wilting) {
                        this.pet.fruiting = true;
                    }
                    if (creature.health <= hit) {
                        creature.splitOrDie();
                        this.pet.setAction(3);
                        startShake();
                        Tree.growth -= hit;
                    } else {
                        startShake();
                        Particle.spawnRing(10, Tree.posX, Tree.posY, 0);
                        Tree.growth = 0;
                        this.pet.setAction(3);
                        creature.health -= hit;
                        if (this.pet.wilting) {
                            creature.health -= hit;
                        }
                        if (Tree.overheated) {
                            creature.health -= 100 * Tree.level;
                        }
                        creature.hunting = true;
                        creature.huntStart = System.currentTimeMillis();
                    }
                    // The cooldown is set inside the loop, so later colliding creatures in the
                    // same pass are still processed with whatever growth is left, which is 0 after
                    // a non-lethal hit.
                    this.pet.idleTicks = 30;
                    this.pet.setMood(1);
                }
            }
        }
    }

    /**
     * Two ticks of shake; the camera is saved so update can restore it.
     */
    private void startShake() {
        this.shakeTimer = 2;
        this.shaking = true;
        this.savedCameraX = TileMap.cameraX;
        this.savedCameraY = TileMap.cameraY;
    }

    /**
     * Applies the effect of a hazard touching the trunk. Nothing runs, not even hazard updates,
     * while an event is active. The loop does not stop at a match, so overlapping hazards in one
     * pass each apply their effect and the last one processed stays in activeEvent. Touching a
     * hazard for which isTimed is false releases any host first.
     */
    private void applyMonsterEffects() {
        if (this.pet.activeEvent != null) {
            return;
        }
        int i = hazards.size();
        for (int i2 = i - 1; i2 >= 0; i2--) {
            Hazard event = (Hazard) hazards.elementAt(i2);
            event.update();
            if (this.pet.activeEvent != event && event.collides(this.pet.trunk)) {
                if (Tree.host != null && !Hazard.isTimed(event.type)) {
                    Tree.release();
                }
                this.pet.activeEvent = event;
                // Each type starts an effect with duration argument 5000 and a kind from 0 to 3,
                // then sets some of velocity, timer, speed, action or damage; a type without a
                // case only becomes the active event.
                switch (event.type) {
                    case 1:
                        this.pet.velocity = 15;
                        // timer scales with how far right of the pet the hazard is: 60 px gives
                        // (60 + 100) / 12 = 13.
                        this.pet.timer = (event.sprite.x - Tree.posX + 100) / 12;
                        this.pet.startEffect(5000, 1);
                        System.out.println("in Trop");
                        break;
                    case 2:
                        this.pet.startEffect(5000, 1);
                        this.pet.velocity = 20;
                        break;
                    case 3:
                        this.pet.startEffect(5000, 2);
                        this.pet.timer = 30;
                        event.sprite.setLevel(1);
                        break;
                    case 4:
                        this.pet.startEffect(5000, 0);
                        this.pet.speed -= 2;
                        break;
                    case 5:
                        this.pet.startEffect(5000, 0);
                        this.pet.setAction(3);
                        break;
                    case 6:
                        this.pet.startEffect(5000, 2);
                        this.pet.setAction(3);
                        this.pet.velocity = 0;
                        this.pet.timer = 30;
                        // Damage cases pass the current UiConfig.starType and a second argument
                        // from 0 to 3.
                        this.pet.applyDamage(UiConfig.starType, 3);
                        break;
                    case 7:
                        this.pet.startEffect(5000, 0);
                        this.pet.setAction(3);
                        this.pet.applyDamage(UiConfig.starType, 2);
                        break;
                    case 8:
                        this.pet.startEffect(5000, 2);
                        this.pet.velocity = 20;
                        this.pet.setAction(3);
                        this.pet.applyDamage(UiConfig.starType, 3);
                        break;
                    case 10:
                        this.pet.hidden = true;
                        this.pet.startEffect(5000, 0);
                        break;
                    case 11:
                        this.pet.startEffect(5000, 1);
                        this.pet.velocity = 0;
                        this.pet.timer = 30;
                        this.pet.setAction(3);
                        this.pet.applyDamage(UiConfig.starType, 1);
                        break;
                    case 12:
                        this.pet.startEffect(5000, 1);
                        this.pet.timer = 50;
                        this.pet.velocity = 0;
                        break;
                    case 13:
                        this.pet.startEffect(5000, 3);
                        this.pet.setAction(3);
                        event.active = false;
                        this.pet.applyDamage(UiConfig.starType, 0);
                        break;
                    case 14:
                        this.pet.startEffect(5000, 3);
                        this.pet.timer = 30;
                        this.pet.setAction(3);
                        this.pet.velocity = 0;
                        break;
                    case 15:
                        this.pet.startEffect(5000, 2);
                        this.pet.speed += 16;
                        break;
                    case 16:
                        this.pet.startEffect(5000, 2);
                        this.pet.timer = 10;
                        break;
                    case 17:
                        // Teleporter: jump to whichever end the pet did not touch
                        this.pet.startEffect(5000, 3);
                        this.pet.timer = 15;
                        if (event.sprite.collidesWith(this.pet.trunk)) {
                            this.pet.targetX = event.arc.x;
                            this.pet.targetY = event.arc.y;
                            Tree.posX = event.sprite.x;
                            Tree.posY = event.sprite.y;
                            break;
                        }
                        this.pet.targetX = event.sprite.x;
                        this.pet.targetY = event.sprite.y;
                        Tree.posX = event.arc.x;
                        Tree.posY = event.arc.y;
                        break;
                    case 18:
                        this.pet.startEffect(5000, 2);
                        this.pet.timer = 20;
                        this.pet.speed = 2;
                        break;
                    case 19:
                        this.pet.clearBranches();
                        this.pet.startEffect(5000, 3);
                        break;
                    case 20:
                        this.pet.startEffect(5000, 1);
                        event.sprite.setLevel(1);
                        System.out.println("启动元气弹");
                        this.pet.setAction(3);
                        this.pet.velocity = 30;
                        this.pet.timer = 30;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Routes a key: ignored during the success animation and the banner, sent to the dialog in map
     * view, used to leave the loading screen, offered to the tutorial, used to step the camera
     * tour, and otherwise given to the pet.
     */
    public final void keyPressed(int action) {
        if (introPlaying) {
            return;
        }
        if (mapView) {
            this.dialog.keyPressed(action);
            return;
        }
        if (this.introActive) {
            return;
        }
        if (loadingScreen) {
            // 53 is the '5' key code. Either confirm key sets game state 22 with next state 12 and
            // loads the loading bar image if absent, printing any load error.
            if (action == -5 || action == 53) {
                loadingScreen = false;
                GameCanvas.gameState = 22;
                if (GameCanvas.barImage == null) {
                    try {
                        GameCanvas.barImage = Image.createImage("/menu/loading.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GameCanvas.nextState = 12;
            }
            return;
        }
        // The tutorial sees the key but does not consume it; the same key still reaches the tour
        // or the pet.
        if (inTutorial) {
            this.tutorial.onKey(action);
        }
        // Tour keys count only after the camera has arrived. Stepping past the last spawnTable row
        // ends the tour: phase 1 starts and the pet is placed at (88, 77).
        if (this.phase == 0 && this.aimed && (action == -5 || action == 53)) {
            if (!this.dialogFlag) {
                this.dialogFlag = true;
                return;
            }
            this.dialogFlag = false;
            this.dialogIndex++;
            if (this.dialogIndex >= StageManager.INSTANCE.spawnTable.length) {
                this.phase = 1;
                this.dialogIndex = 0;
                Tree.posX = 88;
                Tree.posY = 77;
            }
            return;
        }
        // Any other key, including tour keys pressed before the camera arrives, goes to the pet.
        this.pet.handleKey(action);
    }
}
