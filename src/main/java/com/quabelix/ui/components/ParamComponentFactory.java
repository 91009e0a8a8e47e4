/*
 * Builds input components that show a model parameter and write it back on each change.
 */
package com.quabelix.ui.components;

import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

public final class ParamComponentFactory {

    private ParamComponentFactory() {
    }

    public static JComponent getInputComponent(Model model, String param, String defaultValue) {
        JTextField field = new JTextField(model.getParamOrDefault(param, defaultValue), 20);
        TextComponentUtils.link(field, value -> model.setParam(param, value));
        return field;
    }

    /** A check box labelled by the textKey resource, for the parameter named after it. */
    public static AbstractButton getYesNoComponent(Model model, String name) {
        return getYesNoComponent(model, name + ".text", name, null, false);
    }

    /**
     * A check box labelled by the textKey resource; each change is stored as "true" or "false" and
     * then handed to onChange, if any.
     */
    public static AbstractButton getYesNoComponent(Model model, String textKey, String param, Consumer<Boolean> onChange,
            boolean defaultValue) {
        JCheckBox checkBox = new JCheckBox(model.getRscString(textKey),
                Boolean.parseBoolean(model.getParamOrDefault(param, String.valueOf(defaultValue))));
        EventUtils.onSelect(checkBox, (Consumer<Boolean>) selected -> {
            model.setParam(param, String.valueOf(selected));
            if (onChange != null) {
                onChange.accept(selected);
            }
        });
        return checkBox;
    }

    /** An unlabelled on/off switch for the parameter. */
    public static AbstractButton getYesNoSwitchComponent(Model model, String param, Consumer<Boolean> onChange, boolean defaultValue) {
        return getYesNoComponent(model, "", param, onChange, defaultValue);
    }

    /** A spinner from 0 to 100 for the parameter. */
    public static JComponent getPercentComponent(Model model, String param, IntConsumer onChange) {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(model.getIntParam(param, 0), 0, 100, 5));
        EventUtils.onValueChanged(e -> {
            int value = (Integer) spinner.getValue();
            model.setParam(param, String.valueOf(value));
            onChange.accept(value);
        }, spinner);
        return spinner;
    }

    /** The parameter's file path with a button to choose a file of one of the extensions. */
    public static JPanel getChooseFilePanel(Model model, String param, String[] extensions) {
        JTextField field = new JTextField(model.getParam(param), 30);
        field.setEditable(false);
        JButton browseButton = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        browseButton.addActionListener(e -> {
            File current = new File(field.getText());
            JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, extensions, param,
                    current.getParentFile() != null ? current.getParentFile() : IOUtils.getDataDirectory(model));
            if (chooser != null) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
                model.setParam(param, field.getText());
            }
        });
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.add(field, "growx, pushx");
        panel.add(browseButton);
        return panel;
    }
}
