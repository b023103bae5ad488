/*
 * Runs one map creature frame by frame. update first plays any hazard reaction that assignOrder
 * accepted; otherwise it steps a state machine (idle, wander, chase, pursue, flee, attack, return,
 * dodge), moves the body along facing, and lets chooseAction pick the next state. chooseAction
 * decides from the creature's type, its distance to Tree.posX/Tree.posY, and state-1 entries in
 * PetGameScreen.bullets. facing is an index into the body sprite's frames, where each block of
 * eight frames repeats the same eight compass directions, and moveForward steps body.x/body.y
 * along it. Creatures exist only through create and leave PetGameScreen.creatures through update's
 * health check or splitOrDie. render draws the creature at its position offset by the TileMap
 * camera.
 */
package game.pet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.MathUtil;

// AI logic, movement, rendering, and leveling for a single NPC or monster.
public final class Creature {

    public void setHeading(int dx, int dy) {
        heading = dy;
    }

    /**
     * Values of mode. Every reaction that finishes inside update's reaction switch sends the
     * creature back to S_IDLE, the state it starts in.
     */
    private static final int S_IDLE = 1;
    private static final int S_WANDER = 2;
    private static final int S_CHASE = 3;
    private static final int S_PURSUE = 4;
    private static final int S_FLEE = 5;
    private static final int S_ATTACK = 6;
    private static final int S_RETURN = 7;
    private static final int S_DODGE = 8;

    // Types
    private static final int T_WARRIOR = 1;
    /**
     * Values of type, which chooseAction switches on. While PetGameScreen.bullets holds more than
     * 30 entries, update swaps type to T_ENGINEER and keeps the real value in savedType.
     */
    private static final int T_ENGINEER = 2;
    private static final int T_THIEF = 3;
    private static final int T_MAGE = 4;
    private static final int T_WATER = 5;
    private static final int T_ALCHEMIST = 6;
    private static final int T_GUARD = 7;
    private static final int T_ASSASSIN = 8;

    /**
     * Hazard reaction in progress. While it is non-null and still listed in PetGameScreen.hazards,
     * update runs only the reaction branch and returns early. assignOrder refuses a new hazard
     * until it is cleared.
     */
    private Hazard order;
    private int mode = S_IDLE;
    /**
     * Idle countdown in update ticks. It is rolled to 2–6 only when S_IDLE is entered from a
     * different state.
     */
    private int timer;
    /**
     * Direction index in the 0–7 ring that rotateTowardTarget turns facing toward, one step per
     * call.
     */
    private int targetFacing;
    /**
     * Ticks left in the current wander leg, rolled to 20–40 on every setState(S_WANDER).
     */
    private int idleTimer;
    /**
     * Creature whose body S_FLEE turns away from when that state is first entered.
     */
    private Creature partner = null;
    /**
     * S_DODGE countdown, set to 20 on entry.
     */
    private int fleeTimer;
    /**
     * Tick budget of the current hazard reaction. It is set per reaction type in assignOrder and
     * counted down in update.
     */
    private int actionCount;
    int heading;
    /**
     * Number of 15-pixel steps that reaction type 1 takes to the right. See assignOrder for how it
     * is derived.
     */
    private int walkSteps;
    /**
     * Anchor point. S_RETURN heads toward it, and T_ALCHEMIST measures the pet's distance from it
     * instead of from itself.
     */
    int homeX;
    int homeY;
    private int type;
    private int spawnIndex;
    /**
     * Set by create. It drives health, maxHealth and sightRange there, and the number of markers
     * in render.
     */
    int level;
    int health;
    int maxHealth;
    /**
     * T_GUARD only. While it is true the guard attacks or pursues without scanning bullets, and it
     * is cleared once more than 8000 ms have passed since huntStart.
     */
    boolean hunting;
    long huntStart;
    long lastTick;
    /**
     * S_PURSUE falls back to idle beyond this distance. create overwrites the default with 50 +
     * (level / 4) * 10.
     */
    int sightRange = 80;
    /**
     * Distance to the pet within which chooseAction engages. It also sets the band limits several
     * types use, such as +20 and ±30.
     */
    private int attackRange = 100;
    /**
     * Pixels moved per tick by the final moveForward in update. States set it to 3–6. Reactions
     * may raise it to 15 or drive it negative, and a negative value moves the body backward along
     * facing.
     */
    int speed = 2;
    /**
     * Timestamp of the last accepted regenerate call. It limits healing to one call per 100 ms.
     */
    long lastHeal;
    /**
     * While true, render draws nothing. Reaction 10 sets it, and it is cleared when the body stops
     * colliding with that hazard.
     */
    private boolean dead = false;
    /**
     * body.x/body.y are the creature's world position. render adds the TileMap camera offset only
     * when drawing.
     */
    public Sprite body;
    public Sprite overlay = null;
    /**
     * Reaction sprite drawn over the body. update drops it after effectDuration ms, or when the
     * reaction ends.
     */
    private Sprite effect = null;
    private long effectStart;
    private int effectDuration;
    private Sprite aura;
    /**
     * Index into body's frames. facing % 8 is always the movement direction, and the block (0–7,
     * 8–15, 16–23, 24–31) selects which animation set is shown. rotateTowardTarget only works
     * within 0–7.
     */
    private int facing = 0;
    /**
     * Pixels per step for reactions 1 and 2. Reaction 2 shrinks it by one each tick.
     */
    private int moveDistance;
    /**
     * Set on every reaction tick and cleared only at the end of a normal update. The first
     * S_RETURN tick after a reaction therefore rolls a fresh random heading.
     */
    private boolean sawTarget;
    /**
     * True while type holds its own value. False while update has swapped in T_ENGINEER, which
     * gives hysteresis between more than 30 and fewer than 10 bullets.
     */
    private boolean crowded = true;
    private int savedType;
    /**
     * Bullet that S_CHASE heads for. The chase drops it once it is no longer in
     * PetGameScreen.bullets.
     */
    private Particle target;
    /**
     * Render tick counter that cycles from 0 to level * 3 to animate the level markers.
     */
    private int drawFrame = 0;

