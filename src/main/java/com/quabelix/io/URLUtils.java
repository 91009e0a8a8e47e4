/*
 * Fetches a URL's whole body as UTF-8 text, waiting at most ten seconds to connect and ten per
 * read.
 */
package com.quabelix.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class URLUtils {

    private URLUtils() {
    }

    /** Reads the whole content at the address as UTF-8 text. */
    public static String readUrl(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // Timeouts are in milliseconds; the default of zero would wait forever on a stalled
        // server.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
