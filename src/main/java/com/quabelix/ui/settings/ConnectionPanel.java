package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.components.ParamComponentFactory;

/**
 * The address the update check asks for the latest version.
 */
public class ConnectionPanel extends SettingPanel {

	public ConnectionPanel(Model model) {
		super(model, "Connection");
	}

	@Override
	protected void initUI() {
		add(getLabel("UpdateURL"));
		add(ParamComponentFactory.getInputComponent(model, "Connection.UpdateURL", model.getRscString("Connection.UpdateURL")), "wrap");
	}
}
