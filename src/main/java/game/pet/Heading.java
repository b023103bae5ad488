/*
 * Builds a sprite at the Tree's position, aimed perpendicular to the Tree's heading (the side set
 * by its facing), and moves it each call by a fixed 10 px in one of eight 45-degree directions.
 * The direction index is also used as the sprite frame.
 */
package game.pet;

public final class Heading {
    public Sprite sprite;
    private int speed = 10, direction;

    public Heading() {
        sprite = PetAssets.getToolSprite(13);
        setHeading(Tree.heading, Tree.facingRight);
        System.out.println("action:" + direction);
        sprite.setPosition(Tree.posX, Tree.posY);
        sprite.setFrame(direction);
    }

    /**
     * Turns the heading plus or minus 90 into a sector index 0..7, rounding to the nearest 45
     * degrees. Example: heading 300 facing right gives 390, then 30; 30/45 is 0 and the remainder
     * 30 > 23 rounds up to index 1.
     */
    private void setHeading(int faceDegrees, boolean direction) {
        int k = direction ? 90 : -90;
        k = faceDegrees + k;
        while (k < 0) {
            k += 360;
        }
        k = k % 360;
        int index = k / 45;
        int kt = k % 45;
        index = (kt > 23) ? index + 1 : index;
        this.direction = index % 8;
    }


    /**
     * Index 0 moves right and indices go counterclockwise on screen (2 up, 4 left, 6 down);
     * diagonals move the full speed on both axes.
     */
    public final void move() {
        switch (direction) {
            case 0:
                sprite.x += speed;
                break;
            case 1:
                sprite.x += speed;
                sprite.y -= speed;
                break;
            case 2:
                sprite.y -= speed;
                break;
            case 3:
                sprite.x -= speed;
                sprite.y -= speed;
                break;
            case 4:
                sprite.x -= speed;
                break;
            case 5:
                sprite.x -= speed;
                sprite.y += speed;
                break;
            case 6:
                sprite.y += speed;
                break;
            case 7:
                sprite.x += speed;
                sprite.y += speed;
                break;
        }
    }
}
