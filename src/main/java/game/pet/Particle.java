/*
 * Spawns rings of particles into PetGameScreen.bullets and animates each one through states. State
 * 0 spirals out from the ring centre and ends by switching to state 1, which only animates. State
 * 2, entered through followTarget or attachToPet, eases toward a Creature or loops in toward the
 * Tree's trunk.
 */
package game.pet;

import javax.microedition.lcdui.Graphics;

import unnamed.MathUtil;

public final class Particle {
    private static int spawnCount = 0;
    Sprite sprite;
    private int radius = 8, angle;
    private int speedStep = 10;
    private int decay = 10;
    private int smoothing = 10;
    private Creature target = null;
    private Tree pet = null;
    long birthTime;
    static long LIFETIME_MS = 8000;
    int state = 0;


    /**
     * Switches to homing on the creature's body and clears any pet, so only one branch of state 2
     * applies.
     */
    public final void followTarget(Creature target) {
        state = 2;
        this.target = target;
        this.pet = null;
    }


    /**
     * Guarded by pet == null, so the growth and heat bonus is granted only once per particle; the
     * decor sprite is created once and later just set to loop again.
     */
    public final void attachToPet(Tree pet) {
        if (this.pet == null) {
            state = 2;
            this.pet = pet;
            this.target = null;
            Tree.growth += Tree.level + 5;
            Tree.heat += Tree.heatGain();
            if (pet.decor == null) {
                pet.decor = new Sprite("/pet/particleSpecific.sprite", "/pet/particleSpecific.png");
            } else {
                pet.decor.setLoop(true);
            }
        }
    }


    private int targetAngle, targetX, targetY;
    private boolean aligned = false;


    /**
     * State 0 example: radius 8 grows to 18, 27, 35 and 42 (step 10, 9, 8, 7, never below 5) while
     * angle drops 15 a tick. Between 40 and 60 it grows 5 a tick while the angle step decays to 1.
     * Past 60 it enters state 1. Position is set before the radius grows, so it lags one tick.
     */
    public final void update() {
        switch (state) {
            case 0:
                int[] point = null;

                point = MathUtil.pointOnCircle(centerX, centerY, angle, radius);
                sprite.x = point[0];
                sprite.y = point[1];
                if (radius < 40) {
                    radius += speedStep;
                    speedStep = Math.max(speedStep - 1, 5);
                    angle -= 15;
                } else if (radius < 60) {
                    radius += 5;
                    angle -= decay;
                    decay--;
                    if (decay <= 1) {
                        decay = 1;
                    }
                } else {
                    angle -= decay;
                    decay--;
                    if (decay <= 1) {
                        decay = 1;
                    }
                    state = 1;
                    phaseStart = System.currentTimeMillis();
                }
                break;
            case 2:

                if (target != null) {
                    // Moves 1/smoothing of the remaining gap; smoothing falls by 1 per tick down
                    // to 1, so after nine ticks the particle lands right on the target.
                    sprite.x += (target.body.x - sprite.x) / smoothing;
                    sprite.y += (target.body.y - sprite.y) / smoothing;
                }
                if (pet != null) {
                    point = null;
                    // Picks a circle centre 60 px diagonally from the current position, toward the
                    // trunk's side, and an angle for that quadrant.
                    if (sprite.y > pet.trunk.y) {
                        if (sprite.x > pet.trunk.x) {
                            targetX = sprite.x - 60;
                            targetY = sprite.y - 60;
                            targetAngle = 300;
                            targetAngle -= 2;
                        } else {
                            targetX = sprite.x + 60;
                            targetY = sprite.y - 60;
                            targetAngle = 240;
                            targetAngle += 2;
                        }

                    } else {
                        if (sprite.x > pet.trunk.x) {
                            targetX = sprite.x - 60;
                            targetY = sprite.y + 60;
                            targetAngle = 60;
                            targetAngle += 2;
                        } else {
                            targetX = sprite.x + 60;
                            targetY = sprite.y + 60;
                            targetAngle = 120;
                            targetAngle -= 2;
                        }
                    }
                    // Once within 15 px of the trunk on either axis, aligned latches true and the
                    // particle eases straight in by 1/(smoothing+3) per tick.
                    if (Math.abs(sprite.x - pet.trunk.x) < 15 || Math.abs(sprite.y - pet.trunk.y) < 15) {
                        aligned = true;
                    }
                    if (aligned) {
                        sprite.x += (pet.trunk.x - sprite.x) / (smoothing + 3);
                        sprite.y += (pet.trunk.y - sprite.y) / (smoothing + 3);
                    } else {
                        point = MathUtil.pointOnCircle(targetX, targetY, targetAngle, 60);
                        sprite.x = point[0];
                        sprite.y = point[1];
                    }
                }

                smoothing = Math.max(1, smoothing - 1);
                break;
        }
        sprite.advance();
    }

    private Particle() {
        sprite = PetAssets.getParticleSprite();
        sprite.setFrame(0);
    }


    public final void draw(Graphics g) {
        sprite.draw(g, TileMap.cameraX + sprite.x, TileMap.cameraY + sprite.y);
    }


    private int centerX, centerY;
    /**
     * Static and shared: whichever particle most recently finished spiralling sets it.
     */
    static long phaseStart;

    /**
     * Spaces count particles 360/count degrees apart from a random start angle, for example count
     * 6 gives 60-degree steps; count 0 throws ArithmeticException. phase becomes each particle's
     * starting state.
     */
    public static void spawnRing(int count, int x, int y, int phase) {
        int step = 360 / count;
        int offset = MathUtil.randomBetween(0, 360);
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.birthTime = System.currentTimeMillis();
            particle.centerX = x;
            particle.centerY = y;
            particle.state = phase;
            particle.angle += offset + (step * i);
            PetGameScreen.bullets.addElement(particle);
        }
    }


}
