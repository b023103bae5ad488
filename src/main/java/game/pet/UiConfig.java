/*
 * Shared static settings: the music player, a few game values, and the small system font whose
 * Chinese character width and line height size the menu layout.
 */
package game.pet;

import javax.microedition.lcdui.Font;

public final class UiConfig {
    public static final BgmPlayer sound = new BgmPlayer();

    public static int evolutionPath = 0;

    public static int starType = 0;
    
    public static String petName = "" ;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final int charWidth = font.charWidth('哦');
    
    public static final int lineHeight = font.getHeight();
}
