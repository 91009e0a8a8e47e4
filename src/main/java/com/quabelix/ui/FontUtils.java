/*
 * Helpers for Swing and AWT fonts: they measure text, change the style or size of a component's
 * font, turn a font into a name-style-size string, and build a combo box that lists system and
 * icon fonts. getFontSize steps a label's font size up or down until the text fills the requested
 * share of the label, measuring each step through getTextFillPercent and getTextSize. fontChooser
 * builds a combo box whose model is a DefaultComboBoxModel and whose cells are drawn by
 * FontCellRenderer. selectFont relies on that model type, so it expects a chooser built by
 * fontChooser.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import jiconfont.swing.IconFontSwing;

/**
 * Utility class to handle fonts
 */
public final class FontUtils {

    /**
     * Private constructor so the class, which holds only static helpers, is never instantiated.
     */
    private FontUtils() {
    }
    
    /**
     * Calculate how much of the label size the text fills
     *
     * @param label to calculate the percentage for
     * @return the highest of the width and height percentages
     */
    private static int getTextFillPercent(JLabel label) {
        // Divides the measured string bounds by the label's current size and keeps the larger
        // share, cut to an int. For example, text of 50x10 in a 200x20 label gives 25 for width
        // and 50 for height, so the result is 50.
        Dimension labelSize = label.getSize();
        Dimension textSize = getTextSize(label.getText(), label.getFont());
        return (int) Math.max(100 * textSize.getWidth() / labelSize.getWidth(),
                         100 * textSize.getHeight() / labelSize.getHeight());
    }

    /**
     * Calculate the font size that needs to be used to fill in the JLabel size
     *
     * @param label to fill
     * @param percentage how much of the JLabel width or height to fill in
     * @return the font height
     */
    public static float getFontSize(JLabel label, int percentage) {
        // A label that has not been laid out, or has no text, has no size to fill, so the current
        // font size is returned unchanged.
        if (!label.isValid() || label.getText().isEmpty()) {
            return label.getFont().getSize2D();
        }
        // Starts from the whole-point size so that each step below adds or removes exactly one
        // point.
        float fontSize = label.getFont().getSize();
        int percentFill = getTextFillPercent(label);
        if (percentFill == percentage) {
            return fontSize;
        }
        // Grows the font one point at a time, setting it on the label each time, until the text
        // reaches the target. The label keeps the last font that was tried. A fill of 0 (text that
        // measures nothing) stops the loop.
        while (percentFill > 0 && percentFill < percentage) {
            fontSize++;
            label.setFont(label.getFont().deriveFont(fontSize));
            percentFill = getTextFillPercent(label);
        }
        // Shrinks back if the last step overshot. For example, at a target of 80, a fill of 78 at
        // 14pt and 83 at 15pt ends at 14pt with 78.
        while (percentFill > 0 && percentFill > percentage) {
            fontSize--;
            label.setFont(label.getFont().deriveFont(fontSize));
            percentFill = getTextFillPercent(label);
        }
        // Shrinking can go below one point, so the returned size is clamped to at least 1.
        if (fontSize < 1) {
            fontSize = 1;
        }
        return fontSize;
    }
    
    /**
     * Scale the font of a component
     *
     * @param comp the component to change the font for
     * @param factor the factor to multiply the current font size with
     * @return the new font
     */
    public static Font resizeFont(JComponent comp, float factor) {
        // Multiplies the fractional size, so 12pt with a factor of 1.5 becomes 18pt. Style and
        // other attributes are kept.
        Font newFont = comp.getFont().deriveFont(comp.getFont().getSize2D() * factor);
        comp.setFont(newFont);
        return newFont;
    }

    /**
     * Get the text size of a given text
     *
     * @param text to get the size of
     * @param font to check the size for
     * @return the text size
     */
    public static Dimension getTextSize(String text, Font font) {
        // Measures with the font's own transform, with antialiasing and fractional metrics on. The
        // bounds are cut to whole pixels.
        FontRenderContext frc = new FontRenderContext(font.getTransform(),true,true);
        Rectangle2D rect = font.getStringBounds(text, frc);
        int textWidth = (int) rect.getWidth();
        int textHeight = (int) rect.getHeight();
        return new Dimension(textWidth, textHeight);
    }

    /**
     * Convert a text to bold
     *
     * @param component to change the font
     */
    public static void makeBold(Component component) {
        // deriveFont(int) replaces the style, so an italic font becomes plain bold rather than
        // bold italic.
        component.setFont(component.getFont().deriveFont(Font.BOLD));
    }

    /**
     * Convert a text to italic
     *
     * @param component to change the font
     */
    public static void makeItalic(Component component) {
        component.setFont(component.getFont().deriveFont(Font.ITALIC));
    }

    /**
     * Convert a text to underline
     *
     * @param component to change the font
     */
    public static void makeUnderline(Component component) {
        // Copies the attributes into a mutable map so that family, size and style survive and only
        // underline is added.
        Map<TextAttribute, Object> attrs = new HashMap<>(component.getFont().getAttributes());
        attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        component.setFont(component.getFont().deriveFont(attrs));
    }

    /**
     * Set the font back to plain text
     *
     * @param component to change the font
     */
    public static void makePlain(Component component) {
        // Resets the style to plain. Attributes such as underline, set through the map in
        // makeUnderline, are not touched by a style change.
        component.setFont(component.getFont().deriveFont(Font.PLAIN));
    }

