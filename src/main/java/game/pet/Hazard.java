/*
 * Models one stage hazard of type 1 to 20. create picks the stage sprite for the type and sets up
 * per-type state. update moves or changes the few types that act over time, draw renders the
 * sprite relative to the TileMap camera, and collides tests another sprite against it. Type 9
 * changes its look every 10 s and never collides, and type 13 falls from above the Tree on a
 * 5-second cycle. Type 14 stretches and pulls back four trailing segment copies, and type 17 adds
 * a second sprite that ignores contact for 3 s. The constructor is private, so create is the only
 * way to build a Hazard and set the fields that update, draw and collides read.
 */
package game.pet;

import javax.microedition.lcdui.Graphics;

import unnamed.MathUtil;

public final class Hazard {
    /**
     * Ten hazard type numbers, all inside the 1..20 range that create accepts.
     */
    public static final int[] sceneIndices = {1, 4, 3, 7, 5, 12, 13, 15, 17, 20};
    /**
     * Millisecond timestamp used by types 9 and 13, reset each time their cycle restarts.
     */
    private long timer;
    /**
     * draw skips an inactive hazard; only type 13 ever sets this to false.
     */
    boolean active = true;
    int type;
    Sprite sprite;

    /**
     * turn is the falling hazard's per-tick sideways step (plus or minus 10); hits counts how many
     * times it left the screen area.
     */
    private int turn, hits;


    private Hazard() {
        System.out.println("Stage");
    }

    /**
     * Builds a hazard at world position (posX, posY); stage sprite index is type-1, so types 1..20
     * use sprites 0..19.
     */
    public static Hazard create(int type, int posX, int posY) {
        Hazard hazard = new Hazard();
        // Out-of-range types throw IllegalArgumentException before any sprite is fetched.
        if (type < 1 || type > 20) {
            throw new IllegalArgumentException("场景类型错误");
        }
        hazard.sprite = PetAssets.getStageSprite(type - 1);
        hazard.sprite.setPosition(posX, posY);
        hazard.type = type;
        switch (type) {
            case 1:
                System.out.println("创建了一个对流层" + System.currentTimeMillis());
                break;
            case 2:
                System.out.println("创建了一个空气喷泉" + System.currentTimeMillis());
                break;
            case 3:
                System.out.println("创建了一个磁场" + System.currentTimeMillis());
                break;
            case 4:
                System.out.println("创建了一个雪云" + System.currentTimeMillis());
                break;
            case 5:
                System.out.println("创建了一个暴雨带" + System.currentTimeMillis());
                break;
            case 6:
                System.out.println("创建了一个霹雳球" + System.currentTimeMillis());
                break;
            case 7:
                System.out.println("创建了一个毒障" + System.currentTimeMillis());
                break;
            case 8:
                System.out.println("创建了一个极电流" + System.currentTimeMillis());
                break;
            case 9:
                hazard.timer = System.currentTimeMillis();
                System.out.println("创建了一个海市蜃楼" + System.currentTimeMillis());
                break;
            case 10:
                System.out.println("创建了一个幻彩之云" + System.currentTimeMillis());
                break;
            case 11:
                System.out.println("创建了一个切变风" + System.currentTimeMillis());
                break;
            case 12:
                System.out.println("创建了一个龙卷风" + System.currentTimeMillis());
                break;
            case 13:
                // Type 13 starts inactive with its timer running, so it stays hidden for 5 s until
                // update places it; its starting frame is randomly 0 or 1.
                hazard.sprite = PetAssets.getStageSprite(12);
                hazard.active = false;
                hazard.timer = System.currentTimeMillis();
                hazard.sprite.setFrame(MathUtil.randomBetween(0, 1));
                System.out.println("创建了一个流星" + System.currentTimeMillis());
                break;
            case 14:
                // The four segments copy the main sprite and start on top of it with all offsets
                // zero.
                for (int i = 0; i < 4; i++) {
                    hazard.segments[i] = new Sprite(hazard.sprite);
                    hazard.segments[i].setPosition(hazard.sprite.x, hazard.sprite.y);
                }
                // Each step component is drawn from -5..5 and redrawn while both are zero, so the
                // segments always move.
                do {
                    hazard.stepX = (byte) MathUtil.randomBetween(-5, 5);
                    hazard.stepY = (byte) MathUtil.randomBetween(-5, 5);
                } while (hazard.stepX == 0 && hazard.stepY == 0);
                System.out.println("创建了一个火之虹" + hazard.stepX + " " + hazard.stepY);
                break;
            case 15:
                System.out.println("创建了一个电荷带" + System.currentTimeMillis());
                break;
            case 16:
                System.out.println("创建了一个引力圈" + System.currentTimeMillis());
                break;
            case 17:
                System.out.println("创建了一个彩虹桥" + System.currentTimeMillis());
                // The second sprite uses frame 1 and sits 100 to 300 px right of and below the
                // main one; stamping lastHitTime now makes collides ignore contact for the first 3
                // s.
                hazard.arc = new Sprite(hazard.sprite);
                hazard.arc.setFrame(1);
                hazard.arc.setPosition(hazard.sprite.x + MathUtil.randomBetween(100, 300), hazard.sprite.y + MathUtil.randomBetween(100, 300));
                hazard.lastHitTime = System.currentTimeMillis();
                break;
            case 18:
                System.out.println("创建了一个共振波" + System.currentTimeMillis());
                break;
            case 19:
                System.out.println("创建了一个天空之镜" + System.currentTimeMillis());
                break;
            case 20:
                System.out.println("创建了一个元气弹" + System.currentTimeMillis());
                break;
        }


        return hazard;
    }

