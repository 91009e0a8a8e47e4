/*
 * A list whose entries can be added, edited and removed through buttons, asking an editor for the
 * text and reporting each change.
 */
package com.quabelix.ui.components;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AdvancedList<T> extends JList<T> {

    private Function<String, String> editor;
    private Consumer<JList<T>> onChange;

    public AdvancedList() {
        super(new DefaultListModel<>());
    }

    /**
     * @param editor gives the new text of an entry from its current one, or null to leave it
     * @param onChange called with this list after each change
     */
    public void enableEditing(Function<String, String> editor, Consumer<JList<T>> onChange) {
        this.editor = editor;
        this.onChange = onChange;
    }

    /** Add, edit and remove buttons working on this list's model. */
    @SuppressWarnings("unchecked")
    public JPanel createManagementButtons() {
        JButton addButton = new JButton("+");
        addButton.addActionListener(e -> {
            String value = editor.apply("");
            if (value != null && !value.isEmpty()) {
                listModel().addElement((T) value);
                onChange.accept(this);
            }
        });
        JButton editButton = new JButton("\u270e");
        editButton.addActionListener(e -> {
            int index = getSelectedIndex();
            String value = index < 0 ? null : editor.apply(String.valueOf(getSelectedValue()));
            if (value != null && !value.isEmpty()) {
                listModel().set(index, (T) value);
                onChange.accept(this);
            }
        });
        JButton removeButton = new JButton("-");
        removeButton.addActionListener(e -> {
            int[] indices = getSelectedIndices();
            for (int i = indices.length - 1; i >= 0; i--) {
                listModel().remove(indices[i]);
            }
            if (indices.length > 0) {
                onChange.accept(this);
            }
        });
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.add(addButton);
        panel.add(editButton);
        panel.add(removeButton);
        return panel;
    }

    private DefaultListModel<T> listModel() {
        return (DefaultListModel<T>) getModel();
    }
}
