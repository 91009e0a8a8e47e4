package com.quabelix.ui.components;

import java.awt.Component;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class TextComponentUtils {

    private TextComponentUtils() {
    }

    /** An editor that asks for a new text, starting from the given one; null when cancelled. */
    public static Function<String, String> createTextEditor(Component parent) {
        return value -> JOptionPane.showInputDialog(parent, "", value);
    }

    /** Hands the component's whole text to the consumer on every change. */
    public static void link(JTextComponent component, Consumer<String> onChange) {
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onChange.accept(component.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onChange.accept(component.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onChange.accept(component.getText());
            }
        });
    }
}
