/*
 * Tests the game's rules directly on its objects. One GameCanvas is built without its thread, so
 * nothing moves unless a test calls an update, and every test shares that scene and pet through
 * static state. Each test sets the positions, lists and flags it needs, calls the update,
 * collision or key handler under test, and reads the outcome from static fields or through
 * reflection.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, on the game's own objects with the game loop stopped: map loading and the
 * help table, spawning and wrapping round the map, the pet's growth, water, heat and level-up,
 * fights with creatures, hazards and tools.
 */
public class WorldRulesTest {
    private static PetGameScreen scene;
    private static Tree pet;

    @BeforeClass
    public static void host() throws Exception {
        launch("game.pet.TestMIDlet");
        new GameCanvas(); // the game's canvas and scene, without its thread
        scene = scene();
        pet = (Tree) field(scene, "pet");
    }

    /**
     * Puts the shared pet back at level 1 on a 60-pixel circle centred on (200, 200), facing right
     * with heading 270, with no tools, no overheat and empty object lists, since any earlier test
     * may have changed these.
     */
    @Before
    public void freshLevel() {
        StageManager.clearLists();
        UiConfig.starType = 4;
        Tree.posX = Tree.orbitX = 200;
        Tree.posY = Tree.orbitY = 200;
        pet.setLevel(1);
        pet.clearBranches();
        Tree.overheated = false;
        Tree.facingRight = true;
        Tree.heading = 270;
        Tree.orbitRadius = 60;
    }

    /**
     * Calls a no-argument method by name; getDeclaredMethod looks only at the object's own class,
     * so the method must be declared there.
     */
    private static Object call(Object owner, String method) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    @Test
    public void mapDataGivesEachLevelItsHazardAndToolWithHelpTexts() {
        // Map 5's spawn table has the two rows {1, 5} and {3, 9}, and each help-text row starts
        // with a name; map 9 gives other names.
        StageManager.INSTANCE.loadMap(5);
        assertEquals(2, StageManager.INSTANCE.spawnTable.length);
        assertArrayEquals(new short[] {1, 5}, StageManager.INSTANCE.spawnTable[0]);
        assertArrayEquals(new short[] {3, 9}, StageManager.INSTANCE.spawnTable[1]);
        assertEquals("暴雨带", StageManager.INSTANCE.helpText[0][0]);
        assertEquals("乌云", StageManager.INSTANCE.helpText[1][0]);
        StageManager.INSTANCE.loadMap(9);
        assertEquals("彩虹桥", StageManager.INSTANCE.helpText[0][0]);
        assertEquals("超级星爆", StageManager.INSTANCE.helpText[1][0]);
    }

    @Test
    public void spawningFillsTheMapForEachPath() {
        StageManager.INSTANCE.loadMap(3);
        UiConfig.evolutionPath = 0; // 天择: energy
        // Map 3 on path 0 gives 6 hazards, 7 tools, 10 energy bullets and some creatures, with at
        // least one hazard of type 3 and one tool of type 5.
        StageManager.INSTANCE.spawnObjects();
        assertEquals(6, PetGameScreen.hazards.size());
        assertEquals(7, PetGameScreen.items.size());
        assertEquals(10, PetGameScreen.bullets.size());
        assertTrue(PetGameScreen.creatures.size() > 0);
        boolean hazard = false;
        for (int i = 0; i < PetGameScreen.hazards.size(); i++) {
            hazard |= ((Hazard) PetGameScreen.hazards.elementAt(i)).type == 3;
        }
        boolean tool = false;
        for (int i = 0; i < PetGameScreen.items.size(); i++) {
            tool |= ((Stage) PetGameScreen.items.elementAt(i)).type == 5;
        }
        assertTrue(hazard && tool);
        // Each creature's level lies in 3 to 6, and the sum of levels less 6 stays within 50.
        int weight = 0;
        for (int i = 0; i < PetGameScreen.creatures.size(); i++) {
            Creature c = (Creature) PetGameScreen.creatures.elementAt(i);
            assertTrue(c.level >= 3 && c.level <= 6);
            weight += c.level;
        }
        assertTrue(weight - 6 <= 50);

        UiConfig.evolutionPath = 1; // 共存: every third point a tree of fate, the others fate flowers
        StageManager.INSTANCE.spawnObjects();
        assertEquals(0, PetGameScreen.bullets.size());
        // Ten points give four trees and six flowers, which fits trees on points 1, 4, 7 and 10.
        assertEquals(4, PetGameScreen.fateTrees.size());
        assertEquals(6, PetGameScreen.flowers.size());
    }

