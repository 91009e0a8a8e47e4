/*
 * The actions of a model: the named application actions, and actions that open an address in the
 * browser or a folder in the file manager.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AboutPanel;
import com.quabelix.ui.settings.SettingsPanel;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class ActionContext {

    private final Model model;
    private final Map<String, Action> actions = new HashMap<>();

    public ActionContext(Model model) {
        this.model = model;
        actions.put("Settings", new QuickAction(model, "Settings", () -> {
            WindowUtils.showDialog(model, new SettingsPanel(model));
            return true;
        }));
        actions.put("About", new QuickAction(model, "About", () -> {
            WindowUtils.showDialog(model, new AboutPanel(model));
            return true;
        }));
    }

    /** The named action, or null when there is none. */
    public Action getAction(String name) {
        return actions.get(name);
    }

    /** Opens the "Action.<name>.url" address; null when the resource holds none. */
    public Action getBrowseAction(String name) {
        String url = model.getRscString("Action." + name + ".url");
        return url.isEmpty() ? null : getBrowseAction(name, url);
    }

    public Action getBrowseAction(String name, String url) {
        return new QuickAction(model, name, () -> {
            Desktop.getDesktop().browse(new URI(url));
            return true;
        });
    }

    /** Opens the folder; the action's text is the folder's path. */
    public Action getExploreAction(File folder) {
        Action action = new QuickAction(model, "Explore", () -> {
            Desktop.getDesktop().open(folder);
            return true;
        });
        action.putValue(Action.NAME, folder.getAbsolutePath());
        return action;
    }
}
