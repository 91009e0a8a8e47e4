/*
 * Builds the general settings page: a row to pick, save or clear the settings file, a
 * look-and-feel drop list with a theme-file chooser shown only for the "Flat IntelliJ" entry, and
 * an optional tip-of-the-day toggle. initUI adds these rows in that order. It skips the
 * look-and-feel row and the title toggle when the app runs as an applet. Loading a file goes
 * through loadSettingFile, which reloads the model and then refreshes the main UI and window
 * title. Look-and-feel changes go through applyLookAndFeel.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TipOfTheDayPanel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * This panel deals with the parameters of the categories of this setting
 * dialog.
 */
@SuppressWarnings("serial")
public class GeneralPanel extends SettingPanel {

	/**
	 * Holds the settings file path; the browse, save and clear buttons write to it and
	 * loadSettingFile reads from it.
	 */
	private AdvancedTextField settingFileField;
	/**
	 * Sub-panel holding the IntelliJ theme file chooser; it is visible only while "Flat IntelliJ"
	 * is the selected look and feel.
	 */
	private JPanel themePanel;

	public GeneralPanel(Model model) {
		super(model, "General");
	}

	protected void initUI() {
		// Setting file
		settingFileUI();

		// Look and feel
		if (!model.getApp().isApplet()) {
			skinUI();
		}

		// Checkbox for tip of the day if it exists
		if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
			// The change callback is empty, so nothing else on this panel reacts when the toggle
			// changes.
			add(ParamComponentFactory.getYesNoComponent(model,
					"ShowTipOfTheDay", "ShowTipOfTheDay", (e) -> {
					}, true), "span 3, wrap");
		}
	}

	protected void settingFileUI() {
		JLabel settingFileLabel = getLabel("SettingFile");
		settingFileField = new AdvancedTextField(model, "SettingFile");
		settingFileField.enableBookmarkAndHistory();
		// Starts from the model's default settings file; pressing Enter loads whatever path the
		// field then holds.
		settingFileField.setText(model.getDefaultSettingFile().getAbsolutePath());
		settingFileField.addActionListener((e) -> loadSettingFile());
		JButton browseButton =  IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
		browseButton.setToolTipText(getText("BrowseTooltip"));
		browseButton.addActionListener((e) -> {
			// Opens a chooser restricted to .ini files in the data directory; a null chooser
			// leaves the field and the settings unchanged.
			JFileChooser fileChooser = JFileChooserUtils.showFileChooser(model, true, false, new String[] {"ini"}, "Setting File",
							IOUtils.getDataDirectory(model));
			if (fileChooser != null) {
				File selectedFile = fileChooser.getSelectedFile();
				settingFileField.setText(selectedFile.getAbsolutePath());
				loadSettingFile();
			}
		});
		JButton saveFileButton =  IconFontSwing.buildButton(FontAwesome5.SAVE);
		saveFileButton.setToolTipText(getText("SaveTooltip"));
		saveFileButton.addActionListener((e) -> {
			// Same chooser but with false as the second argument; the path is put in the field
			// before saving, so it stays there even if the save throws and the error is only
			// logged.
			JFileChooser fileChooser = JFileChooserUtils.showFileChooser(model, false, false, new String[] {"ini"}, "Setting File",
							IOUtils.getDataDirectory(model));
			if (fileChooser != null) {
				try {
					settingFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
					model.saveSettings(fileChooser.getSelectedFile());
				} catch (IOException ex) {
					LogManager.logError(ex);
				}
			}
		});
		JButton deleteFileButton =  IconFontSwing.buildButton(FontAwesome5.TRASH_ALT);
		deleteFileButton.setToolTipText(getText("ClearTooltip"));
		deleteFileButton.addActionListener((e) -> {
			// Clearing empties the field and removes the stored SettingFile preference unless
			// Portable is set. It then renames the default file to a ".backup" copy, deleting any
			// older backup first, and reloads settings from the default path. For example,
			// settings.ini becomes settings.ini.backup.
			settingFileField.setText("");
			if (!model.getBoolParam("Portable")) {
				Preferences.userNodeForPackage(model.getApp().getClass()).remove("SettingFile");
			}
			try {
				File defaultSetting = model.getDefaultSettingFile();
				if (defaultSetting.exists()) {
					File backupFile = new File(defaultSetting.getAbsolutePath() + ".backup");
					if (backupFile.exists())
						backupFile.delete();
					defaultSetting.renameTo(backupFile);
				}
				model.loadSettings(defaultSetting);
				if (!model.getApp().isApplet()) {
					((MainFrame) model.getApp().getMainFrame()).refreshTitle();
				}
			} catch (Exception ex) {
				LogManager.logError(ex);
			}
		});
		// Its callback refreshes the main frame title immediately, so the setting-file name
		// appears or disappears without a reload.
		AbstractButton showSettingFileCB = ParamComponentFactory.getYesNoComponent(model,
				"Settings.General.ShowSettingInTitle.text", "ShowSettingInTitle", (e) -> ((MainFrame)model.getApp().getMainFrame()).refreshTitle(), true);
		add(settingFileLabel);
		add(settingFileField, "span 3");
		// growx 0 keeps the three icon buttons at their natural width while the field spans three
		// cells.
		add(browseButton, "growx 0");
		add(saveFileButton, "growx 0");
		add(deleteFileButton, "growx 0,wrap");
		if (!model.getApp().isApplet()) {
			add(showSettingFileCB, "span, wrap");
		}
	}

	private void loadSettingFile() {
		File settingFile = new File(settingFileField.getText());
		try {
			model.loadSettings(settingFile);
			// Settings are loaded before the UI refresh and the title update, so both see the new
			// values; any failure in these steps is only logged.
			model.getApp().refreshUI(); // Refresh the main UI with the new settings
			if (!model.getApp().isApplet()) {
				((MainFrame) model.getApp().getMainFrame()).refreshTitle();
			}
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	protected void skinUI() {
		// Add the drop list of laf
		JLabel lookAndFeelLabel = getLabel("LookAndFeel");
		JComboBox<String> lookAndFeelBox = new JComboBox<>();
		// add the look and feel classes found in this class path
		List<String> lookAndFeelItems = LookAndFeelManager.getInstalledNames();
		lookAndFeelBox.setModel(new DefaultComboBoxModel<>(lookAndFeelItems.toArray(new String[0])));
		String lookAndFeel = model.getParam("LookAndFeel");
		if (lookAndFeelItems.contains(lookAndFeel)) {
			// Set to the saved look and feel
			lookAndFeelBox.setSelectedItem(lookAndFeel);
		} else {
			// or set to default
			lookAndFeelBox.setSelectedItem(UIManager.getLookAndFeel().getName());
		}
		EventUtils.onSelect(lookAndFeelBox, (lookAndFeelName) -> {
			// Compares against the saved name, defaulting to the active look and feel, so
			// re-selecting the current entry does nothing.
			String previousLaf = model.getParamOrDefault("LookAndFeel", UIManager.getLookAndFeel().getName());
			if (!previousLaf.equals(lookAndFeelName)) {
				model.setParam("LookAndFeel", lookAndFeelName);
				// && binds tighter than ||, so there are two separate cases: leaving the
				// "Synthetica " family or leaving the "Radiance -" family. Either case only saves
				// the parameter and asks for a restart; every other change is applied at once.
				if (previousLaf.startsWith("Synthetica ") && !lookAndFeelName.startsWith("Synthetica ") ||
						previousLaf.startsWith("Radiance -") && !lookAndFeelName.startsWith("Radiance -")) {
					// Can't change dynamically from Synthetica or Radiance L&F
					JOptionPane.showMessageDialog(this, getText("LookAndFeelRestart"),
							getText("LookAndFeelRestartTitle"), JOptionPane.INFORMATION_MESSAGE);
				} else {
					themePanel.setVisible("Flat IntelliJ".equals(lookAndFeelName)); // FlatIntelliJ theme panel
					applyLookAndFeel(lookAndFeelName);
				}
			}
		});
		lookAndFeelBox.setToolTipText(model.getRscString("Settings.General.LookAndFeel.tooltip"));
		add(lookAndFeelLabel);
		add(lookAndFeelBox, "wrap");
		// Add unlocked theme panel
		themePanel = new JPanel(new MigLayout());
		JLabel unlockedThemeLabel = getLabel("LookAndFeelUnlockedIntelliJTheme");
		JPanel jpUnlockIntelliJTheme = ParamComponentFactory.getChooseFilePanel(model, "FlatIntelliJ.Theme.json", new String[] { "theme.json" });
		// A new theme file is copied into the system property of the same name, and the current
		// look and feel is reapplied so the theme takes effect.
		model.getChangeListener().addPropertyChangeListener("FlatIntelliJ.Theme.json", (evt) -> {
			System.setProperty("FlatIntelliJ.Theme.json", String.valueOf(evt.getNewValue()));
			applyLookAndFeel(model.getParam("LookAndFeel"));
		});
		themePanel.add(unlockedThemeLabel, "wrap");
		themePanel.add(jpUnlockIntelliJTheme, "wrap");
		// Uses the saved name read at build time to set the theme panel's initial visibility.
		themePanel.setVisible("Flat IntelliJ".equals(lookAndFeel));
		// hidemode 2 lets the hidden theme panel take no space in the layout.
		add(themePanel, "hidemode 2, wrap, span, gap 0");
	}

	/**
	 * Installs the look and feel, then uses the directory icon for tree leaves. It schedules this
	 * panel's tree update on the event thread and refreshes the app UI. If that refresh throws,
	 * the error is logged and the main frame's root pane is updated directly instead.
	 */
	private void applyLookAndFeel(String lookAndFeelName) {
		LookAndFeelManager.setLookAndFeel(lookAndFeelName);
		UIManager.put("Tree.leafIcon", UIManager.getIcon("FileView.directoryIcon"));
		SwingUtilities.invokeLater(() -> {
			SwingUtilities.updateComponentTreeUI(GeneralPanel.this);
		});
		try {
			model.getApp().refreshUI();
		} catch (Exception ex) {
			LogManager.logError(ex);
			SwingUtilities.updateComponentTreeUI(model.getApp().getMainFrame().getRootPane());
		}
	}

}
