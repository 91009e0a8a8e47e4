/*
 * Shows panels in modal dialogs and handles the windows' place, size and transparency. A dialog
 * reads the panel's client properties: "Window.OKCancelButtons" (false for none),
 * "Window.DefaultFocus", "Window.ExtraActions" and "Window.ValidForm" (OK is enabled only while it
 * is true); OK accepts through DialogUtils.acceptWindow, which sets "Window.Accepted".
 */
package com.quabelix.ui;

import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class WindowUtils {

    private WindowUtils() {
    }

    /** Shows the panel in a modal dialog over the main frame until it is closed. */
    public static void showDialog(Model model, JComponent panel) {
        showDialog(model, panel, model.getApp().getMainFrame());
    }

    /**
     * Shows the panel in a modal dialog titled by "<panel name>.Window.Title", owned by the
     * parent's window and placed relative to the parent, until it is closed.
     */
    public static void showDialog(Model model, JComponent panel, Component parent) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, model.getRscString(panel.getName() + ".Window.Title"), ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(panel);
        JPanel buttons = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
        @SuppressWarnings("unchecked")
        List<Action> extraActions = (List<Action>) panel.getClientProperty("Window.ExtraActions");
        if (extraActions != null) {
            extraActions.forEach(action -> buttons.add(new JButton(action)));
        }
        if (!Boolean.FALSE.equals(panel.getClientProperty("Window.OKCancelButtons"))) {
            JButton okButton = new JButton(model.getRscString("Action.OK.text"));
            okButton.setEnabled(!Boolean.FALSE.equals(panel.getClientProperty("Window.ValidForm")));
            panel.addPropertyChangeListener("Window.ValidForm", e -> okButton.setEnabled(Boolean.TRUE.equals(e.getNewValue())));
            okButton.addActionListener(e -> DialogUtils.acceptWindow(panel));
            JButton cancelButton = new JButton(model.getRscString("Action.Cancel.text"));
            cancelButton.addActionListener(e -> closeWindow(panel));
            buttons.add(okButton, "tag ok");
            buttons.add(cancelButton, "tag cancel");
            dialog.add(buttons, "South");
        } else if (extraActions != null && !extraActions.isEmpty()) {
            dialog.add(buttons, "South");
        }
        Component focus = (Component) panel.getClientProperty("Window.DefaultFocus");
        if (focus != null) {
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent we) {
                    focus.requestFocusInWindow();
                }
            });
        }
        applyWindowProperties(model, dialog, panel, parent);
        dialog.setVisible(true);
    }

    public static boolean isApproved(JComponent panel) {
        return Boolean.TRUE.equals(panel.getClientProperty("Window.Accepted"));
    }

    /** Closes the window holding the component as if its close box was pressed. */
    public static void closeWindow(Component component) {
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * Gives the window its stored place and size, or its preferred size centred on the parent, and
     * keeps them stored through a WindowStateSaver. The keys take the pane's name as prefix. Named
     * windows are remembered unless the pane's "Window.RememberPopupsPositionAndSize" is false or,
     * without it, the parameter of that name is.
     */
    public static void applyWindowProperties(Model model, Window window, JComponent pane, Component parent) {
        String name = pane.getName();
        String prefix = StringUtils.isBlank(name) ? "" : name + ".";
        Object remember = pane.getClientProperty("Window.RememberPopupsPositionAndSize");
        boolean alwaysSave = remember == null ? Boolean.parseBoolean(model.getParamOrDefault("Window.RememberPopupsPositionAndSize", "true"))
                : Boolean.TRUE.equals(remember);
        Point location = StringUtils.toPoint(model.getParam(prefix + "Window.Location"));
        Dimension size = StringUtils.toDimension(model.getParam(prefix + "Window.Size"));
        if ((prefix.isEmpty() || alwaysSave) && location != null && size != null) {
            window.setSize(size);
            window.setLocation(location);
            if (window instanceof Frame && model.getBoolParam(prefix + "Window.Maximized")) {
                ((Frame) window).setExtendedState(Frame.MAXIMIZED_BOTH);
            }
        } else {
            window.pack();
            window.setLocationRelativeTo(parent);
        }
        WindowStateSaver saver = new WindowStateSaver(model, name, window, alwaysSave);
        window.addComponentListener(saver);
        window.addWindowListener(saver);
    }

    /**
     * Makes the frame the given percent transparent where the screen supports it. A frame is
     * undecorated while it is transparent, as translucent frames must be.
     */
    public static void applyTransparency(JFrame frame, int percent) {
        if (!frame.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(WindowTranslucency.TRANSLUCENT)) {
            return;
        }
        boolean undecorated = percent > 0;
        if (frame.isUndecorated() != undecorated) {
            boolean visible = frame.isVisible();
            // removeNotify rather than dispose, so no close event ends the frame's state saving.
            frame.removeNotify();
            frame.setUndecorated(undecorated);
            frame.setVisible(visible);
        }
        frame.setOpacity(Math.max(0.1f, (100 - percent) / 100f));
    }

    /** Gives an undecorated frame a fully transparent background, or an opaque one again. */
    public static void makeTransparent(JFrame frame, boolean transparent) {
        if (frame.isUndecorated() && frame.getGraphicsConfiguration().getDevice()
                .isWindowTranslucencySupported(WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            frame.setBackground(new Color(0, 0, 0, transparent ? 0 : 255));
        }
    }

    public static boolean isMaximized(Window window) {
        return window instanceof Frame && (((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    }

    /** The bounds of the screen holding the point, or null when no screen does. */
    public static Rectangle getScreenBounds(Point point) {
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            if (bounds.contains(point)) {
                return bounds;
            }
        }
        return null;
    }
}