    /**
     * Set the font to a specific size
     *
     * @param component to change the font
     * @param newSize the new size to use
     */
    public static void makeSize(Component component, float newSize) {
        // deriveFont(float) changes only the point size, keeping family, style and attributes.
        component.setFont(component.getFont().deriveFont(newSize));
    }

    /**
     * Get a String containing the font name and properties
     *
     * @param font to encode
     * @return a String containing the font details
     */
    public static String encodeFont(Font font) {
        return encodeFont(font, true);
    }

    /**
     * Get a String containing the font name and properties
     *
     * @param font to encode
     * @param includeSize include the font size
     * @return a String containing the font details
     */
    public static String encodeFont(Font font, boolean includeSize) {
        // Produces strings such as name-BOLD-12. isPlain is checked first, so the remaining
        // branches cover bold italic, italic and bold. The size is the integer point size.
        String style = font.getFontName() + "-";
        if (font.isPlain()) {
            style += "PLAIN";
        } else if (font.isBold() && font.isItalic()) {
            style += "BOLDITALIC";
        } else if (font.isItalic()) {
            style += "ITALIC";
        } else if (font.isBold()) {
            style += "BOLD";
        }
        if (includeSize) {
            style += "-" + font.getSize();
        }
        return style;
    }
    /**
     * Get a font chooser that display the font family names using the font itself
     *
     * @return a JComboBox<Font> showing font names in their own font
     */
    public static JComboBox<Font> fontChooser() {
        // Get the list of all the fonts on the system
        GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Family names of every font installed on the local graphics environment.
        String[] fontFamilyNames = graphicsEnv.getAvailableFontFamilyNames();

        // This fonts vector will be used in the combo box
        Vector<Font> fonts = new Vector<>();
        // Font.decode on a bare family name gives a plain font of that family at the default size.
        Stream.of(fontFamilyNames).forEach(fontName -> fonts.addElement(Font.decode(fontName)));
        // Add some icon fonts
        fonts.add(IconFontSwing.buildFont("FontAwesome5"));
        fonts.add(IconFontSwing.buildFont("FontAwesomeSolid5"));
        fonts.add(IconFontSwing.buildFont("Material Icons"));
        
        // Create the combo box and the model
        JComboBox<Font> fontChooser = new JComboBox<Font>() {
            // Limit the maximum size to the preferred size
            @Override
            public final Dimension getMaximumSize() {
                // Keeps box layouts from stretching the combo box wider than its preferred size.
                return getPreferredSize();
            }
        };
        // The model wraps the vector of fonts, so its order is the system families followed by the
        // icon fonts.
        DefaultComboBoxModel<Font> fontsModel = new DefaultComboBoxModel<>(fonts);
        fontChooser.setModel(fontsModel);
        // And set it with the font renderer
        fontChooser.setRenderer(new FontCellRenderer());
        return fontChooser;
    }

    /**
     * Set the font for a font chooser
     *
     * @param fontChooser to set the font for
     * @param font the font to select in the chooser
     * @return true if the font was found, false otherwise
     */
    public static boolean selectFont(JComboBox<Font> fontChooser, Font font) {
        // Matching is by family, so the style and size of the given font are ignored.
        return selectFont(fontChooser, font.getFamily());
    }

    /**
     * Set the font for a font chooser
     *
     * @param fontChooser to set the font for
     * @param fontFamilyName font family name to select in the chooser
     * @return true if the font was found, false otherwise
     */
    public static boolean selectFont(JComboBox<Font> fontChooser, String fontFamilyName) {
        // Casts the model, so this only works with a chooser whose model is a
        // DefaultComboBoxModel, as fontChooser builds. The first entry whose family matches is
        // selected.
        DefaultComboBoxModel<Font> model = (DefaultComboBoxModel<Font>) fontChooser.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (fontFamilyName.equals(model.getElementAt(i).getFamily())) {
                fontChooser.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Cell renderer in order to display fonts in their own font
     */
    static final class FontCellRenderer extends BasicComboBoxRenderer {

        private Dimension preferredSize;
        /**
         * The look-and-feel label font, read once when the renderer is created. Its size is given
         * to every listed font, and it stands in for fonts that cannot show text.
         */
        private Font labelFont = UIManager.getFont("Label.font");

        @Override
        public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Font font;
            // Values that are not fonts keep the text and font set by the base renderer.
            if (value instanceof Font) {
                font = (Font) value;
                // Fonts that cannot render the letter a, and the Material Icons family, are shown
                // in the label font, so their names stay readable.
                if (font.canDisplay('a') && !"Material Icons".equals(font.getFamily())) {
                    font = font.deriveFont(labelFont.getSize2D());
                    cell.setFont(font);
                } else {
                    cell.setFont(labelFont);
                }
                // The cell shows the font's name; deriving a new size does not change it.
                setText(font.getName());
            }
            return cell;
        }

        @Override
        public final Dimension getPreferredSize() {
            if (preferredSize == null || preferredSize.equals(new Dimension(0, 0))) {
                // Every cell gets the preferred size of a label holding this sample string. The
                // size is computed once and computed again only if it was empty (0x0).
                preferredSize = new JLabel("1234567890123456789123Mp").getPreferredSize();
            }
            return preferredSize;
        }
    }
}
