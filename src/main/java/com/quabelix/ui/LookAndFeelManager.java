/*
 * Lists and applies the installed looks and feels, the FlatLaf ones included. "Flat IntelliJ" is
 * FlatLaf IntelliJ with the theme file named in the FlatIntelliJ.Theme.json system property, if any.
 */
package com.quabelix.ui;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.IntelliJTheme;
import com.quabelix.io.LogManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

public final class LookAndFeelManager {

    static {
        FlatLightLaf.installLafInfo();
        FlatDarkLaf.installLafInfo();
        FlatIntelliJLaf.installLafInfo();
        FlatDarculaLaf.installLafInfo();
    }

    private LookAndFeelManager() {
    }

    public static List<String> getInstalledNames() {
        List<String> names = Stream.of(UIManager.getInstalledLookAndFeels()).map(LookAndFeelInfo::getName)
                .collect(Collectors.toList());
        names.add("Flat IntelliJ");
        return names;
    }

    /** Applies the named look and feel; a failure is logged and keeps the current one. */
    public static void setLookAndFeel(String name) {
        try {
            String theme = System.getProperty("FlatIntelliJ.Theme.json", "");
            if ("Flat IntelliJ".equals(name) && !theme.isBlank()) {
                try (InputStream in = new FileInputStream(theme)) {
                    IntelliJTheme.setup(in);
                }
            } else if ("Flat IntelliJ".equals(name)) {
                FlatIntelliJLaf.setup();
            }
            for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (info.getName().equals(name)) {
                    UIManager.setLookAndFeel(info.getClassName());
                }
            }
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }
}
