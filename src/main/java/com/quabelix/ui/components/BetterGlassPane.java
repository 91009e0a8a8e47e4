package com.quabelix.ui.components;

import javax.swing.JPanel;

/**
 * A see-through pane to lay over a window's content.
 */
public class BetterGlassPane extends JPanel {

    public BetterGlassPane() {
        setOpaque(false);
    }
}
