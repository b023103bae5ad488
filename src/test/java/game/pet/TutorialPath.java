package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 7: the tutorial on one path. Each step's goal is reached by reversing the pet (select) at
 * the moment its new circle runs through the goal; the step is passed only when its goal holds.
 */
public abstract class TutorialPath {
    /**
     * Steering memory: when the last turn was made, and the goal and gap of the last look, to spot
     * a change of sign.
     */
    private long lastTurn;
    private Sprite lastGoal;
    private int lastGap;

    /** 49 for 天择, 50 for 共存. */
    abstract int path();

    /** What the pet has to touch in the step, or null when the step needs no steering. */
    abstract Sprite goal(int step);

    /** Checks the goal of the step just passed. */
    abstract void passed(int step, Tree pet);

    @Test
    public void tutorialStepsThenLevelOne() throws Exception {
        launchSaved(path() == 49 ? 2 : 8, 0);
        toMainMenu();
        choose(0);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12;
            }
        });
        final PetGameScreen scene = scene();
        final Tree pet = (Tree) field(scene, "pet");
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return scene.dialog.choiceShown;
            }
        });
        // The path's own key, 49 or 50, picks it in the dialog.
        pressUntil(path(), new Condition() {
            public boolean holds() {
                return scene.dialog.chosen;
            }
        });
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return !PetGameScreen.mapView && PetGameScreen.inTutorial;
            }
        });
        Tutorial tutorial = (Tutorial) field(scene, "tutorial");
        int step = 0;
        // The whole tutorial must finish within 240 s; the deadline is asserted on every pass of
        // the loop.
        long end = System.currentTimeMillis() + 240000;
        while (Tree.level == 0) {
            assertTrue("tutorial step " + step, System.currentTimeMillis() < end);
            int now = ((Integer) field(tutorial, "stage")).intValue();
            // A stage change means the previous step was passed, so its goal is checked before
            // moving on.
            if (now != step) {
                passed(step, pet);
                step = now;
            }
            // While text is typing, SELECT moves it on; the 250 ms pause keeps to one press per
            // page.
            if (tutorial.typing) {
                key(SELECT);
                sleep(250);
            } else if (step == 0) {
                key(SELECT);
            } else {
                Sprite goal;
                try {
                    goal = goal(step);
                } catch (ArrayIndexOutOfBoundsException e) {
                    goal = null; // the game's thread emptied the list, or has not yet filled it for the step
                }
                if (goal != null) {
                    steer(goal);
                }
                sleep(20);
            }
        }
        // Finishing the tutorial saves level 1.
        assertEquals(1, new SaveData().loadLevel());
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12 && PetGameScreen.mapView && !PetGameScreen.inTutorial;
            }
        });
    }

    /** The goals both paths share: a tool, a creature, a hazard (null when none is left). */
    static Sprite tool() {
        return PetGameScreen.items.isEmpty() ? null : ((Stage) PetGameScreen.items.elementAt(0)).position;
    }

    static Sprite creature() {
        return PetGameScreen.creatures.isEmpty() ? null : ((Creature) PetGameScreen.creatures.elementAt(0)).body;
    }

    static Sprite hazard() {
        return PetGameScreen.hazards.isEmpty() ? null : ((Hazard) PetGameScreen.hazards.elementAt(0)).sprite;
    }

    /**
     * Reverses the pet when the circle it then runs on passes through the goal (the gap between
     * them is small or has changed sign since the last look), leads towards a far goal, or when the
     * goal lies inside the pet's own circle, where the pet never meets it.
     */
    private void steer(Sprite goal) {
        // Reversing turns the pet round its centre mirrored through the pet: a centre at 200 with
        // the pet at 260 gives 320.
        int mirroredX = 2 * Tree.posX - Tree.orbitX;
        int mirroredY = 2 * Tree.posY - Tree.orbitY;
        int after = unnamed.MathUtil.distance(mirroredX, mirroredY, goal.x, goal.y);
        int now = unnamed.MathUtil.distance(Tree.orbitX, Tree.orbitY, goal.x, goal.y);
        // 5 px of slack on the radius; with orbitRadius 60 the circle to hit has radius 65.
        int radius = Tree.orbitRadius + 5;
        int gap = after - radius;
        // A change of sign for the same goal means the new circle passed through it between two
        // looks.
        boolean crossed = goal == lastGoal && (gap < 0) != (lastGap < 0);
        lastGoal = goal;
        lastGap = gap;
        // The gap is still tracked during the 700 ms after a turn, but no second turn is made
        // then.
        if (System.currentTimeMillis() - lastTurn < 700) {
            return;
        }
        // Since && binds first, the last test is a far goal, beyond 3 radii (195 for radius 65),
        // that the mirrored centre brings at least 2 radii minus 10 closer.
        if (now < radius - 6 || Math.abs(gap) < 6 || crossed || now > 3 * radius && after < now - 2 * radius + 10) {
            key(SELECT);
            lastTurn = System.currentTimeMillis();
            // Forgetting the goal keeps the old circle's gap from reading as a crossing on the new
            // one.
            lastGoal = null;
        }
    }
}
