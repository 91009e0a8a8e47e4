/*
 * Static builders for small Swing pieces: a striped list renderer, a titled rule, a header, and
 * read-only text components made to look like labels. createHeader builds its description through
 * createMultilineLabel, so both share the label font. The panels are laid out by MigLayout
 * constraints with no insets, so they sit flush inside their parent.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.FontUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public final class ComponentFactory {

    private ComponentFactory() {
    }

    /** A list renderer that shades every other unselected row. */
    public static ListCellRenderer<Object> createBiColorListCellRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Only odd indexes are shaded, so the second, fourth and later rows are darker;
                // selected rows keep the selection colour set by super, which also resets the
                // background on each call so the shade does not carry over to even rows.
                if (!isSelected && index % 2 == 1) {
                    Color background = list.getBackground();
                    // A white background (255, 255, 255) becomes (239, 239, 247), with blue dimmed
                    // less; the clamp keeps each channel at 0 or more on dark backgrounds, as
                    // Color rejects negatives.
                    cell.setBackground(new Color(Math.max(background.getRed() - 16, 0), Math.max(background.getGreen() - 16, 0),
                            Math.max(background.getBlue() - 8, 0)));
                }
                return cell;
            }
        };
    }

    /** A titled horizontal rule. */
    public static JComponent createSeparator(String title) {
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx"));
        panel.add(new JLabel(title), "gapright rel");
        // growx and pushx let the rule take all the width left after the title.
        panel.add(new JSeparator(), "growx, pushx");
        return panel;
    }

    /** A bold, enlarged title above a description. */
    public static JPanel createHeader(String title, String description) {
        JLabel titleLabel = new JLabel(title);
        FontUtils.makeBold(titleLabel);
        // Bold first, then 1.5 times the current size, so a 12 point font becomes 18 points.
        FontUtils.makeSize(titleLabel, titleLabel.getFont().getSize2D() * 1.5f);
        // wrap puts each added component on its own row, placing the description under the title.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap"));
        panel.add(titleLabel);
        panel.add(createMultilineLabel(description));
        return panel;
    }

    /** A label whose text can be selected and copied. */
    public static JComponent createSelectableLabel(String text) {
        JTextField field = new JTextField(text);
        field.setEditable(false);
        field.setBorder(BorderFactory.createEmptyBorder());
        // Without a border or painted background the field looks like a label, while a
        // non-editable field still lets the text be selected.
        field.setOpaque(false);
        return field;
    }

    /** A label that shows the line breaks of its text. */
    public static JComponent createMultilineLabel(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setOpaque(false);
        // JTextArea has its own default font, so the label font is set to match nearby labels.
        area.setFont(UIManager.getFont("Label.font"));
        return area;
    }
}
