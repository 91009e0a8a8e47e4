/*
 * Stand-in for the FontAwesome 5 solid icon set, which no served package holds: the codes used
 * here, drawn from the glyphs of the served FontAwesome 4 font.
 */
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;
import jiconfont.IconFont;

public enum FontAwesomeSolid5 implements IconCode {

    DOWNLOAD('\uf019');

    private final char character;

    FontAwesomeSolid5(char character) {
        this.character = character;
    }

    @Override
    public char getUnicode() {
        return character;
    }

    @Override
    public String getFontFamily() {
        return "FontAwesomeSolid5";
    }

    public static IconFont getIconFont() {
        return FontAwesome5.iconFont("FontAwesomeSolid5");
    }
}
