/*
 * Stand-in for the FontAwesome 5 regular icon set, which no served package holds: the codes used
 * here, drawn from the glyphs of the served FontAwesome 4 font.
 */
package jiconfont.icons.font_awesome;

import java.io.InputStream;

import jiconfont.IconCode;
import jiconfont.IconFont;

public enum FontAwesome5 implements IconCode {

    FOLDER_OPEN('\uf07c'), SAVE('\uf0c7'), TRASH_ALT('\uf1f8'), WINDOW_RESTORE('\uf2d2');

    private final char character;

    FontAwesome5(char character) {
        this.character = character;
    }

    @Override
    public char getUnicode() {
        return character;
    }

    @Override
    public String getFontFamily() {
        return "FontAwesome5";
    }

    public static IconFont getIconFont() {
        return iconFont("FontAwesome5");
    }

    /** The FontAwesome 4 font registered under the family name. */
    static IconFont iconFont(String family) {
        return new IconFont() {
            @Override
            public String getFontFamily() {
                return family;
            }

            @Override
            public InputStream getFontInputStream() {
                return FontAwesome.getIconFont().getFontInputStream();
            }
        };
    }
}
