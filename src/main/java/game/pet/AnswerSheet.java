/*
 * Holds nine short answer slots and a score loaded by SaveData.
 */
package game.pet;

final class AnswerSheet {
    short[] answers;
    short score;

    AnswerSheet() {
        super();
        this.answers = new short[9];
    }
}
