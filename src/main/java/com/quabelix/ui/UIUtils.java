package com.quabelix.ui;

import java.awt.GraphicsEnvironment;

public final class UIUtils {

    public static final boolean IS_MAC_OS = System.getProperty("os.name").toLowerCase().startsWith("mac");

    private UIUtils() {
    }

    /** Whether the UI scale can be set through sun.java2d.uiScale; macOS scales by itself. */
    public static boolean isScalable() {
        return !IS_MAC_OS;
    }

    /** Whether the default screen draws with a scale above 1. */
    public static boolean hasHiDpi() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                .getDefaultTransform().getScaleX() > 1;
    }
}
