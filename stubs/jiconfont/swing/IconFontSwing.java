/*
 * Stand-in for jiconfont-swing's IconFontSwing: the served 1.0.1 has no buildIcon(IconCode) and no
 * buildButton(IconCode), which this project calls. It registers icon fonts by family and draws one
 * glyph of a registered font as a Swing icon, in the component's foreground unless a colour is given.
 */
package jiconfont.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;

import jiconfont.IconCode;
import jiconfont.IconFont;

public final class IconFontSwing {

    private static final Map<String, Font> fonts = new HashMap<>();

    private IconFontSwing() {
    }

    public static synchronized void register(IconFont iconFont) {
        try (InputStream in = iconFont.getFontInputStream()) {
            fonts.put(iconFont.getFontFamily(), Font.createFont(Font.TRUETYPE_FONT, in));
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot load icon font " + iconFont.getFontFamily(), ex);
        }
    }

    public static synchronized Font buildFont(String fontFamily) {
        Font font = fonts.get(fontFamily);
        if (font == null) {
            throw new IllegalArgumentException("Icon font not registered: " + fontFamily);
        }
        return font;
    }

    public static Icon buildIcon(IconCode iconCode) {
        return buildIcon(iconCode, 16f);
    }

    public static Icon buildIcon(IconCode iconCode, float size) {
        // With no colour the icon paints in the component's foreground, or black without a
        // component; jiconfont-swing's buildIcon(IconCode, float) draws in black instead.
        return buildIcon(iconCode, size, null);
    }

    public static Icon buildIcon(IconCode iconCode, float size, Color color) {
        Font font = buildFont(iconCode.getFontFamily()).deriveFont(size);
        String glyph = String.valueOf(iconCode.getUnicode());
        int side = (int) Math.ceil(size);
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setFont(font);
                g2.setColor(color != null ? color : c != null ? c.getForeground() : Color.BLACK);
                FontMetrics fm = g2.getFontMetrics();
                g2.drawString(glyph, x + (side - fm.stringWidth(glyph)) / 2,
                        y + (side - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return side;
            }

            @Override
            public int getIconHeight() {
                return side;
            }
        };
    }

    public static JButton buildButton(IconCode iconCode) {
        return new JButton(buildIcon(iconCode));
    }
}
