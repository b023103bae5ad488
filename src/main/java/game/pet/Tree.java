/*
 * Simulates the player's circling tree character: its growth, water and heat gauges, its movement
 * around an orbit centre, the hazard effects it reacts to, and how it is drawn. update is the
 * per-tick driver: it checks the gauges, records the trail, drains water once a second, and then
 * either runs the active hazard's movement or does the idle orbit step and level-up check. Most
 * gauges and the position, orbit and heading are static fields, so other screens read and change
 * them directly and a new Tree or setLevel overwrites them. onTap, handleKey, setHost and
 * addBranch feed input into that state between ticks, and draw renders it with TileMap's camera
 * offset.
 */
package game.pet;

import java.util.Vector;

import unnamed.MathUtil;

import javax.microedition.lcdui.Graphics;

public final class Tree
{
    /**
     * Set by update once heat reaches its cap and cleared when heat drains to zero; while set,
     * setAction forces action 1, heatGain returns 0 and onTap adds no heat.
     */
    public static boolean overheated = false;

    /**
     * Growth points; once they pass growthMax, the idle branch of update calls nextLevel. Taps add
     * growthRate, and damage subtracts down to a floor of 0.
     */
    public static int growth;
    public static int growthRate = 10;
    /**
     * Growth needed to level up: level * 1000, and it is the divisor in getGrowthRatio, so it must
     * stay nonzero.
     */
    private int growthMax;
    /**
     * level / 4 * 20 + 60 with integer division, e.g. levels 1 to 3 give 60 and level 4 gives 80.
     */
    public static int shadeLimit;
    /**
     * Water level, capped by maxWater only when getWaterRatio runs; drained once a second in
     * update by the branches' state values.
     */
    public static int water;
    /**
     * Heat gauge on a 0..600 scale, clamped to 600 by getHeatRatio.
     */
    public static int heat;
    /**
     * How many growth warnings update has raised; it stops at 3, so the thresholds are 0.3, 0.6
     * and 0.9 of growthMax.
     */
    private int warnCount = 0;
    /**
     * Taps made with under 800 ms between them; onTap resets it to 0 after a slower tap.
     */
    private int tapCount;
    long lastTapTime;
    int frontBranchIndex;
    public static int posX;
    public static int posY;
    public static int orbitX;
    public static int orbitY;
    /**
     * Degrees in 0..359 after rotate; it picks the point on the orbit circle and one of 24 trunk
     * frames.
     */
    public static int heading;
    int speed = 6;
    public static boolean facingRight = true;
    public static int level = 1;
    /**
     * Base orbit radius; setHost shrinks it to 10 and release restores 60.
     */
    public static int orbitRadius = 60;
    /**
     * Extra radius added in every pointOnCircle call; handleKey sets it to 8 and rotate takes it
     * down by one per step until it rests at 5.
     */
    private int sizeBonus = 0;
    /**
     * Up to 8 recent {x, y, heading, facing flag} samples, oldest first, drawn as the tail behind
     * the trunk.
     */
    private Vector trail;
    /**
     * Attached Stage objects, oldest first, at most (level - 1) / 3 + 1 of them (enforced by
     * addBranch).
     */
    Vector branches;
    /**
     * Static list drawn first in draw, each entry at the matching backBranchPos slot, so it must
     * not hold more than 6 entries.
     */
    static Vector backBranches = new Vector(6);
    long lastTick;
    int[][] backBranchPos;
    int backBranchIndex;
    /**
     * Drawn after backBranches at midBranchPos slots; the same limit of 6 applies.
     */
    static Vector midBranches = new Vector(6);
    int[][] midBranchPos;
    int midBranchIndex;
    /**
     * Drawn last of the three static lists at frontBranchPos slots, which allow 8 entries.
     */
    static Vector frontBranches = new Vector(8);
    int[][] frontBranchPos;
    int mode;
    /**
     * Hazard currently steering the tree; while it is set, update runs its case instead of the
     * idle orbit step and level check.
     */
    Hazard activeEvent;
    /**
     * Speed along the sideways push in the fling cases; it drops by one per tick and can go
     * negative, which reverses the push.
     */
    int velocity;
    /**
     * Countdown used by the timed hazard cases; each case sets its own end rule.
     */
    int timer;
    /**
     * Decremented every update; when it falls below 0 it is clamped to 0 and the trunk goes back
     * to action 0.
     */
    int idleTicks = 0;
    boolean running = true;
    boolean shaded = false;
    boolean fruiting = false;
    boolean wilting = false;
    boolean sleeping = false;
    boolean hasAir = false;
    /**
     * When set, update forces action 1 every tick; hasAir forces action 3 just before it, so
     * hasPower wins if both are set.
     */
    boolean hasPower = false;
    /**
     * Hides the trunk, crown, markers, branches and trail in draw; case 10 of update clears it.
     */
    boolean hidden = false;
    Sprite trunk;
    private Sprite stage;
    private Sprite crown;
    private Sprite[] trailSprites;
    Sprite stateSprite;
    /**
     * Object the tree is currently attached to; update counts hostTicks while it is set, and
     * release or setLevel clears it.
     */
    public static ElapsedTimer host;
    /**
     * Ticks spent with a host, capped at 800 and reset to 0 once host is null.
     */
    static int hostTicks;
    /**
     * Time of the last once-per-second water drain in update.
     */
    private long lastCheck;
    private int effectDelay;
    /**
     * Overlay drawn on the trunk; startEffect sets it, and update drops it after effectDelay ms or
     * when a hazard ends.
     */
    private Sprite effect = null;
    private long effectStart;
    /**
     * Destination for the hazard case 17 glide; it must be set before that case starts moving.
     */
    int targetX;
    int targetY;
    /**
     * Extra degrees per rotate step after a direction change; it starts at 6 and decays by one
     * each step.
     */
    private int spin;
    private int bounce;
    /**
     * Cycles 1..9 while a type 7 branch is attached; draw shows the trunk only on odd values or
     * when it is 0 or less, which makes it flicker.
     */
    byte frameCount;
    /**
     * Level-marker animation counter; it runs from 0 to level * 3 and wraps.
     */
    private int phase;
    public Sprite decor;
    /**
     * Last requested action, kept even when overheating forces a different animation, so handleKey
     * can re-apply it after a turn.
     */
    private int action;

