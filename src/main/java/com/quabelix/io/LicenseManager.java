/*
 * Answers licence questions for the settings and about views. Every key check asks the licence
 * server; without a key the free edition processes up to getFreeProcessedLimit items.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import licenseserver.LicenseServer;

public final class LicenseManager {

    private final Model model;

    private LicenseManager(Model model) {
        this.model = model;
    }

    public static LicenseManager getLicenseManager(Model model) {
        return new LicenseManager(model);
    }

    /** How many items the free edition processes. */
    public static int getFreeProcessedLimit() {
        return 100;
    }

    public String getLicenseDetails() {
        String key = model.getParam("Application.LicenseKey");
        return isPayingKey(key) ? String.format(model.getRscString("License.Paid.text"), getLicensee(key))
                : String.format(model.getRscString("License.Free.text"), getFreeProcessedLimit());
    }

    public void openPricingPage() {
        model.getActionContext().getBrowseAction("Pricing").actionPerformed(null);
    }

    public boolean isPayingKey(String key) {
        return isLicenseKeyValid(key);
    }

    public boolean isLicenseKeyValid(String key) {
        return !key.isBlank() && getLicensee(key) != null;
    }

    public String getLicensee(String key) {
        return LicenseServer.getLicensee(key);
    }

    public String createTrialLicense(boolean fromPayingKey) {
        return fromPayingKey ? LicenseServer.createTrialLicense(model.getParam("Application.LicenseKey")) : null;
    }

    /** Updates are open to the free edition and to valid keys, not to refused ones. */
    public boolean canUpdate() {
        String key = model.getParam("Application.LicenseKey");
        return key.isBlank() || isLicenseKeyValid(key);
    }
}