    @Test
    public void fateFlowersGrowBackWhileTheMapHasRoomForMore() {
        StageManager.INSTANCE.loadMap(3);
        UiConfig.evolutionPath = 1;
        StageManager.INSTANCE.spawnObjects(); // 6 flowers on the 10 points
        StageManager.INSTANCE.setEnabled(true);
        int before = PetGameScreen.flowers.size();
        // After 101 updates with spawning on, there are more than the 6 flowers; spawning is
        // switched off again for the tests that follow.
        for (int i = 0; i <= 100; i++) {
            StageManager.INSTANCE.update();
        }
        assertTrue(PetGameScreen.flowers.size() > before);
        StageManager.INSTANCE.setEnabled(false);
    }

    @Test
    public void aTreeOfFateTakesThePetAtTheFirstTouchAndLetsItGoAtAPress() throws Exception {
        StageManager.INSTANCE.loadMap(1);
        UiConfig.evolutionPath = 1;
        // The phase and the intro, loading and shaking flags are set so the scene counts as in
        // play when update() runs; the last two are set through reflection.
        scene.phase = 1; // in play
        PetGameScreen.loadingScreen = PetGameScreen.introPlaying = false;
        String[] still = {"introActive", "shaking"};
        for (int i = 0; i < still.length; i++) {
            java.lang.reflect.Field f = PetGameScreen.class.getDeclaredField(still[i]);
            f.setAccessible(true);
            f.setBoolean(scene, false);
        }
        pet.activeEvent = null;
        Tree.host = null;
        // The tree starts 300 pixels right of the pet, out of reach, so the first update leaves
        // the pet free.
        ElapsedTimer tree = new ElapsedTimer(5, PetAssets.getTreeSprite(), Tree.posX + 300, Tree.posY);
        PetGameScreen.fateTrees.addElement(tree);
        sleep(350); // a new tree lets itself be taken after 300 ms
        scene.update();
        assertNull(Tree.host);
        // Once moved onto the trunk, the tree takes the pet at the next update.
        tree.sprite.setPosition(pet.trunk.x, pet.trunk.y);
        scene.update();
        assertSame(tree, Tree.host);
        sleep(350);
        pet.handleKey(-5); // let go while still touching: no touch within 300 ms of the last takes it back
        // Touching for another 600 ms across three updates never takes the pet back.
        for (int i = 0; i < 3; i++) {
            tree.sprite.setPosition(pet.trunk.x, pet.trunk.y);
            scene.update();
            assertNull(Tree.host);
            sleep(200);
        }
    }

    @Test
    public void objectsFarBehindWrapRoundTheMap() {
        StageManager.INSTANCE.loadMap(1); // 480 x 640
        StageManager.INSTANCE.setEnabled(false);
        Placement flower = new Placement(PetAssets.getFateFlowerSprite(), 100, 200);
        PetGameScreen.flowers.addElement(flower);
        Tree.posX = 1000;
        StageManager.INSTANCE.update();
        // With the pet at x 1000 the flower at 100 lies far behind and moves one map width ahead:
        // 100 + 480 = 580, while y stays at 200.
        assertEquals(580, flower.sprite.x);
        assertEquals(200, flower.sprite.y);
    }

