/*
 * Persists a window's location, size and maximized state as model parameters and puts them back
 * when the window turns up off-screen; for the main window it also adds up how many seconds it has
 * been active. One instance listens to both component and window events. Move and resize events
 * write the bounds through saveBounds, activation and iconify events track elapsed time, and
 * windowClosed removes both listeners. All keys share a prefix made from the window name, so an
 * unnamed window uses bare keys such as "Window.Size".
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Helper class to handle window location and size and reloading them the next time the corresponding window is shown.
 */
final class WindowStateSaver implements ComponentListener, WindowListener {

    private final Model model;
    private final String prefix;
    private final Window window;
    /**
     * Set once the deferred restore of the stored bounds has run; later off-screen moves center
     * the window on its owner instead.
     */
    private boolean restored;
    /**
     * Whether bounds are written at all: true for the unnamed window, and for named windows only
     * when alwaysSave was passed.
     */
    private boolean persist;

    /**
     * Time in milliseconds when the window last became active or was deiconified; it is 0 once
     * deactivated or iconified so that interval is not counted twice.
     */
    private long activeSince = System.currentTimeMillis();
    private int visibleSeconds;
    /**
     * Size and screen captured at the start of a move of the unnamed frame, and cleared when the
     * move finishes.
     */
    private Dimension savedSize;
    private GraphicsDevice savedDevice;

    WindowStateSaver(Model model, String name, Window window, boolean alwaysSave) {
        this.model = model;
        // For name "Editor" the keys become "Editor.Window.Location" and so on; a null or empty
        // name gives no prefix.
        prefix = name != null && !name.isEmpty() ? name + "." : "";
        this.window = window;
        persist = name == null || name.isEmpty() || alwaysSave;
        // Continues from the stored total rather than starting from zero.
        visibleSeconds = model.getIntParam("Application.VisibleTime", 0);

        if (prefix.isEmpty() && ! (window instanceof MainFrame)) {
            LogManager.logError(new IllegalStateException("Showing a dialog without property that is not a MainFrame."));
        }

        // Restore the saved size once the frame has been moved to another screen
        if (StringUtils.isBlank(name) && window instanceof JFrame) {
            // When the move settles on a different screen than the one it started on, the frame
            // gets back the size it had before the move, undoing any resize made during the screen
            // change.
            EventUtils.onMoveFinished(((JFrame) window).getRootPane(), e -> {
                if (savedSize != null && window.getGraphicsConfiguration().getDevice() != savedDevice) {
                    window.setSize(savedSize);
                }
                // Cleared in every case so the next move captures a fresh size.
                savedSize = null;
                savedDevice = null;
            }, 300);
        }
    }

    @Override
    public final void componentHidden(ComponentEvent ce) {
    }

    @Override
    public final void componentMoved(ComponentEvent ce) {
        // Remember the size and screen at the start of the move
        if (prefix.isEmpty() && (window instanceof JFrame) && window.isActive() && savedSize == null) {
            // The null check means only the first move event of a drag records the size; later
            // events of the same drag keep it.
            savedSize = window.getSize();
            savedDevice = window.getGraphicsConfiguration().getDevice();
        }

        if (persist) {
            // An off-screen, non-maximized window is brought back instead of having its bad
            // location saved.
            if (isOffScreen(window) && !WindowUtils.isMaximized(window)) {
                if (model.getApp().isApplet()) {
                    if (!prefix.isEmpty()) {
                        // Move the window to the applet location
                        window.setLocation(model.getApp().getLocationOnScreen());
                    }
                } else {
                    if (restored) {
                        // already restored once, center on the owner
                        window.setLocationRelativeTo(window.getOwner());
                    } else {
                        // load last location
                        SwingUtilities.invokeLater(() -> {
                            // The stored values are read on a later event-queue pass, after the
                            // current move event has been handled.
                            restored = true;
                            Point location = StringUtils.toPoint(model.getParam(prefix + "Window.Location"));
                            Dimension size = StringUtils.toDimension(model.getParam(prefix + "Window.Size"));
                            window.setSize(size);
                            window.setLocation(location);
                        });
                    }
                }
            } else {
                saveBounds();
            }
        }
    }

