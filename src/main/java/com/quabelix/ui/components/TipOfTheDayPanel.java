package com.quabelix.ui.components;

import com.quabelix.model.Model;

/**
 * Tips of the day, read from the "TipOfTheDay.<n>" resources.
 */
public final class TipOfTheDayPanel {

    private TipOfTheDayPanel() {
    }

    public static boolean hasTipOfTheDay(Model model) {
        return !model.getRscString("TipOfTheDay.1").isEmpty();
    }
}