    /**
     * Set only in create and read only by the type 17 branch of collides.
     */
    public long lastHitTime;

    /**
     * Called once per tick; only types 9, 13 and 14 change state here, and every other type stays
     * where it was placed.
     */
    public final void update() {
        switch (type) {

            case 1:


                break;
            case 2:

                break;
            case 3:
                break;
            case 4:

                break;
            case 5:

                break;
            case 6:

                break;
            case 7:

                break;
            case 8:

                break;
            case 9:
                // every 10 seconds take the look of another random hazard (1..10, never this one)
                if(System.currentTimeMillis() - timer > 10000){
                    int x = sprite.x;
                    int y = sprite.y;
                    // This local shadows the field, so the hazard keeps acting as type 9 (and
                    // keeps never colliding) while showing the sprite of another type.
                    int type;
                    do {
                        type = MathUtil.randomBetween(1,10);
                    }while (type == 9);
                    // A different sprite object replaces the old one, so the saved position must
                    // be copied onto it.
                    sprite = PetAssets.getStageSprite(type-1);
                    sprite.setPosition(x,y);
                    timer = System.currentTimeMillis();
                }
                break;
            case 10:

                break;
            case 11:

                break;
            case 12:

                break;
            case 13:
                // Cycle: after 5 s a hidden hazard respawns within 80 px of the Tree's x and 150
                // px above it, then each tick moves 10 px down and 10 px sideways.
                if (System.currentTimeMillis() - timer > 5000) {
                    if (!active) {
                        sprite.x = Tree.posX + MathUtil.randomBetween(-80, 80);
                        sprite.y = Tree.posY - 150;
                    }
                    active = true;
                    // Direction 0 drifts left, anything else drifts right; y always grows by the
                    // same 10 px.
                    if(sprite.getDirection()==0)
                        turn = -10;
                    else
                        turn = 10;
                    sprite.x += turn;
                    sprite.y += Math.abs(turn);
                    // The limits 276 and 308 are 100 px beyond the 176x208 screen, so it is hidden
                    // only after it has fully left the view; then it gets a new frame and the 5 s
                    // wait restarts.
                    if (sprite.x + TileMap.cameraX >= 276 || sprite.y + TileMap.cameraY >= 308) {
                        hits++;
                        System.out.println("cccccccc:" + hits);
                        sprite.setFrame(MathUtil.randomBetween(0, 1));
                        active = false;
                        timer = System.currentTimeMillis();
                    }
                }
                break;
            case 14:
                // Distance from the head to the leading segment, measured before this tick's move.
                int dist = MathUtil.distance(sprite.x, sprite.y, segments[3].x, segments[3].y);
                // Outward phase: segment 3 leads, and segments 2, 1 and 0 join once that distance
                // passes 20, 40 and 60, giving a staggered trail. With step (5,0), segment 2
                // starts on the tick the distance reads 25. At 80 or more the step is reversed.
                if (outward) {
                    offsets[3][0] += stepX;
                    offsets[3][1] += stepY;
                    segments[3].setPosition(sprite.x + offsets[3][0], sprite.y + offsets[3][1]);
                    if (dist > 20) {
                        offsets[2][0] += stepX;
                        offsets[2][1] += stepY;
                        segments[2].setPosition(sprite.x + offsets[2][0], sprite.y + offsets[2][1]);
                    }
                    if (dist > 40) {
                        offsets[1][0] += stepX;
                        offsets[1][1] += stepY;
                        segments[1].setPosition(sprite.x + offsets[1][0], sprite.y + offsets[1][1]);
                    }
                    if (dist > 60) {
                        offsets[0][0] += stepX;
                        offsets[0][1] += stepY;
                        segments[0].setPosition(sprite.x + offsets[0][0], sprite.y + offsets[0][1]);
                    }
                    if (dist >= 80) {
                        stepX = (byte) -stepX;
                        stepY = (byte) -stepY;
                        System.out.println("out in");
                        outward = false;
                    }
                } else {
                    // Inward phase: every segment moves back with the reversed step, and any
                    // segment within 10 px of the head snaps onto it.
                    for (int i = 0; i < 4; i++) {
                        offsets[i][0] += stepX;
                        offsets[i][1] += stepY;
                        segments[i].setPosition(sprite.x + offsets[i][0], sprite.y + offsets[i][1]);

                        int d = MathUtil.distance(sprite.x, sprite.y, segments[i].x, segments[i].y);
                        if (d < 10) {
                            segments[i].x = sprite.x;
                            segments[i].y = sprite.y;
                            offsets[i][0] = 0;
                            offsets[i][1] = 0;
                        }
                    }
                    // Once the leading segment is back within 10 px, all segments reset onto the
                    // head and a new random direction starts the next outward phase.
                    if (dist <= 10) {
                        do {
                            stepX = (byte) MathUtil.randomBetween(-5, 5);
                            stepY = (byte) MathUtil.randomBetween(-5, 5);
                        } while (stepX == 0 && stepY == 0);
                        for (int i = 0; i < 4; i++) {
                            segments[i].x = sprite.x;
                            segments[i].y = sprite.y;
                            offsets[i][0] = 0;
                            offsets[i][1] = 0;
                        }
                        outward = true;
                        System.out.println("in out");
                    }
                }
                break;
        }
    }

