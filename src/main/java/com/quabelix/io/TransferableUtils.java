/*
 * Puts plain text on the system clipboard as a StringSelection, with no owner told when it is
 * replaced.
 */
package com.quabelix.io;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public final class TransferableUtils {

    private TransferableUtils() {
    }

    public static void copyToClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
