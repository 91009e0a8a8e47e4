/*
 * Keeps the log lines of this run as "time;level;message", with line breaks of the message written
 * as "\n" so each entry stays one line, and echoes them to the error stream.
 */
package com.quabelix.io;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public final class LogManager {

    private static final List<String> logs = new ArrayList<>();

    private LogManager() {
    }

    public static void logError(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        log("ERROR", trace.toString().trim());
    }

    public static void logInfo(String message) {
        log("INFO", message);
    }

    private static synchronized void log(String level, String message) {
        String entry = LocalDateTime.now() + ";" + level + ";" + message.replace("\r", "").replace("\n", "\\n");
        System.err.println(entry);
        logs.add(entry);
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }
}
