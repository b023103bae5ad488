/*
 * Builds an effect token at a screen position whose sprite is NPC effect sprite 0 or 1, picked by
 * MathUtil.chance(50, 100), and resets it to frame 0 and palette 0.
 */
package game.pet;

import unnamed.MathUtil;

public final class Token {
    public int posX, posY;
    public Sprite sprite;

    private Token() {
    }

    public static Token create(int screenX, int screenY) {
        Token token = new Token();
        token.posX = screenX;
        token.posY = screenY;
        token.sprite = MathUtil.chance(50, 100) ? PetAssets.getNpcEffectSprite(0) : PetAssets.getNpcEffectSprite(1);
        token.sprite.setFrame(0);
        token.sprite.setPalette((byte) 0);
        return token;
    }
}
