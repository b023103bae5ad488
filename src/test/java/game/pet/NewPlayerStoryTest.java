/*
 * Plays the first start of a new player on a save holding only a star type: the story dialog on
 * the map, naming through the profile form with its empty-name alert, the path choice, three
 * personality answers read back from the record store, and the entry into the tutorial.
 */
package game.pet;

import static game.pet.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 6: 开始游戏 for a new player: story, naming, path, personality questions and result. */
public class NewPlayerStoryTest {

    @Test
    public void storyNamingPathQuestionsAndResult() throws Exception {
        // TestMIDlet is launched first to write the star type into the store before Main starts on
        // it.
        launch("game.pet.TestMIDlet");
        new SaveData().saveStarType(1);
        launch("game.pet.Main");
        toMainMenu();
        choose(0);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 12 && PetGameScreen.mapView;
            }
        });
        final PetDialog dialog = scene().dialog;
        assertFalse(dialog.notNewPlayer);
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });
        assertEquals(0, ProfileForm.step);
        enter("");
        assertTrue(current() instanceof Alert);
        assertEquals("名字不能为空", ((Alert) current()).getString());
        // Dismissing the alert brings the form back for a second try.
        display().commandAction(Alert.DISMISS_COMMAND, current());
        waitFor(new Condition() {
            public boolean holds() {
                return current() == Main.profileForm;
            }
        });
        enter("Tom");
        assertEquals("Tom", new SaveData().loadName());
        assertSame(Main.menuScreen, current());

        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return dialog.choiceShown;
            }
        });
        // Key 50 picks 共存, which is stored as evolution path 1.
        pressUntil(50, new Condition() { // 共存
            public boolean holds() {
                return dialog.chosen;
            }
        });
        assertEquals(1, UiConfig.evolutionPath);
        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return dialog.questionsDone;
            }
        });
        final int[] answers = {49, 50, 49};
        for (int i = 0; i < answers.length; i++) {
            // Copied into a final local so the anonymous condition can compare against the index
            // of its own question.
            final int asked = i;
            pressUntil(answers[i], new Condition() {
                public boolean holds() {
                    return ((Integer) field(dialog, "questionIndex")).intValue() > asked;
                }
            });
        }
        assertTrue(((Boolean) field(dialog, "answered")).booleanValue());
        // 我做事总要求尽善尽美 (type 1), 我常常沉浸在自己独特的感受里 (4), 我喜欢先想清楚再行动 (5)
        AnswerSheet sheet = new SaveData().loadAnswers();
        // The three answers mark positions 0, 3 and 4, which are the types 1, 4 and 5 counted from
        // one, and leave the score at 0.
        assertEquals(0, sheet.score);
        assertArrayEquals(new short[] {1, 0, 0, 1, 1, 0, 0, 0, 0}, sheet.answers);
        // After the last answer the question buffer holds the result text instead of a question.
        assertTrue(((TextBuffer) field(dialog, "question")).texts[0].startsWith("小猫为你翻开命运之书"));
        assertTrue(new SaveData().loadTestResult()[0] >= 0);

        pressUntil(SELECT, new Condition() {
            public boolean holds() {
                return !PetGameScreen.mapView;
            }
        });
        assertTrue(PetGameScreen.inTutorial);
        assertNotNull(field(scene(), "tutorial"));
    }
}