    @Test
    public void tapsGrowThePetAndQuickTapsHeatIt() {
        int growth = Tree.growth;
        int heat = Tree.heat;
        for (int i = 0; i < 4; i++) {
            pet.onTap();
        }
        // Four taps add 40 growth, and heat rises by 1 + 2 + 3 + heatGain(); one floating text
        // appears.
        assertEquals(growth + 40, Tree.growth);
        assertEquals(heat + 1 + 2 + 3 + Tree.heatGain(), Tree.heat); // the third quick tap is a combo
        assertEquals(1, PetGameScreen.floatTexts.size());
    }

    @Test
    public void toolsCostWaterAndTheirNumberGrowsEveryThreeLevels() throws Exception {
        pet.addBranch(Stage.create(2, 0, 0));
        int speed = pet.speed;
        pet.addBranch(Stage.create(4, 0, 0)); // level 1 holds one tool: the first leaves
        assertEquals(1, pet.branches.size());
        // Level 1 holds one tool, so the second replaces the first and the speed shifts by −3 + 6
        // from its value with the first.
        assertEquals(speed - 3 + 6, pet.speed);
        java.lang.reflect.Field check = Tree.class.getDeclaredField("lastCheck");
        check.setAccessible(true);
        // lastCheck is set to 0 so the next update treats a second as passed and charges the
        // water.
        check.setLong(pet, 0);
        Tree.water = 50;
        pet.update();
        assertEquals(50 - 5 + 2, Tree.water); // 鼓舞 costs 5 a second, the pet gains 2
        Tree.water = 500;
        // Reading the water ratio clamps the water to 100 as a side effect: 500 becomes 100.
        pet.getWaterRatio();
        assertEquals(100, Tree.water);

        // Level 4 holds two tools.
        pet.setLevel(4);
        pet.addBranch(Stage.create(1, 0, 0));
        pet.addBranch(Stage.create(3, 0, 0));
        assertEquals(2, pet.branches.size());
        check.setLong(pet, 0);
        // 4 water is less than one second's cost of 5.
        Tree.water = 4;
        pet.update();
        assertEquals(0, pet.branches.size()); // dry: every tool is lost
        assertEquals(0, Tree.water);
    }

    @Test
    public void fullHeatOverheatsUntilItCoolsDown() {
        // Full heat of 600 overheats the pet: the trunk switches to action 2 and the state sprite
        // to action 4.
        Tree.heat = 600;
        pet.update();
        assertTrue(Tree.overheated);
        assertEquals(2, pet.trunk.getAction());
        assertEquals(4, pet.stateSprite.getAction());
        // With heat down to 3, two updates clear the overheat and put the trunk back to action 0.
        Tree.heat = 3;
        pet.update();
        pet.update();
        assertFalse(Tree.overheated);
        assertEquals(0, pet.trunk.getAction());
    }

    @Test
    public void growthPastTheMaximumRaisesAndSavesTheLevel() throws Exception {
        java.lang.reflect.Field warned = Tree.class.getDeclaredField("warnCount");
        warned.setAccessible(true);
        warned.setInt(pet, 3);
        // The stored best level is 5, above the level 3 reached below.
        new SaveData().saveLevel(5);
        pet.setLevel(2);
        // Growth past the level-2 maximum moves the pet to level 3 with growth 300 and shows a
        // loading screen.
        Tree.growth = 2001;
        pet.update();
        assertEquals(3, Tree.level);
        assertEquals(300, Tree.growth);
        assertTrue(PetGameScreen.loadingScreen);
        assertEquals(5, new SaveData().loadLevel()); // the best level reached stays
        // At level 9 growth past the maximum keeps the level at 9 and pauses for the ending;
        // paused is reset so later tests run.
        pet.setLevel(9);
        Tree.growth = 9001;
        pet.update();
        assertEquals(9, Tree.level);
        assertTrue(PetGameScreen.paused); // the ending
        PetGameScreen.paused = false;
    }