    /**
     * Attaches the tree to a host and tightens the orbit to radius 10; any running hazard effect
     * is dropped.
     */
    public final void setHost(final ElapsedTimer host) {
        Tree.orbitRadius = 10;
        Tree.host = host;
        this.activeEvent = null;
    }

    /**
     * Static, and it needs a non-null host: it restarts the host's sprite at animation 0, stamps
     * its start time, detaches it and restores the orbit radius to 60. It also prints a console
     * message.
     */
    public static void release() {
        Tree.host.sprite.setAnimation(0);
        Tree.host.startTime = System.currentTimeMillis();
        Tree.host = null;
        System.out.println("\u6811\u88ab\u5220\u9664");
        Tree.orbitRadius = 60;
    }

    // Capacity grows by 100 every three levels.
    private static int maxWater(final int forLevel) {
        // Integer division steps the result, e.g. levels 1 to 3 give 100, 4 to 6 give 200 and 7 to
        // 9 give 300.
        return ((forLevel - 1) / 3 + 1) * 100;
    }

    /**
     * Builds a tree for the current static level and position: it resets the gauges, centres the
     * camera on the tree and loads the sprites for UiConfig.starType.
     */
    public Tree() {
        this.trail = new Vector(8);
        this.branches = new Vector(3);
        this.backBranchPos = new int[6][2];
        this.midBranchPos = new int[6][2];
        this.frontBranchPos = new int[8][2];
        this.spin = 0;
        this.bounce = 10;
        this.phase = 0;
        this.decor = null;
        // Starts growth at a tenth of growthMax, so getGrowthRatio begins at 0.1.
        Tree.growth = Tree.level * 100;
        Tree.growthRate = 10;
        this.growthMax = Tree.level * 1000;
        Tree.water = maxWater(Tree.level);
        Tree.shadeLimit = Tree.level / 4 * 20 + 60;
        Tree.heat = 50;
        this.warnCount = 0;
        // Camera offsets are added to world positions in draw, so this puts the tree at screen
        // point (88, 88).
        TileMap.cameraX = 88 - Tree.posX;
        TileMap.cameraY = 88 - Tree.posY;
        this.trunk = PetAssets.getPetSprite(UiConfig.starType);
        // The stage sprite exists only above level 1; animation level - 2 makes level 2 use its
        // first animation.
        if (Tree.level > 1) {
            (this.stage = PetAssets.getPetHeloSprite()).setAnimation(Tree.level - 2);
        }
        (this.stateSprite = PetAssets.getExpressionSprite(UiConfig.starType)).setAnimation(0);
        // The crown is chosen by starType / 3; crown.setAnimation below needs starType in 0..11,
        // since any other value leaves crown null.
        switch (UiConfig.starType / 3) {
            case 0: {
                this.crown = PetAssets.getHaloSprite1();
                break;
            }
            case 1: {
                this.crown = PetAssets.getHaloSprite2();
                break;
            }
            case 2: {
                this.crown = PetAssets.getHaloSprite3();
                break;
            }
            case 3: {
                this.crown = PetAssets.getHaloSprite4();
                break;
            }
        }
        this.crown.setAnimation(0);
        this.trailSprites = PetAssets.getWeiSprites();
        // Places the trunk sprite at the shared world position.
        this.trunk.setPosition(Tree.posX, Tree.posY);
    }

    /**
     * Reinitialises the tree for a chosen level. Unlike the constructor, it also clears branches,
     * the active hazard and the host, and resets speed.
     */
    public final void setLevel(final int newLevel) {
        Tree.level = newLevel;
        Tree.growth = newLevel * 100;
        Tree.growthRate = 10;
        this.growthMax = newLevel * 1000;
        // Level 0 would make growthMax 0 and getGrowthRatio divide by zero, so it gets 1000
        // instead.
        if (newLevel == 0) {
            this.growthMax = 1000;
        }
        Tree.water = maxWater(newLevel);
        Tree.shadeLimit = newLevel / 4 * 20 + 60;
        Tree.heat = 50;
        this.speed = 6;
        // Branches are removed without their onExit calls, unlike clearBranches.
        this.branches.removeAllElements();
        this.activeEvent = null;
        Tree.host = null;
        this.warnCount = 0;
        TileMap.cameraX = 88 - Tree.posX;
        TileMap.cameraY = 88 - Tree.posY;
        this.trunk = PetAssets.getPetSprite(UiConfig.starType);
        if (newLevel > 1) {
            (this.stage = PetAssets.getPetHeloSprite()).setAnimation(newLevel - 2);
        }
        (this.stateSprite = PetAssets.getExpressionSprite(UiConfig.starType)).setAnimation(0);
        switch (UiConfig.starType / 3) {
            case 0: {
                this.crown = PetAssets.getHaloSprite1();
                break;
            }
            case 1: {
                this.crown = PetAssets.getHaloSprite2();
                break;
            }
            case 2: {
                this.crown = PetAssets.getHaloSprite3();
                break;
            }
            case 3: {
                this.crown = PetAssets.getHaloSprite4();
                break;
            }
        }
        this.crown.setAnimation(0);
        this.trailSprites = PetAssets.getWeiSprites();
        this.trunk.setPosition(Tree.posX, Tree.posY);
    }

