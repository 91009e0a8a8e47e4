/*
 * Tests of the DialogUtils dialogs: each test registers a whenShown handler that inspects and
 * answers the modal dialog, then calls the DialogUtils method on the event thread and checks what
 * it returns. Because the handler runs while the call is blocked in the modal dialog, the handler
 * must be registered before the call. Where Language is set to "zz", the texts come from that
 * language's resources.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.components.AdvancedTextField;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class DialogTest extends SwingTest {

    private static void ok(java.awt.Component dialog) {
        button(dialog, JButton.class, "OK").doClick();
    }

    private static void enter(java.awt.Component field) {
        // The key press goes straight to the field, firing its Enter handling without the field
        // needing focus.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    @Test
    void inputDialogAcceptsOnlyValidTextAndReturnsIt() throws Exception {
        start(Map.of("Language", "zz"));
        whenShown(dialog -> {
            AdvancedTextField field = find(dialog, AdvancedTextField.class).get(0);
            JButton ok = button(dialog, JButton.class, "OK");
            // OK stays disabled while the text fails the check; the validator returns a resource
            // key for an error and an empty string when valid.
            assertFalse(ok.isEnabled());
            field.setText("two words");
            assertFalse(ok.isEnabled());
            assertEquals(Color.RED, field.getForeground());
            assertEquals("No spaces, please", field.getToolTipText());
            // Enter on invalid text is ignored, so the dialog stays open; the second Enter, on
            // valid text, accepts it.
            enter(field);
            assertTrue(dialog.isShowing());
            field.setText("word");
            assertTrue(ok.isEnabled());
            assertTrue(field.getForeground() != Color.RED);
            enter(field);
        });
        // "Rename.NoSpaces" is the key whose text appears above as the tooltip "No spaces,
        // please".
        onEdt(() -> assertEquals("word", DialogUtils.showInputDialog(model, "Rename",
                text -> text.contains(" ") ? "Rename.NoSpaces" : "")));
        // The field starts with the last text, and Cancel gives null.
        whenShown(dialog -> {
            // The field reopens with the last accepted text, kept by the field's history.
            assertEquals("word", find(dialog, AdvancedTextField.class).get(0).getText());
            button(dialog, JButton.class, "Cancel").doClick();
        });
        onEdt(() -> assertNull(DialogUtils.showInputDialog(model, "Rename", null)));
    }

    @Test
    void choiceDialogsReturnWhatWasChosen() throws Exception {
        start(Map.of());
        whenShown(dialog -> {
            @SuppressWarnings("unchecked")
            JComboBox<String> box = find(dialog, JComboBox.class).get(0);
            // An "Action." entry is shown by its resource text, "Close", while the dialog returns
            // the key "Action.Close" itself.
            assertEquals("Close", box.getItemAt(1));
            box.setSelectedItem("Close");
            ok(dialog);
        });
        onEdt(() -> assertEquals("Action.Close", DialogUtils.showComboBoxDialog(model, "Pick", List.of("plain", "Action.Close"))));
        whenShown(dialog -> {
            // One click ticks the unticked box, so the dialog returns TRUE.
            find(dialog, JCheckBox.class).get(0).doClick();
            ok(dialog);
        });
        onEdt(() -> assertEquals(Boolean.TRUE, DialogUtils.showCheckboxDialog(model, "Confirm")));
        whenShown(dialog -> {
            JTextArea area = find(dialog, JTextArea.class).get(0);
            // OK is disabled while the area is empty; the result is one list element per line.
            assertFalse(button(dialog, JButton.class, "OK").isEnabled());
            area.setText("first\nsecond");
            ok(dialog);
        });
        onEdt(() -> assertEquals(List.of("first", "second"), DialogUtils.showTextAreaDialog(model, "Lines", null)));
    }

    @Test
    void messageShowsItsFormattedTextAndReturnsThePane() throws Exception {
        start(Map.of("Language", "zz"));
        whenShown(dialog -> {
            assertEquals("Delete", dialog.getTitle());
            // The "Ask" message is filled with "report.txt" to give both the title and the
            // two-line text.
            assertEquals("Delete report.txt?\nIt can't be undone.", find(dialog, JTextArea.class).get(0).getText());
            button(dialog, JButton.class, "Yes").doClick();
        });
        onEdt(() -> {
            JOptionPane pane = DialogUtils.showMessage(model, "Ask", "report.txt");
            // Returning the pane lets the caller read the message type and the button chosen, here
            // Yes.
            assertEquals(JOptionPane.QUESTION_MESSAGE, pane.getMessageType());
            assertEquals(JOptionPane.YES_OPTION, pane.getValue());
        });
    }
}
