/*
 * String helpers, including the "x,y" and "width,height" forms in which window locations and sizes
 * are stored as parameters.
 */
package com.quabelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /** Splits on the delimiter; an empty text gives an empty array. */
    public static String[] toStringArray(String text, String delimiter) {
        return text.isEmpty() ? new String[0] : text.split(Pattern.quote(delimiter));
    }

    /** Splits on the character into a list; an empty text gives an empty list. */
    public static List<String> split(String text, char delimiter) {
        return new ArrayList<>(Arrays.asList(toStringArray(text, String.valueOf(delimiter))));
    }

    /** Parses "x,y", or gives null when the text holds no such pair. */
    public static Point toPoint(String text) {
        int[] values = toInts(text);
        return values == null ? null : new Point(values[0], values[1]);
    }

    /** Parses "width,height", or gives null when the text holds no such pair. */
    public static Dimension toDimension(String text) {
        int[] values = toInts(text);
        return values == null ? null : new Dimension(values[0], values[1]);
    }

    public static String toString(Point point) {
        return point.x + "," + point.y;
    }

    public static String toString(Dimension dimension) {
        return dimension.width + "," + dimension.height;
    }

    private static int[] toInts(String text) {
        String[] parts = toStringArray(text, ",");
        try {
            return parts.length == 2 ? new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())} : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
