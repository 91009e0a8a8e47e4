package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.components.ParamComponentFactory;

/**
 * The language, as a tag such as "fr", that the texts are read in; empty for the system's.
 */
public class TranslatePanel extends SettingPanel {

	public TranslatePanel(Model model) {
		super(model, "Translate");
	}

	@Override
	protected void initUI() {
		add(getLabel("Language"));
		add(ParamComponentFactory.getInputComponent(model, "Language", ""), "wrap");
	}
}