    /**
     * Draws nothing when the hazard is inactive or when the 100x100 box around it is off the
     * 176x208 screen. Animation only advances while drawn, so off-screen hazards pause their
     * frames.
     */
    public final void draw(Graphics g) {
        int colorBackup = g.getColor();
        if (!active) return;
        if (!MathUtil.isOnScreen(sprite.x + TileMap.cameraX - 50, TileMap.cameraY + sprite.y - 50, 100, 100, 0, 0, 176, 208)) {
            return;
        }
        sprite.advance();
        sprite.draw(g, sprite.x + TileMap.cameraX, TileMap.cameraY + sprite.y);
        switch (type) {
            case 14:
                for (int i = 0; i < 4; i++) {
                    segments[i].draw(g, segments[i].x + TileMap.cameraX, segments[i].y + TileMap.cameraY);
                    segments[i].advance();
                }
                break;
            case 17:
                arc.draw(g, arc.x + TileMap.cameraX, arc.y + TileMap.cameraY);
                break;
        }
        g.setColor(colorBackup);
    }


    /**
     * Type 9 never collides. Type 14 also counts its four segments. Type 17 checks the main
     * sprite, then the second one, and reports no hit within 3 s of lastHitTime.
     */
    public final boolean collides(Sprite other) {
        boolean hit = sprite.collidesWith(other);
        switch (type) {
            case 9:
                hit = false;
                break;
            case 14:
                if (hit) return true;
                for (int i = 0; i < 4; i++) {
                    if (segments[i].collidesWith(other)) return true;
                }
                break;
            case 17:
                if (hit) {
                    if ((System.currentTimeMillis() - lastHitTime) < 3000) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (arc.collidesWith(other)) {
                    if ((System.currentTimeMillis() - lastHitTime) < 3000) {
                        return false;
                    } else {
                        return true;
                    }
                }
                break;

        }
        return hit;
    }


    /**
     * True for nine types: 4, 5, 7, 9, 10, 14, 15, 18 and 19.
     */
    public static boolean isTimed(int type) {
        return type == 15 || type == 10 || type == 14 || type == 9 || type == 7 ||
                type == 19 || type == 4 || type == 5 || type == 18;
    }


    /**
     * Type 14 state: segment offsets are kept relative to the main sprite, so segments are placed
     * from the head's current position each tick.
     */
    private Sprite[] segments = new Sprite[4];
    private byte stepX = 0, stepY = 0;
    private short[][] offsets = new short[4][2];
    private boolean outward = true;
    /**
     * Only set for type 17 and only read in type 17 branches; null for other types.
     */
    public Sprite arc;
}