    /**
     * Instances come only from create, which fills in the sprites and stats that update and render
     * depend on.
     */
    private Creature() {
    }

    /**
     * mode is written only at the end, so the n != this.mode checks compare against the previous
     * state. Re-entering S_IDLE keeps the running timer, and re-entering S_FLEE keeps the heading,
     * while S_WANDER re-rolls its heading and leg length on every call. S_DODGE leaves speed
     * unchanged.
     */
    private void setState(final int n) {
        switch (n) {
            case S_IDLE:
                this.speed = 3;
                if (n != this.mode) {
                    this.timer = MathUtil.randomBetween(2, 6);
                    break;
                }
                break;
            case S_WANDER:
                this.speed = 3;
                this.targetFacing = MathUtil.randomBetween(0, 7);
                this.idleTimer = MathUtil.randomBetween(20, 40);
                break;
            case S_CHASE:
                this.speed = 4;
                // Needs target to be non-null. chooseAction assigns it right before requesting
                // S_CHASE.
                this.targetFacing = MathUtil.directionIndex(this.body.x, this.body.y, this.target.sprite.x,
                        this.target.sprite.y);
                break;
            case S_PURSUE:
                this.speed = 4;
                this.targetFacing = MathUtil.directionIndex(this.body.x, this.body.y, Tree.posX, Tree.posY);
                // offsetTarget reverses the heading just computed toward Tree.posX/posY, so this
                // state moves away from that point. For example, direction 2 becomes 6.
                this.offsetTarget();
                break;
            case S_FLEE:
                this.speed = 5;
                if (n != this.mode) {
                    this.targetFacing = MathUtil.directionIndex(this.body.x, this.body.y, this.partner.body.x,
                            this.partner.body.y);
                    this.offsetTarget();
                    break;
                }
                break;
            case S_ATTACK:
                this.targetFacing = MathUtil.directionIndex(this.body.x, this.body.y, Tree.posX, Tree.posY);
                // Thieves close in at 3 px per tick instead of 5.
                if (this.type == T_THIEF) {
                    this.speed = 3;
                    break;
                }
                this.speed = 5;
                break;
            case S_RETURN:
                this.speed = 4;
                this.targetFacing = MathUtil.directionIndex(this.body.x, this.body.y, this.homeX, this.homeY);
                break;
            case S_DODGE:
                // Reverses whatever heading is current and runs for 20 ticks at the existing speed
                // plus the extra 20 px that update adds during S_DODGE.
                this.fleeTimer = 20;
                this.offsetTarget();
                break;
        }
        this.mode = n;
    }

    /**
     * Reverses a 0–7 direction by moving it four steps around the ring: 1 becomes 5, and 6 becomes
     * 2.
     */
    private void offsetTarget() {
        if (this.targetFacing >= 4) {
            this.targetFacing -= 4;
        } else {
            this.targetFacing += 4;
        }
    }

    /**
     * Starts an effect only when none is showing, so a running effect keeps its sprite and start
     * time. update compares effectStart against effectDuration (5000 ms) to clear it.
     */
    private void startEffect(final int duration, final int animation) {
        if (this.effect == null) {
            this.effectDuration = 5000;
            this.effectStart = System.currentTimeMillis();
            this.effect = PetAssets.getEffectSprite(animation);
        }
    }

    // Starts the reaction to a hazard; order.type selects the reaction.
    public final void assignOrder(final Hazard order) {
        // A hazard is accepted only while no reaction is running and only when its type is not 9.
        // Each case then sets the counters, speed and frame block that the matching case in update
        // consumes.
        if (this.order == null && order.type != 9) {
            this.order = order;

            switch (order.type) {
                case 1:
                    this.startEffect(5000, 1);
                    this.moveDistance = 15;
                    // Example: with order.sprite.x 200 and body.x 140, (200 - 140 + 100) / 12 = 13
                    // steps of 15 px, which moves the body 195 px to the right.
                    this.walkSteps = (order.sprite.x - this.body.x + 100) / 12;
                    break;
                case 2:
                    this.startEffect(5000, 1);
                    this.moveDistance = 30;
                    break;

                case 3:
                    this.startEffect(5000, 2);
                    this.actionCount = 30;
                    break;

                case 4:
                    this.startEffect(5000, 0);
                    break;

                case 5:
                    this.startEffect(5000, 0);
                    // Moves facing into the 16–23 frame block while keeping its direction. update
                    // returns it to 0–7 when the reaction ends.
                    this.snapFacing(2);
                    break;

                case 6:
                    this.startEffect(5000, 2);

                    // Reverses targetFacing but not facing. Update case 6 then turns facing one
                    // step per tick toward the reversed heading while speed decays from 15 to 3.
                    this.offsetTarget();
                    this.snapFacing(2);
                    this.speed = 15;
                    this.actionCount = 15;
                    break;

                case 7:
                    this.startEffect(5000, 0);
                    this.snapFacing(2);
                    break;

                case 8:
                    this.startEffect(5000, 2);
                    this.snapFacing(2);
                    this.actionCount = 10;
                    // Update case 8 decrements speed before moving, so over 10 ticks the body
                    // moves 14 + 13 + … + 5 = 95 px along facing.
                    this.speed = 15;
                    break;

                case 9:
                    this.startEffect(5000, 0);
                    break;

                case 10:
                    this.dead = true;
                    this.startEffect(5000, 0);
                    break;

                case 11:
                    this.startEffect(5000, 1);
                    this.snapFacing(2);
                    this.actionCount = 20;
                    break;

                case 12:
                    this.startEffect(5000, 1);
                    this.actionCount = 50;
                    break;

                case 13:
                    this.startEffect(5000, 3);
                    this.snapFacing(2);
                    this.actionCount = 15;
                    // Marks the hazard inactive as soon as it is accepted.
                    order.active = false;
                    break;

                case 14:
                    this.startEffect(5000, 3);
                    this.snapFacing(2);
                    this.actionCount = 30;
                    break;

                case 15:
                    this.startEffect(5000, 2);
                    break;

                case 16:
                    this.startEffect(5000, 2);
                    this.actionCount = 15;
                    break;

                case 17:
                    this.startEffect(5000, 3);
                    this.actionCount = 10;
                    // Places the body on the hazard sprite if it already overlaps it, otherwise on
                    // order.arc. Update case 17 later moves it to the other point plus 20 px.
                    if (order.sprite.overlaps(this.body)) {
                        this.body.setPosition(order.sprite.x, order.sprite.y);
                        break;
                    }
                    this.body.setPosition(order.arc.x, order.arc.y);
                    break;

                case 18:
                    this.startEffect(5000, 2);
                    this.actionCount = 20;
                    break;

                case 19:
                    this.startEffect(5000, 3);
                    break;

                case 20:
                    this.startEffect(5000, 1);
                    // Starts the hazard sprite's frame 1. Update case 20 keeps reacting until that
                    // sprite's animation finishes.
                    order.sprite.setFrame(1);
                    break;
            }
            return;
        }
    }

