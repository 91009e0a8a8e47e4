/*
 * An action whose text, tooltip, icon and accelerator come from the "Action.<name>.*" resources and
 * whose name is kept as its DEFAULT value. Errors of the work it runs are logged.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import jiconfont.swing.IconFactory;

/**
 * Each instance runs either an ActionFunction (first constructor, texts from resources) or an
 * ActionListener (second constructor, the name used as text), and actionPerformed asks the
 * listener first and falls back to the function. The function's boolean result is ignored, and any
 * Exception from either is logged rather than passed on to Swing.
 */
public class QuickAction extends AbstractAction {

    private final ActionFunction function;
    private final ActionListener listener;

    public QuickAction(Model model, String name, ActionFunction function) {
        // getRscString gives "" for a missing key, so an action without a text resource shows an
        // empty name.
        super(model.getRscString("Action." + name + ".text"));
        putValue(DEFAULT, name);
        String tooltip = model.getRscString("Action." + name + ".tooltip");
        // Empty resources leave the value unset, so a missing tooltip, icon or accelerator adds
        // nothing.
        if (!tooltip.isEmpty()) {
            putValue(SHORT_DESCRIPTION, tooltip);
        }
        String icon = model.getRscString("Action." + name + ".icon");
        if (!icon.isEmpty()) {
            putValue(SMALL_ICON, IconFactory.buildFontIcon(icon));
        }
        String accelerator = model.getRscString("Action." + name + ".accelerator");
        if (!accelerator.isEmpty()) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
        this.function = function;
        // Each constructor sets exactly one of function and listener, which actionPerformed's null
        // check relies on.
        this.listener = null;
    }

    public QuickAction(String name, ActionListener listener) {
        super(name);
        putValue(DEFAULT, name);
        this.function = null;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (listener != null) {
                listener.actionPerformed(event);
            } else {
                function.run();
            }
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }
}
