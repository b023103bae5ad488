/*
 * Holds two strings and two bytes in fixed-size arrays.
 */
package game.pet;

final class TextBuffer {
    String[] texts;
    byte[] bytes;

    TextBuffer() {
        super();
        this.texts = new String[2];
        this.bytes = new byte[2];
    }
}
