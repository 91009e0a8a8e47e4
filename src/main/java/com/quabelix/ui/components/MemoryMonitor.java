/*
 * A label showing used and total heap in MB; its Swing timer runs only while the label is in a
 * shown hierarchy, started by addNotify and stopped by removeNotify.
 */
package com.quabelix.ui.components;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Shows the JVM's used and total memory, refreshed every second while it is displayed.
 */
public class MemoryMonitor extends JLabel {

    private final Timer timer = new Timer(1000, e -> refresh());

    public MemoryMonitor() {
        refresh();
    }

    private void refresh() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() / (1024 * 1024);
        // Each figure is rounded down on its own: 256 MB total and 100.5 MB free show "156 / 256
        // MB".
        setText((total - runtime.freeMemory() / (1024 * 1024)) + " / " + total + " MB");
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
