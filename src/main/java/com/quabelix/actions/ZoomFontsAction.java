/*
 * Zooms the fonts of every open window one step out (-1), back to their first size (0) or one step
 * in (+1), each step being a factor of 1.1.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;

public class ZoomFontsAction extends QuickAction {

    private static final float STEP = 1.1f;
    /** Steps zoomed so far, shared by all windows. */
    private static int zoomSteps;

    public ZoomFontsAction(Model model, String name, int modifier) {
        super(model, name, () -> zoom(modifier));
    }

    private static boolean zoom(int modifier) {
        float factor = modifier == 0 ? (float) Math.pow(STEP, -zoomSteps) : (float) Math.pow(STEP, modifier);
        zoomSteps = modifier == 0 ? 0 : zoomSteps + modifier;
        for (Window window : Window.getWindows()) {
            resize(window, factor);
        }
        return true;
    }

    private static void resize(Component component, float factor) {
        // Only fonts set on the component itself are changed, so an inherited font isn't zoomed twice.
        if (component instanceof JComponent && component.isFontSet()) {
            FontUtils.resizeFont((JComponent) component, factor);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                resize(child, factor);
            }
        }
    }
}
