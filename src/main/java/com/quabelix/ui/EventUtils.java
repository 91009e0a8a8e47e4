/*
 * Attaches Swing listeners and key bindings to components, returning the listener where callers
 * may need to remove it later. A shortcut binds a KeyStroke to an action name in a component's
 * InputMap and the same name to an Action in its ActionMap, so the two maps are updated together.
 * Click and resize helpers keep per-component state in client properties: "MULTI_CLICKS" tells
 * single from double clicks, and "LastTimestampEvent" lets one-shot Swing timers debounce resize
 * and move events. Value-change callbacks are deferred with invokeLater.
 */
package com.quabelix.ui;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.DefaultFormatter;

/**
 * Provide utility methods for Swing components
 *
 */
public final class EventUtils
{
  private EventUtils()
  {
  }

  /**
   * Add a list listener to call the onChange runnable
   * @param listModel the model to listen on
   * @param onChange the runnable to run when change occurs
   */
  public static ListDataListener onListDataChange(ListModel listModel, Runnable onChange)
  {
    // All three list events call the same runnable, so callers get no detail on what changed; the
    // listener is returned so it can be removed from the model later.
    ListDataListener listener = new ListDataListener()
    {
      @Override
      public final void intervalAdded(ListDataEvent lde)
      {
        onChange.run();
      }

      @Override
      public final void intervalRemoved(ListDataEvent lde)
      {
        onChange.run();
      }

      @Override
      public final void contentsChanged(ListDataEvent lde)
      {
        onChange.run();
      }
    };
    listModel.addListDataListener(listener);
    return listener;
  }

  /**
   * Remove default keystrokes from a component
   * @param component the component to remove the keystrokes
   * @param keyStrokes the key stokes to remove
   */
  public static void removeKeyStrokes(JComponent component, String... keyStrokes)
  {
    // Key strokes are given in text form and parsed by KeyStroke.getKeyStroke, e.g. "ctrl C".
    InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // A parent map is often the look and feel's map, so removing strokes there can affect every
    // component that shares it.
    if (inputMap.getParent() != null)
    { // Use the parent input map when there is one
      inputMap = inputMap.getParent();
    }
    for (String keyStroke : keyStrokes)
    {
      inputMap.remove(KeyStroke.getKeyStroke(keyStroke));
    }
  }

  /**
   * Add a keyboard shortcut to a component
   * @param component the component to add the shortcut
   * @param keyCode the key code
   * @param keyModifiers the key modifier (ctrl, alt,...)
   * @param name the name of shortcut
   * @param method the method to run when invoked
   */
  public static void addShortcut(JComponent component, int keyCode, int keyModifiers, String name, ActionListener method)
  {
    // WHEN_FOCUSED means the shortcut fires only while this component itself has focus.
    addShortcut(component, JComponent.WHEN_FOCUSED, keyCode, keyModifiers, name, method);
  }

