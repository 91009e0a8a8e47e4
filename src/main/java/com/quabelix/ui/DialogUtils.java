/*
 * Builds and shows modal Swing dialogs whose texts come from the model's resource strings, each
 * looked up as a name plus a fixed suffix such as ".Window.Message" or ".Header.text". Message
 * dialogs go straight through JOptionPane. The input, text area, checkbox and combo box dialogs
 * build a MigLayout panel, keep their state in panel client properties, hand the panel to
 * WindowUtils.showDialog and then return a value only if WindowUtils.isApproved says so.
 * Validation listeners keep "Window.FormErrors" and "Window.ValidForm" in step with the text, and
 * acceptWindow closes the window only while no form errors are stored.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Helper functions for windows and dialogs
 *
 */
public final class DialogUtils
{
  /**
   * Suffix added after "name." to find the dialog type resource, e.g. name "Save" reads
   * "Save.Window.Type".
   */
  public static final String TYPE = "Window.Type";
  /**
   * Suffix for the message pattern resource; the pattern goes through String.format, so it uses %s
   * style placeholders filled from the parameters.
   */
  public static final String MESSAGE = "Window.Message";

  private DialogUtils()
  {
  }

  /**
   * Open a modal dialog for a message key/value
   * @param model the model providing parameters and resource
   * @param name the message key
   * @param parameters the optional message parameters to replace placeholders
   * @return the option pane shown
   */
  public static JOptionPane showMessage(Model model, String name, String... parameters)
  {
    // The parent is the main frame's root pane, or null when there is no main frame, in which case
    // JOptionPane falls back to its shared default frame.
    return showMessage(model, getParentComponent(model), name, parameters);
  }

  /**
   * Open a modal dialog for a message key/value
   * @param model the model providing parameters and resource
   * @param parentComponent the component used as parent window
   * @param name the message key
   * @param parameters the optional message parameters to replace placeholders
   * @return the option pane shown
   */
  public static JOptionPane showMessage(Model model, Component parentComponent, String name, String... parameters)
  {
    // The type resource picks the icon through getDialogType and, only for the exact value
    // "YesNoQuestion", the Yes/No buttons.
    String type = model.getRscString(name + "." + TYPE);
    String messagePattern = model.getRscString(name + "." + MESSAGE);
    // Placeholders take the parameters in order; a pattern with more placeholders than parameters
    // makes String.format throw.
    String message = String.format(messagePattern, (Object[]) parameters);
    JOptionPane optionPane;
    // Messages containing a newline are shown through a multiline label component; single-line
    // messages are passed as plain text.
    if (message.contains("\n"))
    {
      optionPane = new JOptionPane(ComponentFactory.createMultilineLabel(message), getDialogType(type));
    }
    else
    {
      optionPane = new JOptionPane(message, getDialogType(type));
    }
    optionPane.setName(name);
    optionPane.putClientProperty("Window.RememberPopupsPositionAndSize", false);
    String title = model.getRscString(name + ".Window.Title");
    if (title.isEmpty())
    {
      title = message; // Use the message as title if no title set
    }
    if (type.equals("YesNoQuestion"))
    {
      optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
    }
    // createDialog builds a modal dialog whose buttons set the pane's value, which callers can
    // read from the returned pane.
    JDialog dialog = optionPane.createDialog(parentComponent, title);
    // When no dialog is produced, only an info log line is written and nothing is shown, but the
    // pane is still returned.
    if (dialog == null)
    {
      LogManager.logInfo("Warning: Missing dialog type for " + name);
    }
    else
    {
      WindowUtils.applyWindowProperties(model, dialog, optionPane, parentComponent);
      dialog.setVisible(true);
    }
    return optionPane;
  }

  /**
   * Maps the type resource to a JOptionPane message type: "Message" must match exactly, the other
   * kinds match by suffix, so "YesNoQuestion" gives QUESTION_MESSAGE and "FileError" gives
   * ERROR_MESSAGE. Any other value, including an empty one, falls back to INFORMATION_MESSAGE.
   */
  private static int getDialogType(String type)
  {
    if (type.equals("Message"))
    {
      return JOptionPane.INFORMATION_MESSAGE;
    }
    if (type.endsWith("Question"))
    {
      return JOptionPane.QUESTION_MESSAGE;
    }
    if (type.endsWith("Warning"))
    {
      return JOptionPane.WARNING_MESSAGE;
    }
    if (type.endsWith("Error"))
    {
      return JOptionPane.ERROR_MESSAGE;
    }
    return JOptionPane.INFORMATION_MESSAGE;
  }

