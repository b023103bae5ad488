/*
 * Holds a combo sprite set to a given frame and placed at a point offset by the tile map camera,
 * along with its creation time.
 */
package game.pet;

public final class PetEffect
{

    Sprite sprite;
    long startTime;

    public PetEffect(int animIndex, int x, int y)
    {
        sprite = PetAssets.getComboSprite();
        sprite.setFrame(animIndex);
        startTime = System.currentTimeMillis();
        sprite.setPosition(x + TileMap.cameraX, y + TileMap.cameraY);
    }
}
