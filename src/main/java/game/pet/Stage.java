/*
 * Models one tool placed on the tile map and its effect on the pet's Tree and on NPC creatures,
 * with behaviour chosen by the numeric type in large switches. create loads the tool image, an
 * optional effect sprite and, for type 3, a second orbiting sprite. draw paints the tool image,
 * and drawEffect paints and animates the effect while moving the sprites that applyToNpc later
 * tests for collisions. onEnter changes tree speed, flags and the shared static Tree.shadeLimit,
 * and onExit undoes most of it, so the two must be called in pairs for each activation. applyToNpc
 * deals damage, knockback and timed overlays to one creature per call.
 */
package game.pet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MathUtil;

public final class Stage {
    public int ticks;
    public int type;
    public int state = 0;
    /**
     * Lists ten of the type codes handled below; codes such as 4, 12 and 18 are not among them.
     */
    public static final int[] typeIds = {
        1,
        2,
        5,
        3,
        9,
        11,
        14,
        15,
        19,
        20
    };
    /**
     * Holds only the on-map position; draw reads its x and y and never paints it.
     */
    public Sprite position;
    private Image image;
    /**
     * Effect sprite; it stays null for types 12, 15 and 18, which drawEffect skips and applyToNpc
     * returns on before any collision test.
     */
    public Sprite sprite;
    /**
     * Second orbiting sprite, set only for type 3.
     */
    private Sprite secondarySprite;
    /**
     * Orbit angle in degrees for type 3, raised by 10 on each drawEffect call.
     */
    private int angle;

    /**
     * Counts type 14 drawEffect calls between missile spawns.
     */
    private int spawnCounter = 0;

    public int count;

    public static Stage create(int stageType, int x, int y) {
        Stage s = new Stage();
        s.type = stageType;
        s.position = new Sprite(PetAssets.getMirrorSprite());
        s.position.setFrame(1);
        s.position.setPosition(x, y);
        // The tool image and sprite are taken from index stageType - 1, so types start at 1.
        s.image = PetAssets.getToolImage(stageType - 1);
        // Type 15 leaves sprite at its default of null.
        if (stageType == 15) {
            // this stage keeps no effect sprite
        } else if (stageType == 12 || 
                stageType == 18) {
            s.sprite = null;
        } else {
            s.sprite = PetAssets.getToolSprite(s.type - 1);
            s.sprite.setFrame(0);
        }
        // Type 3 takes a second sprite from the same index so that two copies can orbit on
        // opposite sides.
        if (stageType == 3) {
            s.secondarySprite = PetAssets.getToolSprite(s.type - 1);
        }

        return s;
    }

