package com.quabelix.ui.components;

import javax.swing.DefaultListModel;

/**
 * The list model of the editable setting lists.
 */
public class RefreshableListModel<T> extends DefaultListModel<T> {
}
