/*
 * The main window: the application's content and menu, its icons and a title naming the settings
 * file when ShowSettingInTitle is on. Its place, size, top-most state and transparency come from the
 * settings.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.util.List;

import javax.swing.JFrame;

public class MainFrame extends JFrame {

    private final Model model;

    public MainFrame(Model model, Application app) {
        this.model = model;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setJMenuBar(app.getMenuBar());
        add(app);
        setIconImages(List.of(16, 32, 64).stream().map(size -> model.getRscIcon("Application.Icons", size))
                .filter(icon -> icon != null).map(icon -> icon.getImage()).toList());
        refreshTitle();
        setAlwaysOnTop(model.getBoolParam("Window.AlwaysOnTop"));
        WindowUtils.applyWindowProperties(model, this, getRootPane(), null);
        WindowUtils.applyTransparency(this, model.getIntParam("Window.Transparency", 0));
    }

    public void refreshTitle() {
        String title = model.getRscString("Application.FullName");
        if (Boolean.parseBoolean(model.getParamOrDefault("ShowSettingInTitle", "true"))) {
            title += " - " + model.getDefaultSettingFile().getName();
        }
        setTitle(title);
    }
}
