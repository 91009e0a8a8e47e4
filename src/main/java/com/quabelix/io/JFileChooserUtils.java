package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class JFileChooserUtils {

    private JFileChooserUtils() {
    }

    /**
     * Shows an open or save chooser in the directory, limited to folders or to files ending with
     * one of the extensions (which may hold dots, e.g. "theme.json").
     *
     * @return the approved chooser, or null when cancelled
     */
    public static JFileChooser showFileChooser(Model model, boolean open, boolean directoriesOnly, String[] extensions,
            String description, File directory) {
        JFileChooser chooser = new JFileChooser(directory);
        if (directoriesOnly) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else if (extensions != null && extensions.length > 0) {
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory() || Stream.of(extensions).anyMatch(ext -> file.getName().endsWith("." + ext));
                }

                @Override
                public String getDescription() {
                    return description;
                }
            });
        }
        int result = open ? chooser.showOpenDialog(model.getApp().getMainFrame()) : chooser.showSaveDialog(model.getApp().getMainFrame());
        return result == JFileChooser.APPROVE_OPTION ? chooser : null;
    }
}