    /**
     * Advances one level when growth passes growthMax, outside the tutorial only, and saves the
     * best level reached.
     */
    private void nextLevel() {
        if (PetGameScreen.inTutorial) {
            return;
        }
        // Beyond level 9 the level is held at 9 and the game is paused; a console message is
        // printed.
        if (++Tree.level > 9) {
            Tree.level = 9;
            System.out.println("\u901a\u5173");
            PetGameScreen.paused = true;
        }
        else {
            // Growth restarts at level * 100, so after a level-up the ratio is back to 0.1 and the
            // warn thresholds are compared against it again.
            Tree.growth = Tree.level * 100;
            Tree.growthRate = 10;
            this.growthMax = Tree.level * 1000;
            // The stage sprite is created on the first level-up, because the constructor only
            // makes it above level 1.
            if (Tree.level == 2) {
                this.stage = PetAssets.getPetHeloSprite();
            }
            // Caps the level at the stage sprite's animation count + 1, so that setAnimation(level
            // - 2) stays a valid index.
            if (Tree.level >= this.stage.getAnimationCount() + 1) {
                Tree.level = this.stage.getAnimationCount() + 1;
            }
            if (Tree.level - 2 >= 0) {
                this.stage.setAnimation(Tree.level - 2);
            }
            // Raises the screen flags for the transition and clears the stage lists before saving.
            GameCanvas.scrolling = true;
            PetGameScreen.introPlaying = true;
            PetGameScreen.loadingScreen = true;
            StageManager.clearLists();
            recordLevel();
        }
    }

    /**
     * Saves the higher of the stored level and the current level, so a replay at a lower level
     * never lowers the record; with no stored record, the stored level counts as 0.
     */
    public static void recordLevel() {
        int loadLevel = 0;
        final SaveData saveData = new SaveData();
        if (saveData.getRecordCount(saveData.levelKey) != 0) {
            loadLevel = saveData.loadLevel();
        }
        if (Tree.level > loadLevel) {
            saveData.saveLevel(Tree.level);
        }
        else {
            saveData.saveLevel(loadLevel);
        }
    }

    public static int heatGain() {
        // Bonus heat for tap streaks, e.g. level 1 gives 600 / 20 = 30 and level 9 gives 600 / 100
        // = 6, with integer division; it is 0 while overheated.
        return Tree.overheated ? 0 : 600 / (Tree.level * 10 + 10);
    }

    /**
     * Handles a tap on the tree. Every tap adds growthRate to growth, and quick tap streaks also
     * build heat.
     */
    public final boolean onTap() {
        // A tap within 800 ms of the last one extends the streak; a slower tap resets tapCount to
        // 0 and adds no heat.
        if (System.currentTimeMillis() - this.lastTapTime < 800L) {
            ++this.tapCount;
            if (!Tree.overheated) {
                // Each streak tap adds its own count, so three quick taps after a reset add 1 + 2
                // + 3 heat plus heatGain at the third.
                Tree.heat += this.tapCount;
            }
            // Only counts 3 and 6 spawn a floating text and bonus heat; streaks longer than 6 keep
            // adding tapCount heat with no further bonus.
            switch (this.tapCount) {
                case 3: {
                    PetGameScreen.floatTexts.addElement(new PetEffect(1, this.trunk.x + 40, this.trunk.y));
                    Tree.heat += heatGain();
                    break;
                }
                case 6: {
                    PetGameScreen.floatTexts.addElement(new PetEffect(0, this.trunk.x + 40, this.trunk.y));
                    Tree.heat += heatGain();
                    // At the sixth tap the mood switches to 3 unless the expression is already at
                    // 4.
                    if (this.stateSprite.getAnimation() != 4) {
                        this.setMood(3);
                        break;
                    }
                    break;
                }
            }
        }
        else {
            this.tapCount = 0;
        }
        this.lastTapTime = System.currentTimeMillis();
        Tree.growth += Tree.growthRate;
        return true;
    }

