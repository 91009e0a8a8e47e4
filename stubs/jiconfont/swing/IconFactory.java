/*
 * Stand-in for the icon factory this project reads icon resources through, which no served package
 * holds. A resource value names a FontAwesome 4 code, e.g. "COG", and becomes an icon drawn by
 * IconFontSwing; a blank value gives no icon.
 */
package jiconfont.swing;

import javax.swing.Icon;

import jiconfont.icons.font_awesome.FontAwesome;

public final class IconFactory {

    private IconFactory() {
    }

    public static Icon buildFontIcon(String value) {
        return buildFontIcon(value, 16f);
    }

    public static Icon buildFontIcon(String value, float size) {
        return value.isBlank() ? null : IconFontSwing.buildIcon(FontAwesome.valueOf(value.trim()), size);
    }
}
