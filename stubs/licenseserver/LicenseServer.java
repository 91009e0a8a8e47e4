/*
 * Stand-in for the vendor's licence server, which can't be had here: it knows no key, so every key
 * check is refused and no trial licence is handed out.
 */
package licenseserver;

public final class LicenseServer {

    private LicenseServer() {
    }

    /** The licensee of a key, or null when the server refuses the key. */
    public static String getLicensee(String key) {
        return null;
    }

    /** A trial licence given by a paying key, or null when the server refuses. */
    public static String createTrialLicense(String payingKey) {
        return null;
    }
}
