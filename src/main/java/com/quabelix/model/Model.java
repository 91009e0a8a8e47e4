/*
 * Holds an application's settings as string parameters, fires a property change named after each
 * parameter that is set, loads and saves them as a properties file, and reads the texts and icons
 * of the resource bundle for the language in the Language parameter.
 */
package com.quabelix.model;

import com.quabelix.actions.ActionContext;
import com.quabelix.io.IOUtils;
import com.quabelix.ui.Application;
import com.quabelix.util.StringUtils;

import java.awt.Image;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;

public class Model {

    private final String name;
    private final Application app;
    private final Model parent;
    private final Map<String, String> settings = new TreeMap<>();
    private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
    private ActionContext actionContext;

    /**
     * @param parent the model this one is a part of, or null for the application's model
     */
    public Model(String name, Application app, Model parent) {
        this.name = name;
        this.app = app;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public Model getParent() {
        return parent;
    }

    public Application getApp() {
        return app;
    }

    public synchronized ActionContext getActionContext() {
        if (actionContext == null) {
            actionContext = new ActionContext(this);
        }
        return actionContext;
    }

    public PropertyChangeSupport getChangeListener() {
        return changeListener;
    }

    /** The live settings map. */
    public Map<String, String> getSettings() {
        return settings;
    }

    /** The parameter's value, or "" when it is unset. */
    public String getParam(String param) {
        return settings.getOrDefault(param, "");
    }

    public String getParamOrDefault(String param, String defaultValue) {
        return settings.getOrDefault(param, defaultValue);
    }

    public boolean getBoolParam(String param) {
        return Boolean.parseBoolean(getParam(param));
    }

    /** The parameter as a number, or the default when it is unset or no number. */
    public int getIntParam(String param, int defaultValue) {
        try {
            return Integer.parseInt(getParam(param).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** Sets the parameter, or removes it for a null value, and fires a change named after it. */
    public void setParam(String param, String value) {
        String old = value == null ? settings.remove(param) : settings.put(param, value);
        changeListener.firePropertyChange(param, old, value);
    }

    /**
     * The settings file: "<name>.ini" in the application directory when Portable is set, else the
     * file stored in the SettingFile preference, else "<name>.ini" in the data directory.
     */
    public File getDefaultSettingFile() {
        if (getBoolParam("Portable")) {
            return new File(IOUtils.getAppDirectory(), name + ".ini");
        }
        String stored = Preferences.userNodeForPackage(app.getClass()).get("SettingFile", "");
        return stored.isEmpty() ? new File(IOUtils.getDataDirectory(this), name + ".ini") : new File(stored);
    }

    /**
     * Replaces the settings with those of the file, if it is one, and remembers the file in the
     * SettingFile preference unless Portable is set.
     */
    public void loadSettings(File file) throws IOException {
        settings.clear();
        if (file.isFile()) {
            Properties properties = new Properties();
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            properties.forEach((key, value) -> settings.put((String) key, (String) value));
        }
        if (!getBoolParam("Portable")) {
            Preferences.userNodeForPackage(app.getClass()).put("SettingFile", file.getAbsolutePath());
        }
    }

    public void saveSettings(File file) throws IOException {
        Properties properties = new Properties();
        properties.putAll(settings);
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            properties.store(writer, name);
        }
    }

    /** The text of the resource key, or "" when the bundle doesn't hold it. */
    public String getRscString(String key) {
        String language = getParam("Language");
        Locale locale = language.isBlank() ? Locale.getDefault() : Locale.forLanguageTag(language.trim());
        try {
            return ResourceBundle.getBundle("com.quabelix.Resources", locale).getString(key);
        } catch (MissingResourceException ex) {
            return "";
        }
    }

    /**
     * Of the images whose paths the resource key lists, separated by commas, the one nearest to the
     * size, scaled to it; null when none is found.
     */
    public ImageIcon getRscIcon(String key, int size) {
        ImageIcon nearest = null;
        for (String path : StringUtils.toStringArray(getRscString(key), ",")) {
            URL url = Model.class.getResource(path.trim());
            ImageIcon icon = url == null ? null : new ImageIcon(url);
            if (icon != null && (nearest == null || Math.abs(icon.getIconWidth() - size) < Math.abs(nearest.getIconWidth() - size))) {
                nearest = icon;
            }
        }
        return nearest == null || nearest.getIconWidth() == size ? nearest
                : new ImageIcon(nearest.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }
}