  /**
   * Show an OK/Cancel dialog with a list of objects
   * @param parent the parent component? maybe null
   * @param title the dialog title
   * @param components the list of components/labels or action to display
   * @return if the OK button was pressed
   */
  public static boolean showOkCancelDialog(Component parent, String title, Object... components)
  {
    JPanel panel = new JPanel(new MigLayout());
    // Items are added in argument order, one per row because of "wrap": JComponents go in as they
    // are, Strings become labels, Actions become buttons, and any other object is skipped without
    // notice.
    for (Object component : components)
    {
      if (component instanceof JComponent)
      {
        panel.add((JComponent) component, "wrap");
      }
      else if (component instanceof String)
      {
        panel.add(new JLabel((String) component), "wrap");
      }
      else if (component instanceof Action)
      {
        panel.add(new JButton((Action) component), "wrap");
      }
    }
    int result = JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    // Only OK counts as acceptance; Cancel and closing the window (CLOSED_OPTION) both give false.
    if (result == JOptionPane.OK_OPTION)
    { // Click OK
      return true;
    }
    else
    { // Click Cancel or cross
      return false;
    }
  }

  /**
   * Ask for an input with a popup window
   * @param model the current model
   * @param name the resource name
   * @param validation the validator of the input text
   * @param extraActions the possible extra actions to display in footer
   * @return the text input or null if the user cancels
   */
  public static String showInputDialog(Model model, String name, Function<String, String> validation, Action... extraActions)
  {
    return showInputDialog(model, getParentComponent(model), name, validation, extraActions);
  }

  /**
   * Ask for an input with a popup window
   * @param model the current model
   * @param name the resource name
   * @param validation the validator of the input text
   * @param extraActions the possible extra actions to display in footer
   * @return the text input or null if the user cancels
   */
  public static String showInputDialog(Model model, Component parentComponent, String name, Function<String, String> validation, Action... extraActions)
  {
    // The validation function returns a resource key naming an error message, or an empty string
    // when the text is acceptable; with a null function any non-empty text is accepted.
    JLabel header = new JLabel(model.getRscString(name + ".Header.text"));
    AdvancedTextField textField = new AdvancedTextField(model, name);
    Color textFieldFG = textField.getForeground();
    String toolTip = textField.getToolTipText();
    JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
    panel.setName(name);
    panel.add(header, "wrap");
    panel.add(textField, "gapbottom 0, pushx, growx, wrap");
    panel.putClientProperty("Window.DefaultFocus", textField);
    // Runs on every text change: an empty error key restores the saved colour and tooltip and
    // clears FormErrors for non-empty text, while an error key turns the text red, shows the
    // translated message as tooltip and stores it in FormErrors.
    TextComponentUtils.link(textField, (value) ->
    { // Update dialog buttons depending on validity of text field
      String errorKey = (validation == null) ? "" : validation.apply(value);
      if (errorKey.isEmpty())
      {
        textField.setForeground(textFieldFG);
        boolean valid = !value.isEmpty();
        // Empty text is invalid without a message: a list holding one empty string still blocks
        // acceptWindow, which only checks that FormErrors is non-null.
        panel.putClientProperty("Window.FormErrors", valid ? null : Arrays.asList(""));
        // Passing the opposite value as old value keeps old and new different, so the property
        // change always reaches listeners whatever the previous state was.
        panel.firePropertyChange("Window.ValidForm", !valid, valid);
        textField.setToolTipText(toolTip);
      }
      else
      {
        textField.setForeground(Color.RED);
        String error = model.getRscString(errorKey);
        textField.setToolTipText(error);
        panel.putClientProperty("Window.FormErrors", Arrays.asList(error));
        panel.firePropertyChange("Window.ValidForm", true, false);
      }
    });
    // Enter runs the validator again instead of relying on the stored state, and acceptWindow
    // still refuses while FormErrors is set.
    EventUtils.onKeyTyped(textField, KeyEvent.VK_ENTER, 0, (event) ->
    { // Accept dialog on enter key
      String text = textField.getText();
      String errorKey = (validation == null) ? "" : validation.apply(text);
      if (errorKey.isEmpty() && !text.isEmpty())
      {
        acceptWindow(panel);
      }
    });
    // Starting state for a pre-filled field: valid only when the initial text is non-empty and
    // passes the validator, so an empty field starts invalid.
    boolean valid = !textField.getText().isEmpty() && ((validation == null) || validation.apply(textField.getText()).isEmpty());
    panel.putClientProperty("Window.ValidForm", valid);
    // With no extra actions given, the stored list is empty rather than null.
    panel.putClientProperty("Window.ExtraActions", Arrays.asList(extraActions));
    WindowUtils.showDialog(model, panel, parentComponent);
    // Read after showDialog returns, so the returned text is the field's content at that moment; a
    // cancelled dialog gives null.
    if (WindowUtils.isApproved(panel))
    {
      return textField.getText();
    }
    return null;
  }

