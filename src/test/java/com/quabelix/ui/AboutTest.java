/*
 * Swing tests of the About dialog and the update check, run against a local HTTP server that
 * answers with a chosen version text. Each test starts the application with parameters that point
 * Connection.UpdateURL at that server, registers a whenShown handler that inspects and closes the
 * dialog, then opens it from the menu. The server is kept in a field so the after-each hook can
 * stop it and free its port between tests.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.io.ConnectionManager;
import com.quabelix.io.LogManager;
import com.quabelix.ui.components.MemoryMonitor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AboutTest extends SwingTest {

    private HttpServer server;

    /** Serves the given latest version on this machine and returns the address to ask. */
    private String serve(String version) throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/version.txt", exchange -> {
            byte[] body = version.getBytes(StandardCharsets.UTF_8);
            // The length sent is the exact byte count, so the client reads the whole version text.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/version.txt";
    }

    @AfterEach
    void stopServer() {
        // A test may finish without ever calling serve, leaving the field null.
        if (server != null) {
            server.stop(0);
        }
    }

    private static JLabel label(JDialog dialog, String prefix) {
        // Gives null when no label starts with the prefix, which lets a whenShown predicate wait
        // until that label exists.
        return find(dialog, JLabel.class).stream().filter(l -> l.getText() != null && l.getText().startsWith(prefix))
                .findFirst().orElse(null);
    }

    private static JTextArea area(JDialog dialog, int tab) {
        // Finds the first tabbed pane, takes the page at the tab index and returns the first text
        // area inside it.
        return find(find(dialog, JTabbedPane.class).get(0).getComponentAt(tab), JTextArea.class).get(0);
    }

    private void openAbout() throws Exception {
        // Item 1 of the first menu opens About; the licence test uses item 0 of the same menu for
        // the settings dialog.
        onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(1).doClick());
    }

    @Test
    void aboutShowsItsTabsAndTheNewerVersionThenCloses() throws Exception {
        // The served text ends in a newline, so the message check below also shows that the
        // newline is not part of the version shown.
        start(Map.of("Connection.UpdateURL", serve("9.9.9\n")));
        LogManager.logInfo("Marker entry");
        JDialog[] shown = new JDialog[1];
        // The predicate matches only once the version label is present, so the checks run on a
        // dialog that already holds the update result.
        whenShown(dialog -> label(dialog, "A new version") != null, dialog -> {
            shown[0] = dialog;
            assertEquals("About", dialog.getTitle());
            assertEquals("A new version is available: 9.9.9", label(dialog, "A new version").getText());
            assertTrue(button(dialog, JButton.class, "Download").isVisible());
            JTabbedPane tabs = find(dialog, JTabbedPane.class).get(0);
            assertEquals(List.of("About", "Changes", "Licences", "Contributions", "System info"),
                    IntStream.range(0, tabs.getTabCount()).mapToObj(tabs::getTitleAt).collect(Collectors.toList()));

            JTextArea changes = area(dialog, 1);
            assertTrue(changes.getText().startsWith("Quabelix changes"));
            // Both change logs share one text area; each button swaps its text, checked by the
            // opening words.
            button(dialog, JButton.class, "Show the framework changes").doClick();
            assertTrue(changes.getText().startsWith("Quabelix App Framework changes"));
            button(dialog, JButton.class, "Show the Quabelix changes").doClick();
            assertTrue(changes.getText().startsWith("Quabelix changes"));
            button(dialog, JButton.class, "Show the framework changes");

            JTextArea licence = area(dialog, 2);
            String ownLicence = licence.getText();
            assertTrue(ownLicence.startsWith("Copyright"));
            button(dialog, JButton.class, "Show the third-party licences").doClick();
            // Third-party entries are headed by the component name underlined with dashes,
            // thirteen for "MemoryMonitor:".
            assertTrue(licence.getText().contains("MemoryMonitor:\n-------------\n"));
            assertTrue(licence.getText().contains("BetterGlassPane:"));
            button(dialog, JButton.class, "Show the Quabelix licence").doClick();
            // The own licence gets its heading, with eight "=" under "Quabelix:", put in front of
            // the text first shown.
            assertEquals("Quabelix:\n========\n" + ownLicence, licence.getText());

            // The System info tab includes log entries, here the one logged just after start.
            assertTrue(area(dialog, 4).getText().contains("Marker entry"));
            assertTrue(find(dialog, MemoryMonitor.class).get(0).getText().matches("\\d+ / \\d+ MB"));
            button(dialog, JButton.class, "Close").doClick();
        });
        openAbout();
        // Run after the handler clicked Close, confirming the dialog is no longer showing.
        onEdt(() -> assertFalse(shown[0].isShowing()));
    }

    @Test
    void refusedKeyIsInvalidAndHidesTheDownload() throws Exception {
        // SelectedSettingPanel opens the settings on the licence page, where the refused key and
        // the free-edition limit are shown.
        start(Map.of("Connection.UpdateURL", serve("9.9.9"), "Application.LicenseKey", "ABCD-1234",
                "SelectedSettingPanel", "Licence"));
        whenShown(dialog -> {
            assertTrue(label(dialog, "This key is not valid.") != null);
            assertTrue(label(dialog, "Free edition: up to 100 items") != null);
            WindowUtils.closeWindow(dialog);
        });
        onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
        // A newer version is found but not covered by the licence, so Download is hidden and
        // "What's new?" is offered instead.
        whenShown(dialog -> label(dialog, "A new version") != null, dialog -> {
            assertEquals("A new version is available, but your licence doesn't cover it.",
                    label(dialog, "A new version").getText());
            assertFalse(button(dialog, JButton.class, "Download").isVisible());
            assertTrue(button(dialog, JButton.class, "What's new?").isVisible());
            WindowUtils.closeWindow(dialog);
        });
        openAbout();
    }

    /**
     * The callback must run on the event thread; the future carries its value out, and the wait
     * fails after 20 seconds.
     */
    private String check(String address) throws Exception {
        model.setParam("Connection.UpdateURL", address);
        CompletableFuture<String> result = new CompletableFuture<>();
        new ConnectionManager(model).checkForUpdate(0, version -> {
            assertTrue(SwingUtilities.isEventDispatchThread());
            result.complete(version);
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    void updateCheckComparesVersionsAsNumbers() throws Exception {
        start(Map.of());
        // An older or equal version gives an empty string, a newer one gives the version itself,
        // so "1.0.10" counts as newer while "1.0.0" and "0.10" do not.
        assertEquals("", check(serve("1.0.0")));
        server.stop(0);
        assertEquals("1.0.10", check(serve("1.0.10")));
        server.stop(0);
        assertEquals("", check(serve("0.10")));
        server.stop(0);
        // The server was stopped, so nothing answers on its port and the failed check gives null
        // rather than an empty string.
        assertEquals(null, check("http://localhost:" + server.getAddress().getPort() + "/version.txt"));
    }
}
