/*
 * One helper that maps a list into a new list.
 */
package com.quabelix.util;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Maps every element, keeping the order. */
    public static <T, R> List<R> convert(List<T> values, Function<T, R> converter) {
        // Gives a new list; a null list throws.
        return values.stream().map(converter).collect(Collectors.toList());
    }
}
