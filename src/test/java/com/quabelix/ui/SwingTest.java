/*
 * Base of the UI tests: start writes the given params to the settings file, runs Application.main
 * and picks up the showing main frame with its Application and Model. Failures inside whenShown
 * actions happen in a timer where JUnit cannot see them, so they are queued in a shared list and
 * rethrown by the next onEdt. After each test every other window is disposed and the main frame
 * closed.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the program through Application.main with the given settings and drives its modal dialogs
 * from timers on the event thread.
 */
@Timeout(60)
abstract class SwingTest {

    /**
     * A task that may throw checked exceptions, which onEdt rethrows on the test thread.
     */
    interface EdtTask {
        void run() throws Exception;
    }

    /**
     * Under the user's home, so running the tests replaces the settings file there.
     */
    static final File SETTINGS = new File(System.getProperty("user.home"), ".Quabelix/Quabelix.ini");
    /**
     * Shared by all tests and guarded by synchronizing on the list.
     */
    private static final List<Throwable> failures = new ArrayList<>();

    MainFrame frame;
    Application app;
    Model model;

    void start(Map<String, String> settings) throws Exception {
        // Dropping the stored SettingFile preference makes the program read SETTINGS, not a file
        // chosen earlier.
        Preferences.userNodeForPackage(Application.class).remove("SettingFile");
        SETTINGS.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.putAll(settings);
        try (OutputStream out = new FileOutputStream(SETTINGS)) {
            properties.store(out, null);
        }
        Application.main(new String[0]);
        onEdt(() -> {
            frame = (MainFrame) List.of(Window.getWindows()).stream().filter(w -> w instanceof MainFrame && w.isShowing())
                    .findFirst().orElseThrow();
            app = (Application) frame.getContentPane().getComponent(0);
        });
        model = app.model;
    }

    @AfterEach
    void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Every other window is disposed; the frame is closed through WindowUtils so its
                // own close, which saves the settings, runs.
                if (window.isDisplayable() && window != frame) {
                    window.dispose();
                }
            }
            if (frame != null && frame.isDisplayable()) {
                WindowUtils.closeWindow(frame);
            }
        });
    }

    /** Runs the task on the event thread, then fails with what went wrong there. */
    static void onEdt(EdtTask task) throws Exception {
        // A one-element array carries the exception out of the lambda.
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                thrown[0] = ex;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // Checked after the task so that a failure in a dialog action during it, such as a modal
        // dialog it opened, fails here; only the first is reported and the rest are dropped.
        synchronized (failures) {
            if (!failures.isEmpty()) {
                Throwable failure = failures.remove(0);
                failures.clear();
                throw new AssertionError(failure);
            }
        }
    }

    /** Once a shown dialog meets the condition, acts on it; a failure closes the dialog. */
    static void whenShown(Predicate<JDialog> ready, Consumer<JDialog> action) {
        // Polls every 50 ms on the event thread; a Swing timer keeps firing while a modal dialog
        // blocks the caller.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ready.test((JDialog) window)) {
                    // Stopped before acting, so the action runs once even if it outlasts a tick.
                    timer.stop();
                    try {
                        action.accept((JDialog) window);
                    } catch (Throwable failure) {
                        synchronized (failures) {
                            failures.add(failure);
                        }
                        // Disposing the dialog releases the blocked call that opened it, so the
                        // pending onEdt returns and reports the failure.
                        window.dispose();
                    }
                    return;
                }
            }
        });
        timer.start();
    }

    static void whenShown(Consumer<JDialog> action) {
        whenShown(dialog -> true, action);
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first and including root, so get(0) is the first match in tree order.
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
        return find(root, type).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("No button " + text));
    }

    static Properties savedSettings() throws Exception {
        Properties properties = new Properties();
        properties.load(Files.newBufferedReader(SETTINGS.toPath()));
        return properties;
    }
}
