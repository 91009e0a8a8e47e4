/*
 * A text field bound to the model parameter of its name. With bookmarks and history enabled, Enter
 * adds the text to "History>"+name and the popup menu offers bookmarking it under
 * "TextField.Bookmarks>"+name and picking an earlier entry; both lists are "¦"-separated, newest
 * first, and capped by TextField.History.Max (10) and TextField.Bookmarks.Max (20).
 */
package com.quabelix.ui.components;

import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class AdvancedTextField extends JTextField {

    /** Names of the fields that keep bookmarks and history. */
    private static final Set<String> textFieldNames = new TreeSet<>();

    private final Model model;

    public AdvancedTextField(Model model, String name) {
        this.model = model;
        setName(name);
        setText(model.getParam(name));
        TextComponentUtils.link(this, value -> model.setParam(name, value));
    }

    public static Set<String> getTextFieldNames() {
        return textFieldNames;
    }

    public void enableBookmarkAndHistory() {
        textFieldNames.add(getName());
        addActionListener(e -> addEntry("History>" + getName(), model.getIntParam("TextField.History.Max", 10)));
        EventUtils.onPopupTrigger(this, e -> {
            JPopupMenu menu = new JPopupMenu();
            menu.add(new QuickAction(model, "AddBookmark", () -> addEntry("TextField.Bookmarks>" + getName(),
                    model.getIntParam("TextField.Bookmarks.Max", 20))));
            for (String key : new String[] {"TextField.Bookmarks>", "History>"}) {
                menu.addSeparator();
                for (String entry : StringUtils.split(model.getParam(key + getName()), '\u00a6')) {
                    menu.add(new QuickAction(entry, ae -> setText(entry)));
                }
            }
            menu.show(this, e.getX(), e.getY());
        });
    }

    private boolean addEntry(String key, int max) {
        String text = getText();
        if (!text.isBlank()) {
            List<String> entries = StringUtils.split(model.getParam(key), '\u00a6');
            entries.remove(text);
            entries.add(0, text);
            model.setParam(key, String.join("\u00a6", entries.subList(0, Math.min(max, entries.size()))));
        }
        return true;
    }
}