    // Moves the facing into the frame block 0-7, 8-15, 16-23 or 24+ while keeping the direction.
    private void snapFacing(final int n) {
        switch (n) {
            case 1:
                if (this.facing < 8 || this.facing > 15) {
                    // Example: facing 19 becomes 19 % 8 = 3, then 3 + 8 = 11. The direction is the
                    // same, but the frame comes from the 8–15 block.
                    this.facing %= 8;
                    this.facing += 8;
                    break;
                }
                break;
            case 2:
                if (this.facing < 16 || this.facing > 23) {
                    this.facing %= 8;
                    this.facing += 16;
                    break;
                }
                break;
            case 0:
                if (this.facing < 0 || this.facing > 7) {
                    this.facing %= 8;
                    break;
                }
                break;
            case 3:
                // Anything below 24 is moved into the 24+ block, and values already at 24 or above
                // stay untouched.
                if (this.facing < 24) {
                    this.facing %= 8;
                    this.facing += 24;
                    break;
                }
                break;
        }
        // Calls setFrame only when the body is not already showing this frame.
        if (this.body.getFrame() == this.facing) {
            return;
        }
        this.body.setFrame(this.facing);
    }

    /**
     * Steps facing one index around the 0–7 ring the shorter way toward targetFacing, wrapping at
     * both ends. Example: facing 1 and target 6 gives a difference of 5 ≥ 4, so facing goes 1 → 0
     * → 7 → 6 over three calls. A difference of exactly ±4 turns downward for +4 and upward for
     * −4.
     */
    private void rotateTowardTarget() {
        if (this.facing != this.targetFacing) {
            if (this.targetFacing - this.facing >= 4) {
                --this.facing;
                if (this.facing <= -1) {
                    this.facing = 7;
                }
            } else if (this.targetFacing - this.facing <= -4) {
                ++this.facing;
                if (this.facing >= 8) {
                    this.facing = 0;
                }
            } else if (this.targetFacing - this.facing < 4 && this.targetFacing - this.facing >= 0) {
                ++this.facing;
            } else if (this.targetFacing - this.facing > -4 && this.targetFacing - this.facing < 0) {
                --this.facing;
            }
        }
    }