    @Override
    public final void componentResized(ComponentEvent ce) {
        // The unnamed window inside an applet always follows the applet's size and saves nothing.
        if (prefix.isEmpty() && model.getApp().isApplet()) {
            window.setSize(model.getApp().getSize());
        } else {
            saveBounds();
        }
    }

    private void saveBounds() {
        if (persist) {
            Point location = window.getLocation();
            // Location and size are written only for an on-screen, non-maximized window larger
            // than 1x1; a maximized window records only the flag and keeps the last normal bounds.
            if (!WindowUtils.isMaximized(window) && !isOffScreen(window) && hasValidSize(window)) {
                model.setParam(prefix + "Window.Location", StringUtils.toString(location));
                model.setParam(prefix + "Window.Size", StringUtils.toString(window.getSize()));
                model.setParam(prefix + "Window.Maximized", null);
            } else if (WindowUtils.isMaximized(window)) {
                model.setParam(prefix + "Window.Maximized", "true");
            }
        }
    }

    @Override
    public final void componentShown(ComponentEvent ce) {
    }

    @Override
    public final void windowActivated(WindowEvent we) {
        activeSince = System.currentTimeMillis();
    }

    @Override
    public final void windowDeactivated(WindowEvent we) {
        saveVisibleTime();
    }

    @Override
    public final void windowIconified(WindowEvent we) {
        // E.g. active since 10,000 ms and iconified at 135,900 ms adds 125 seconds; integer
        // division drops the 0.9 second remainder. An interval that deactivation already added
        // is not added again.
        if (activeSince > 0) {
            visibleSeconds += (System.currentTimeMillis() - activeSince) / 1000;
        }
        activeSince = 0;
    }

    @Override
    public final void windowDeiconified(WindowEvent we) {
        activeSince = System.currentTimeMillis();
    }

    @Override
    public final void windowOpened(WindowEvent we) {
    }

    @Override
    public final void windowClosing(WindowEvent we) {
        // Bounds are saved first, so they are stored before the main frame triggers the
        // application exit.
        saveBounds();
        if (we.getWindow() instanceof MainFrame) {
            model.getApp().exit();
        }
    }

    @Override
    public final void windowClosed(WindowEvent we) {
        if (we.getWindow() instanceof MainFrame) {
            saveVisibleTime();
        }
        // Detaching both listeners stops this saver from reacting to any further events once the
        // window is closed.
        window.removeComponentListener(this);
        window.removeWindowListener(this);
    }

    private void saveVisibleTime() {
        // Only the unnamed main window records visible time; an activeSince of 0 means inactive or
        // iconified, and that interval was already added.
        if (prefix.isEmpty()) {
            if (activeSince > 0) {
                visibleSeconds += (System.currentTimeMillis() - activeSince) / 1000;
                activeSince = 0;
            }
            model.setParam("Application.VisibleTime", visibleSeconds + "");
        }
    }

    private static boolean isOffScreen(Window window) {
        Point location = window.getLocation();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A location inside the default screen's size, with 4 pixels of border allowed past the
        // top-left, counts as on-screen at once; e.g. (-10, 200) on a 1920x1080 screen goes on to
        // the multi-screen lookup and is off-screen only if WindowUtils finds no screen bounds for
        // that point.
        if (location.x < -4 || location.y < -4 || location.x >= screenSize.width || location.y >= screenSize.height) {
            return WindowUtils.getScreenBounds(location) == null;
        }
        return false;
    }

    private static boolean hasValidSize(Window window) {
        // Rejects sizes of 1 pixel or less in either direction, so such sizes are never stored.
        return window.getWidth() > 1 && window.getHeight() > 1;
    }

}