    @Test
    public void selectReversesRoundTheMirroredCentreUnlessAHazardHolds() {
        Tree.posX = 260;
        // Select reverses the pet onto the circle mirrored through its position: centre 2 × 260 −
        // 200 = 320.
        pet.handleKey(-5);
        assertFalse(Tree.facingRight);
        assertEquals(320, Tree.orbitX);
        pet.activeEvent = Hazard.create(1, 0, 0); // 对流层 holds the pet
        pet.handleKey(-5);
        assertFalse(Tree.facingRight);
        pet.activeEvent = Hazard.create(4, 0, 0); // 雪云 does not
        pet.handleKey(53);
        assertTrue(Tree.facingRight);
        pet.activeEvent = null;
    }

    @Test
    public void creaturesFightSplitAndHeal() throws Exception {
        // A creature made with first argument 1 has 20 health and one made with 10 has 900; 50
        // damage leaves this one at 10 and scatters one energy bullet.
        Creature weak = Creature.create(1, 1, 3);
        assertEquals(20, weak.health);
        assertEquals(900, Creature.create(10, 1, 3).health);
        weak.takeDamage(50);
        assertEquals(10, weak.health);
        assertEquals(1, PetGameScreen.bullets.size()); // its energy scatters
        assertTrue(weak.regenerate());
        assertFalse(weak.regenerate()); // not twice within 100 ms
        assertEquals(20, weak.health);

        // the pet, stronger, runs into it: the creature breaks up and the pet pays its health
        scene.phase = 1;
        weak.body.setPosition(Tree.posX, Tree.posY);
        PetGameScreen.creatures.addElement(weak);
        // The pet's growth pays the creature's 20 health: 150 − 20 = 130.
        Tree.growth = 150;
        call(scene, "checkTowerHit");
        assertEquals(0, PetGameScreen.creatures.size());
        assertEquals(130, Tree.growth);

        // a stronger one takes the blow and hunts the pet, whose growth is spent
        pet.idleTicks = 0;
        // The stronger creature's health of 1100 drops by the pet's growth of 130; the growth
        // falls to 0 and the creature starts hunting.
        Creature strong = Creature.create(12, 1, 3);
        strong.body.setPosition(Tree.posX, Tree.posY);
        PetGameScreen.creatures.addElement(strong);
        call(scene, "checkTowerHit");
        assertEquals(1100 - 130, strong.health);
        assertEquals(0, Tree.growth);
        assertTrue(strong.hunting);

        PetGameScreen.creatures.removeAllElements();
        Creature water = Creature.create(2, 5, 6); // a water creature splits into small guards beside it
        water.body.setPosition(400, 300);
        PetGameScreen.creatures.addElement(water);
        // The camera is offset here and restored afterwards; the guards are checked in map
        // coordinates around (400, 300).
        TileMap.cameraX = -300; // wherever the camera is
        TileMap.cameraY = -200;
        water.splitOrDie();
        TileMap.cameraX = TileMap.cameraY = 0;
        assertFalse(PetGameScreen.creatures.contains(water));
        // Two to four level-1 guards appear 10 to 40 pixels right of and below the split point,
        // each with its home set to where it appeared.
        assertTrue(PetGameScreen.creatures.size() >= 2 && PetGameScreen.creatures.size() <= 4);
        for (int i = 0; i < PetGameScreen.creatures.size(); i++) {
            Creature guard = (Creature) PetGameScreen.creatures.elementAt(i);
            assertEquals(1, guard.level);
            assertTrue(guard.body.x >= 410 && guard.body.x <= 440 && guard.body.y >= 310 && guard.body.y <= 340);
            assertEquals(guard.body.x, guard.homeX);
            assertEquals(guard.body.y, guard.homeY);
        }
    }

    @Test
    public void aHazardFlingsACreatureAlongItsSpeedCurve() {
        Creature c = Creature.create(2, 1, 3);
        c.body.setPosition(300, 300);
        Hazard bolt = Hazard.create(6, 300, 300); // 霹雳球: flung off at 15, one slower each tick
        PetGameScreen.hazards.addElement(bolt);
        // Flung at 15, the creature has speed 12 after three updates.
        c.assignOrder(bolt);
        for (int i = 0; i < 3; i++) {
            c.update();
        }
        assertEquals(12, c.speed);
        for (int i = 0; i < 12; i++) {
            c.update();
        }
        // Twelve more updates run the curve out: the bolt is removed and the creature is back to
        // idle speed 3.
        assertFalse(PetGameScreen.hazards.contains(bolt)); // over: back to idle
        assertEquals(3, c.speed);
    }

