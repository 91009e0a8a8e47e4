/*
 * Drives the settings dialog end to end. Each test starts the program with chosen params,
 * schedules its checks with whenShown, then opens the dialog from the menu. The dialog is modal,
 * so opening returns only once a scheduled action has closed it. Later checks then read what the
 * close wrote to the model.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.settings.MainFramePanel;
import com.quabelix.ui.settings.SettingsPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class SettingsTest extends SwingTest {

    private void openSettings() throws Exception {
        // The first item of the first menu is Settings...; this call blocks while the dialog is
        // up.
        onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
    }

    @SuppressWarnings("unchecked")
    private static JList<String> sections(java.awt.Component dialog) {
        // The page list is told apart from other lists by its first entry, General; this throws if
        // no list has it.
        return find(dialog, JList.class).stream().filter(l -> l.getModel().getSize() > 0
                && "General".equals(l.getModel().getElementAt(0))).findFirst().orElseThrow();
    }

    @Test
    void settingsShowsAllPagesAndControlsSaveTheirSettings() throws Exception {
        start(Map.of());
        // Scheduled before openSettings, since that call does not return until the dialog closes.
        whenShown(dialog -> {
            JList<String> sections = sections(dialog);
            assertEquals(List.of("General", "Main window", "Input fields", "Language", "Connection", "Licence"),
                    Collections.list(((DefaultListModel<String>) sections.getModel()).elements()));
            // With no start params the title names the settings file; unticking the box drops it
            // to the bare name at once.
            button(dialog, JCheckBox.class, "Show the settings file in the window title").doClick();
            assertEquals("Quabelix", frame.getTitle());
            // The update URL field is found by its default text ending in /version.txt.
            find(dialog, JTextField.class).stream().filter(f -> f.getText().endsWith("/version.txt")).findFirst()
                    .orElseThrow().setText("http://localhost:9/version.txt");
            // The first spinner is the window transparency, stored below as Window.Transparency.
            find(dialog, JSpinner.class).get(0).setValue(20);
            // Index 4 is Connection in the list above; closing stores it as the page to reopen.
            sections.setSelectedIndex(4);
            // Closing saves this size as Settings.Window.Size, 700,500.
            dialog.setSize(700, 500);
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
        // The dialog has closed here, so the values come from the model, not the controls.
        onEdt(() -> {
            assertEquals("false", model.getParam("ShowSettingInTitle"));
            assertEquals("http://localhost:9/version.txt", model.getParam("Connection.UpdateURL"));
            assertEquals("20", model.getParam("Window.Transparency"));
            assertEquals("700,500", model.getParam("Settings.Window.Size"));
        });
        // The page last shown is shown again.
        whenShown(dialog -> {
            assertEquals("Connection", sections(dialog).getSelectedValue());
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
    }

    @Test
    void generalPageLoadsAnotherSettingFileAndChangesTheLookAndFeel() throws Exception {
        start(Map.of());
        File other = new File(SETTINGS.getParentFile(), "Other.ini");
        // A one-line settings file beside the default one, to load through the dialog.
        try (Writer writer = new FileWriter(other)) {
            writer.write("Connection.UpdateURL=http://localhost:9/other.txt\n");
        }
        whenShown(dialog -> {
            JTextField settingFile = find(dialog, JTextField.class).stream().filter(f -> "SettingFile".equals(f.getName()))
                    .findFirst().orElseThrow();
            settingFile.setText(other.getAbsolutePath());
            // Posting the SettingFile field's action loads the file at once: its URL replaces the
            // current one and the title names the new file.
            settingFile.postActionEvent();
            assertEquals("http://localhost:9/other.txt", model.getParam("Connection.UpdateURL"));
            assertEquals("Quabelix - Other.ini", frame.getTitle());
            @SuppressWarnings("unchecked")
            JComboBox<String> lookAndFeels = find(dialog, JComboBox.class).get(0);
            // Picking a look and feel in the first combo box installs it before the dialog closes.
            lookAndFeels.setSelectedItem("FlatLaf Dark");
            assertEquals("FlatLaf Dark", UIManager.getLookAndFeel().getName());
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
        // The loaded file stays the default setting file after closing, and the look and feel is
        // saved by its name.
        assertEquals(other, model.getDefaultSettingFile());
        assertEquals("FlatLaf Dark", model.getParam("LookAndFeel"));
    }

    @Test
    void clearRetitlesTheWindowAndAnEmptyPathLoadsNoSettings() throws Exception {
        // ShowSettingInTitle false makes the title start without the file name.
        start(Map.of("ShowSettingInTitle", "false", "Marker", "x"));
        whenShown(dialog -> {
            assertEquals("Quabelix", frame.getTitle());
            // The clear button, found by its tooltip, restarts from defaults, so the title names
            // the settings file again.
            find(dialog, JButton.class).stream().filter(b -> "Back up the settings file and start with default settings".equals(b.getToolTipText())).findFirst()
                    .orElseThrow().doClick();
            assertEquals("Quabelix - Quabelix.ini", frame.getTitle());
            // Posting the field as the clear left it leaves the model with a folder, not a file,
            // as its default setting file.
            find(dialog, JTextField.class).stream().filter(f -> "SettingFile".equals(f.getName())).findFirst()
                    .orElseThrow().postActionEvent();
            assertTrue(model.getDefaultSettingFile().isDirectory());
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
        // The next start finds no settings in the folder, and starts.
        onEdt(() -> assertTrue(new Application("Quabelix").model.getSettings().isEmpty()));
        // Removes the SettingFile preference so no path left by this test reaches a later start.
        Preferences.userNodeForPackage(Application.class).remove("SettingFile");
    }

    @Test
    void zoomButtonsScaleFontsAndResetThem() throws Exception {
        start(Map.of());
        // The menu font size before any zoom, as the baseline.
        float size = frame.getJMenuBar().getMenu(0).getFont().getSize2D();
        whenShown(dialog -> {
            List<JButton> buttons = find(dialog, JButton.class);
            buttons.stream().filter(b -> "Larger fonts".equals(b.getToolTipText())).findFirst().orElseThrow()
                    .doClick();
            // Larger fonts scales by 1.1, e.g. 12 to 13.2; the delta absorbs float rounding.
            assertEquals(size * 1.1f, frame.getJMenuBar().getMenu(0).getFont().getSize2D(), 0.01f);
            buttons.stream().filter(b -> "Reset fonts".equals(b.getToolTipText())).findFirst().orElseThrow()
                    .doClick();
            assertEquals(size, frame.getJMenuBar().getMenu(0).getFont().getSize2D(), 0.01f);
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
    }

    @Test
    void settingsActionOpensTheSettingsPanel() throws Exception {
        // Seeds the page to select, so the dialog must open on Licence.
        start(Map.of(SettingsPanel.SELECTED_SETTING_PANEL, "Licence"));
        whenShown(dialog -> {
            assertTrue(find(dialog, SettingsPanel.class).size() == 1);
            assertEquals("Licence", sections(dialog).getSelectedValue());
            WindowUtils.closeWindow(dialog);
        });
        // Opens the dialog through the Settings action rather than the menu; invokeAndWait blocks
        // until the scheduled action closes it.
        onEdt(() -> model.getActionContext().getAction("Settings").actionPerformed(new ActionEvent(frame, 1, "showSettings")));
    }

    @Test
    void fieldHistoryIsCappedAndTheInputFieldsPageEditsAndClearsIt() throws Exception {
        // History keeps at most 2 entries, joined by the broken bar with the newest first; the
        // SettingFile history and the selected page are seeded too.
        start(Map.of("TextField.History.Max", "2", "History>Search", "c\u00a6b", "TextField.Bookmarks>Search", "x",
                "History>SettingFile", "Other.ini", SettingsPanel.SELECTED_SETTING_PANEL, "Input fields"));
        onEdt(() -> {
            AdvancedTextField field = new AdvancedTextField(model, "Search");
            field.enableBookmarkAndHistory();
            // Entering b again moves it to the front rather than adding a copy: c¦b becomes b¦c.
            field.setText("b");
            field.postActionEvent();
            assertEquals("b\u00a6c", model.getParam("History>Search"));
            // A third entry exceeds the cap of 2, so the oldest, c, drops off: a¦b.
            field.setText("a");
            field.postActionEvent();
            assertEquals("a\u00a6b", model.getParam("History>Search"));
        });
        whenShown(dialog -> {
            // The field-name combo box is the one that lists Search.
            JComboBox<?> names = find(dialog, JComboBox.class).stream()
                    .filter(b -> ((DefaultComboBoxModel<?>) b.getModel()).getIndexOf("Search") >= 0).findFirst().orElseThrow();
            @SuppressWarnings("unchecked")
            List<AdvancedList<?>> lists = (List<AdvancedList<?>>) (List<?>) find(dialog, AdvancedList.class);
            // The field chosen at first shows its history.
            assertEquals(model.getParam("History>" + names.getSelectedItem()).split("\u00a6")[0],
                    lists.get(0).getModel().getElementAt(0));
            // Choosing Search fills the first list with its history and the second with its
            // bookmarks.
            names.setSelectedItem("Search");
            assertEquals("a", lists.get(0).getModel().getElementAt(0));
            assertEquals("x", lists.get(1).getModel().getElementAt(0));
            lists.get(0).setSelectedIndex(0);
            // Removes the selected newest entry, a, leaving b.
            find(dialog, JButton.class).stream().filter(b -> "-".equals(b.getText())).findFirst().orElseThrow().doClick();
            assertEquals("b", model.getParam("History>Search"));
            // Clear all history removes the History> key itself, while bookmarks stay.
            button(dialog, JButton.class, "Clear all history").doClick();
            assertFalse(model.getSettings().containsKey("History>Search"));
            assertEquals("x", model.getParam("TextField.Bookmarks>Search"));
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
    }

    @Test
    void clearingTheHistoryEmptiesItsListAndAnEmptyRemovalWritesNothing() throws Exception {
        start(Map.of("History>Search", "a\u00a6b", SettingsPanel.SELECTED_SETTING_PANEL, "Input fields"));
        whenShown(dialog -> {
            find(dialog, JComboBox.class).stream().filter(b -> ((DefaultComboBoxModel<?>) b.getModel()).getIndexOf("Search") >= 0)
                    .findFirst().orElseThrow().setSelectedItem("Search");
            AdvancedList<?> history = find(dialog, AdvancedList.class).get(0);
            button(dialog, JButton.class, "Clear all history").doClick();
            assertEquals(0, history.getModel().getSize());
            // Set behind the emptied list; with nothing to remove, pressing - must leave n in
            // place.
            model.setParam("History>Search", "n");
            button(dialog, JButton.class, "-").doClick();
            assertEquals("n", model.getParam("History>Search"));
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
    }

    @Test
    void popupsForgetTheirBoundsWhenAskedTo() throws Exception {
        // Bounds are stored, but with RememberPopupsPositionAndSize false the dialog must not open
        // at 650x450.
        start(Map.of("Settings.Window.Location", "10,10", "Settings.Window.Size", "650,450",
                "Window.RememberPopupsPositionAndSize", "false"));
        whenShown(dialog -> {
            assertNotEquals(new Dimension(650, 450), dialog.getSize());
            dialog.setSize(700, 500);
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
        // The resize before closing was not saved either.
        assertEquals("650,450", model.getParam("Settings.Window.Size"));
    }

    @Test
    void alwaysOnTopFollowsItsSwitchAndShortcut() throws Exception {
        start(Map.of(SettingsPanel.SELECTED_SETTING_PANEL, "Main window"));
        whenShown(dialog -> {
            MainFramePanel page = find(dialog, MainFramePanel.class).get(0);
            // The first check box of the Main window page is the always-on-top switch.
            JCheckBox onTop = find(page, JCheckBox.class).get(0);
            onTop.doClick();
            assertTrue(frame.isAlwaysOnTop());
            assertEquals("true", model.getParam("Window.AlwaysOnTop"));
            KeyStroke shiftF12 = KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK);
            // Shift+F12 is resolved through the page's ancestor-of-focused input map and its
            // action run directly, turning the switch back off.
            page.getActionMap().get(page.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(shiftF12))
                    .actionPerformed(null);
            assertFalse(frame.isAlwaysOnTop());
            assertEquals("false", model.getParam("Window.AlwaysOnTop"));
            WindowUtils.closeWindow(dialog);
        });
        openSettings();
    }
}
