/*
 * Keeps the action's behaviour but drops the border and fill, shows a hand cursor and underlines
 * the font.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.FontUtils;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button drawn as an underlined link.
 */
public class LinkButton extends JButton {

    public LinkButton(Action action) {
        super(action);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        FontUtils.makeUnderline(this);
    }

    public LinkButton(String text, Action action) {
        this(action);
        // Set after this(action), so this text replaces the name the action gave the button.
        setText(text);
    }
}
