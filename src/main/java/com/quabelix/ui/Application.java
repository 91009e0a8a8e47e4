/*
 * The application: its model, main window, menu and exit. main sets the stored UI scale, loads the
 * settings, applies the chosen look and feel and shows the main window.
 */
package com.quabelix.ui;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

public class Application extends JPanel {

    static {
        IconFontSwing.register(FontAwesome.getIconFont());
        IconFontSwing.register(FontAwesome5.getIconFont());
        IconFontSwing.register(FontAwesomeSolid5.getIconFont());
        IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
    }

    final Model model;
    private MainFrame mainFrame;
    private JMenuBar menuBar;

    /** Creates the application's model and loads its settings. */
    public Application(String name) throws IOException {
        setName(name);
        setPreferredSize(new Dimension(640, 400));
        model = new Model(name, this, null);
        model.loadSettings(model.getDefaultSettingFile());
    }

    public static void main(String[] args) {
        applyUiScale(new Model("Quabelix", null, null));
        SwingUtilities.invokeLater(() -> {
            try {
                Application app = new Application("Quabelix");
                System.setProperty("FlatIntelliJ.Theme.json", app.model.getParam("FlatIntelliJ.Theme.json"));
                LookAndFeelManager.setLookAndFeel(app.model.getParamOrDefault("LookAndFeel", "FlatLaf Light"));
                app.mainFrame = new MainFrame(app.model, app);
                app.mainFrame.setVisible(true);
            } catch (IOException ex) {
                LogManager.logError(ex);
            }
        });
    }

    /**
     * Sets sun.java2d.uiScale from the .UiScale file that the main window settings write; the
     * toolkit reads it once, so this comes before anything starts it. Portable is a setting, not
     * known before the settings are loaded, so a file in the application directory comes first.
     */
    static void applyUiScale(Model model) {
        File scaleFile = new File(IOUtils.getAppDirectory(), ".UiScale");
        if (!scaleFile.exists()) {
            scaleFile = new File(IOUtils.getDataDirectory(model), ".UiScale");
        }
        try {
            if (scaleFile.exists()) {
                System.setProperty("sun.java2d.uiScale", Files.readString(scaleFile.toPath()));
            }
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }

    public boolean isPro() {
        return LicenseManager.getLicenseManager(model).isPayingKey(model.getParam("Application.LicenseKey"));
    }

    /** Whether the application runs inside a page rather than in its own main window. */
    public boolean isApplet() {
        return false;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public JMenuBar getMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            JMenu menu = new JMenu(model.getRscString("Application.Menu.text"));
            menu.add(model.getActionContext().getAction("Settings"));
            menu.add(model.getActionContext().getAction("About"));
            menuBar.add(menu);
        }
        return menuBar;
    }

    /** The application has no tool bar. */
    public JToolBar getToolBar() {
        return null;
    }

    /** Redraws every window with the current look and feel. */
    public void refreshUI() {
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    /** Saves the settings and closes the main window. */
    public void exit() {
        try {
            model.saveSettings(model.getDefaultSettingFile());
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
        if (mainFrame != null) {
            mainFrame.dispose();
        }
    }
}
