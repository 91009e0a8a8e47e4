/*
 * Builds the settings page for the application's main window: switches for always-on-top,
 * transparency and hiding the menu bar, tool bar or title bar, Pro-only position and size fields,
 * a reset button, a pop-up memory switch and, where the UI can scale, a scale field and font zoom
 * buttons. initUI reads the main frame into the frame field first, because every callback here
 * acts on it. Rows appear only when resource flags, the platform or the Pro licence allow them.
 * Switch changes reach the frame through the small setter methods at the end of the class.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.ZoomFontsAction;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

public class MainFramePanel extends SettingPanel {
	JFrame frame;

	public MainFramePanel(Model model) {
		super(model, "MainFrame");
	}

	@Override
	protected void initUI() {
		// Must run before any row is built, since the callbacks and listeners below all use frame;
		// it is set here and not in a field initializer because the superclass constructor calls
		// initUI.
		frame = model.getApp().getMainFrame();
		// Always on top
		JLabel lbAlwaysOnTop = getLabel("AlwaysOnTop");
		AbstractButton swAlwaysOnTop = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.AlwaysOnTop", this::setAlwaysOnTop, false);
		// Shift+F12 flips the switch's selected state rather than the frame directly, so the frame
		// change takes the same path as a click on the switch.
		EventUtils.addShortcut(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK, "toggleAlwaysOnTop",
				e -> swAlwaysOnTop.setSelected(!swAlwaysOnTop.isSelected()));
		add(lbAlwaysOnTop);
		add(swAlwaysOnTop, "wrap");
		// Transparency
		JLabel lbTransparency = getLabel("Transparency");
		JComponent cbTransparency = ParamComponentFactory.getPercentComponent(model, "Window.Transparency", this::setTransparency);
		JLabel lbTransparencyDetails;
		FontUtils.makeItalic(lbTransparencyDetails = getLabel("TransparencyDetails"));
		// The bottom 0 and top 0 MigLayout gaps pull the italic help line up under its setting
		// row; span 2 lets it run under both columns.
		add(lbTransparency, "bottom 0");
		add(cbTransparency, "bottom 0, wrap");
		add(lbTransparencyDetails, "top 0, span 2, wrap");
		// Fully Transparent
		if (allowSetting("AllowTransparent")) {
			JLabel lbTransparent = getLabel("Transparent");
			JComponent cbTransparent = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.Transparent", this::setTransparent, false);
			add(lbTransparent);
			add(cbTransparent, "wrap");
		}
		// Hide menu bar
		if (model.getApp().getMenuBar() != null && allowSetting("AllowHideMenu") && !UIUtils.IS_MAC_OS) {
			JLabel lbHideMenu = getLabel("HideMenu");
			JComponent cbHideMenu = ParamComponentFactory.getYesNoSwitchComponent(model, "HideMenu", null, false);
			JLabel lbHideMenuDetails;
			FontUtils.makeItalic(lbHideMenuDetails = getLabel("HideMenuHelp"));
			add(lbHideMenu);
			add(cbHideMenu, "bottom 0, wrap");
			add(lbHideMenuDetails, "top 0, span 2, wrap");
		}
		// Hide tool bar
		if (model.getApp().getToolBar() != null && allowSetting("AllowHideToolBar")) {
			JLabel lbHideToolBar = getLabel("HideToolBar");
			JComponent cbHideToolBar = ParamComponentFactory.getYesNoSwitchComponent(model, "HideToolBar", null, false);
			add(lbHideToolBar);
			add(cbHideToolBar, "wrap");
		}
		// Hide at title bar
		if (UIUtils.IS_MAC_OS) {
			JLabel lbHideTitleBar = getLabel("HideTitleBar");
			JComponent cbHideTitleBar = ParamComponentFactory.getYesNoSwitchComponent(model, "HideAtTitleBar", null, false);
			add(lbHideTitleBar);
			add(cbHideTitleBar, "wrap");
		}
		// Position and size fields exist only in the Pro edition.
		if (model.getApp().isPro()) {
			// Position
			JLabel lbPosition = getLabel("Position");
			AdvancedTextField tfPosition = new AdvancedTextField(model, "Window.Location");
			// Enter in the field parses text such as "120,80" into a Point and moves the frame
			// there.
			tfPosition.addActionListener(e -> {
				Point loc = StringUtils.toPoint(tfPosition.getText());
				frame.setLocation(loc);
			});
			// Size
			JLabel lbSize = getLabel("Size");
			AdvancedTextField tfSize = new AdvancedTextField(model, "Window.Size");
			tfSize.addActionListener(e -> {
				Dimension size = StringUtils.toDimension(tfSize.getText());
				frame.setSize(size);
			});
			// Keeps both fields in step when the frame is moved or resized by other means, writing
			// the same "x,y" and "width,height" form that the fields parse.
			frame.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					tfPosition.setText(frame.getLocation().x + "," + frame.getLocation().y);
				}

				@Override
				public void componentResized(ComponentEvent e) {
					tfSize.setText(frame.getSize().width + "," + frame.getSize().height);
				}
			});
			add(lbPosition, "split 2");
			add(tfPosition, "wrap");
			add(lbSize, "split 2");
			add(tfSize, "wrap");
		}
		// Reset frame size and position
		JButton btResetFrame = new JButton(getText("ResetPositionSize"));
		btResetFrame.setIcon(IconFontSwing.buildIcon(FontAwesome5.WINDOW_RESTORE));
		btResetFrame.addActionListener(e -> {
			// Keys are collected into a list before removal so the settings key set is not changed
			// while it is being streamed; endsWith also matches prefixed keys, so stored positions
			// and sizes of other windows are cleared too.
			List<String> toClear = model.getSettings().keySet().stream().filter(s -> s.endsWith("Window.Location") || s.endsWith("Window.Size"))
					.collect(Collectors.toList());
			toClear.forEach(key -> model.getSettings().remove(key));
			// pack returns the frame to its preferred size, and a null relative component centres
			// it on the screen.
			frame.pack();
			frame.setLocationRelativeTo(null);
		});
		// Remember position and size of pop-up windows
		JLabel lbRmbPosSizeOfPopUpWindows = getLabel("RememberPopupsPositionAndSize");
		// The change callback does nothing; the switch defaults to on.
		JComponent cbRmbPosSizeOfPopUpWindows = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.RememberPopupsPositionAndSize", at -> {
		}, true);
		add(btResetFrame, "wrap");
		add(lbRmbPosSizeOfPopUpWindows, "span 2, split 2");
		add(cbRmbPosSizeOfPopUpWindows, "growx 0, wrap");
		// Ui scaling
		if (UIUtils.isScalable()) {
			JLabel lbUiScaling = getLabel("UiScaling");
			// The field starts with the scale the JVM was given through this system property and
			// stays empty if none was set.
			String uiScale = System.getProperty("sun.java2d.uiScale");
			JTextField tfUiScaling = new JTextField(4);
			if (uiScale != null) {
				tfUiScaling.setText(uiScale);
			}
			TextComponentUtils.link(tfUiScaling, this::setUiScale);
			tfUiScaling.setToolTipText(model.getRscString("Settings." + getName() + ".UiScaling.tooltip"));
			add(lbUiScaling, "split 2");
			add(tfUiScaling, "wrap");
			// Zoom Fonts
			JLabel lbZoomFonts = getLabel("ZoomFonts");
			lbZoomFonts.setToolTipText(model.getRscString("Settings." + getName() + ".ZoomFonts.tooltip"));
			// The step passed to ZoomFontsAction is -1 to shrink, 0 to reset and +1 to enlarge.
			JButton btZoomMinus = createZoomButton("ZoomFontsMinus", -1);
			JButton btZoomReset = createZoomButton("ZoomFontsReset", 0);
			JButton btZoomPlus = createZoomButton("ZoomFontsPlus", +1);
			add(lbZoomFonts, "split 4");
			add(btZoomMinus);
			add(btZoomReset);
			add(btZoomPlus, "wrap");
		}
	}

	void setAlwaysOnTop(boolean alwaysOnTop) {
		frame.setAlwaysOnTop(alwaysOnTop);
	}

	/**
	 * Takes the alpha chosen in the percent component and applies it to the frame.
	 */
	void setTransparency(int alpha) {
		// applyTransparency may switch the frame between decorated and undecorated; comparing the
		// state before and after is the only way to tell.
		boolean isUndecorated = frame.isUndecorated(); // save status to identify if decoration has changed
		WindowUtils.applyTransparency(frame, alpha);
		if (frame.isUndecorated() != isUndecorated) { // reopen preferences if decoration has changed
			// When decoration changed, the Settings action is fired with the showSettings command
			// so the settings view is opened again.
			ActionEvent ae = new ActionEvent(frame, 1, "showSettings");
			model.getActionContext().getAction("Settings").actionPerformed(ae);
		}
	}

	private void setTransparent(boolean transparent) {
		WindowUtils.makeTransparent(frame, transparent);
	}

	/**
	 * Sets the scale for this JVM and also keeps it in a .UiScale file, in the application
	 * directory when Portable is set and otherwise in the data directory.
	 */
	private void setUiScale(String scaling) {
		System.setProperty("sun.java2d.uiScale", scaling);
		File scaleFile;
		File dir = model.getBoolParam("Portable") ? IOUtils.getAppDirectory() : IOUtils.getDataDirectory(model);
		// A blank value deletes an existing file; any other value overwrites it with commas turned
		// into dots, so "1,5" is stored as "1.5".
		if ((scaleFile = new File(dir, ".UiScale")).exists() && scaling.isBlank()) {
			scaleFile.delete();
		} else if (!scaling.isBlank()) {
			try {
				Files.writeString(scaleFile.toPath(), scaling.replace(",", "."));
			} catch (IOException ioe) {
				// A failed write is only logged; the system property has already been set above.
				LogManager.logError(ioe);
			}
		}
	}

	/**
	 * The action's text is hidden on the button face, and the button's text is reused as its
	 * tooltip.
	 */
	private JButton createZoomButton(String message, int modifier) {
		ZoomFontsAction action = new ZoomFontsAction(model, message, modifier);
		JButton bt = new JButton(action);
		bt.setToolTipText(bt.getText());
		bt.setHideActionText(true);
		return bt;
	}
}
