/*
 * Supplies the per-step goals and checks for the 共存 path, key 50, to the shared TutorialPath run.
 */
package game.pet;

import static org.junit.Assert.*;

/** Job 7 on the 共存 path: turns, fate flowers, a tool, the tree of fate, a creature, a hazard. */
public class TutorialCoexistenceTest extends TutorialPath {

    int path() {
        return 50;
    }

    Sprite goal(int step) {
        switch (step) {
            case 1:
                // Step 1 steers to the first fate flower until none are left.
                return PetGameScreen.flowers.isEmpty() ? null : ((Placement) PetGameScreen.flowers.elementAt(0)).sprite;
            case 2:
                return tool();
            case 3:
                // Step 3 steers to the first tree of fate only while no tree holds the pet.
                return Tree.host != null ? null : ((ElapsedTimer) PetGameScreen.fateTrees.elementAt(0)).sprite;
            case 4:
                return creature();
            case 5:
                return hazard();
            default:
                return null;
        }
    }

    void passed(int step, Tree pet) {
        switch (step) {
            case 0:
                assertEquals(3, PetGameScreen.flowers.size()); // the flowers of step 1
                break;
            case 1:
                assertEquals(0, PetGameScreen.flowers.size());
                break;
            case 2:
                assertEquals(1, pet.branches.size());
                break;
            case 3:
                // Step 3 ends with a tree holding the pet and its growth ratio at 1 or more.
                assertNotNull(Tree.host);
                assertTrue(pet.getGrowthRatio() >= 1.0);
                break;
            case 4:
                assertEquals(0, PetGameScreen.creatures.size());
                break;
        }
    }
}