  /**
   * Marks the window holding the panel as accepted and closes it, but only while no FormErrors
   * list is stored; even a list with a single empty string blocks it.
   */
  public static void acceptWindow(JComponent panel)
  {
    if (panel.getClientProperty("Window.FormErrors") == null)
    {
      panel.putClientProperty("Window.Accepted", true);
      WindowUtils.closeWindow(panel);
    }
  }

  /**
   * Show a text area pop up window
   * @param currentModel the current model
   * @param name the resource name to use for the title
   * @param validation the validator of the input text
   * @param extraActions the possible extra actions to display in footer
   * @return the list of strings for every line or empty list if user cancel action
   */
  public static List<String> showTextAreaDialog(Model currentModel, String name, Function<String, String> validation, Action... extraActions)
  {
    return showTextAreaDialog(currentModel, getParentComponent(currentModel), name, validation, extraActions);
  }

  /**
   * Show a text area pop up window
   * @param currentModel the current model
   * @param name the resource name to use for the title
   * @param validation the validator of the input text
   * @param extraActions the possible extra actions to display in footer
   * @return the list of strings for every line or empty list if user cancel action
   */
  public static List<String> showTextAreaDialog(Model currentModel, Component parentComponent, String name, Function<String, String> validation, Action... extraActions)
  {
    JLabel header = new JLabel(currentModel.getRscString(name + ".Header.text"));
    JTextArea textArea = new JTextArea(5, 20);
    // Optional parameters "TextArea.<name>.Tooltip" and "TextArea.<name>.DefaultValue" set the
    // tooltip and starting text; empty values leave the text area's defaults.
    if (!currentModel.getParam("TextArea." + name + ".Tooltip").isEmpty())
    {
      textArea.setToolTipText(currentModel.getParam("TextArea." + name + ".Tooltip"));
    }
    if (!currentModel.getParam("TextArea." + name + ".DefaultValue").isEmpty())
    {
      textArea.setText(currentModel.getParam("TextArea." + name + ".DefaultValue"));
    }
    Color textAreaFG = textArea.getForeground();
    // Saved before the listener is linked so that a valid edit can restore the original colour and
    // tooltip after an error changed them.
    String toolTip = textArea.getToolTipText();
    JPanel panel = new JPanel(new MigLayout());
    panel.setName(name);
    panel.add(header, "wrap");
    panel.add(new JScrollPane(textArea), "push, grow, wrap");
    panel.putClientProperty("Window.DefaultFocus", textArea);
    TextComponentUtils.link(textArea, (value) ->
    { // Update dialog buttons depending on validity of text field
      String errorKey = (validation == null) ? "" : validation.apply(value);
      if (errorKey.isEmpty())
      {
        textArea.setForeground(textAreaFG);
        boolean valid = !value.isEmpty();
        panel.putClientProperty("Window.FormErrors", valid ? null : Arrays.asList(""));
        panel.firePropertyChange("Window.ValidForm", !valid, valid);
        textArea.setToolTipText(toolTip);
      }
      else
      {
        textArea.setForeground(Color.RED);
        String error = currentModel.getRscString(errorKey);
        textArea.setToolTipText(error);
        panel.putClientProperty("Window.FormErrors", Arrays.asList(error));
        panel.firePropertyChange("Window.ValidForm", true, false);
      }
    });
    // Ctrl+Enter accepts because a plain Enter adds a new line in the text area; the modifiers
    // must equal CTRL_DOWN_MASK exactly, so Ctrl+Shift+Enter is ignored.
    EventUtils.onKeyTyped(textArea, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK, (event) ->
    { // Accept dialog on ctrl+enter key
      String text = textArea.getText();
      String errorKey = (validation == null) ? "" : validation.apply(text);
      if (errorKey.isEmpty() && !text.isEmpty())
      {
        acceptWindow(panel);
      }
    });
    boolean valid = !textArea.getText().isEmpty() && ((validation == null) || validation.apply(textArea.getText()).isEmpty());
    // An invalid starting text also records FormErrors, holding the translated message, or an
    // empty string when the text is merely empty, so acceptWindow refuses until an edit fixes it.
    if (!valid)
    {
      String errorKey = (validation == null) ? "" : validation.apply(textArea.getText());
      String errorMessage = errorKey.isEmpty() ? "" : currentModel.getRscString(errorKey);
      panel.putClientProperty("Window.FormErrors", Arrays.asList(errorMessage));
    }
    panel.putClientProperty("Window.ValidForm", valid);
    panel.putClientProperty("Window.ExtraActions", Arrays.asList(extraActions));
    WindowUtils.showDialog(currentModel, panel, parentComponent);
    if (WindowUtils.isApproved(panel))
    {
      // Lines are split at each '\n' by StringUtils.split; a cancelled dialog returns an immutable
      // empty list instead of null.
      return StringUtils.split(textArea.getText(), '\n');
    }
    return Collections.emptyList();
  }

