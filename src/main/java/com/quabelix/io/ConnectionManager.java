/*
 * Asks the update server, at the address in the Connection.UpdateURL parameter, for the latest
 * version number, away from the event thread.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.net.URL;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class ConnectionManager {

    private final Model model;

    public ConnectionManager(Model model) {
        this.model = model;
    }

    /**
     * After the delay in milliseconds, reads the latest version and hands the callback, on the event
     * thread, null when the server can't be reached, "" when the running version is the latest, or
     * else the newer version.
     */
    public void checkForUpdate(int delay, Consumer<String> callback) {
        String address = model.getParamOrDefault("Connection.UpdateURL", model.getRscString("Connection.UpdateURL"));
        Thread thread = new Thread(() -> {
            String result;
            try {
                Thread.sleep(delay);
                String latest = URLUtils.readUrl(new URL(address)).trim();
                result = compareVersions(latest, model.getRscString("Application.Version")) > 0 ? latest : "";
            } catch (Exception ex) {
                LogManager.logInfo("Update check failed: " + ex);
                result = null;
            }
            String version = result;
            SwingUtilities.invokeLater(() -> callback.accept(version));
        }, "UpdateCheck");
        thread.setDaemon(true);
        thread.start();
    }

    /** Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9. */
    private static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int compare = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }
}
