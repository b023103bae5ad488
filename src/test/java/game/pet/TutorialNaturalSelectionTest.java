/*
 * Supplies the per-step goals and checks for the 天择 path, key 49, to the shared TutorialPath run.
 */
package game.pet;

import static org.junit.Assert.*;

/** Job 7 on the 天择 path: turns, energy, a tool, a creature, a hazard. */
public class TutorialNaturalSelectionTest extends TutorialPath {

    int path() {
        return 49;
    }

    Sprite goal(int step) {
        switch (step) {
            case 2:
                return tool();
            case 3:
                return creature();
            case 4:
                return hazard();
            // Step 1 has no goal here, so the run only waits until the stage moves on.
            default:
                return null;
        }
    }

    void passed(int step, Tree pet) {
        switch (step) {
            case 0:
                assertEquals(10, PetGameScreen.bullets.size()); // the energy released for step 1
                break;
            case 1:
                assertEquals(0, PetGameScreen.bullets.size());
                break;
            case 2:
                // Step 2 ends with the tool held as the pet's one branch.
                assertEquals(1, pet.branches.size());
                break;
            case 3:
                assertEquals(0, PetGameScreen.creatures.size());
                break;
        }
    }
}
