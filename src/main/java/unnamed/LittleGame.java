/*
 * Runs a lane-dodging minigame in which animals fall down lanes 30 px apart while the player's
 * pet, kept at y 120, steps left or right to avoid them. start loads the images and sprites and
 * places everything. update moves the animals, applies held keys, raises the speed as animals are
 * dodged, and ends the round on a win or a collision. paint and paintOverlay draw the scrolling
 * ground, the sprites and the score panel. In classic mode, reaching target dodges wins once;
 * after setRecordMode the round restarts at a higher level instead and the best score is saved
 * through SaveData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.pet.GameCanvas;
import game.pet.PetAssets;
import game.pet.PetGameScreen;
import game.pet.SaveData;
import game.pet.Sprite;
import game.pet.UiConfig;

public final class LittleGame implements GameObject {

    /**
     * True until setRecordMode is called; it chooses between a single winning round and endless
     * levels with saved records.
     */
    private boolean classicMode = true;

    /**
     * Set by gameOver; once it is true, onKeyPressed ignores every key.
     */
    private boolean over = false;

    private short level = 1;

    private long startTime;

    /**
     * Animals that reached the bottom this round. start resets it, and it drives speedBonus,
     * scrollStep and the remaining count target - dodged.
     */
    private int dodged;

    /**
     * Dodges needed to clear a round; the speed tiers use target / 8, which is 2 for 16.
     */
    private int target = 16;

    /**
     * How many entries from the front of animals take part: 4 by default and at most 9 here, so
     * index 11 itself is never moved.
     */
    private int animalCount = 4;

    /**
     * Pixels each animal falls per update before speedBonus is added; setLevel makes it 5 + level
     * and each level-up adds one.
     */
    private short speed = 5;

    private short speedBonus = 0;

    /**
     * Vertical offset of the checkered ground; paint steps it by scrollStep and wraps it to -48
     * when it reaches -scrollStep.
     */
    private int scrollY = -72;
    private int  scrollStep = 9;

    private Sprite player;

    private Sprite[] animals;

    private Image numberImage;

    private Image fontImage;

    private Image bgImage;

    private boolean won = false;

    /**
     * Last key pressed, kept so update keeps moving the player while it is held; onKeyReleased and
     * onPointerDragged set -5, which matches no move case.
     */
    private int keyCode;

    /**
     * Dodges over a whole run; unlike dodged, it is cleared only when a record-mode run starts at
     * level 1. It is shown with a 0 appended, so 7 shows as 70.
     */
    private int score = 0;

    /**
     * Saved results table; only index 4 is read and written here, as this game's best score.
     */
    private int[] records = new int[6];

    /**
     * Resets one round. It must run before update or paint, since it creates the sprites they use,
     * and it runs again on each level-up. Image load failures are only printed.
     */
    public final void start() {
        over = false;
        dodged = 0;
        speedBonus = 0;

        try {
            numberImage = Image.createImage("/ui/littleGameNumber.png");
            fontImage = Image.createImage("/ui/littleGameFont.png");
            bgImage = Image.createImage("/ui/di.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Twelve sprites, one per species; index i is the species that starType value i gives the
        // player.
        animals = new Sprite[12];
        animals[0] = new Sprite("/npc/sheep.sprite", "/npc/sheep.png");
        animals[1] = new Sprite("/npc/cat.sprite", "/npc/cat.png");
        animals[2] = new Sprite("/npc/horse.sprite", "/npc/horse.png");
        animals[3] = new Sprite("/npc/penguin.sprite", "/npc/penguin.png");
        animals[4] = new Sprite("/npc/dog.sprite", "/npc/dog.png");
        animals[5] = new Sprite("/npc/rabbit.sprite", "/npc/rabbit.png");
        animals[6] = new Sprite("/npc/dragon.sprite", "/npc/dragon.png");
        animals[7] = new Sprite("/npc/bear.sprite", "/npc/bear.png");
        animals[8] = new Sprite("/npc/doublefish1.sprite", "/npc/doublefish1.png");
        animals[9] = new Sprite("/npc/turtle.sprite", "/npc/turtle.png");
        animals[10] = new Sprite("/npc/bird.sprite", "/npc/bird.png");
        animals[11] = new Sprite("/npc/mouse.sprite", "/npc/mouse.png");
        // the player's own animal does not fall; the mouse takes its slot
        animals[UiConfig.starType] = animals[11];

        // the player plays as the selected pet
        switch (UiConfig.starType) {
            case 0:
                player = new Sprite("/npc/sheep.sprite", "/npc/sheep.png");
                break;
            case 1:
                player = new Sprite("/npc/cat.sprite", "/npc/cat.png");
                break;
            case 2:
                player = new Sprite("/npc/horse.sprite", "/npc/horse.png");
                break;
            case 3:
                player = new Sprite("/npc/penguin.sprite", "/npc/penguin.png");
                break;
            case 4:
                player = new Sprite("/npc/dog.sprite", "/npc/dog.png");
                break;
            case 5:
                player = new Sprite("/npc/rabbit.sprite", "/npc/rabbit.png");
                break;
            case 6:
                player = new Sprite("/npc/dragon.sprite", "/npc/dragon.png");
                break;
            case 7:
                player = new Sprite("/npc/bear.sprite", "/npc/bear.png");
                break;
            case 8:
                player = new Sprite("/npc/doublefish1.sprite", "/npc/doublefish1.png");
                break;
            case 9:
                player = new Sprite("/npc/turtle.sprite", "/npc/turtle.png");
                break;
            case 10:
                player = new Sprite("/npc/bird.sprite", "/npc/bird.png");
                break;
            case 11:
                player = new Sprite("/npc/mouse.sprite", "/npc/mouse.png");
        }
        if (classicMode == false) {
            if (player == null) {
                level = 1;
            }
        }
        // Every slot starts with action 6, a lane x of 88 plus 30 times a step from -2 to 2 (step
        // -1 gives 58), and a y between -270 and -30, so the animals enter at staggered times. The
        // shared mouse object is placed twice, and the later pass wins.
        for (int i = 0; i < 12; i++) {
            animals[i].setAction(6);
            animals[i].setX(88 + 30 * MathUtil.randomBetween(-2, 2));
            animals[i].setY(MathUtil.randomBetween(-270, -30));
        }

        // The player starts in the middle lane and is never moved vertically.
        player.setX(88);
        player.setY(120);
        player.setAction(6);

        // gameOver and a classic win later overwrite this with the elapsed milliseconds.
        startTime = System.currentTimeMillis();

        // Records are read only when a record run begins at level 1, so level-ups, which call
        // start at a higher level, keep both score and records; with no saved records the table is
        // zeroed.
        if (level == 1 && classicMode == false) {
            SaveData sd = new SaveData();
            if (sd.getRecordCount("littleGame") == 0) {
                for (int i = 0; i < records.length; i++) {
                    records[i] = 0;
                }
            } else
            {
                records = sd.loadGameResults();
            }
            score = 0;
        }
    }

    /**
     * Drops the sprites, images and record table so they can be collected; start must run again
     * before any other call.
     */
    public final void stop() {
        player = null;
        animals = null;
        bgImage = null;
        fontImage = null;
        records = null;
        numberImage = null;
        System.gc();
    }

    /**
     * Besides drawing the border, the ground and the sprites, this advances the ground scroll and
     * the sprite animation, so each call changes state.
     */
    public final void paint(Graphics g) {
        g.setColor(15790200);
        g.fillRect(0, 0, 176, 208);

        // side borders and bottom bar
        int barTotalHeight = PetAssets.uiImages[0].getHeight();
        int barImgWidth = PetAssets.uiImages[0].getWidth();
        int swordVertMargin = 20;
        int swordX = 0;
        int swordHeight = 18;
        int swordWidth = 6;
        int leftSwordY1 = 0;
        int barLeftX = 170;

        // Left border: a 6 x 44 strip from the atlas at (0, 18) is stamped four times down x 0;
        // anchor 20 is TOP | LEFT.
        g.drawRegion(PetAssets.uiImages[0], swordX, swordHeight, swordWidth, 44, 0, leftSwordY1, 0, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], swordX, swordHeight, swordWidth, 44, 0, leftSwordY1, 44, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], swordX, swordHeight, swordWidth, 44, 0, leftSwordY1, barTotalHeight, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], swordX, swordHeight, swordWidth, 44, 0, leftSwordY1, barTotalHeight + 44 - 10, swordVertMargin);

        // The right border at x 170 uses the strip at the same x in the atlas.
        g.drawRegion(PetAssets.uiImages[0], barLeftX, swordHeight, swordWidth, 44, 0, 170, 0, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], barLeftX, swordHeight, swordWidth, 44, 0, 170, 44, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], barLeftX, swordHeight, swordWidth, 44, 0, 170, barTotalHeight, swordVertMargin);
        g.drawRegion(PetAssets.uiImages[0], barLeftX, swordHeight, swordWidth, 44, 0, 170, barTotalHeight + 44 - 10, swordVertMargin);

        // Bottom bar: a 14 px high strip with transform 1 (TRANS_MIRROR_ROT180, a vertical flip),
        // anchored BOTTOM | LEFT (36).
        g.drawRegion(PetAssets.uiImages[0], 0, 0, barImgWidth, 14, 1, 0, 208 - barTotalHeight, 36);

        // play area
        g.clipRect(7, 0, 162, 138);

        // Because of the clip above, this clears only the 162 x 138 play area that starts at x 7.
        g.setColor(15790200);
        g.fillRect(0, 0, 176, 208);

        final int tileSize = 24;
        final int laneStep = 48;
        final int grassOffset = 7;
        // scrolling checkered ground
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 5; row++) {
                int grassTile = 14;
                // Grass tiles sit at (7 + 48 col, scrollY + 48 row) and road tiles 24 px right and
                // down, forming a checkerboard with a 48 px period; 4 x 5 cells cover the play
                // area at any scroll offset.
                g.drawRegion(PetAssets.uiImages[0], 118, grassTile, tileSize, tileSize,
                        0, 7 + col * laneStep, scrollY + row * laneStep, swordVertMargin);
                int roadTile = 16;
                g.drawRegion(PetAssets.uiImages[0], 118, roadTile, tileSize, tileSize,
                        0, grassOffset + tileSize + col * laneStep, scrollY + tileSize + row * laneStep, swordVertMargin);
            }
        }

        g.setClip(0, 0, 176, 208);

        // After resetting the clip, sprites are kept from drawing left of x 12.
        g.clipRect(12, 0, 216, 210);

        // scroll faster as more animals have passed
        if (scrollY == -scrollStep) {
            // Wrapping back by exactly one 48 px period keeps the pattern seamless. Steps 6, 12
            // and 24 all divide 48, so scrollY lands exactly on -scrollStep; the first cycle
            // starts at -72 with step 9 and hits -9 after seven steps.
            scrollY = -laneStep;

            // Same thresholds as speedBonus: with target 16, fewer than 2 dodges give step 6, up
            // to 6 give 12, and more give 24.
            if (dodged < target / 8) {
                scrollStep = 6;
            } else if (dodged <= target / 8 * 3) {
                scrollStep = 12;
            } else  {
                scrollStep = 24;
            }
        } else {
            scrollY += scrollStep;
        }

        player.paint(g);
        if (player.getPhase() < 2) {
            player.nextFrame();
        } else {
            player.setMode((byte) 0);
        }
        // Restores idle action 6 after drawing, so a move pose (5 or 7) lasts only until the next
        // paint unless update sets it again for a held key.
        if (player.getAction() != 6) {
            player.setAction(6);
        }

        // The player was drawn first, so animals appear on top; only the first animalCount
        // entries, the ones update moves, are drawn.
        for (int i = 0; i < animalCount; i++) {
            animals[i].paint(g);
        }
        for (int i = 0; i < animalCount; i++) {
            if (animals[i].getPhase() < 2) {
                animals[i].nextFrame();
            } else {
                animals[i].setMode((byte) 0);
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the bottom panel: labels cut from fontImage and four numbers drawn with numberImage by
     * MathUtil.drawImageText. It relies on start having loaded these images.
     */
    public final void paintOverlay(Graphics g) {
        g.setFont(UiConfig.font);

        // The panel background is bottom-aligned at x 7.
        g.drawImage(bgImage, 7, 208 - bgImage.getHeight(), 0);

        g.setColor(100, 100, 255);

        // labels are cut from the font strip, eight cells wide
        g.drawRegion(fontImage, 0, 0, fontImage.getWidth() / 8, fontImage.getHeight(),
                0, 15, 203 - fontImage.getHeight() * 3, 0);
        // With c = width / 8 and h = height, the row at y 203 - 3h holds cell 0 at x 15 and cell 1
        // at x 15 + 3c. The middle row holds cells 2-3 at x 15 and cells 6-7 at x 15 + 2c. The
        // bottom row holds cells 4-7 at x 15.
        g.drawRegion(fontImage, fontImage.getWidth() / 8, 0, (fontImage.getWidth() / 8), fontImage.getHeight(),
                0, 15 + (fontImage.getWidth() / 8 * 3), 203 - fontImage.getHeight() * 3, 0);
        g.drawRegion(fontImage, (fontImage.getWidth() / 8) << 1, 0, (fontImage.getWidth() / 8) << 1, fontImage.getHeight(),
                0, 15, 203 - (fontImage.getHeight() << 1), 0);
        g.drawRegion(fontImage, (fontImage.getWidth() / 8) * 6, 0, (fontImage.getWidth() / 8) << 1, fontImage.getHeight(),
                0, 15 + ((fontImage.getWidth() / 8) << 1), 203 - (fontImage.getHeight() << 1), 0);
        g.drawRegion(fontImage, (fontImage.getWidth() / 8) << 2, 0, (fontImage.getWidth() / 8) << 2, fontImage.getHeight(),
                0, 15, 203 - fontImage.getHeight(), 0);

        // The values sit one pixel below their label rows: level, dodges still needed (16 - 5 =
        // 11), score, and best saved score; the last two have a 0 appended.
        MathUtil.drawImageText(g, "" + level, numberImage, 22 + fontImage.getWidth() / 8, 204 - fontImage.getHeight() * 3);
        MathUtil.drawImageText(g, "" + (target - dodged), numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - fontImage.getHeight() * 3);
        MathUtil.drawImageText(g, "" + score+"0", numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - (fontImage.getHeight() << 1));
        MathUtil.drawImageText(g, "" + records[4] + "0", numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - fontImage.getHeight());

        g.setClip(0, 0, 176, 208);
    }

    /**
     * One tick runs, in order: falling, lane spacing, held-key movement, speed tier, the win or
     * level-up check, and finally the collision test.
     */
    public final void update() {
        // move the falling animals; the ones that passed count and respawn above
        for (int i = 0; i < animalCount; i++) {
            // Fall distance is speed + speedBonus, for example 5 + 1 = 6 px per tick.
            animals[i].setY(animals[i].getY() + speed+speedBonus);
            // Reaching y 150 counts as a dodge, and the animal respawns between -200 and -30 in a
            // random lane.
            if (animals[i].getY() >= 150) {
                dodged++;
                score++;
                animals[i].setY(MathUtil.randomBetween(-200, -30));
                animals[i].setX(88 + 30 * MathUtil.randomBetween(-2, 2));

                // The first three animals respawn in the player's current lane, so standing still
                // does not avoid them.
                if (i < 3) {
                    animals[i].setX(player.getX());
                }
            }
        }
        // keep animals in the same lane apart
        for (int i = 0; i < animalCount; i++) {
            for (int j = 0; j < animalCount; j++) {
                // Pushing j up 150 px turns a vertical gap under 50 into one of at least 100, so
                // the reverse pair is not pushed again; two animals 10 px apart end up 140 or 160
                // apart.
                if (Math.abs(animals[i].getX() - animals[j].getX()) < 30
                        && (i != j) &&
                        Math.abs(animals[i].getY() - animals[j].getY()) < 50) {
                    animals[j].setY(animals[j].getY() - 150);
                }
            }
        }
        // keep moving while a direction key is held
        int nextX;
        // Repeats the move from onKeyPressed on every tick while keyCode still holds a direction;
        // 52 and 54 are Canvas.KEY_NUM4 and KEY_NUM6. x stays within 28..148, the outer lanes at
        // 88 ± 60.
        switch (keyCode) {
            case -3:
            case 52:
                nextX = player.getX() - 5;
                if (nextX >= 28) {
                    player.setX(nextX);
                    player.setAction(5);
                    player.setMode((byte) 1);
                }
                break;
            case -4:
            case 54:
                nextX = player.getX() + 5;
                if (nextX <= 148) {
                    player.setX(nextX);
                    player.setAction(7);
                    player.setMode((byte) 1);
                }
                break;
        }

        // With target 16, target / 8 = 2: dodged 0-1 gives bonus 0, 2-6 gives 1, 7-10 gives 2, and
        // 11 or more gives 3.
        if (dodged < target / 8) {
            speedBonus = 0;
        } else if (dodged <= target / 8 * 3) {
            speedBonus = 1;
        } else if (dodged <= target / 8 * 5) {
            speedBonus = 2;
        } else {
            speedBonus = 3;
        }
        // Clearing the target is checked before collisions; in classic mode a collision in the
        // same tick still calls gameOver, which sets won back to false.
        if (dodged >= target) {
            if (classicMode == true) {
                won = true;
                // startTime now holds the elapsed milliseconds.
                startTime = System.currentTimeMillis() - startTime;
                System.out.println("You Win!");
                GameCanvas.instance.active = true;
                // TaskManager skips update while introPlaying is set.
                PetGameScreen.introPlaying = true;
            } else {
                // next level: faster and, from level 4 on, more animals
                speed++;
                level++;
                speedBonus=0;
                // Levels 4-6 give 5 animals, 7-9 give 6, and so on up to 9 from level 16; levels
                // 1-3 keep the current count.
                if (level > 15) {
                    animalCount = 9;
                } else if (level > 12) {
                    animalCount = 8;
                } else if (level > 9) {
                    animalCount = 7;
                } else if (level > 6) {
                    animalCount = 6;
                } else if (level > 3) {
                    animalCount = 5;
                }
                PetGameScreen.introPlaying = true;
                // start resets dodged, speedBonus and positions but keeps level, speed and score,
                // because level is now above 1.
                start();
                if (classicMode == false) {
                    saveRecord();
                }
            }
        }

        boolean isDead = false;
        for (int i = 0; i < animalCount; i++) {
            // The first collision found ends the round.
            if (player.collidesWith(animals[i])) {
                isDead = true;
                break;
            }
        }

        if (isDead) {
            gameOver();
        }
    }

    public final boolean isWon() {
        return won;
    }

    /**
     * Ends the round as a loss: it stores the elapsed time, blocks further keys through over,
     * raises the outro flag that TaskManager waits on, and saves the best score in record mode.
     */
    private void gameOver() {
        startTime = System.currentTimeMillis() - startTime;
        over = true;
        GameCanvas.instance.active = true;
        PetGameScreen.outroPlaying = true;
        System.out.println("gameOver");
        won = false;
        if (classicMode == false) {
            saveRecord();
        }
    }

    /**
     * Stores the key for update and applies one step immediately; -7 or 22 quits as a loss.
     */
    public final void onKeyPressed(int kc) {
        if (over) {
            return;
        }
        int nextX;
        keyCode = kc;
        switch (kc) {
            case -7:
            case 22:

                gameOver();
                break;
            case -3:
            case 52:
                nextX = player.getX() - 5;
                if (nextX >= 28) {
                    player.setX(nextX);
                    player.setAction(5);
                    player.setMode((byte) 1);
                }
                break;
            case -4:
            case 54:
                nextX = player.getX() + 5;
                if (nextX <= 148) {
                    player.setX(nextX);
                    player.setAction(7);
                    player.setMode((byte) 1);
                }
                break;
        }
    }

    /**
     * -5 matches no case in update, so held movement stops.
     */
    public final void onKeyReleased() {
        keyCode = -5;
    }

    /**
     * Any call turns classic mode off; from then on, clearing the target levels up and results are
     * saved.
     */
    public final void setRecordMode(int mode) {
        classicMode = false;
    }

    /**
     * Keeps the higher of the saved best and the current score in slot 4, then writes the whole
     * table back.
     */
    private void saveRecord() {
        SaveData sd = new SaveData();
        if (records[4] < score) {
            records[4] = score;
        }
        sd.saveGameResults(records);
    }

    /**
     * Sets speed to 5 + level (level 3 gives 8). animalCount becomes 6 above level 6 and 5 above
     * level 3; otherwise it keeps its value.
     */
    public final void setLevel(int level) {
        this.level = (short) level;

        if (level > 6) {
            animalCount = 6;
        } else if (level > 3) {
            animalCount = 5;
        }
        speed = 5;
         speedBonus=0;
        for (int i = 0; i < level; i++) {
            speed++;
        }
    }

    /**
     * A tap on the left half of the 176 px screen acts as the left key and anywhere else as the
     * right key; the move then repeats until a release or a drag.
     */
    public final void onPointerPressed(int x, int y) {
        if (x < 88) {
            onKeyPressed(-3);
        } else {
            onKeyPressed(-4);
        }
    }

    /**
     * Dragging stops held movement.
     */
    public final void onPointerDragged(int x, int y) {
        keyCode = -5;
    }
}
