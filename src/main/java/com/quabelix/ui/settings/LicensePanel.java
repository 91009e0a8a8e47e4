/*
 * Builds the license settings page: a key field with status and details labels, and a button that
 * opens the pricing page. When the stored key is a paying one, it also adds a section for giving
 * someone a trial license. The LicenseManager is fetched first in initUI, because both
 * updateKeyStatus and the details label use it. A given trial is recorded in the LicenseGivenTrial
 * parameter as "time;name;license", and that record decides whether another trial can be given.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.LicenseManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jiconfont.swing.IconFactory;

@SuppressWarnings("serial")
public final class LicensePanel extends SettingPanel {

	private LicenseManager licenseManager;
	private JTextField trialNameField;
	private JTextField trialLicenseField;
	private JButton giveTrialButton;
	private JLabel keyStatusLabel;
	private JLabel licenseDetailsLabel;

	public LicensePanel(Model model) {
		super(model, "License");
	}

	@Override
	protected final void initUI() {
		this.licenseManager = LicenseManager.getLicenseManager(model);
		String key = model.getParam("Application.LicenseKey");
		JLabel keyLabel = getLabel("LicenseKey");
		AdvancedTextField keyField = new AdvancedTextField(model, "Application.LicenseKey");
		// Pressing Enter re-checks the trimmed key and refreshes the license details.
		keyField.addActionListener((e) -> {
			updateKeyStatus(keyField.getText().trim());
			licenseDetailsLabel.setText(licenseManager.getLicenseDetails());
		});
		// The label reads ApplyKey when no key is stored and ApplyNewKey otherwise. In both cases
		// the button opens the pricing page.
		String applyKeyCode = model.getParam("Application.LicenseKey").isEmpty() ? "ApplyKey" : "ApplyNewKey";
		JButton applyKeyButton = new JButton(getText(applyKeyCode));
		applyKeyButton.setIcon(IconFactory.buildFontIcon(model.getRscString("Settings.License.ApplyKey.icon")));
		applyKeyButton.addActionListener(e -> licenseManager.openPricingPage());
		keyStatusLabel = new JLabel();
		// keyStatusLabel must be created before this call, since updateKeyStatus writes to it.
		updateKeyStatus(key);
		licenseDetailsLabel = new JLabel(licenseManager.getLicenseDetails());

		this.add(keyLabel);
		this.add(keyField);
		this.add(applyKeyButton, "span, wrap");
		this.add(keyStatusLabel, "span, wrap");
		this.add(licenseDetailsLabel, "span, wrap");
		// Uses the key stored when the panel was built, not the key currently typed in the field.
		if (licenseManager.isPayingKey(key)) {
			// Only paying keys can give a free trial
			String[] previousTrialLicense = StringUtils.toStringArray(model.getParam("LicenseGivenTrial"), ";");
			// Days since the last trial, using integer division of elapsed milliseconds by
			// 86,400,000. An empty record counts as 100 days, so a trial is allowed. For example,
			// a record 10 days old gives 10, which is under 30, so the earlier name and license
			// are shown and the give button is disabled; 31 days allows a new trial.
			long timeSinceLastTrial = previousTrialLicense.length == 0 ? 100L :
					(System.currentTimeMillis() - Long.parseLong(previousTrialLicense[0])) / (24L * 60L * 60L * 1000L);
			boolean trialLicenseAlreadyGiven = timeSinceLastTrial < 30L;
			JLabel giveTrialLabel = getLabel("GiveTrial");
			trialNameField = new JTextField(15);
			if (trialLicenseAlreadyGiven) {
				trialNameField.setText(previousTrialLicense[1]);
			} else {
				trialNameField.setToolTipText(getText("FriendName"));
			}
			trialLicenseField = new JTextField(20);
			trialLicenseField.setEditable(false);
			if (trialLicenseAlreadyGiven) {
				trialLicenseField.setText(previousTrialLicense[2]);
			}
			JButton copyTrialButton = new JButton(getText("CopyTrialLicense"));
			copyTrialButton.setIcon(IconFactory.buildFontIcon(model.getRscString("Settings.License.CopyTrialLicense.icon")));
			copyTrialButton.setToolTipText(getText("CopyTrialLicenseTooltip"));
			// Starts disabled; the link callback enables it whenever the license field's text is
			// non-empty.
			copyTrialButton.setEnabled(false);
			copyTrialButton.addActionListener(e -> TransferableUtils.copyToClipboard(trialLicenseField.getText().trim()));
			TextComponentUtils.link(trialLicenseField, text -> copyTrialButton.setEnabled(!text.isEmpty()));
			giveTrialButton = new JButton(getText("GiveTrialLicense"));
			Icon trialIcon = IconFactory.buildFontIcon(model.getRscString("Settings.License.GiveTrialLicense.icon"));
			giveTrialButton.setIcon(trialIcon);
			if (trialLicenseAlreadyGiven) {
				giveTrialButton.setEnabled(false);
			} else {
				// A blank name only beeps. Otherwise a trial license is created and
				// "now;name;license" is saved, so the next build of this panel sees it. The name
				// field and the button are then locked.
				giveTrialButton.addActionListener(e -> {
					if (trialNameField.getText().isBlank()) {
						Toolkit.getDefaultToolkit().beep();
					} else {
						String trialLicense = licenseManager.createTrialLicense(true);
						model.setParam("LicenseGivenTrial", System.currentTimeMillis() + ";" + trialNameField.getText() + ";" + trialLicense);
						trialLicenseField.setText(trialLicense);
						trialNameField.setEditable(false);
						giveTrialButton.setEnabled(false);
					}
				});
			}
			JLabel durationLabel = getLabel("DurationTrialLicense");
			JLabel nextTrialLicenseLabel = getLabel("NextTrialLicense");

			add(new JSeparator(), "span, wrap");
			this.add(giveTrialLabel, "span, wrap");
			this.add(trialNameField, "growx");
			this.add(trialLicenseField, "growx");
			this.add(copyTrialButton);
			this.add(giveTrialButton, "wrap");
			this.add(durationLabel, "span, wrap");
			this.add(nextTrialLicenseLabel, "span, wrap");
		}
	}

	private void updateKeyStatus(String key) {
		// Resets the color first, since an earlier invalid key may have left it red; a fresh
		// JLabel supplies the theme's default foreground.
		keyStatusLabel.setForeground(new JLabel().getForeground()); // set the label color to global foreground color
		if (key.isBlank()) {
			keyStatusLabel.setText(getText("LicenseKeyDetails"));
		} else if (licenseManager.isLicenseKeyValid(key)) {
			String owner = licenseManager.getLicensee(key);
			// LicenseKeyAttributed is a format string, and the licensee returned for the key is
			// inserted by String.format.
			String validKeyStatus = String.format(getText("LicenseKeyAttributed"), owner);
			keyStatusLabel.setText(validKeyStatus);
		} else {
			keyStatusLabel.setText(getText("LicenseKeyInvalid"));
			keyStatusLabel.setForeground(Color.RED);
		}
	}

}
