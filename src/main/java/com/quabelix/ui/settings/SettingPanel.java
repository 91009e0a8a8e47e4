/*
 * Base class for one page of the settings view. The constructor stores the model and page name,
 * reads the page's title and optional icon from resources into client properties, installs a
 * MigLayout and then calls the subclass's initUI. Label, text, permission and list-editing helpers
 * build every resource key from "Settings.", the page name and an id.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Font;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jiconfont.swing.IconFactory;

import net.miginfocom.swing.MigLayout;

public abstract class SettingPanel extends JPanel {

	protected Model model;

	public SettingPanel(Model model, String name) {
		this.model = model;
		this.setName(name);
		putClientProperty("Title", model.getRscString("Settings." + name + ".Title"));
		String icon = model.getRscString("Settings." + name + ".Icon");
		if (!icon.isEmpty()) {
			Font font = new JList().getFont();
			// The icon is 1.4 times the default list font size, e.g. 12 pt gives 16.8, matching
			// the enlarged section list text.
			putClientProperty("Icon", IconFactory.buildFontIcon(icon, font.getSize2D() * 1.4f));
		}
		setLayout(new MigLayout());
		// initUI runs inside this constructor, before subclass field initializers, so subclass
		// fields set in initUI must not have initializers or they would overwrite those values.
		initUI();
	}

	protected abstract void initUI();

	protected JLabel getLabel(String id) {
		JLabel lb = new JLabel(getText(id));
		String tooltip = model.getRscString("Settings." + getName() + "." + id + ".tooltip");
		if (StringUtils.isNotBlank(tooltip)) {
			lb.setToolTipText(tooltip);
		}
		return lb;
	}

	protected String getText(String id) {
		return model.getRscString("Settings." + getName() + "." + id + ".text");
	}

	/**
	 * Return if the settings is allowed. <br>
	 * Example of resource file key: Settings.MainFrame.AllowTransparent=true
	 */
	protected boolean allowSetting(String setting) {
		String allow = model.getRscString("Settings." + getName() + "." + setting);
		// Only the exact value "true", or "pro" in any case while the app is Pro, allows the
		// setting; a missing or other value denies it.
		return "true".equals(allow) || "pro".equalsIgnoreCase(allow) && model.getApp().isPro();
	}

	protected JScrollPane getListComponent() {
		AdvancedList<String> ltSettings = new AdvancedList<>();
		// Each edit of the list calls refreshProperty to write the values back to the settings.
		ltSettings.enableEditing(TextComponentUtils.createTextEditor(this), this::refreshProperty);
		JScrollPane scroll = new JScrollPane(ltSettings);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return scroll;
	}

	protected void refreshProperty(JList<String> ltSettings) {
		String propertyId;
		// Lists without a SettingKey client property are never saved.
		if ((propertyId = (String) ltSettings.getClientProperty("SettingKey")) == null) {
			return;
		}
		// Update settings
		String values = Collections
				.list(((DefaultListModel<String>) ltSettings.getModel()).elements()).stream()
				.map(b -> b.toString())
				.collect(Collectors.joining("\u00a6"));
		if (values.isEmpty()) {
			// Empty values - remove parameter
			model.getSettings().remove(propertyId);
		} else {
			model.setParam(propertyId, values);
		}
	}
}
