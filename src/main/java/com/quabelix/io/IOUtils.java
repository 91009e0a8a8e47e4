package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private IOUtils() {
    }

    /** The folder ".<model name>" in the user's home, created when missing. */
    public static File getDataDirectory(Model model) {
        File dir = new File(System.getProperty("user.home"), "." + model.getName());
        dir.mkdirs();
        return dir;
    }

    /** The folder the program runs from. */
    public static File getAppDirectory() {
        return new File(System.getProperty("user.dir"));
    }

    /** A resource resolved against the class, or null when it doesn't exist. */
    public static InputStream getInputStream(String name, Class<?> relativeTo) {
        return relativeTo.getResourceAsStream(name);
    }

    /** Reads the stream as UTF-8 text and closes it; a failed read is logged and gives "". */
    public static String readFully(InputStream in) {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LogManager.logError(ex);
            return "";
        }
    }
}
