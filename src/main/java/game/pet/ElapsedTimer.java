/*
 * Places a sprite at a given position on its first frame and records the creation time in
 * milliseconds.
 */
package game.pet;

public final class ElapsedTimer {
    long startTime;
    Sprite sprite;
    long elapsed;

    public ElapsedTimer(final int id, final Sprite canvas, final int x, final int y) {
        super();
        this.sprite = canvas;
        canvas.setPosition(x, y);
        canvas.setFrame(0);
        this.startTime = System.currentTimeMillis();
    }
}