    @Test
    public void hazardsFlingOrHoldThePet() throws Exception {
        // Type 21 is outside what Hazard.create accepts.
        try {
            Hazard.create(21, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Hazard fountain = Hazard.create(2, Tree.posX, Tree.posY); // 空气喷泉
        PetGameScreen.hazards.addElement(fountain);
        // The fountain under the pet takes hold at velocity 20; one update slows it to 19 and
        // moves the orbit centre 20 along x.
        call(scene, "applyMonsterEffects");
        assertSame(fountain, pet.activeEvent);
        assertEquals(20, pet.velocity);
        int x = Tree.orbitX;
        pet.update();
        assertEquals(19, pet.velocity);
        assertEquals(x + 20, Tree.orbitX); // thrown off sideways, square to the heading
        pet.activeEvent = null;
        PetGameScreen.hazards.removeAllElements();

        pet.trunk.setPosition(Tree.posX, Tree.posY);
        Hazard troposphere = Hazard.create(1, Tree.posX + 40, Tree.posY); // 对流层
        PetGameScreen.hazards.addElement(troposphere);
        call(scene, "applyMonsterEffects");
        assertEquals(15, pet.velocity);
        // The troposphere 40 pixels away sets velocity 15 and timer (40 + 100) / 12, which is 11
        // in integer division.
        assertEquals((40 + 100) / 12, pet.timer);
        pet.activeEvent = null;

        Hazard mirage = Hazard.create(9, Tree.posX, Tree.posY); // 海市蜃楼 is never touched
        assertFalse(mirage.collides(pet.trunk));
        Hazard bridge = Hazard.create(17, 0, 0); // 彩虹桥: both ends, after a rest of 3 s
        Sprite at = new Sprite(bridge.arc);
        assertFalse(bridge.collides(at));
        // Moving the last hit back by 3001 ms ends the rest, so the bridge's arc touches again.
        bridge.lastHitTime -= 3001;
        assertTrue(bridge.collides(at));
    }

    @Test
    public void toolsUndoOnLeavingWhatTheyDidOnTaking() {
        int speed = pet.speed;
        int shade = Tree.shadeLimit;
        // Each tool type from 1 to 20 must leave speed and shade limit as they were once it is
        // entered and left, and none may leave a flag set.
        for (int type = 1; type <= 20; type++) {
            Stage tool = Stage.create(type, 0, 0);
            tool.onEnter(pet);
            assertTrue(tool.state > 0);
            tool.onExit(pet);
            assertEquals("tool " + type, speed, pet.speed);
            assertEquals("tool " + type, shade, Tree.shadeLimit);
        }
        assertFalse(pet.hasAir || pet.hasPower || pet.shaded || pet.fruiting || pet.sleeping);
    }

    @Test
    public void thunderOrbsStrikeCreaturesTheyTouch() {
        Stage orbs = Stage.create(3, 0, 0); // 雷珠
        Creature c = Creature.create(2, 1, 3);
        c.body.setPosition(orbs.sprite.x, orbs.sprite.y);
        // Thunder orbs at the creature's position bring its health to 0 or below, while armour
        // leaves the same kind of creature at its full 30.
        orbs.applyToNpc(c, pet);
        assertTrue(c.health <= 0);
        Stage armour = Stage.create(10, 0, 0); // 云铠甲 leaves creatures alone
        Creature d = Creature.create(2, 1, 3);
        d.body.setPosition(armour.sprite.x, armour.sprite.y);
        armour.applyToNpc(d, pet);
        assertEquals(30, d.health);
    }
}
