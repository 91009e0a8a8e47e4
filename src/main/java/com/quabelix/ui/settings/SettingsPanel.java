/*
 * Shows the settings pages as a section list on the left and a CardLayout on the right. Each
 * page's Title client property is used as the list entry, the card name and the key into
 * icRegister. Selecting a section shows its card and stores the title under
 * SELECTED_SETTING_PANEL. The constructor later restores that stored title, or falls back to the
 * first section. Two pages with the same title would share one icon entry and card name.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.LicenseManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SettingsPanel extends JPanel {

	public static final String SELECTED_SETTING_PANEL = "SelectedSettingPanel";

	private JList<String> ltSections;
	protected float sectionsFontSize;

	/** contains the Sections Icons by Title */
	Map<String, Icon> icRegister = new HashMap<>();
	protected final Model model;

	public SettingsPanel(Model model) {
		// getParam must return a non-null string here, since isEmpty is called on it.
		this(model, model.getParam(SELECTED_SETTING_PANEL));
	}

	public SettingsPanel(Model model, String selectedSetting) {
		this.model = model;
		this.setName("Settings");
		buildUI();
		// An empty or no longer listed stored title selects the first section instead; either
		// selection fires the listener, which stores the title again.
		if (!selectedSetting.isEmpty() && ((DefaultListModel) ltSections.getModel()).contains(selectedSetting)) {
			ltSections.setSelectedValue(selectedSetting, true);
		} else {
			ltSections.setSelectedIndex(0);
		}
	}

	private void buildUI() {
		ltSections = new JList<>();
		Font baseFont = ltSections.getFont();
		// Section text is 1.4 times the default list font, the same factor used for each page's
		// icon size.
		sectionsFontSize = baseFont.getSize2D() * 1.4f;
		ltSections.setFont(baseFont.deriveFont(sectionsFontSize));
		ltSections.setCellRenderer(new DefaultListCellRenderer() {

			// Rendering is delegated to this two-colour renderer, and the icon is added
			// afterwards.
			private final ListCellRenderer defaultListCellRenderer = ComponentFactory.createBiColorListCellRenderer();

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component component = defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (component != null && component instanceof JLabel) {
					// Pages without an icon stored null, so their rows show no icon.
					Icon icon = icRegister.get(value);
					((JLabel) component).setIcon(icon);
				}
				return component;
			}
		});
		DefaultListModel<String> dlmSections = new DefaultListModel<>();

		CardLayout cardLayout = new CardLayout();
		JPanel cardPanel = new JPanel(cardLayout);
		List<JPanel> settingPanels = getSettingPanels();
		for (JPanel panel : settingPanels) { // put panels in cardPanel
			final String title = (String) panel.getClientProperty("Title");
			Icon icon = (Icon) panel.getClientProperty("Icon");
			icRegister.put(title, icon);
			dlmSections.addElement(title);
			// Reporting the page's own preferred size lets the card area be as large as the page,
			// and the vertical scroll bar only appears when the window is smaller than that.
			JComponent component = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
				@Override
				public final Dimension getPreferredSize() {
					return panel.getPreferredSize();
				}
			};
			cardPanel.add(component, title);
		}

		ltSections.setModel(dlmSections);
		ltSections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ltSections.addListSelectionListener(e -> {
			String selectedKey = ltSections.getSelectedValue();
			model.setParam(SELECTED_SETTING_PANEL, selectedKey);
			cardLayout.show(cardPanel, selectedKey);
		});

		// left = JList of menues, right = settings
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		splitPane.setLeftComponent(new JScrollPane(ltSections));
		splitPane.setRightComponent(cardPanel);
		// The divider is placed once now and again after pending events with 10 pixels of margin,
		// once the split pane has been laid out.
		splitPane.setDividerLocation(ltSections.getPreferredSize().width);
		splitPane.setContinuousLayout(true);
		SwingUtilities.invokeLater(() -> {
			splitPane.setDividerLocation(ltSections.getPreferredSize().width + 10);
		});

		setLayout(new BorderLayout());
		add(splitPane);
		// The client property Window.OKCancelButtons is set to false for the window hosting this
		// panel to read.
		this.putClientProperty("Window.OKCancelButtons", false);
	}

	/**
	 * List order is the section order, and every page is built eagerly, running its initUI. The
	 * main window page is left out in applet mode. The licence page appears for Pro, a positive
	 * free limit or a non-blank licence key.
	 */
	protected List<JPanel> getSettingPanels() {
		List<JPanel> settingPanels = new ArrayList<>();
		settingPanels.add(new GeneralPanel(model));
		if (!model.getApp().isApplet()) {
			settingPanels.add(new MainFramePanel(model));
		}
		settingPanels.add(new InputFieldsPanel(model));
		settingPanels.add(new TranslatePanel(model));
		settingPanels.add(new ConnectionPanel(model));
		boolean showLicense = model.getApp().isPro() || LicenseManager.getFreeProcessedLimit() > 0 || StringUtils.isNotBlank(model.getParam("Application.LicenseKey"));
		if (showLicense) {
			settingPanels.add(new LicensePanel(model));
		}
		return settingPanels;
	}
}