  /**
   * Add a keyboard shortcut to a component
   * @param component the component to add the shortcut
   * @param whenFocused the when focus described by JComponent.WHEN_FOCUSED, WHEN_IN_FOCUSED,...
   * @param keyCode the key code
   * @param keyModifiers the key modifier (ctrl, alt,...)
   * @param name the name of shortcut
   * @param method the method to run when invoked
   */
  public static void addShortcut(JComponent component, int whenFocused, int keyCode, int keyModifiers, String name, ActionListener method)
  {
    // Add the keystroke and action
    KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, keyModifiers);
    // The name links the InputMap entry to the ActionMap entry; registering the same name again
    // replaces the earlier action.
    component.getInputMap(whenFocused).put(keyStroke, name);
    QuickAction action = new QuickAction(name, method);
    component.getActionMap().put(name, action);
  }

  /**
   * Add a keyboard shortcut for one or multiple components
   * @param model the resource model to get the shortcut key stroke and the text tap
   * @param component the component to add the shortcut
   * @param actionName the name of the action to connect with the shortcut
   */
  public static void addShortcut(Model model, JComponent component, String actionName)
  {
    // Binds with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut works while focus is anywhere
    // inside the component.
    addShortcuts(model, component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actionName);
  }

  /**
   * Add a keyboard shortcut for one or multiple components
   * @param model the resource model to get the shortcut key stroke and the text tap
   * @param component the component to add the shortcut
   * @param actionNames the names of the actions to connect with the shortcut
   */
  public static void addShortcuts(Model model, JComponent component, int whenFocused, String... actionNames)
  {
    for (String actionName : actionNames)
    {
      // Actions are looked up in the model's own action context first, then in the parent model's.
      Action action = model.getActionContext().getAction(actionName);
      if (action == null && model.getParent() != null)
      { // The action may be in the parent model
        action = model.getParent().getActionContext().getAction(actionName);
      }
      if (action == null)
      { // We can't manage to find the action
        LogManager.logInfo("Action " + actionName + " not found");
        // Only this name is skipped; the names after it are still bound.
        continue;
      }
      addActionShortcut(component, whenFocused, action);
    }
  }

  /**
   * Add a keyboard shortcut for a component
   * @param component the component to add the shortcut
   * @param action the action containing the shortcut information
   */
  public static void addShortcut(JComponent component, Action action)
  {
    addActionShortcut(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, action);
  }

  /**
   * Add a keyboard shortcut for a component
   * @param component the component to add the shortcut
   * @param whenFocused the input map condition
   * @param action the action containing the shortcut information
   */
  private static void addActionShortcut(JComponent component, int whenFocused, Action action)
  {
    // The action's Action.DEFAULT value is used as the binding name and must be a String, or the
    // cast fails.
    String actionName = (String) action.getValue(Action.DEFAULT);
    KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    if (keyStroke == null)
    { // No accelerator defined for the action
      LogManager.logInfo("No keystroke/accelerator for action " + actionName);
    }
    else
    { // Add the keystroke for the component
      component.getInputMap(whenFocused).put(keyStroke, actionName);
    }
    // The action goes into the ActionMap even without an accelerator, so it can still be bound or
    // invoked by name.
    component.getActionMap().put(actionName, action);
  }

  /**
   * Remove the shortcut from the component and input only
   * @param component the component to remove the shortcuts
   * @param actionNames the names of the keypad action to removes
   */
  public static void removeShortcuts(JComponent component, String... actionNames)
  {
    // List.of rejects null elements, so every name passed must be non-null.
    List<String> actionNameList = List.of(actionNames);
    actionNameList.forEach((actionName) -> component.getActionMap().remove(actionName));
    // All three input map conditions are scanned because a binding may have been added under any
    // of them.
    for (int when : new int[]
    { JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, JComponent.WHEN_IN_FOCUSED_WINDOW })
    {
      InputMap inputMap = component.getInputMap(when);
      if (inputMap != null)
      {
        // keys() returns only this map's own bindings, so entries held by a parent map stay in
        // place.
        KeyStroke[] keyStrokes = inputMap.keys();
        if (keyStrokes != null)
        {
          for (KeyStroke keyStroke : keyStrokes)
          {
            if (actionNameList.contains(inputMap.get(keyStroke)))
            {
              inputMap.remove(keyStroke);
            }
          }
        }
      }
    }
  }

  /**
   * Add a action listener to a toggle button when it is selected
   * @param component the component getting the action performed when selected
   * @param action the action to perform
   */
  public static void onSelect(JToggleButton component, Runnable action)
  {
    // Only selection triggers the runnable; deselection is ignored.
    component.addItemListener((event) ->
    {
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        action.run();
      }
    });
  }

  /**
   * Add a action listener to a toggle button when it is checked/unchecked
   * @param component the component getting the action performed when selected/unselected
   * @param action the action to perform with the select state
   */
  public static void onSelect(JToggleButton component, Consumer<Boolean> action)
  {
    component.addItemListener((event) ->
    {
      // Runs on both state changes, passing true when selected and false when deselected.
      action.accept(event.getStateChange() == ItemEvent.SELECTED);
    });
  }

  /**
   * Add an action listener to a combobox when a value is selected
   * @param <T> the type of values
   * @param component the component getting the action performed when selected
   * @param action the action to perform
   */
  @SuppressWarnings("unchecked")
  public static <T> void onSelect(JComboBox<T> component, Consumer<T> action)
  {
    component.addItemListener((event) ->
    {
      // A combo box fires DESELECTED for the old item and SELECTED for the new one; only the
      // latter reaches the consumer, with the current selected item cast to T.
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        action.accept((T) component.getSelectedItem());
      }
    });
  }

  /**
   * Add a action listener when the component is clicked
   * @param component the component getting the action performed when clicked
   * @param action the action to perform with the select state
   */
  public static void onClick(Component component, Consumer<MouseEvent> action)
  {
    component.addMouseListener(new MouseAdapter()
    {
      @Override
      public final void mouseClicked(MouseEvent me)
      {
        // Fires on every click, including each click of a double click, with the click count
        // available in the event.
        action.accept(me);
      }
    });
  }

  /**
   * Add a action listener when the component is clicked once and not followed by further clicks
   * @param component the component getting the action performed when clicked
   * @param action the action to perform with the select state
   */
  public static void onSingleClick(JComponent component, Consumer<MouseEvent> action)
  {
    component.addMouseListener(new MouseAdapter()
    {
      @Override
      public final void mouseClicked(MouseEvent me)
      {
        // Any second or later click marks the component so that a pending single-click timer skips
        // its action.
        if (me.getClickCount() >= 2)
        {
          component.putClientProperty("MULTI_CLICKS", true);
        }
        // Only a plain left click with count 1 and no modifier keys starts the delay; popup
        // triggers and modified clicks are ignored.
        if (me.isPopupTrigger() || me.getClickCount() != 1 || me.getModifiersEx() != 0 || me.getButton() != MouseEvent.BUTTON1)
        {
          return;
        }

        // Clearing the flag first lets each new single click start a fresh check.
        component.putClientProperty("MULTI_CLICKS", null);
        int multiClickInterval = (int) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
        // The timer waits the desktop double-click interval plus 10 ms: with a 500 ms interval, a
        // click at 0 ms runs the action at about 510 ms, unless a second click at, say, 300 ms has
        // set MULTI_CLICKS, in which case the timer only clears the flag.
        Timer timer = new Timer(multiClickInterval + 10, (event) ->
        {
          Boolean multiClicks = (Boolean) component.getClientProperty("MULTI_CLICKS");
          component.putClientProperty("MULTI_CLICKS", null);
          if (multiClicks == null)
          {
            action.accept(me);
          }
        });
        timer.setRepeats(false);
        timer.start();
      }
    });
  }

  /**
   * Add a action listener when the component is double-clicked
   * @param component the component getting the action performed when clicked
   * @param action the action to perform with the select state
   */
  public static void onDoubleClick(Component component, Consumer<MouseEvent> action)
  {
    component.addMouseListener(new MouseAdapter()
    {
      @Override
      public final void mouseClicked(MouseEvent me)
      {
        if (me.isPopupTrigger())
        {
          return;
        }
        // Only a count of exactly 2 matches, so the third click of a triple click does not run the
        // action again.
        if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1)
        {
          action.accept(me);
        }
      }
    });
  }

  /**
   * Add a action listener when the component is double-clicked
   * @param component the component getting the action performed when clicked
   * @param action the action to perform with the select state
   */
  public static void onDoubleClick(Component component, Action action)
  {
    onDoubleClick(component, (event) ->
    {
      // The mouse event is wrapped in an ActionEvent with the same source and the mouse event's
      // paramString as command text.
      action.actionPerformed(new ActionEvent(event.getSource(), event.getID() + 1, event.paramString()));
    });
  }

  /**
   * Add a listener when the popup is opened
   * @param component the component getting the action performed when clicked
   * @param action the action to perform with the select state
   */
  public static void onPopupTrigger(Component component, Consumer<MouseEvent> action)
  {
    component.addMouseListener(new MouseAdapter()
    {
      @Override
      public final void mousePressed(MouseEvent me)
      {
        // Checked on both press and release because platforms report the popup trigger on
        // different ones; clicks with Alt or Shift held are left alone.
        if (me.isPopupTrigger() && !me.isAltDown() && !me.isShiftDown())
        {
          action.accept(me);
        }
      }

      @Override
      public final void mouseReleased(MouseEvent me)
      {
        if (me.isPopupTrigger() && !me.isAltDown() && !me.isShiftDown())
        {
          action.accept(me);
        }
      }
    });
    component.addKeyListener(new KeyAdapter()
    {
      @Override
      public final void keyPressed(KeyEvent ke)
      {
        // The context menu key without modifiers becomes a synthetic popup-trigger MouseEvent at
        // (10, 10) in the component, so the same consumer can place a menu.
        if (ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && ke.getModifiersEx() == 0)
        { // Handle context menu shortcut
          MouseEvent me = new MouseEvent(ke.getComponent(), ke.getID(), ke.getWhen(), ke.getModifiersEx(), 10, 10, 1, true);
          action.accept(me);
        }
      }
    });
  }

  /**
   * Add a key listener for a specific key
   * @param component the component getting the key typed
   * @param keyCode the required key code (KeyEvent.VK_..)
   * @param modifiers the required key modifier (AltDown/...)
   * @param action the action to perform when the key is typed
   */
  public static void onKeyTyped(Component component, int keyCode, int modifiers, Consumer<KeyEvent> action)
  {
    component.addKeyListener(new KeyAdapter()
    {
      @Override
      public final void keyPressed(KeyEvent ke)
      {
        // Listens on keyPressed, and the modifiers must match exactly: with 0, Enter fires only
        // while no modifier key is held, so Shift+Enter does not.
        if (ke.getKeyCode() == keyCode && ke.getModifiersEx() == modifiers)
        {
          action.accept(ke);
        }
      }
    });
  }

  /**
   * Add a ComponentAdapter that call the ActionListener only when resize is completed (after a delay of [time]ms.
   * to avoid too much calls.
   * @param component the component that is being resized
   * @param listener the method to call
   * @param delayms the delay time to wait before calling method
   * @return return the ComponentListener
   */
  public static ComponentListener onResizeFinished(JComponent component, ActionListener listener, int delayms)
  {
    ComponentAdapter componentAdapter = new ComponentAdapter()
    {
      @Override
      public final void componentResized(ComponentEvent ce)
      {
        runAfterDelay(component, listener, delayms);
      }
    };
    // A component still sized 0x0 schedules one delayed call after the pending events, so the
    // listener gets a first call even if no resize event follows.
    if (component.getSize().equals(new Dimension(0, 0)))
    { // Component not sized yet
      component.putClientProperty("LastTimestampEvent", System.currentTimeMillis());
      SwingUtilities.invokeLater(() ->
      {
        runAfterDelay(component, listener, delayms);
      });
    }
    // The returned adapter is the registered one, so callers can pass it to
    // removeComponentListener.
    component.addComponentListener(componentAdapter);
    return componentAdapter;
  }

  /**
   * Add a ComponentAdapter that call the ActionListener only when move is completed (after a delay of [time]ms.
   * to avoid too much calls.
   * @param component the component hierarchy
   * @param listener the method to call
   * @param delayms the delay time to wait before calling method
   * @return return the ComponentListener
   */
  public static ComponentListener onMoveFinished(JComponent component, ActionListener listener, int delayms)
  {
    ComponentAdapter componentAdapter = new ComponentAdapter()
    {
      @Override
      public final void componentMoved(ComponentEvent ce)
      {
        runAfterDelay(component, listener, delayms);
      }
    };
    // The listener goes on the enclosing window, not on the component, and registration waits for
    // a later event-queue turn so the component can be placed in a window first; the window must
    // exist by then, and the adapter must be removed from that window.
    SwingUtilities.invokeLater(() ->
    {
      SwingUtilities.windowForComponent(component).addComponentListener(componentAdapter);
    });
    return componentAdapter;
  }

  /**
   * Debounces bursts: each event stores the current time and starts a one-shot timer, and a timer
   * runs the listener only when at least delayms have passed since the newest event. With delayms
   * 300 and events at 0 and 100 ms, the first timer fires at 300 ms, sees 200 ms elapsed and
   * returns; the second fires at 400 ms, sees 300 ms and runs.
   */
  private static void runAfterDelay(JComponent component, ActionListener listener, int delayms)
  {
    // onResizeFinished and onMoveFinished share this property, so on one component a resize and a
    // move debounce together.
    component.putClientProperty("LastTimestampEvent", System.currentTimeMillis());
    Timer timer = new Timer(delayms, (event) ->
    {
      Long timestamp = (Long) component.getClientProperty("LastTimestampEvent");
      if (timestamp == null || System.currentTimeMillis() - timestamp < delayms)
      {
        return;
      }
      // Cleared before the call so any later timer in the same burst returns early through the
      // null check.
      component.putClientProperty("LastTimestampEvent", null);
      // The listener receives the Timer's ActionEvent and runs on the event dispatch thread.
      listener.actionPerformed(event);
    });
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Add a focus lost listener on components to call the action
   * @param action the action to call on focus lost
   * @param components the list of components to add the listener
   */
  public static FocusListener onComponentExit(Consumer<FocusEvent> action, JComponent... components)
  {
    // One listener instance is shared by all components and returned so it can be removed from
    // each of them.
    FocusListener focusListener = new FocusAdapter()
    {
      @Override
      public final void focusLost(FocusEvent event)
      {
        action.accept(event);
      }
    };
    for (JComponent component : components)
    {
      component.addFocusListener(focusListener);
    }
    return focusListener;
  }

  /**
   * Register key strokes for the components of toolbar to the given component
   * @param component the component that should listen the events
   * @param toolBar the toolbar to be used
   */
  public static void registerKeyStrokes(JComponent component, JToolBar toolBar)
  {
    // Non-button toolbar children are skipped; for buttons, the button's own action and any list
    // stored in its "DropdownActions" client property are bound on the component, so their
    // accelerators work while focus is inside it.
    for (Component toolBarItem : toolBar.getComponents())
    { // Add key stroke for each action
      if (toolBarItem instanceof AbstractButton)
      {
        registerAcceleratorKey(component, ((AbstractButton) toolBarItem).getAction());
        @SuppressWarnings("unchecked")
        List<Action> actions = (List<Action>) ((AbstractButton) toolBarItem).getClientProperty("DropdownActions");
        if (actions != null)
        {
          actions.forEach((action) -> registerAcceleratorKey(component, action));
        }
      }
    }
  }

  private static void registerAcceleratorKey(JComponent component, Action action)
  {
    // Actions without an accelerator are skipped entirely, while addActionShortcut still adds
    // those to the ActionMap.
    if (action == null || action.getValue(Action.ACCELERATOR_KEY) == null)
    {
      return;
    }
    KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
    String actionName = (String) action.getValue(Action.DEFAULT);
    component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, actionName);
    component.getActionMap().put(actionName, action);
  }

  /**
   * Add calls to action when UI value are updated but not action like radio buttons, comboxes,...
   * @param action the action to call on value changed
   * @param components the components to add listener
   */
  public static void onValueChanged(Consumer<EventObject> action, JComponent... components)
  {
    // A component that is none of the three handled types gets no listener.
    for (JComponent component : components)
    {
      // Radio buttons and combo boxes report only new selections; the call is deferred with
      // invokeLater so it runs after the current event has been handled.
      if (component instanceof JRadioButton)
      {
        ((JRadioButton) component).addItemListener((event) ->
        {
          if (event.getStateChange() == ItemEvent.SELECTED)
          {
            SwingUtilities.invokeLater(() -> action.accept(event));
          }
        });
      }
      if (component instanceof JComboBox<?>)
      {
        ((JComboBox<?>) component).addItemListener((event) ->
        {
          if (event.getStateChange() == ItemEvent.SELECTED)
          {
            SwingUtilities.invokeLater(() -> action.accept(event));
          }
        });
      }
      if (component instanceof JSpinner)
      {
        JSpinner spinner = (JSpinner) component;
        // The spinner must use a JSpinner.DefaultEditor whose field has a DefaultFormatter, or
        // these casts fail.
        JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        DefaultFormatter formatter = (DefaultFormatter) textField.getFormatter();
        // Commits each valid edit at once, so typing a valid value in the spinner's field fires
        // the change listener without waiting for Enter or focus loss.
        formatter.setCommitsOnValidEdit(true);
        spinner.addChangeListener((event) ->
        {
          SwingUtilities.invokeLater(() -> action.accept(event));
        });
      }
    }
  }
}
