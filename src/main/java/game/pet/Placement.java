/*
 * Wraps a sprite and moves that same sprite object to the given position.
 */
package game.pet;

public final class Placement {
    Sprite sprite;

    public Placement(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        this.sprite.setPosition(x, y);
    }
}