    public final void draw(Graphics g) {

        if (position == null) {
            return;
        }
        // Map coordinates are shifted by the camera offset, and the image is centred on the
        // position.
        g.drawImage(image, position.x + TileMap.cameraX, 
                position.y + TileMap.cameraY, 
                Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Paints the effect at map point (x, y). nextFrame runs after the switch, so the animation
     * advances on every call, even for types that paint nothing on that call, such as 14, or 19
     * while the tree is awake.
     */
    public final void drawEffect(Graphics g, int x, int y, Tree tree) {
        if (sprite == null) {
            return;
        }
        // Set before painting so that collision tests in applyToNpc use the current point; type 3
        // overrides it with its orbit points.
        sprite.setPosition(x, y);
        double cos;
        double sin;
        switch (this.type) {
            case 1:
                // Type 1 paints the same frame twice at one spot.
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 2:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 3:
                // two sprites circle the point on opposite sides
                int r = 50;
                // MathUtil results are divided by 4096.0 to get a fraction. The y term is
                // subtracted because screen y grows downward, and the second sprite uses angle +
                // 180 so the two stay opposite on a circle of radius 50.
                cos = MathUtil.cos(angle) / 4096.0;
                sin = MathUtil.sin(angle) / 4096.0;
                int translateX = (int) (x + cos * r);
                int translateY = (int) (y - sin * r);
                cos = MathUtil.cos(angle + 180) / 4096.0;
                sin = MathUtil.sin(angle + 180) / 4096.0;
                int translateX2 = (int) (x + cos * r);
                int translateY2 = (int) (y - sin * r);
                sprite.paint(g, TileMap.cameraX + translateX, TileMap.cameraY + 
                        translateY);
                secondarySprite.paint(g, TileMap.cameraX + translateX2, 
                        TileMap.cameraY + translateY2);
                sprite.setPosition(translateX, translateY);
                secondarySprite.setPosition(translateX2, translateY2);
                // At 10 degrees per call a full turn takes 36 calls, and the modulo keeps angle
                // between 0 and 350.
                angle += 10;
                angle %= 360;
                // The second sprite is advanced here because the shared nextFrame below only moves
                // the main sprite.
                secondarySprite.nextFrame();
                break;
            case 4:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 5:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 6:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 7:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 8:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 9:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 10:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 11:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 13:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 14:
                // Type 14 paints nothing; every tenth call adds a new Heading to the game screen's
                // missile list, for example on calls 10, 20 and 30.
                spawnCounter++;
                if (spawnCounter >= 10) {
                    spawnCounter = 0;
                    PetGameScreen.missiles.addElement(new Heading());
                
                }
                break;
            case 16:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 17:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
            case 19:
                // Type 19 shows only while the tree sleeps, a flag that onEnter sets.
                if (tree.sleeping) {
                    sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                }
                break;
            case 20:
                sprite.paint(g, TileMap.cameraX + x, TileMap.cameraY + y);
                break;
        }
        sprite.nextFrame();
    }

    /**
     * Sets state to a value for each type and changes the tree; state stays 1 only for types
     * outside 1 to 20. onExit reverses the speed and shade changes made here, so entering twice
     * without exiting applies them twice.
     */
    public final void onEnter(Tree tree) {
        System.out.println("stage Type:" + type);
        state = 1;
        switch (type) {
            case 1:
                state = 5;
                break;
            case 2:
                state = 3;
                tree.speed += 3;
                break;
            case 3:
                state = 5;
                break;
            case 4:
                state = 5;
                tree.speed += 6;
                // shadeLimit is static, so this change affects every Tree until onExit subtracts
                // it again.
                Tree.shadeLimit += 10;
                break;
            case 5:
                System.currentTimeMillis();
                Tree.shadeLimit -= 20;
                state = 5;
                break;
            case 6:
                state = 5;
                tree.speed += 3;

                break;
            case 7:
                state = 20;
                break;
            case 8:
                state = 3;
                break;
            case 9:
                state = 5;
                // Types 9, 11 and 20 stamp the tree's lastTick on entry, and onExit clears the
                // back, mid and front branch lists for them.
                tree.lastTick = System.currentTimeMillis();
                break;
            case 10:
                state = 5;
                tree.speed -= 3;
                break;
            case 11:
                state = 4;
                tree.lastTick = System.currentTimeMillis();
                break;
            case 12:
                System.out.println("airstateairstateairstateairstateairstate");
                tree.setAction(3);
                state = 5;
                tree.hasAir = true;
                break;
            case 13:
                tree.shaded = true;
                state = 5;
                tree.speed += 6;
                break;
            case 14:
                state = 3;
                break;
            case 15:
                state = 3;
                tree.hasPower = true;
                tree.speed += 6;
                tree.setAction(1);
                break;
            case 16:
                state = 5;
                tree.speed += 3;
                break;
            case 17:
                state = 3;
                tree.speed += 3;
                break;
            case 18:
                tree.fruiting = true;
                state = 10;
                tree.speed += 2;
                break;
            case 19:
                tree.sleeping = true;
                state = 3;
                break;
            case 20:
                tree.lastTick = System.currentTimeMillis();
                state = 3;
                break;
        }
    }

    /**
     * Undoes onEnter for each type, reversing the speed and shadeLimit changes exactly; for
     * example type 4 added 6 speed and 10 shade, so it removes both. Types 1, 3, 8 and 14 change
     * nothing here.
     */
    public final void onExit(Tree tree) {
        switch (type) {
            case 1:
                break;
            case 2:
                tree.speed -= 3;
                break;
            case 3:
                break;
            case 4:
                Tree.shadeLimit -= 10;
                tree.speed -= 6;
                break;
            case 5:
                Tree.shadeLimit += 20;
                break;
            case 6:
                tree.speed -= 3;
                break;
            case 7:
                // Type 7 resets the tree's frame counter instead of undoing a change made on
                // entry.
                tree.frameCount = 0;
                break;
            case 8:
                break;
            case 9:
                Tree.backBranches.removeAllElements();
                break;
            case 10:
                tree.speed += 3;
                break;
            case 11:
                Tree.midBranches.removeAllElements();
                break;
            case 12:
                tree.hasAir = false;
                tree.setAction(0);
                break;
            case 13:
                tree.shaded = false;
                tree.speed -= 6;
                break;
            case 14:
                break;
            case 15:
                tree.hasPower = false;
                tree.speed -= 6;
                tree.setAction(0);
                break;
            case 16:
                tree.speed -= 3;
                break;
            case 17:
                tree.speed -= 3;
                break;
            case 18:
                tree.fruiting = false;
                // Type 18 also clears wilting, which onEnter did not set.
                tree.wilting = false;
                tree.speed -= 2;
                break;
            case 19:
                tree.sleeping = false;
                break;
            case 20:
                Tree.frontBranches.removeAllElements();
                break;
        }
    }

    /**
     * Calls setHeading on every hit, but only stamps lastTick and assigns the overlay from effect
     * index ei when none is active, so repeated hits do not restart a running overlay timer.
     */
    private static void startNpcEffect(Creature npc, int heading, int ei) {
        npc.setHeading(1, heading);
        if (npc.overlay == null) {
            npc.lastTick = System.currentTimeMillis();
            npc.overlay = PetAssets.getEffectSprite(ei);
        }
    }

    /**
     * Applies this stage to one creature. Branch hits for types 9, 11 and 20 run first, whatever
     * the effect sprite is doing; then an expired overlay is cleared; then a collision with the
     * effect sprite triggers the effect for the type.
     */
    public final void applyToNpc(Creature npc, Tree tree) {
        
        
        // Returning here also keeps types 12, 15 and 18, whose sprite is null, away from the
        // collision test below.
        if ((type == 12)||(type == 18)||
                (type == 15)||
                (type == 10)) {
            return;
            //do not effect NPC
        }
        
        if (type == 20) {
            // Branch i is tested at frontBranchPos[i] with a 35 by 35 box, from the last index
            // down; the damage repeats on every call while the creature overlaps.
            for (int i = Tree.frontBranches.size() - 1; i >= 0; i--) {
                Tree.frontBranches.elementAt(i);
                if (npc.body.collidesWithRect(tree.frontBranchPos[i][0], tree.frontBranchPos[i][1], 
                        35, 35)) {
                    System.out.println("npc.growVaule electstorm :" + npc.health);
                    npc.takeDamage(50);
                    System.out.println("npc.reducegrowVaule:" + (npc.maxHealth * 20) / 100);
                    System.out.println("npc.growVaule electstorm:" + npc.health);
                }
            }
        }
        if (type == 9) {
            // Same pattern with the back branches, a 25 by 25 box and 10 damage.
            for (int i = Tree.backBranches.size() - 1; i >= 0; i--) {
                Tree.backBranches.elementAt(i);
                if (npc.body.collidesWithRect(tree.backBranchPos[i][0], tree.backBranchPos[i][1], 
                        25, 25)) {
                    System.out.println("npc.growVaule darkcloud:" + npc.health);
                    npc.takeDamage(10);
                    System.out.println("npc.reducegrowVaule:" + (npc.maxHealth * 10) / 100);
                    System.out.println("npc.growVaule darkcloud:" + npc.health);
                }
            }
        }
        if (type == 11) {
            for (int i = Tree.midBranches.size() - 1; i >= 0; i--) {
                Tree.midBranches.elementAt(i);
                if (npc.body.collidesWithRect(tree.midBranchPos[i][0], tree.midBranchPos[i][1], 
                        35, 35)) {
                    System.out.println("npc.growVaule stormring:" + npc.health);
                    npc.takeDamage(100);
                    System.out.println("npc.reducegrowVaule:" + (npc.maxHealth * 30) / 100);
                    System.out.println("npc.growVaule stormring:" + npc.health);
                    // A hit also sets the creature's speed to -40.
                    npc.speed = -40;
                }
            }
        }
        // Compares the time since the overlay started with npc.heading. Once it is exceeded, type
        // 1 deals its 50 damage only if an overlay was active, and then the overlay is dropped.
        if ((System.currentTimeMillis() - npc.lastTick > npc.heading)) {
            if (type == 1 && npc.overlay != null) {
                System.out.println("npc.growVaule smog:" + npc.health);
                npc.takeDamage(50);
                System.out.println("npc.reducegrowVaule:" + (npc.maxHealth * 20) / 100);
                System.out.println("npc.growVaule smog:" + npc.health);

            }
            npc.overlay = null;
        }
        // Without an overlap the method ends here; for type 3 an overlap with the second orbiting
        // sprite also counts.
        if (!sprite.collidesWith(npc.body)) {
            if (type != 3) {
                return;
            } else if (!secondarySprite.collidesWith(npc.body)) {
                return;
            }
        }
        switch (type) {
            case 1:
                startNpcEffect(npc, 3000, 0);
                break;
            case 2:
                startNpcEffect(npc, 3000, 1);
                break;
            case 3:
                startNpcEffect(npc, 3000, 2);
                npc.takeDamage(100);
                break;
            case 4:
                break;
            case 5:

                // Type 5 pushes the creature back 30 and uses a shorter 2000 duration; types 8, 16
                // and 17 push back 50, 15 and 10.
                npc.moveForward(-30);
                startNpcEffect(npc, 2000, 1);
                break;
            case 6:
                startNpcEffect(npc, 3000, 0);
                break;
            case 7:
                startNpcEffect(npc, 3000, 0);
                break;
            case 8:
                startNpcEffect(npc, 3000, 1);
                npc.takeDamage(50);
                npc.moveForward(-50);
                break;
            case 9:
                startNpcEffect(npc, 3000, 0);
                break;
            case 10:
                startNpcEffect(npc, 3000, 0);
                break;
            case 11:
                startNpcEffect(npc, 3000, 1);
                break;
            case 12:
                startNpcEffect(npc, 3000, 1);
                break;
            case 13:
                startNpcEffect(npc, 3000, 3);
                break;
            case 14:
                startNpcEffect(npc, 3000, 3);
                break;
            case 15:
                startNpcEffect(npc, 3000, 2);
                break;
            case 16:
                startNpcEffect(npc, 3000, 2);
                npc.moveForward(-15);
                break;
            case 17:
                startNpcEffect(npc, 3000, 2);
                npc.moveForward(-10);
                break;
            case 18:
                startNpcEffect(npc, 3000, 3);
                break;
            case 19:
                startNpcEffect(npc, 3000, 3);
                System.out.println("starexplode");
                // Type 19 hurts only while the tree sleeps, which matches when drawEffect shows
                // it.
                if (tree.sleeping) {
                    npc.takeDamage(50);
                }
                break;
            case 20:
                startNpcEffect(npc, 3000, 2);
                break;
        }
    }
}
