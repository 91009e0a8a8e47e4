/*
 * Builds the settings page for the history and bookmarks of input fields, which are stored under
 * settings keys of the form "<type>><field name>". findKeys collects every key with a given
 * prefix. The combo box offers field names taken from the History keys plus those known to
 * AdvancedTextField. Choosing a name fills the history and bookmark lists through populateList. A
 * clear-all action removes every History key from the settings.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.RefreshableListModel;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * This panel deals with the parameters of the categories of this
 * setting dialog.
 */
public class InputFieldsPanel extends SettingPanel {
	
	private JComboBox<String> fieldNameBox;
	/**
	 * Both lists are filled by populateList, which replaces their models each time a field name is
	 * chosen.
	 */
	private AdvancedList historyList;
	private AdvancedList bookmarkList;

	public InputFieldsPanel(Model model) {
		super(model, "InputFields");
	}

	protected void initUI() {
		JLabel explanationLabel1 = new JLabel(getText("Explanation1"));
		JLabel explanationLabel2 = new JLabel(getText("Explanation2"));
		add(explanationLabel1, "growy, dock north");
		add(explanationLabel2, "growy, dock north");
		JPanel jpClearButton = new JPanel(new MigLayout());
		clearAllInputFieldUI(jpClearButton);
		if (model.getApp().isPro()) {
			// In Pro version only, add advanced max items for bookmark and history
			jpClearButton.add(getLabel("MaxHistory"));
			// Pro only: the maximum history and bookmark counts, with defaults "10" and "20".
			jpClearButton.add(ParamComponentFactory.getInputComponent(model, "TextField.History.Max", "10"), "wrap");
			jpClearButton.add(getLabel("MaxBookmarks"));
			jpClearButton.add(ParamComponentFactory.getInputComponent(model, "TextField.Bookmarks.Max", "20"), "wrap");
		}
		// Add field name combo box
		jpClearButton.add(new JLabel(model.getRscString("Settings.InputFields.Title")));
		// Strips everything up to the first ">", so "History>Search" becomes "Search". Because the
		// result is a sorted Set, a name found in both history keys and AdvancedTextField names
		// appears once, in alphabetical order.
		Set<String> keyHistory = findKeys("History").stream()
				.sorted()
				.map(key -> key.substring(key.indexOf(">") + 1)) // remove "History>" part
				.collect(Collectors.toCollection(TreeSet::new));
		keyHistory.addAll(AdvancedTextField.getTextFieldNames());
		DefaultComboBoxModel fieldNameModel = new DefaultComboBoxModel<String>(keyHistory.toArray(new String[0]));
		fieldNameBox = new JComboBox<String>(fieldNameModel);
		EventUtils.onSelect(fieldNameBox, name -> {
			populateList("History>" + name, historyList);
			populateList("TextField.Bookmarks>" + name, bookmarkList);
		});
		jpClearButton.add(fieldNameBox, "wrap");
		// Add the bookmark and history lists
		JPanel jpList = new JPanel(new MigLayout());

		jpList.add(ComponentFactory.createSeparator(getText("History")), "w 45%");
		jpList.add(ComponentFactory.createSeparator(getText("Bookmarks")), "w 45%, wrap");
		JScrollPane historyListComponent = getListComponent();
		// getListComponent returns a scroll pane, so the list is taken from its viewport.
		historyList = (AdvancedList)historyListComponent.getViewport().getView();
		jpList.add(historyListComponent,"w 45%,grow");
		JScrollPane bookmarkListComponent = getListComponent();
		bookmarkList = (AdvancedList)bookmarkListComponent.getViewport().getView();
		jpList.add(bookmarkListComponent,"w 45%,grow, wrap");
		jpList.add(historyList.createManagementButtons(),"w 45%,grow");
		jpList.add(bookmarkList.createManagementButtons(),"w 45%,grow, wrap");
		// Lists are filled initially only when at least one field name exists, otherwise there is
		// no selected item to build a key from.
		if (fieldNameBox.getItemCount() > 0) {
			populateList("History>" + fieldNameBox.getSelectedItem(), historyList);
			populateList("TextField.Bookmarks>" + fieldNameBox.getSelectedItem(), bookmarkList);
		}
		add(jpClearButton, "north");
		add(jpList);
		
	}

	protected void clearAllInputFieldUI(JPanel jpButtons) {
		// Wraps clearHistory as a QuickAction so the button runs it.
		QuickAction clearAllButton = new QuickAction(model, "ClearAllHistory", this::clearHistory);
		jpButtons.add(new JButton(clearAllButton), "span 2, wrap");
	}
	
	/**
	 * The keys are gathered into a separate set before removal, so the settings map is not changed
	 * while its key set is being iterated. Always returns true.
	 */
	boolean clearHistory() throws Exception {
		Set<String> toDelete = findKeys("History");
		for (String key : toDelete) {
			model.getSettings().remove(key);
		}
		if (fieldNameBox.getItemCount() > 0) {
			populateList("History>" + fieldNameBox.getSelectedItem(), historyList);
		}
		return true;
	}

	/**
	 * Appending ">" makes "History" match only keys such as "History>Search" and not other keys
	 * that merely start with "History". The TreeSet returns them sorted.
	 */
	private Set<String> findKeys(String type) {
		Set<String> set = new TreeSet<>();
		for (Object key : model.getSettings().keySet()) {
			if (String.valueOf(key).startsWith(type + ">")) {
				set.add(String.valueOf(key));
			}
		}
		return set;
	}

	/**
	 * The list is tagged with its settings key under the "SettingKey" client property. The stored
	 * value is one string split on "¦", so "a¦b" gives two items. An empty value gives an empty
	 * list rather than one blank item.
	 */
	private void populateList(String key, JList list) {
		list.putClientProperty("SettingKey", key);
		String items = model.getParam(key);
		RefreshableListModel listModel = new RefreshableListModel();
		if (!items.isEmpty())
			listModel.addAll(Arrays.asList(items.split("¦")));
		list.setModel(listModel);
	}

}