    /**
     * Runs one tick. An accepted hazard reaction takes the whole tick and returns. Otherwise the
     * state machine runs, then the Tree.host override, frame selection, the crowding type swap,
     * the move by speed, and finally chooseAction, whose state change shows up in the next tick's
     * movement.
     */
    public final void update() {
        // Spawns smoke at the body and removes the creature from PetGameScreen.creatures once
        // health reaches zero or below.
        if (this.health <= 0) {
            PetGameScreen.smokes.addElement(Token.create(this.body.x, this.body.y));
            PetGameScreen.creatures.removeElement(this);
        }
        if (this.order != null) {
            // When the hazard has been taken out of PetGameScreen.hazards, the reaction is dropped
            // and this tick falls through to the normal state machine.
            if (!PetGameScreen.hazards.contains(this.order)) {
                this.order = null;
                System.gc();
            } else {
                this.sawTarget = true;

                // The effect sprite expires on its own timer, independent of how long the reaction
                // runs.
                if (System.currentTimeMillis() - this.effectStart > this.effectDuration) {
                    this.effect = null;
                }

                switch (this.order.type) {
                    case 1:
                        // Moves moveDistance (15) px to the right per tick until walkSteps runs
                        // out.
                        this.body.x += moveDistance;
                        walkSteps--;

                        if (walkSteps <= 0) {
                            order = null;
                            this.effect = null;
                        }
                        break;

                    case 2:
                        // sin/cos values are fixed-point with 4096 = 1.0
                        double ratioX = MathUtil.cos(-45 * facing) / 4096.0;
                        // The angle is -45 * facing degrees. For facing 2 this is -90: cos is 0
                        // and sin is -4096, so ratioY is -1 and body.y grows by moveDistance,
                        // which matches moveForward's +y for direction 2. The compound +=
                        // truncates the double result to int.
                        double ratioY = MathUtil.sin(-45 * facing) / 4096.0;

                        this.body.x += ratioX * moveDistance;
                        this.body.y -= ratioY * moveDistance;

                        // moveDistance starts at 30 and drops each tick after use, so the
                        // straight-line slide covers 30 + 29 + … + 1 = 465 px over 30 ticks.
                        --moveDistance;

                        if (moveDistance <= 0) {
                            order = null;
                            this.effect = null;
                        }
                        break;

                    case 3:
                        this.actionCount--;
                        // Closes on the hazard sprite by 2 px per axis each tick for 30 ticks,
                        // then removes the hazard from the shared list.
                        if (this.order.sprite.x > this.body.x) {
                            this.body.x += 2;
                        } else {
                            this.body.x -= 2;
                        }
                        if (this.order.sprite.y > this.body.y) {
                            this.body.y += 2;
                        } else {
                            this.body.y -= 2;
                        }
                        if (this.actionCount <= 0) {
                            // Sets mode directly. The setState(S_IDLE) below then sees no state
                            // change and does not re-roll the idle timer.
                            this.mode = S_IDLE;
                            PetGameScreen.hazards.removeElement(this.order);
                            this.order = null;
                            this.effect = null;
                            System.gc();
                        }
                        break;

                    case 4:
                        this.moveForward(2);
                        this.speed = 3;
                        // Keeps drifting at 2 px per tick only while the body still collides with
                        // the hazard.
                        if (!this.order.collides(this.body)) {
                            order = null;
                            this.effect = null;
                        }
                        break;

                    case 5:
                        this.moveForward(2);
                        // The reaction branch returns before the normal frame selection, so this
                        // re-applies the 16–23 frame block whenever the body animation has played
                        // out.
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        if (!this.order.collides(this.body)) {
                            this.snapFacing(0);
                            this.order = null;
                            this.effect = null;
                        }
                        break;

                    case 6:
                        // Turns only while facing is still in the 0–7 ring. speed falls by one per
                        // tick from 15 to a floor of 3, and the reaction ends after 15 ticks by
                        // removing the hazard.
                        if (this.facing != this.targetFacing && this.facing <= 7) {
                            this.rotateTowardTarget();
                        }
                        this.body.setFrame(this.facing);
                        --this.speed;
                        if (this.speed <= 3) {
                            this.speed = 3;
                        }
                        this.moveForward(this.speed);
                        --this.actionCount;
                        if (this.actionCount <= 0) {
                            PetGameScreen.hazards.removeElement(this.order);
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                            System.gc();
                        }
                        break;

                    case 7:
                        this.moveForward(this.speed);
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        if (!this.order.collides(this.body)) {
                            this.snapFacing(0);
                            this.order = null;
                            this.effect = null;
                        }
                        break;

                    case 8:
                        // speed decays by one per tick with a floor of −5. After reaching zero the
                        // body moves backward along facing.
                        --this.speed;
                        if (this.speed <= -5) {
                            this.speed = -5;
                        }
                        this.moveForward(this.speed);
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        this.actionCount--;
                        if (this.actionCount <= 0) {
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 9:
                        if (!this.order.collides(this.body)) {
                            this.order = null;
                            this.effect = null;
                        }
                        break;

                    case 10:
                        // The creature keeps moving while hidden by dead, and it reappears once it
                        // stops colliding with the hazard.
                        this.moveForward(speed);
                        if (!this.order.collides(this.body)) {
                            order = null;
                            this.dead = false;
                        }
                        break;

                    case 11:
                        // No floor here: speed keeps falling for 20 ticks. For example, a starting
                        // speed of 4 goes through 3, 2, … down to −16, so the creature slows,
                        // stops, then moves backward.
                        --this.speed;
                        this.moveForward(this.speed);
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        this.actionCount--;
                        if (this.actionCount <= 0) {
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 12:
                        this.actionCount--;
                        // actionCount starts at 50. Ticks with 49 down to 25 left close in by 4 px
                        // per axis, ticks with 24 down to 0 left move with speed falling to a
                        // floor of −8, and the reaction ends on the tick that reaches −1, 51 ticks
                        // in all.
                        if (this.actionCount >= 25) {
                            if (this.order.sprite.x > this.body.x) {
                                this.body.x += 4;
                            } else {
                                this.body.x -= 4;
                            }
                            if (this.order.sprite.y > this.body.y) {
                                this.body.y += 4;
                            } else {
                                this.body.y -= 4;
                            }
                            break;
                        }
                        if (this.actionCount >= 0) {
                            --this.speed;
                            if (this.speed <= -8) {
                                this.speed = -8;
                            }
                            this.moveForward(this.speed);
                            break;
                        }
                        this.effect = null;
                        this.order = null;
                        System.gc();
                        break;

                    case 13:
                        // The negated multiple moves the body backward at three times the current
                        // speed.
                        this.moveForward(-speed * 3);
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        this.actionCount--;
                        if (this.actionCount <= 0) {
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 14:
                        moveForward(-(speed * 4));
                        this.actionCount--;
                        if (this.body.isFinished()) {
                            snapFacing(2);
                        }
                        // Ends only below zero, so the 30-tick budget lasts 31 ticks.
                        if (this.actionCount < 0) {
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 15:
                        // Moves at ten times speed for as long as the body collides with the
                        // hazard.
                        this.moveForward(speed * 10);

                        if (!this.order.collides(this.body)) {
                            order = null;
                            this.effect = null;
                        }
                        break;

                    case 16:
                        System.out.println("speed:" + this.speed);
                        moveForward(-speed * 3);
                        actionCount--;

                        if (this.actionCount <= 0) {
                            this.effect = null;
                            this.order = null;
                            System.gc();
                        }
                        break;

                    case 17:
                        this.actionCount--;
                        if (this.actionCount <= 0) {
                            // Places the body at the point it did not land on in assignOrder,
                            // offset by 20 px on both axes.
                            if (this.order.sprite.overlaps(this.body)) {
                                this.body.setPosition(this.order.arc.x + 20, this.order.arc.y + 20);
                            } else {
                                this.body.setPosition(this.order.sprite.x + 20, this.order.sprite.y + 20);
                            }

                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 18:
                        this.actionCount--;
                        this.moveForward(1);
                        if (this.actionCount <= 0) {
                            this.effect = null;
                            this.order = null;
                        }
                        break;

                    case 19:
                        // One-tick reaction: a single 4 px step, after which the creature returns
                        // to idle.
                        moveForward(4);

                        this.effect = null;
                        this.order = null;
                        break;

                    case 20:
                        this.moveForward(-(this.speed * 5));

                        // Backs away at five times speed until the hazard sprite's own animation
                        // finishes, then removes that hazard.
                        if (this.order.sprite.isFinished()) {
                            PetGameScreen.hazards.removeElement(this.order);
                            this.snapFacing(0);
                            this.effect = null;
                            this.order = null;
                        }
                        break;
                }

                // Any reaction that ended this tick puts the creature back into S_IDLE, with speed
                // 3.
                if (this.order == null) {
                    this.setState(S_IDLE);
                }
                return;
            }
        }
        // Distance from the creature to the point in Tree.posX/Tree.posY. Several states and the
        // frame logic below compare against it.
        final int petDistance = MathUtil.distance(Tree.posX, Tree.posY, this.body.x, this.body.y);
        switch (this.mode) {
            case S_IDLE:
                --this.timer;
                if (this.timer <= 0) {
                    this.timer = 0;
                    this.setState(S_WANDER);
                    break;
                }
                break;
            case S_WANDER:
                --this.idleTimer;
                if (this.idleTimer <= 0) {
                    // When the leg ends, a roll below 30 on randomBetween(1, 100) sends the
                    // creature home; otherwise a new wander leg starts with a fresh heading.
                    if (MathUtil.randomBetween(1, 100) < 30) {
                        this.setState(S_RETURN);
                        break;
                    }
                    this.setState(S_WANDER);
                    break;
                } else {
                    this.rotateTowardTarget();
                    break;
                }
            case S_CHASE:
                if (this.target == null) {
                    this.setState(S_IDLE);
                    break;
                }
                // The chase ends as soon as the chosen bullet leaves PetGameScreen.bullets.
                if (!PetGameScreen.bullets.contains(this.target)) {
                    this.target = null;
                    this.setState(S_IDLE);
                    break;
                }
                // Once facing matches the heading, or has already moved into a higher frame block,
                // the 8–15 frames are shown and speed rises to 5.
                if (this.facing == this.targetFacing || this.facing > 7) {
                    this.snapFacing(1);
                    this.speed = 5;
                    break;
                }
                this.rotateTowardTarget();
                break;
            case S_PURSUE:
                if (petDistance > this.sightRange) {
                    this.setState(S_IDLE);
                    break;
                }
                this.rotateTowardTarget();
                break;
            // Flee lasts one tick of the machine, and setState(S_IDLE) also sets speed 3 for this
            // tick's move.
            case S_FLEE:
                this.setState(S_IDLE);
                break;
            case S_ATTACK:
                // Thieves ignore attackRange and keep attacking at any distance.
                if (this.type != T_THIEF && petDistance > this.attackRange) {
                    this.setState(S_IDLE);
                    break;
                }
                if (this.facing == this.targetFacing || this.facing > 7) {
                    this.snapFacing(1);
                    this.speed = 6;
                    break;
                }
                this.rotateTowardTarget();
                break;
            case S_RETURN:
                // The return ends as soon as either axis is within speed of home. Example: with
                // speed 4, dx 10 and dy 3, the creature goes idle.
                if (Math.abs(this.body.x - this.homeX) > this.speed && Math.abs(this.body.y - this.homeY) > this.speed) {
                    if (this.sawTarget) {
                        // Right after a reaction, this picks a random heading that differs from
                        // the current facing.
                        do {
                            this.targetFacing = MathUtil.randomBetween(0, 7);
                        } while (this.targetFacing == this.facing);
                    }
                    this.rotateTowardTarget();
                    break;
                }
                this.setState(S_IDLE);
                break;
            case S_DODGE:
                --this.fleeTimer;
                if (this.fleeTimer <= 0) {
                    // Sets mode directly, so the idle timer is not re-rolled. The creature still
                    // turns and takes the 20 px dodge step on this tick.
                    this.mode = S_IDLE;
                }
                this.rotateTowardTarget();
                this.moveForward(20);
                break;
        }
        // While Tree.host is set, every tick is forced into S_ATTACK, which re-aims at the pet.
        // The creature turns within 0–7 and shows the 8–15 frames when closer than 30 px.
        if (Tree.host != null) {
            this.setState(S_ATTACK);
            if (this.facing != this.targetFacing && this.facing <= 7) {
                this.rotateTowardTarget();
            } else if (petDistance < 30) {
                this.snapFacing(1);
            }
        }
        // While turning, the frame follows facing at once. When facing is aligned, the same frame
        // is re-set only after its animation finishes.
        if (this.facing >= 0 && this.facing <= 7) {
            if (this.facing != this.targetFacing) {
                this.body.setFrame(this.facing);
            } else if (this.body.isFinished()) {
                this.body.setFrame(this.facing);
            }
        } else if (this.facing >= 8 && this.facing <= 15 && petDistance > 40) {
            if (this.body.isFinished()) {
                this.facing %= 8;
            }
        } else if (this.facing >= 16 && this.facing <= 23 && this.body.isFinished()) {
            this.facing %= 8;
        }
        // Hysteresis: above 30 bullets the type becomes T_ENGINEER, below 10 the saved type
        // returns, and counts from 10 to 30 change nothing.
        if (PetGameScreen.bullets.size() > 30) {
            if (this.crowded) {
                this.crowded = false;
                this.savedType = this.type;
                this.type = T_ENGINEER;
            }
        } else if (PetGameScreen.bullets.size() < 10 && !this.crowded) {
            this.crowded = true;
            this.type = this.savedType;
            System.out.println("type??????:" + this.type);
        }
        this.moveForward(this.speed);
        this.chooseAction();
        this.sawTarget = false;
    }

    // Moves along the current facing; every block of 8 frames uses the same 8 directions.
    public final void moveForward(final int n) {
        // Direction is facing % 8: 0 is +x, 1 is +x+y, 2 is +y, 3 is −x+y, 4 is −x, 5 is −x−y, 6
        // is −y, and 7 is +x−y. Diagonals move n on both axes. A negative n moves backward, and a
        // facing outside 0–31 does not move.
        switch (this.facing) {
            case 0: {
                translate(n, 0);
                break;
            }
            case 1: {
                translate(n, n);
                break;
            }
            case 2: {
                translate(0, n);
                break;
            }
            case 3: {
                translate(-n, n);
                break;
            }
            case 4: {
                translate(-n, 0);
                break;
            }
            case 5: {
                translate(-n, -n);
                break;
            }
            case 6: {
                translate(0, -n);
                break;
            }
            case 7: {
                translate(n, -n);
                break;
            }

            case 8: {
                translate(n, 0);
                break;
            }
            case 9: {
                translate(n, n);
                break;
            }
            case 10: {
                translate(0, n);
                break;
            }
            case 11: {
                translate(-n, n);
                break;
            }
            case 12: {
                translate(-n, 0);
                break;
            }
            case 13: {
                translate(-n, -n);
                break;
            }
            case 14: {
                translate(0, -n);
                break;
            }
            case 15: {
                translate(n, -n);
                break;
            }

            case 16: {
                translate(n, 0);
                break;
            }
            case 17: {
                translate(n, n);
                break;
            }
            case 18: {
                translate(0, n);
                break;
            }
            case 19: {
                translate(-n, n);
                break;
            }
            case 20: {
                translate(-n, 0);
                break;
            }
            case 21: {
                translate(-n, -n);
                break;
            }
            case 22: {
                translate(0, -n);
                break;
            }
            case 23: {
                translate(n, -n);
                break;
            }

            case 24: {
                translate(n, 0);
                break;
            }
            case 25: {
                translate(n, n);
                break;
            }
            case 26: {
                translate(0, n);
                break;
            }
            case 27: {
                translate(-n, n);
                break;
            }
            case 28: {
                translate(-n, 0);
                break;
            }
            case 29: {
                translate(-n, -n);
                break;
            }
            case 30: {
                translate(0, -n);
                break;
            }
            case 31: {
                translate(n, -n);
                break;
            }
        }
    }

    /**
     * Chooses the next state from type. Most types look for a state-1 bullet near the body, then
     * weigh Tree.growth against own health to decide between S_ATTACK and S_PURSUE. A nearby
     * bullet is either handed this creature through followTarget or becomes the S_CHASE target.
     */
    private void chooseAction() {
        final int petDistance = MathUtil.distance(Tree.posX, Tree.posY, this.body.x, this.body.y);
        switch (this.type) {
            case T_WARRIOR:
            case T_WATER:
                // Inside attackRange, the creature pursues when Tree.growth exceeds its health and
                // otherwise attacks.
                if (petDistance < this.attackRange) {
                    if (Tree.growth > this.health) {
                        this.setState(S_PURSUE);
                        return;
                    }
                    this.setState(S_ATTACK);
                    return;
                } else {
                    // In the 20 px band just past attackRange, no new state is chosen.
                    if (petDistance >= this.attackRange && petDistance < this.attackRange + 20) {
                        if (this.mode == this.mode) {
                            return;
                        }
                        this.setState(S_IDLE);
                        return;
                    } else {
                        int n = 200;
                        final Vector bullets = PetGameScreen.bullets;
                        Particle target = null;
                        // Scans from the end of the list and takes the first state-1 bullet within
                        // 200 px, which is not necessarily the nearest one.
                        for (int size = bullets.size(), i = size - 1; i >= 0; --i) {
                            final Particle bullet;
                            if ((bullet = (Particle) bullets.elementAt(i)).state == 1) {
                                final int distance;
                                if ((distance = MathUtil.distance(bullet.sprite.x, bullet.sprite.y, this.body.x,
                                        this.body.y)) < 200) {
                                    target = bullet;
                                    n = distance;
                                    break;
                                }
                            }
                        }
                        if (target != null) {
                            // Under 40 px the bullet is told to follow this creature; otherwise
                            // the creature chases it.
                            if (n < 40) {
                                target.followTarget(this);
                                return;
                            }
                            if (n < 200) {
                                this.target = target;
                                this.setState(S_CHASE);
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                }

            // Bullets take priority. Only when none is within 200 px does the engineer react to
            // the pet: idle beyond attackRange, otherwise attack when its health exceeds
            // Tree.growth and pursue when it does not.
            case T_ENGINEER: {
                int n2 = 200;
                final Vector bullets2 = PetGameScreen.bullets;
                Particle target2 = null;
                for (int size2 = bullets2.size(), j = size2 - 1; j >= 0; --j) {
                    final Particle bullet;
                    if ((bullet = (Particle) bullets2.elementAt(j)).state == 1) {
                        final int distance;
                        if ((distance = MathUtil.distance(bullet.sprite.x, bullet.sprite.y, this.body.x,
                                this.body.y)) < 200) {
                            n2 = distance;
                            target2 = bullet;
                            break;
                        }
                    }
                }
                if (target2 != null) {
                    if (n2 < 40) {
                        target2.followTarget(this);
                        return;
                    }
                    if (n2 < 200) {
                        this.target = target2;
                        this.setState(S_CHASE);
                        return;
                    }
                    return;
                } else if (petDistance > this.attackRange) {
                    this.setState(S_IDLE);
                    return;
                } else {
                    if (this.health > Tree.growth) {
                        this.setState(S_ATTACK);
                        return;
                    }
                    this.setState(S_PURSUE);
                    return;
                }
            }
            case T_THIEF: {
                // Thieves always attack, and update lets them keep attacking beyond attackRange.
                this.setState(S_ATTACK);
                break;
            }
            case T_MAGE: {
                // Inside attackRange, the mage keeps its current state while Tree.growth is below
                // its health and pursues otherwise.
                if (petDistance < this.attackRange) {
                    if (Tree.growth < this.health) {
                        break;
                    }
                    this.setState(S_PURSUE);
                    break;
                } else {
                    if (this.mode == this.mode) {
                        return;
                    }
                    this.setState(S_IDLE);
                    return;
                }
            }
            case T_ALCHEMIST: {
                // The alchemist acts only while the pet is within attackRange + 30 (130 px by
                // default) of home. It attacks when the pet is under attackRange − 30 (70 px) from
                // its body.
                if (MathUtil.distance(Tree.posX, Tree.posY, this.homeX, this.homeY) < this.attackRange + 30) {
                    if (petDistance < this.attackRange - 30) {
                        this.setState(S_ATTACK);
                        return;
                    }
                    int n = 100;
                    final Vector bullets3 = PetGameScreen.bullets;
                    Particle target3 = null;
                    // Same scan with a 100 px radius. A bullet under 10 px follows this creature,
                    // a farther one is chased, and with no bullet the alchemist heads home.
                    for (int size3 = bullets3.size(), k = size3 - 1; k >= 0; --k) {
                        final Particle bullet;
                        if ((bullet = (Particle) bullets3.elementAt(k)).state == 1) {
                            final int distance;
                            if ((distance = MathUtil.distance(bullet.sprite.x, bullet.sprite.y, this.body.x, this.body.y)) < 100) {
                                target3 = bullet;
                                n = distance;
                                break;
                            }
                        }
                    }
                    if (target3 != null) {
                        if (n < 10) {
                            target3.followTarget(this);
                            return;
                        }
                        if (n < 100) {
                            this.target = target3;
                            this.setState(S_CHASE);
                            return;
                        }
                        return;
                    } else {
                        this.setState(S_RETURN);
                        return;
                    }
                } else if (this.mode == this.mode) {
                    return;
                } else {
                    this.setState(S_RETURN);
                    return;
                }
            }
            case T_GUARD: {
                if (petDistance < this.attackRange) {
                    // A hunting guard skips the bullet scan. It pursues when its health is below
                    // Tree.growth and attacks otherwise, and the hunt lapses 8000 ms after
                    // huntStart.
                    if (this.hunting) {
                        if (this.health < Tree.growth) {
                            this.setState(S_PURSUE);
                        } else {
                            this.setState(S_ATTACK);
                        }
                        if (System.currentTimeMillis() - this.huntStart > 8000L) {
                            this.hunting = false;
                            return;
                        }
                        return;
                    } else {
                        int n = 200;
                        final Vector bullets4 = PetGameScreen.bullets;
                        Particle target4 = null;
                        // Same 200 px first-match scan as the other types, with a 10 px threshold
                        // for followTarget.
                        for (int size4 = bullets4.size(), l = size4 - 1; l >= 0; --l) {
                            final Particle bullet;
                            if ((bullet = (Particle) bullets4.elementAt(l)).state == 1) {
                                final int distance;
                                if ((distance = MathUtil.distance(bullet.sprite.x, bullet.sprite.y, this.body.x,
                                        this.body.y)) < 200) {
                                    target4 = bullet;
                                    n = distance;
                                    break;
                                }
                            }
                        }
                        if (target4 != null) {
                            if (n < 10) {
                                target4.followTarget(this);
                                return;
                            }
                            if (n < 200) {
                                this.target = target4;
                                this.setState(S_CHASE);
                                return;
                            }
                            return;
                        } else {
                            if (this.mode == this.mode) {
                                return;
                            }
                            this.setState(S_IDLE);
                            return;
                        }
                    }
                } else {
                    if (this.mode == this.mode) {
                        return;
                    }
                    this.setState(S_IDLE);
                    return;
                }
            }
            case T_ASSASSIN: {
                // Reacts only to bullets and ignores the pet's position: a bullet under 10 px
                // follows this creature, and one under 200 px is chased.
                int n = 200;
                final Vector bullets5 = PetGameScreen.bullets;
                Particle target5 = null;
                for (int size5 = bullets5.size(), m = size5 - 1; m >= 0; --m) {
                    final Particle bullet;
                    if ((bullet = (Particle) bullets5.elementAt(m)).state == 1) {
                        final int distance;
                        if ((distance = MathUtil.distance(bullet.sprite.x, bullet.sprite.y, this.body.x,
                                this.body.y)) < 200) {
                            target5 = bullet;
                            n = distance;
                            break;
                        }
                    }
                }
                if (target5 != null) {
                    if (n < 10) {
                        target5.followTarget(this);
                        return;
                    }
                    if (n < 200) {
                        this.target = target5;
                        this.setState(S_CHASE);
                    }
                    return;
                }
                if (this.mode == this.mode) {
                    return;
                }
                this.setState(S_IDLE);
                return;
            }
        }
    }

    protected final void takeDamage(final int n) {
        // The damage is n percent of maxHealth, multiplied before dividing so less is lost to
        // integer truncation. Example: maxHealth 20 and n 15 gives 300 / 100 = 3.
        this.health -= this.maxHealth * n / 100;
        Particle.spawnRing(1, this.body.x, this.body.y, 0);
    }

    /**
     * Adds 10 health at most once every 100 ms, clamped to maxHealth. It returns false when a call
     * comes too soon and nothing changed.
     */
    public final boolean regenerate() {
        if (System.currentTimeMillis() - this.lastHeal < 100L) {
            return false;
        }
        this.lastHeal = System.currentTimeMillis();
        this.health += 10;
        if (this.health >= this.maxHealth) {
            this.health = this.maxHealth;
        }
        return true;
    }

    public final void splitOrDie() {
        // Moves facing into the 24+ frame block and shows that frame before the creature is
        // removed.
        this.snapFacing(3);
        switch (this.type) {
            case T_WARRIOR: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_ENGINEER: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_THIEF: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_MAGE: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_WATER: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_ALCHEMIST: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_GUARD: {
                this.body.setFrame(this.facing);
                break;
            }
            case T_ASSASSIN: {
                this.body.setFrame(this.facing);
                break;
            }
        }
        PetGameScreen.smokes.addElement(Token.create(this.body.x, this.body.y));
        // A T_WATER creature leaves 2–4 level-1 T_GUARD creatures behind. Each is placed 10–40 px
        // right of and below it on each axis, with that spot as its home.
        if (this.type == T_WATER) {
            for (int i = 0, n2 = MathUtil.randomBetween(2, 4); i < n2; ++i) {
                final int n3 = MathUtil.randomBetween(10, 40);
                final int n4 = MathUtil.randomBetween(10, 40);
                int n5;
                if (MathUtil.randomBetween(0, 1) == 1) {
                    // starType / 3 * 3 rounds down to a multiple of 3, and each range wraps modulo
                    // 12. Example: starType 4 gives 3, so spawnIndex comes from 6–8 or from 0–2.
                    n5 = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 3) % 12, (UiConfig.starType / 3 * 3 + 5) % 12);
                } else {
                    n5 = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 9) % 12, (UiConfig.starType / 3 * 3 + 11) % 12);
                }
                final Creature create;
                (create = create(1, T_GUARD, n5)).body.x = this.body.x + n3;
                create.body.y = this.body.y + n4;
                create.homeX = this.body.x + n3;
                create.homeY = this.body.y + n4;
                PetGameScreen.creatures.addElement(create);
            }
            PetGameScreen.creatures.removeElement(this);
            return;
        }
        PetGameScreen.creatures.removeElement(this);
    }

    /**
     * Health grows linearly in two segments: level 0 gives 10, level 9 gives 100, level 10 gives
     * 900, and level 12 gives 1100.
     */
    private static int computeHealth(final int level) {
        int health = 0;
        if (level < 10) {
            health = (level + 1) * 10;
        } else {
            health = 900 + (level - 10) * 100;
        }
        return health;
    }

    /**
     * Health starts full at computeHealth(level). sightRange grows by 10 every four levels: level
     * 5 gives 60 and level 12 gives 80.
     */
    public static Creature create(final int level, final int type, final int spawnIndex) {
        final Creature creature = new Creature();
        creature.level = level;
        creature.health = computeHealth(level);
        creature.maxHealth = computeHealth(level);
        creature.type = type;
        System.out.println("type::::::" + type);
        creature.spawnIndex = spawnIndex;
        creature.sightRange = 50 + (level / 4) * 10;
        creature.body = PetAssets.getNpcSprite(creature.spawnIndex);
        // The halo is chosen by spawnIndex / 3. A spawnIndex of 12 or more leaves aura null, and
        // render then skips it.
        switch (creature.spawnIndex / 3) {
            case 0:
                creature.aura = PetAssets.getHaloSprite3();
                break;
            case 1:
                creature.aura = PetAssets.getHaloSprite2();
                break;
            case 2:
                creature.aura = PetAssets.getHaloSprite1();
                break;
            case 3:
                creature.aura = PetAssets.getHaloSprite4();
                break;
        }
        return creature;
    }

    private void translate(final int dx, final int dy) {
        this.body.x += dx;
        this.body.y += dy;
    }

    /**
     * Draws in this order: aura, level markers, body, overlay, effect. Each sprite is advanced
     * once per call, so animation speed follows the render rate.
     */
    public final void render(final Graphics graphics) {
        if (this.dead) {
            return;
        }
        if (this.aura != null) {
            this.aura.advance();
            this.aura.draw(graphics, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
        }
        if (this.level > 1) {
            // drawFrame / 3 climbs toward level, drawing that many markers, then level is drawn
            // once and the counter resets. Example: at level 3, frames 0–2 draw none, 3–5 draw
            // marker 1, 6–8 draw 2 and 1, and frame 9 draws 3.
            if (this.drawFrame / 3 < this.level) {
                for (int marker = this.drawFrame / 3; marker > 0; --marker) {
                    MathUtil.drawMarker(graphics, marker, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
                }
            } else {
                MathUtil.drawMarker(graphics, this.level, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
            }
            if (this.drawFrame < this.level * 3) {
                ++this.drawFrame;
            } else {
                this.drawFrame = 0;
            }
        }
        this.body.advance();
        this.body.draw(graphics, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
        if (this.overlay != null) {
            this.overlay.advance();
            this.overlay.draw(graphics, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
        }
        if (this.effect != null) {
            this.effect.advance();
            this.effect.draw(graphics, this.body.x + TileMap.cameraX, this.body.y + TileMap.cameraY);
        }
    }
}
