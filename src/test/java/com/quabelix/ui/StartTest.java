/*
 * Starts the program through SwingTest and checks start and shutdown: the menu and title, saving
 * params on close, the UI scale read from a file before the window exists, restored and maximized
 * window bounds, and the visible-time count kept by WindowStateSaver.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class StartTest extends SwingTest {

    @Test
    void mainShowsMenuAndClosingSavesSettings() throws Exception {
        start(Map.of());
        onEdt(() -> {
            JMenu menu = frame.getJMenuBar().getMenu(0);
            assertEquals("Settings...", menu.getItem(0).getText());
            assertEquals("About...", menu.getItem(1).getText());
            assertEquals("Quabelix - Quabelix.ini", frame.getTitle());
            model.setParam("Marker", "kept \u00a6 value");
            // Closing the frame writes every param to the settings file, read back below.
            WindowUtils.closeWindow(frame);
        });
        assertFalse(frame.isDisplayable());
        Properties saved = savedSettings();
        assertEquals("kept \u00a6 value", saved.getProperty("Marker"));
        // The frame size is stored as width,height.
        assertEquals(frame.getWidth() + "," + frame.getHeight(), saved.getProperty("Window.Size"));
    }

    @Test
    void mainSetsTheStoredUiScaleBeforeItsWindow() throws Exception {
        File scaleFile = new File(SETTINGS.getParentFile(), ".UiScale");
        // With neither the property nor the .UiScale file, start must leave the scale unset.
        System.clearProperty("sun.java2d.uiScale");
        scaleFile.delete();
        start(Map.of());
        assertNull(System.getProperty("sun.java2d.uiScale"));
        onEdt(() -> WindowUtils.closeWindow(frame));
        Files.writeString(scaleFile.toPath(), "1");
        try {
            start(Map.of());
            // The file's value reaches the property when main runs.
            assertEquals("1", System.getProperty("sun.java2d.uiScale"));
        } finally {
            // Cleared even on failure, so no other test starts scaled.
            scaleFile.delete();
            System.clearProperty("sun.java2d.uiScale");
        }
    }

    @Test
    void mainFrameComesBackWithItsStoredBounds() throws Exception {
        start(Map.of("Window.Location", "30,40", "Window.Size", "500,350"));
        onEdt(() -> {
            assertEquals(new Dimension(500, 350), frame.getSize());
            assertEquals(new Point(30, 40), frame.getLocation());
        });
    }

    @Test
    void maximizedWindowKeepsItsNormalBoundsAndStoresTheFlag() throws Exception {
        start(Map.of("Editor.Window.Location", "30,40", "Editor.Window.Size", "500,350"));
        // Always reports MAXIMIZED_BOTH, so its resize looks like one made while maximized.
        JFrame maximized = new JFrame() {
            @Override
            public int getExtendedState() {
                return MAXIMIZED_BOTH;
            }
        };
        JPanel pane = new JPanel();
        // The pane's name, Editor, prefixes the params the window reads and writes.
        pane.setName("Editor");
        onEdt(() -> {
            WindowUtils.applyWindowProperties(model, maximized, pane, frame);
            maximized.setBounds(0, 0, 800, 600);
        });
        // A later event-thread task, so the resize events from setBounds are handled first; the
        // normal size 500,350 must stay and only the flag is stored.
        onEdt(() -> {
            assertEquals("500,350", model.getParam("Editor.Window.Size"));
            assertEquals("true", model.getParam("Editor.Window.Maximized"));
        });
    }

    @Test
    void visibleTimeCountsAnActiveIntervalOnce() throws Exception {
        start(Map.of("Application.VisibleTime", "5"));
        // The frame's WindowStateSaver, whose handlers are called directly below.
        WindowStateSaver saver = (WindowStateSaver) List.of(frame.getWindowListeners()).stream()
                .filter(l -> l instanceof WindowStateSaver).findFirst().orElseThrow();
        saver.windowActivated(null);
        Thread.sleep(1100);
        saver.windowDeactivated(null);
        // Deactivate, iconify and close end one interval, which must count once: 5 plus 1 second
        // gives 6.
        saver.windowIconified(null);
        saver.windowClosed(new WindowEvent(frame, WindowEvent.WINDOW_CLOSED));
        assertEquals("6", model.getParam("Application.VisibleTime"));
    }
}