    /**
     * Runs one game tick: warnings and overheat first, then the trail, the water drain, the trunk
     * frame and host ticks, and finally either the active hazard's movement or the idle orbit step
     * with the level-up check.
     */
    public final void update() {
        // Raises at most three growth warnings, at ratios above 0.3, 0.6 and 0.9; each pauses the
        // canvas, sets scrolling and prints a console message.
        if (this.getGrowthRatio() > 0.3 * (this.warnCount + 1) && this.warnCount < 3 && !PetGameScreen.inTutorial) {
            int idx = PetGameScreen.bullets.size() - 1;
            while (idx >= 0) {
                final Particle particle = (Particle)PetGameScreen.bullets.elementAt(idx);
                if (particle != null && particle.state == 2) {
                    break;
                }
                --idx;
            }
            ++this.warnCount;
            GameCanvas.instance.paused = true;
            GameCanvas.scrolling = true;
            System.out.println("\u547d\u8fd0\u6e38\u620f");
        }
        // Reaching 600 heat (ratio 1.0) starts overheating, and group 1 pets (starType / 3 == 1)
        // also jump to speed 10.
        if (this.getHeatRatio() >= 1.0) {
            Tree.overheated = true;
            this.setAction(1);
            this.setMood(4);
            if (UiConfig.starType / 3 == 1) {
                this.speed = 10;
            }
        }
        // While overheated, heat drains by 2 per tick and the mood is held at 4; overheating ends
        // when heat reaches 0 or less.
        if (Tree.overheated) {
            this.setMood(4);
            Tree.heat -= 2;
            if (this.getHeatRatio() <= 0.0) {
                Tree.overheated = false;
                this.setAction(0);
            }
        }
        // Keeps the trail at 8 samples by dropping the oldest before adding the new one.
        if (this.trail.size() >= 8) {
            this.trail.removeElementAt(0);
        }
        this.trail.addElement(new int[] { Tree.posX, Tree.posY, Tree.heading, Tree.facingRight ? 0 : 1 });
        --this.idleTicks;
        if (this.idleTicks < 0) {
            this.idleTicks = 0;
            this.setAction(0);
        }
        this.trunk.setPosition(Tree.posX, Tree.posY);
        // Runs at most once per second. Branch costs are only charged when the branch count is at
        // its limit, e.g. at level 1, one branch with state 5 gives a net change of -5 + 2 = -3
        // per second.
        if (System.currentTimeMillis() - this.lastCheck > 1000L) {
            final int size;
            if ((Tree.level - 1) / 3 + 1 <= (size = this.branches.size())) {
                for (int i = size - 1; i >= 0; --i) {
                    Tree.water -= ((Stage)this.branches.elementAt(i)).state;
                }
            }
            // Water gains 2 per check; if it still ends at 0 or less, all branches detach and
            // water is clamped to 0.
            if ((Tree.water += 2) <= 0) {
                this.clearBranches();
                Tree.water = 0;
            }
            this.lastCheck = System.currentTimeMillis();
        }
        // round the heading to the nearest of 24 frames
        int frame = Tree.heading / 15;
        // Example: heading 37 gives 37 / 15 = 2 with remainder 7, so frame 2; heading 354 rounds
        // up to 24, and % 24 wraps it to frame 0.
        if (Tree.heading - frame * 15 > 8) {
            ++frame;
        }
        this.trunk.setFrame((byte)(frame % 24));
        // These flags override the action chosen above on every tick while they stay set.
        if (this.hasAir) {
            System.out.println("isHavaAirstate:" + this.hasAir);
            this.setAction(3);
        }
        if (this.hasPower) {
            System.out.println("isPowerinject:" + this.hasPower);
            this.setAction(1);
        }
        if (Tree.host != null) {
            if (++Tree.hostTicks > 800) {
                Tree.hostTicks = 800;
            }
        }
        else {
            Tree.hostTicks = 0;
        }
        // Labelled block: a handled hazard jumps to its end and skips the idle step and level
        // check; a hazard that has left PetGameScreen.hazards is dropped and the idle step still
        // runs this tick.
        eventHandled: {
            if (this.activeEvent != null) {
                if (!PetGameScreen.hazards.contains(this.activeEvent)) {
                    this.activeEvent = null;
                    System.gc();
                }
                else {
                    // An effect overlay is shown for at most effectDelay ms.
                    if (System.currentTimeMillis() - this.effectStart > this.effectDelay) {
                        this.effect = null;
                    }
                    switch (this.activeEvent.type) {
                        // Slides the orbit centre sideways by velocity each tick without turning,
                        // and re-centres the camera at (88, 77); it ends when the timer runs out.
                        case 1: {
                            Tree.orbitX += this.velocity;
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            TileMap.cameraX = 88 - Tree.posX;
                            TileMap.cameraY = 77 - Tree.posY;
                            --this.timer;
                            if (this.timer <= 0) {
                                this.effect = null;
                                this.activeEvent = null;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.flyStep();
                            break;
                        }
                        case 3: {
                            // Pulls the tree and its orbit centre 2 px per axis toward the hazard
                            // sprite each tick; when the timer runs out, the hazard is removed
                            // from the list.
                            --this.timer;
                            if (this.activeEvent.sprite.x > Tree.posX) {
                                Tree.posX += 2;
                                Tree.orbitX += 2;
                            }
                            else {
                                Tree.posX -= 2;
                                Tree.orbitX -= 2;
                            }
                            if (this.activeEvent.sprite.y > Tree.posY) {
                                Tree.posY += 2;
                                Tree.orbitY += 2;
                            }
                            else {
                                Tree.posY -= 2;
                                Tree.orbitY -= 2;
                            }
                            TileMap.cameraX = 88 - Tree.posX;
                            TileMap.cameraY = 77 - Tree.posY;
                            if (this.timer <= 0) {
                                PetGameScreen.hazards.removeElement(this.activeEvent);
                                this.effect = null;
                                this.activeEvent = null;
                                System.gc();
                                break;
                            }
                            break;
                        }
                        case 4: {
                            // Circles normally until the trunk no longer touches the hazard, then
                            // adds 2 to speed.
                            this.rotate();
                            if (!this.activeEvent.collides(this.trunk)) {
                                this.speed += 2;
                                this.effect = null;
                                this.activeEvent = null;
                                System.gc();
                                break;
                            }
                            break;
                        }
                        // Drains growth every tick of contact by (level + bonus) / 3 + 1, e.g.
                        // level 1 with group bonus 3 loses 2 per tick, with a floor of 0.
                        case 5: {
                            System.out.println("growVaule" + Tree.growth);
                            int bonus = 0;
                            switch (UiConfig.starType / 3) {
                                case 0: {
                                    bonus = 3;
                                    break;
                                }
                                case 1: {
                                    bonus = 2;
                                    break;
                                }
                                case 2: {
                                    bonus = 1;
                                    break;
                                }
                                case 3: {
                                    bonus = 2;
                                    break;
                                }
                            }
                            Tree.growth -= (Tree.level + bonus) / 3 + 1;
                            if (Tree.growth <= 0) {
                                Tree.growth = 0;
                            }
                            this.rotate();
                            // Contact ends the effect once the trunk leaves the hazard, and the
                            // trunk returns to action 0.
                            if (!this.activeEvent.collides(this.trunk)) {
                                this.effect = null;
                                this.setAction(0);
                                this.activeEvent = null;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            // Fling step: it snaps to the orbit point, shifts the camera by the
                            // same amount so the tree stays still on screen, then pushes the orbit
                            // centre sideways by velocity.
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            TileMap.cameraX -= point[0] - Tree.posX;
                            TileMap.cameraY -= point[1] - Tree.posY;
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            double cos;
                            double sin;
                            // The push is at right angles to the heading, +90 or -90 degrees
                            // depending on facing; dividing by 4096 turns MathUtil's integer
                            // results into fractions.
                            if (Tree.facingRight) {
                                cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                            }
                            else {
                                cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                            }
                            // The compound assignment casts the double product back to int,
                            // truncating toward zero; y is subtracted because screen y grows
                            // downward.
                            Tree.orbitX += this.velocity * cos;
                            Tree.orbitY -= this.velocity * sin;
                            --this.velocity;
                            if (this.velocity <= -6) {
                                this.velocity = -6;
                            }
                            --this.timer;
                            // When the timer expires, this case removes the hazard from the list;
                            // case 11 below ends the same way but leaves it there.
                            if (this.timer <= 0) {
                                PetGameScreen.hazards.removeElement(this.activeEvent);
                                this.effect = null;
                                this.activeEvent = null;
                                System.gc();
                                this.setAction(0);
                                break;
                            }
                            break;
                        }
                        case 7: {
                            this.rotate();
                            if (!this.activeEvent.collides(this.trunk)) {
                                this.effect = null;
                                this.activeEvent = null;
                                break;
                            }
                            break;
                        }
                        case 8: {
                            // Ends when velocity has reached 0 or less, but still runs one more
                            // flyStep this tick.
                            if (this.velocity <= 0) {
                                this.effect = null;
                                this.activeEvent = null;
                                this.setAction(0);
                            }
                            this.flyStep();
                            break;
                        }
                        case 10: {
                            // Circles until contact ends, then makes the tree visible again.
                            this.rotate();
                            if (!this.activeEvent.collides(this.trunk)) {
                                this.hidden = false;
                                this.effect = null;
                                this.activeEvent = null;
                                break;
                            }
                            break;
                        }
                        case 11: {
                            // Same fling as case 6, except the hazard stays in
                            // PetGameScreen.hazards when the timer ends.
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            TileMap.cameraX -= point[0] - Tree.posX;
                            TileMap.cameraY -= point[1] - Tree.posY;
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            double cos;
                            double sin;
                            if (Tree.facingRight) {
                                cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                            }
                            else {
                                cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                            }
                            Tree.orbitX += this.velocity * cos;
                            Tree.orbitY -= this.velocity * sin;
                            --this.velocity;
                            if (this.velocity <= -6) {
                                this.velocity = -6;
                            }
                            --this.timer;
                            if (this.timer <= 0) {
                                this.effect = null;
                                this.activeEvent = null;
                                System.gc();
                                this.setAction(0);
                                break;
                            }
                            break;
                        }
                        case 12: {
                            // Two phases: while the timer is 25 or more, the tree moves 4 px per
                            // axis toward the hazard; after that it flings with velocity floored
                            // at -8, until the timer goes below 0.
                            --this.timer;
                            if (this.timer >= 25) {
                                if (this.activeEvent.sprite.x > Tree.posX) {
                                    Tree.posX += 4;
                                    Tree.orbitX += 4;
                                }
                                else {
                                    Tree.posX -= 4;
                                    Tree.orbitX -= 4;
                                }
                                if (this.activeEvent.sprite.y > Tree.posY) {
                                    Tree.posY += 4;
                                    Tree.orbitY += 4;
                                    break;
                                }
                                Tree.posY -= 4;
                                Tree.orbitY -= 4;
                                break;
                            }
                            else {
                                if (this.timer >= 0) {
                                    final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                                    TileMap.cameraX -= point[0] - Tree.posX;
                                    TileMap.cameraY -= point[1] - Tree.posY;
                                    Tree.posX = point[0];
                                    Tree.posY = point[1];
                                    double cos;
                                    double sin;
                                    if (Tree.facingRight) {
                                        cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                        sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                                    }
                                    else {
                                        cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                        sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                                    }
                                    Tree.orbitX += this.velocity * cos;
                                    Tree.orbitY -= this.velocity * sin;
                                    --this.velocity;
                                    if (this.velocity <= -8) {
                                        this.velocity = -8;
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    this.effect = null;
                                    this.activeEvent = null;
                                    System.gc();
                                    break;
                                }
                            }
                        }
                        case 13: {
                            // A fling with no timer; it ends once velocity has fallen to -20, and
                            // velocity is then reset to 0.
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            TileMap.cameraX -= point[0] - Tree.posX;
                            TileMap.cameraY -= point[1] - Tree.posY;
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            double cos;
                            double sin;
                            if (Tree.facingRight) {
                                cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                            }
                            else {
                                cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                            }
                            Tree.orbitX += this.velocity * cos;
                            Tree.orbitY -= this.velocity * sin;
                            --this.velocity;
                            if (this.velocity <= -20) {
                                this.effect = null;
                                this.activeEvent = null;
                                this.setAction(0);
                                this.velocity = 0;
                                break;
                            }
                            break;
                        }
                        case 14: {
                            --this.timer;
                            // Damages growth on every tick of this fling using element 0; the
                            // effect ends once velocity reaches -30.
                            this.applyDamage(UiConfig.starType, 0);
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            TileMap.cameraX -= point[0] - Tree.posX;
                            TileMap.cameraY -= point[1] - Tree.posY;
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            double cos;
                            double sin;
                            if (Tree.facingRight) {
                                cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                            }
                            else {
                                cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                            }
                            Tree.orbitX += this.velocity * cos;
                            Tree.orbitY -= this.velocity * sin;
                            --this.velocity;
                            if (this.velocity <= -30) {
                                this.effect = null;
                                this.activeEvent = null;
                                this.setAction(0);
                                break;
                            }
                            break;
                        }
                        case 15: {
                            // Circles until contact ends, then takes 16 off speed.
                            this.rotate();
                            if (!this.activeEvent.collides(this.trunk)) {
                                this.effect = null;
                                this.speed -= 16;
                                this.activeEvent = null;
                                System.gc();
                                break;
                            }
                            break;
                        }
                        case 16: {
                            // A fling ended only by the timer; velocity has no lower bound here.
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            TileMap.cameraX -= point[0] - Tree.posX;
                            TileMap.cameraY -= point[1] - Tree.posY;
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            double cos;
                            double sin;
                            if (Tree.facingRight) {
                                cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
                            }
                            else {
                                cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
                                sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
                            }
                            Tree.orbitX += this.velocity * cos;
                            Tree.orbitY -= this.velocity * sin;
                            --this.velocity;
                            --this.timer;
                            if (this.timer <= 0) {
                                this.effect = null;
                                this.activeEvent = null;
                                System.gc();
                                break;
                            }
                            break;
                        }
                        case 17: {
                            // Waits while the timer is above 10, then glides for 10 ticks, holds
                            // for 5 more ticks, and finally stamps the hazard's lastHitTime and
                            // prints a console message.
                            final int targetX = this.targetX;
                            final int targetY = this.targetY;
                            if (this.timer > 10) {
                                --this.timer;
                                break;
                            }
                            if (this.timer > 0) {
                                // glide towards the target over the remaining ticks
                                if (Tree.posX < targetX) {
                                    // Each step covers remaining distance / timer, e.g. 30 px with
                                    // timer 10 moves 3, and at timer 1 it moves the whole
                                    // remainder, so the tree lands on the target apart from
                                    // integer rounding.
                                    Tree.orbitX += (targetX - Tree.posX) / this.timer;
                                    Tree.posX += (targetX - Tree.posX) / this.timer;
                                }
                                else {
                                    Tree.orbitX -= (Tree.posX - targetX) / this.timer;
                                    Tree.posX -= (Tree.posX - targetX) / this.timer;
                                }
                                if (Tree.posY < targetY) {
                                    Tree.orbitY += (targetY - Tree.posY) / this.timer;
                                    Tree.posY += (targetY - Tree.posY) / this.timer;
                                }
                                else {
                                    Tree.orbitY -= (Tree.posY - targetY) / this.timer;
                                    Tree.posY -= (Tree.posY - targetY) / this.timer;
                                }
                                --this.timer;
                                break;
                            }
                            if (this.timer <= 0) {
                                --this.timer;
                                if (this.timer <= -5) {
                                    this.effect = null;
                                    System.out.println("\u5f69\u8679\u6865\u72b6\u6001\u7ed3\u675f\uff01\uff01\uff01F");
                                    this.activeEvent.lastHitTime = System.currentTimeMillis();
                                    this.activeEvent = null;
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case 18: {
                            // Does nothing until the timer falls below 16, then circles slowly at
                            // speed 2; at the end it restores speed and re-arms the timer to 20.
                            --this.timer;
                            if (this.timer < 16) {
                                this.speed = 2;
                                this.rotate();
                                if (this.timer <= 0) {
                                    this.effect = null;
                                    this.activeEvent = null;
                                    this.resetSpeed();
                                    this.timer = 20;
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case 19: {
                            this.rotate();
                            // Circles until the trunk sprite stops touching the hazard's sprite.
                            if (this.activeEvent.type == 19 && !this.trunk.collidesWith(this.activeEvent.sprite)) {
                                this.effect = null;
                                this.activeEvent = null;
                                break;
                            }
                            break;
                        }
                        case 20: {
                            // Holds still while the timer is above 20, then slides like case 1 and
                            // removes the hazard from the list when done.
                            if (this.timer > 20) {
                                --this.timer;
                                break;
                            }
                            Tree.orbitX += this.velocity;
                            final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
                            Tree.posX = point[0];
                            Tree.posY = point[1];
                            TileMap.cameraX = 88 - Tree.posX;
                            TileMap.cameraY = 77 - Tree.posY;
                            --this.timer;
                            if (this.timer <= 0) {
                                this.effect = null;
                                PetGameScreen.hazards.removeElement(this.activeEvent);
                                this.activeEvent = null;
                                this.setAction(0);
                                break;
                            }
                            break;
                        }
                    }
                    break eventHandled;
                }
            }
            // Idle path: normal speed, one orbit step, then a level-up once growth exceeds
            // growthMax.
            this.resetSpeed();
            this.rotate();
            if (Tree.growth > this.growthMax) {
                this.nextLevel();
            }
        }
    }

    /**
     * Restores speed 6, except for a group 1 pet while it is overheated, which keeps its raised
     * speed.
     */
    private void resetSpeed() {
        if (UiConfig.starType / 3 == 1 && Tree.overheated) {
            return;
        }
        this.speed = 6;
    }

    /**
     * Switches the expression animation; it is a no-op if that animation is already playing, and
     * expression 1 cannot replace 2 or 4.
     */
    public final void setMood(final int animation) {
        final int current;
        if ((current = this.stateSprite.getAnimation()) == animation) {
            return;
        }
        if (current == 2 || current == 4) {
            if (animation == 1) {
                return;
            }
        }
        this.stateSprite.setAnimation(animation);
    }

    /**
     * Returns the expression to animation 0 once the current one has played out.
     */
    public final void wakeUp() {
        if (this.stateSprite.isFinished()) {
            this.stateSprite.setAnimation(0);
        }
    }

    /**
     * Starts a 5-second overlay from the given animation, but only when no overlay is showing, so
     * a second call does not replace or extend the current one.
     */
    public final void startEffect(final int kind, final int animation) {
        if (this.effect == null) {
            this.effectDelay = 5000;
            this.effectStart = System.currentTimeMillis();
            this.effect = PetAssets.getEffectSprite(animation);
        }
    }

    /**
     * Subtracts level + penalty from growth. Penalty is 1 when the element matches the pet's
     * group, 3 for group (element + 2) % 4's opposite, and 2 otherwise; update calls it with
     * element 0, so groups 0, 2 and the rest lose 1, 3 and 2 respectively.
     */
    protected final void applyDamage(final int petType, final int element) {
        final int group = petType / 3;
        int penalty = 0;
        if (element == group) {
            penalty = 1;
        }
        else if (element == (group + 2) % 4) {
            penalty = 3;
        }
        else {
            penalty = 2;
        }
        Tree.growth -= Tree.level + penalty;
        // While shaded, a randomBetween(1, 10) result above 3 gives back the level part of the
        // loss.
        if (this.shaded && MathUtil.randomBetween(1, 10) > 3) {
            Tree.growth += Tree.level;
        }
        if (Tree.growth <= 0) {
            Tree.growth = 0;
        }
    }

    /**
     * One fling step shared by hazard cases 2 and 8; it prints the direction factors to the
     * console when facing right and ends the hazard once velocity drops to 0 or less.
     */
    private void flyStep() {
        final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
        TileMap.cameraX -= point[0] - Tree.posX;
        TileMap.cameraY -= point[1] - Tree.posY;
        Tree.posX = point[0];
        Tree.posY = point[1];
        double cos;
        double sin;
        if (Tree.facingRight) {
            cos = MathUtil.cos(Tree.heading + 90) / 4096.0;
            sin = MathUtil.sin(Tree.heading + 90) / 4096.0;
            System.out.println("cosC1:" + cos);
            System.out.println("sinC1:" + sin);
        }
        else {
            cos = MathUtil.cos(Tree.heading - 90) / 4096.0;
            sin = MathUtil.sin(Tree.heading - 90) / 4096.0;
        }
        Tree.orbitX += this.velocity * cos;
        Tree.orbitY -= this.velocity * sin;
        --this.velocity;
        if (this.velocity <= 0) {
            this.effect = null;
            this.activeEvent = null;
        }
    }

    /**
     * Places the tree on its orbit circle at the current heading, keeping it fixed on screen by
     * shifting the camera by the same amount, and then turns the heading for the next tick.
     */
    private void rotate() {
        final int[] point = MathUtil.pointOnCircle(Tree.orbitX, Tree.orbitY, Tree.heading, Tree.orbitRadius + this.sizeBonus);
        TileMap.cameraX -= point[0] - Tree.posX;
        TileMap.cameraY -= point[1] - Tree.posY;
        Tree.posX = point[0];
        Tree.posY = point[1];
        if (Tree.facingRight) {
            // The turn size is speed + spin, e.g. 6 + 6 = 12 degrees on the first step after a
            // direction change, falling by one per step.
            Tree.heading += this.speed + this.spin;
        }
        else {
            Tree.heading -= this.speed + this.spin;
        }
        --this.bounce;
        if (this.spin > 0) {
            --this.spin;
        }
        if (this.sizeBonus > 5) {
            --this.sizeBonus;
        }
        // Adding 360 before the modulo keeps a heading that went negative inside 0..359, as long
        // as it went no lower than -360.
        Tree.heading += 360;
        Tree.heading %= 360;
    }

    /**
     * Draws the three static branch layers, and unless the tree is hidden, the crown, level
     * markers, attached branches, trail, trunk, overlay and decor, in that order; it also advances
     * their animation frames.
     */
    public final void draw(final Graphics graphics) {
        for (int i = Tree.backBranches.size() - 1; i >= 0; --i) {
            ((Stage)Tree.backBranches.elementAt(i)).drawEffect(graphics, this.backBranchPos[i][0], this.backBranchPos[i][1], this);
        }
        for (int j = Tree.midBranches.size() - 1; j >= 0; --j) {
            ((Stage)Tree.midBranches.elementAt(j)).drawEffect(graphics, this.midBranchPos[j][0], this.midBranchPos[j][1], this);
        }
        for (int k = Tree.frontBranches.size() - 1; k >= 0; --k) {
            ((Stage)Tree.frontBranches.elementAt(k)).drawEffect(graphics, this.frontBranchPos[k][0], this.frontBranchPos[k][1], this);
        }
        if (this.hidden) {
            return;
        }
        this.trunk.nextFrame();
        // The colour is saved here and restored at the end, because the sprite and marker draws
        // may change it.
        final int color = graphics.getColor();
        if (this.crown != null) {
            this.crown.nextFrame();
            this.crown.draw(graphics, TileMap.cameraX + Tree.posX, TileMap.cameraY + Tree.posY);
        }
        // Markers count up with phase, e.g. at level 2: phases 0 to 2 draw none, 3 to 5 draw
        // marker 1, and 6 draws marker 2 before phase wraps to 0.
        if (this.phase / 3 < Tree.level) {
            for (int marker = this.phase / 3; marker > 0; --marker) {
                MathUtil.drawMarker(graphics, marker, Tree.posX + TileMap.cameraX, Tree.posY + TileMap.cameraY);
            }
        }
        else {
            MathUtil.drawMarker(graphics, Tree.level, Tree.posX + TileMap.cameraX, Tree.posY + TileMap.cameraY);
        }
        if (this.phase < Tree.level * 3) {
            ++this.phase;
        }
        else {
            this.phase = 0;
        }
        // draw each branch type once; when water is low, blinking stops the remaining branches
        for (int l = this.branches.size() - 1; l >= 0; --l) {
            final Stage stage = (Stage)this.branches.elementAt(l);
            boolean duplicate = false;
            for (int other = l - 1; other >= 0; --other) {
                if (stage.type == ((Stage)this.branches.elementAt(other)).type) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                // Example: water 28 stops branch drawing for this frame, while 29 lets it go on,
                // so low water makes branches flicker as the value changes.
                if (Tree.water < 30 && Tree.water % 2 == 0) {
                    break;
                }
                stage.drawEffect(graphics, Tree.posX, Tree.posY, this);
            }
        }
        // Only the first type 7 branch found advances the flicker counter, once per frame.
        for (int idx = this.branches.size() - 1; idx >= 0; --idx) {
            if (((Stage)this.branches.elementAt(idx)).type == 7) {
                if (++this.frameCount >= 10) {
                    this.frameCount = 1;
                }
                break;
            }
        }
        if (this.frameCount <= 0 || this.frameCount % 2 != 0) {
            // Newest sample first; index / 2 pairs the samples, so a full trail of 8 needs at
            // least 4 trail sprites.
            for (int size = this.trail.size() - 1, index = 0; index <= size; ++index) {
                final int[] entry = (int[])this.trail.elementAt(size - index);
                this.trailSprites[index / 2].draw(graphics, entry[0] + TileMap.cameraX, entry[1] + TileMap.cameraY);
                this.trailSprites[index / 2].nextFrame();
            }
            this.trunk.draw(graphics, TileMap.cameraX + Tree.posX, TileMap.cameraY + Tree.posY);
            if (this.effect != null) {
                this.effect.draw(graphics, TileMap.cameraX + Tree.posX, TileMap.cameraY + Tree.posY);
                this.effect.nextFrame();
            }
            if (this.decor != null && this.decor.visible) {
                int offsetX = 0;
                int offsetY = 0;
                // Splits the trunk's direction into eight sectors, and each sector shifts the
                // decor 3 to 5 px around the trunk.
                final int direction = this.trunk.getDirection() / 3;
                // Even animations are the right-facing ones set by setAction; the odd branch uses
                // the same offsets with the sign flipped.
                if (this.trunk.getAnimation() % 2 == 0) {
                    switch (direction) {
                        case 0: {
                            offsetY = -5;
                            break;
                        }
                        case 1: {
                            offsetX = -3;
                            offsetY = -3;
                            break;
                        }
                        case 2: {
                            offsetX = -5;
                            break;
                        }
                        case 3: {
                            offsetX = -3;
                            offsetY = 3;
                            break;
                        }
                        case 4: {
                            offsetY = 5;
                            break;
                        }
                        case 5: {
                            offsetX = 3;
                            offsetY = 3;
                            break;
                        }
                        case 6: {
                            offsetX = 5;
                            break;
                        }
                        case 7: {
                            offsetX = 3;
                            offsetY = -3;
                            break;
                        }
                    }
                }
                else {
                    switch (direction) {
                        case 0: {
                            offsetY = 5;
                            break;
                        }
                        case 1: {
                            offsetX = 3;
                            offsetY = 3;
                            break;
                        }
                        case 2: {
                            offsetX = 5;
                            break;
                        }
                        case 3: {
                            offsetX = 3;
                            offsetY = -3;
                            break;
                        }
                        case 4: {
                            offsetY = -5;
                            break;
                        }
                        case 5: {
                            offsetX = -3;
                            offsetY = -3;
                            break;
                        }
                        case 6: {
                            offsetX = -5;
                            break;
                        }
                        case 7: {
                            offsetX = -3;
                            offsetY = 3;
                            break;
                        }
                    }
                }
                this.decor.draw(graphics, TileMap.cameraX + Tree.posX + offsetX, TileMap.cameraY + Tree.posY + offsetY);
                this.decor.nextFrame();
                // The decor plays once and then hides itself.
                if (this.decor.isFinished()) {
                    this.decor.setVisible(false);
                }
            }
            graphics.setColor(color);
        }
    }

    /**
     * Key -5 or 53 reverses the circling direction, unless a hazard is active that Hazard.isTimed
     * does not accept; a host, if any, is released first.
     */
    public final void handleKey(final int keyCode) {
        switch (keyCode) {
            case -5:
            case 53: {
                if (this.activeEvent != null && !Hazard.isTimed(this.activeEvent.type)) {
                    return;
                }
                if (Tree.host != null) {
                    release();
                }
                // mirror the circle centre through the current position to reverse direction
                final int mirroredX = 2 * Tree.posX - Tree.orbitX;
                final int mirroredY = 2 * Tree.posY - Tree.orbitY;
                Tree.orbitX = mirroredX;
                Tree.orbitY = mirroredY;
                // Turns the heading to match the mirrored centre: +200 when now facing right, +160
                // otherwise, then wrapped by % 360.
                if ((Tree.facingRight = !Tree.facingRight)) {
                    Tree.heading += 200;
                }
                else {
                    Tree.heading += 160;
                }
                // Re-applies the stored action so that the animation picks the new facing side.
                this.setAction(this.action);
                Tree.heading %= 360;
                // Kick after a turn: the extra spin and radius decay over the next rotate steps.
                this.spin = 6;
                this.bounce = 6;
                this.sizeBonus = 8;
                break;
            }
        }
    }

    /**
     * Attaches a branch, first evicting the oldest one with onExit when the level's limit is
     * reached (1 at levels 1 to 3, 2 at 4 to 6, 3 at 7 to 9).
     */
    public final void addBranch(final Stage stage) {
        final int limit = (Tree.level - 1) / 3 + 1;
        if (this.branches.size() >= limit) {
            ((Stage)this.branches.elementAt(0)).onExit(this);
            this.branches.removeElementAt(0);
        }
        stage.onEnter(this);
        this.branches.addElement(stage);
    }

    /**
     * Gives every branch its onExit call, newest first, before emptying the list.
     */
    public final void clearBranches() {
        for (int i = this.branches.size() - 1; i >= 0; --i) {
            ((Stage)this.branches.elementAt(i)).onExit(this);
        }
        this.branches.removeAllElements();
    }

    public final double getGrowthRatio() {
        // Converts to double first so the ratio is not cut by integer division.
        return Tree.growth / (double)this.growthMax;
    }

    /**
     * Clamps water to the current level's capacity as a side effect, then returns it as a fraction
     * of that capacity.
     */
    public final double getWaterRatio() {
        final int maxWater = maxWater(Tree.level);
        if (Tree.water > maxWater) {
            Tree.water = maxWater;
        }
        final double ratio = Tree.water / (double)maxWater;
        return ratio;
    }

    /**
     * Clamps heat to 600 as a side effect; the ratio is then at most 1.0, and it is negative if
     * heat is below 0.
     */
    public static double getHeatRatio() {
        if (Tree.heat > 600) {
            Tree.heat = 600;
        }
        return Tree.heat / 600.0;
    }

    /**
     * Maps the action to the trunk animation 2 * action, plus 1 when facing left; overheating
     * forces action 1, but the requested action is still stored. It then re-syncs the frame to the
     * heading.
     */
    public final void setAction(int action) {
        this.action = action;
        if (Tree.overheated) {
            action = 1;
        }
        switch (action) {
            case 0: {
                if (Tree.facingRight) {
                    this.trunk.setAnimation(0);
                    break;
                }
                this.trunk.setAnimation(1);
                break;
            }
            case 1: {
                if (Tree.facingRight) {
                    this.trunk.setAnimation(2);
                    break;
                }
                this.trunk.setAnimation(3);
                break;
            }
            case 2: {
                if (Tree.facingRight) {
                    this.trunk.setAnimation(4);
                    break;
                }
                this.trunk.setAnimation(5);
                break;
            }
            case 3: {
                if (Tree.facingRight) {
                    this.trunk.setAnimation(6);
                    break;
                }
                this.trunk.setAnimation(7);
                break;
            }
        }
        // Same 15-degree rounding as in update, so the new animation starts on the frame that
        // matches the heading.
        int frame = Tree.heading / 15;
        if (Tree.heading - frame * 15 > 8) {
            ++frame;
        }
        this.trunk.setFrame((byte)(frame % 24));
    }

    /**
     * Zeroes growth, water and heat, ends overheating, and drops branches, the active hazard and
     * the host; branches get no onExit calls here.
     */
    public final void reset() {
        Tree.growth = 0;
        Tree.water = 0;
        Tree.heat = 0;
        Tree.overheated = false;
        this.branches.removeAllElements();
        this.speed = 6;
        this.activeEvent = null;
        Tree.host = null;
    }
}