  /**
   * Show a checkbox pop up window
   * @param currentModel the current model
   * @param name the resource name
   * @return true to check or false to uncheck or null is the user cancels the popup
   */
  public static Boolean showCheckboxDialog(Model currentModel, String name)
  {
    // Passes the main frame itself as parent, while the other overloads pass its root pane.
    return showCheckboxDialog(currentModel, currentModel.getApp().getMainFrame(), name);
  }

  /**
   * Show a checkbox pop up window
   * @param currentModel the current model
   * @param parentComponent the component used as parent window
   * @param name the resource name
   * @return true to check or false to uncheck or null is the user cancels the popup
   */
  public static Boolean showCheckboxDialog(Model currentModel, Component parentComponent, String name)
  {
    JLabel header = new JLabel(currentModel.getRscString(name + ".Header.text"));
    // The checkbox comes from ParamComponentFactory for this name; its state on approval is
    // returned, so the result is TRUE, FALSE, or null on cancel.
    AbstractButton yesNoCheckbox = ParamComponentFactory.getYesNoComponent(currentModel, name);
    JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
    panel.setName(name);
    panel.add(header, "wrap");
    panel.add(yesNoCheckbox, "gapbottom 0, pushx, growx, wrap");
    panel.putClientProperty("Window.DefaultFocus", yesNoCheckbox);
    // No validation is attached here, so only the way the window is closed decides the result.
    WindowUtils.showDialog(currentModel, panel, parentComponent);
    if (WindowUtils.isApproved(panel))
    {
      return yesNoCheckbox.isSelected();
    }
    return null;
  }

  /**
   * Show a combo box pop up window with parameter values
   * @param currentModel the current model
   * @param name the resource name
   * @param values the possible values
   * @return one value in values or null is user cancels
   */
  public static String showComboBoxDialog(Model currentModel, String name, List<String> values)
  {
    return showComboBoxDialog(currentModel, getParentComponent(currentModel), name, values);
  }

  /**
   * Show a combo box pop up window with parameter values
   * @param currentModel the current model
   * @param parentComponent the component to use as parent window
   * @param name the resource name
   * @param values the possible values
   * @return one value in values or null is user cancels
   */
  public static String showComboBoxDialog(Model currentModel, Component parentComponent, String name, List<String> values)
  {
    JLabel header = new JLabel(currentModel.getRscString(name + ".Header.text"));
    // Each value is shown through its "<value>.text" resource when that resource is not blank,
    // otherwise as it is; e.g. value "csv" with "csv.text" set to "Comma separated" appears as
    // "Comma separated".
    List<String> translatedValues = CollectionUtils.convert(values, (value) ->
    {
      String valueRsc = currentModel.getRscString(value + ".text");
      return StringUtils.isBlank(valueRsc) ? value : valueRsc;
    });
    JComboBox<String> comboBox = new JComboBox<>(translatedValues.toArray(String[]::new));
    JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
    panel.setName(name);
    panel.add(header, "wrap");
    panel.add(comboBox, "gapbottom 0, pushx, growx, wrap");
    panel.putClientProperty("Window.DefaultFocus", comboBox);
    WindowUtils.showDialog(currentModel, panel, parentComponent);
    if (WindowUtils.isApproved(panel))
    {
      // The selected index maps back to the untranslated value, which relies on translatedValues
      // keeping the order of values; choosing "Comma separated" at index 0 returns "csv".
      return values.get(comboBox.getSelectedIndex());
    }
    return null;
  }

  /**
   * Gives the root pane of the application's main frame, or null while no main frame exists.
   */
  private static Component getParentComponent(Model model)
  {
    JFrame mainFrame = model.getApp().getMainFrame();
    if (mainFrame == null)
    { // No main frame available
      return null;
    }
    else
    {
      return mainFrame.getRootPane();
    }
  }
}
