/*
 * Exercises Model on a started program: writing and rereading a settings file, and how the typed
 * getters, defaults and change events treat set, blank and removed params.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelTest extends SwingTest {

    @Test
    void settingsRoundTripAndAMissingFileClearsThem() throws Exception {
        start(Map.of());
        Model child = new Model("Child", app, model);
        File file = new File(SETTINGS.getParentFile(), "Child.ini");
        // Backslash, accented letters, an equals sign, a broken bar and a newline must all survive
        // the file round trip.
        child.setParam("Path", "C:\\d\u00e9j\u00e0 vu = \u00a6\nnext");
        child.saveSettings(file);
        child.setParam("Path", null);
        child.loadSettings(file);
        assertEquals("C:\\d\u00e9j\u00e0 vu = \u00a6\nnext", child.getParam("Path"));
        assertEquals(file, child.getDefaultSettingFile());
        File missing = new File(file.getParentFile(), "Missing.ini");
        missing.delete();
        // A missing file empties the settings instead of keeping the old ones.
        child.loadSettings(missing);
        assertTrue(child.getSettings().isEmpty());
    }

    @Test
    void paramsFireTheirChangesAndFallBackToDefaults() throws Exception {
        start(Map.of("Count", "x7"));
        List<PropertyChangeEvent> events = new ArrayList<>();
        model.getChangeListener().addPropertyChangeListener(events::add);
        // x7 does not parse, so the default 4 comes back; " 7 " below is trimmed to 7.
        assertEquals(4, model.getIntParam("Count", 4));
        model.setParam("Count", " 7 ");
        assertEquals(7, model.getIntParam("Count", 4));
        model.setParam("Count", null);
        // After setting null, getParam gives an empty string and getParamOrDefault gives the
        // default.
        assertEquals("", model.getParam("Count"));
        assertEquals("-", model.getParamOrDefault("Count", "-"));
        // Event 0 is the change from x7, and event 1 the change from " 7 " to null.
        assertEquals(List.of("x7", " 7 "), List.of(events.get(0).getOldValue(), events.get(1).getOldValue()));
        assertEquals(null, events.get(1).getNewValue());
        assertEquals("Count", events.get(1).getPropertyName());
        assertEquals("", model.getRscString("No.Such.Key"));
    }
}
