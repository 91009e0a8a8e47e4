/*
 * Builds the about view as a tabbed panel with a general tab, a changes tab, a license tab, an
 * optional contributions tab and a system information tab, plus a close button underneath. initUI
 * asks getPanels for the tab panels, and each builder keeps the widgets it creates in fields that
 * later callbacks use. The update check fills updateLabel and reveals buttons, the changes and
 * license buttons swap the text in their areas, and the what's-new action relies on the changes
 * tab being the second tab. Texts come from the model's resource strings and from text resources
 * found beside the application class.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to display the about info of an application.
 */
public class AboutPanel extends JPanel {

    private final Model model;
    /**
     * Kept so showWhatsNew can switch to the changes tab.
     */
    private JTabbedPane tabs;
    private JLabel updateLabel;
    private JButton downloadButton;
    private JButton showChangesButton;
    /**
     * Its action command records which change log the next click loads.
     */
    private JButton changesButton;
    /**
     * Its action command records which license text the next click loads.
     */
    private JButton licenseButton;
    private JButton closeButton;
    private JTextArea licenseArea;
    private JTextArea changesArea;
    private JTextArea logsArea;

    public AboutPanel(Model model) {
        this.model = model;
        initUI();
    }

    protected void initUI() {
        setName("AboutPanel");
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        // Null entries are skipped, which only matters for overrides of getPanels, since List.of
        // itself rejects nulls; each tab title is the panel's "Title" client property, falling
        // back to the component name.
        for (JPanel tabPanel : getPanels()) {
            if (tabPanel != null) {
                String title = (String) tabPanel.getClientProperty("Title");
                if (title == null) title = tabPanel.getName();
                tabs.addTab(title, tabPanel);
            }
        }
        add(tabs, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
        closeButton = new JButton(model.getRscString("Action.Close.text"));
        closeButton.addActionListener(e -> close());
        buttonsPanel.add(closeButton, "tag OK");
        add(buttonsPanel, BorderLayout.SOUTH);
        putClientProperty("Window.OKCancelButtons", Boolean.FALSE);
    }

    protected List<JPanel> getPanels() {
        String contr = model.getRscString("Contributions.text");
        // The contributions tab is added only when the Contributions.text resource is non-empty;
        // in both lists the changes tab stays at index 1, which showWhatsNew relies on.
        List<JPanel> panels = contr.isEmpty() ?
                List.of(getAboutPanel(), getChangesPanel(), getLicensePanel(), getSystemInfoPanel()) :
                List.of(getAboutPanel(), getChangesPanel(), getLicensePanel(), getContributionsPanel(), getSystemInfoPanel());
        return panels;
    }

    protected JPanel getAboutPanel() {
        JPanel headerPanel = ComponentFactory.createHeader(model.getRscString("Application.FullName")
                + " " + model.getRscString("Application.Version"),
                model.getRscString("Application.Description"));

        // The default logo is the 64-pixel resource icon.
        ImageIcon logo = model.getRscIcon("Application.Icons", 64);
        if (UIUtils.hasHiDpi()) {
            // On high-DPI screens the main frame's icons at least 64 pixels wide are gathered;
            // with two or more of them the logo becomes a multi-resolution image so the label can
            // pick a sharper variant, while a single match keeps the resource icon.
            List<Image> icons = model.getApp().getMainFrame().getIconImages().stream()
                    .filter(icon -> icon.getWidth(null) >= 64)
                    .collect(Collectors.toList());
            if (icons.size() > 1) {
                // Reverse the icon order
                Collections.reverse(icons);
                // BaseMultiResolutionImage treats the first array element as its base image, so
                // after the reversal the base is the icon that was last in the frame's list.
                BaseMultiResolutionImage baseMultiResolutionImage = new BaseMultiResolutionImage(
                        icons.toArray(Image[]::new));
                logo = new ImageIcon(baseMultiResolutionImage);
            }
        }
        JLabel logoLabel = new JLabel(logo);

        String year = model.getRscString("Application.Years");
        String copyright = "Copyright \u00a9 " + year + " Vendor. All rights reserved.";
        JLabel copyrightLabel = new JLabel(copyright);
        JLabel websiteLabel = new JLabel(model.getRscString("About.About.Website.text"));
        // The same homepage action also backs the download button below.
        Action openWebsite = model.getActionContext().getBrowseAction("Homepage");
        LinkButton websiteButton = new LinkButton(model.getRscString("Application.Website"), openWebsite);
        JLabel authorLabel = new JLabel(model.getRscString("About.About.Author.text"));
        LinkButton authorButton = new LinkButton(model.getActionContext().getBrowseAction("Quabelix", "https://www.vendor.example"));

        JLabel feedbackLabel = new JLabel(model.getRscString("About.About.Feedback.text"));
        JComponent feedbackEmail = ComponentFactory.createSelectableLabel("info@vendor.example");
        JLabel feedbackOrLabel = new JLabel(model.getRscString("About.About.Feedback.Or.text"));
        Action feedbackFormAction = model.getActionContext().getBrowseAction("FeedbackForm",
                "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=sf_link");
        // Sets the link's visible text from resources.
        feedbackFormAction.putValue(Action.NAME, model.getRscString("About.About.Feedback.Form.text"));
        LinkButton feedbackFormButton = new LinkButton(feedbackFormAction);

        updateLabel = new JLabel(model.getRscString("About.About.CheckUpdate.text"));
        // Both update buttons start hidden; onUpdateChecked reveals them depending on the result.
        showChangesButton = new JButton(new QuickAction(model, "ShowChanges", this::showWhatsNew));
        showChangesButton.setVisible(false);
        downloadButton = new JButton(model.getRscString("About.About.Download.text"));
        downloadButton.setIcon(IconFontSwing.buildIcon(FontAwesomeSolid5.DOWNLOAD));
        downloadButton.addActionListener(openWebsite);
        downloadButton.setVisible(false);

        JPanel aboutPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][64!]", "[]unrel[]"));
        aboutPanel.setName("About");
        aboutPanel.putClientProperty("Title", model.getRscString("About.About.text"));
        aboutPanel.add(headerPanel, "growx, span 2 3");
        aboutPanel.add(logoLabel, "top,span 1 3");
        aboutPanel.add(copyrightLabel, "span 2, wrap");
        aboutPanel.add(authorLabel);
        aboutPanel.add(authorButton, "growx 0, wrap");
        aboutPanel.add(websiteLabel);
        aboutPanel.add(websiteButton, "growx 0, wrap");
        aboutPanel.add(feedbackLabel);
        aboutPanel.add(feedbackEmail, "growx 0, split 4");
        aboutPanel.add(feedbackOrLabel, "growx 0, gapx 3");
        aboutPanel.add(feedbackFormButton, "growx 0, gapx 3");
        // The empty label closes the split feedback row with a wrap.
        aboutPanel.add(new JLabel(), "wrap");
        // Applets get no update row and no update check, so onUpdateChecked never runs for them.
        if (!model.getApp().isApplet()) {
            aboutPanel.add(updateLabel, "span 3, split 3");
            aboutPanel.add(showChangesButton);
            aboutPanel.add(downloadButton);
            new ConnectionManager(model).checkForUpdate(100, this::onUpdateChecked);
        }
        return aboutPanel;
    }

    private void onUpdateChecked(String version) {
        // Three outcomes: null shows the no-update text, an empty string shows the latest-version
        // text, and any other string is the newer version. The download button appears only when
        // the license manager allows updating, while the what's-new button appears in both
        // newer-version cases.
        if (version == null) {
            updateLabel.setText(model.getRscString("About.About.NoUpdate.text"));
        } else if (version.isEmpty()) {
            updateLabel.setText(model.getRscString("About.About.LastVersion.text"));
        } else {
            if (!LicenseManager.getLicenseManager(model).canUpdate()) {
                updateLabel.setText(model.getRscString("About.About.NewVersionLicenseExpired.text"));
                showChangesButton.setVisible(true);
            } else {
                updateLabel.setText(model.getRscString("About.About.NewVersion.text") + version);
                downloadButton.setVisible(true);
                showChangesButton.setVisible(true);
            }
        }
    }

    protected JPanel getChangesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("Changes");
        panel.putClientProperty("Title", model.getRscString("About.Changes.text"));
        // The initial command makes the next click load the other change log, while the area
        // starts with the application's own changes.
        changesButton = new JButton(new QuickAction(model, "Changes", this::toggleChanges));
        changesButton.setActionCommand("QuabelixAppFrameworkChanges");
        changesArea = new JTextArea(10, 20);
        changesArea.setEditable(false);
        // Looks for "changes-<app name>.txt" beside the application class, e.g.
        // "changes-Editor.txt" for an app named Editor, then falls back to plain "changes.txt"; if
        // neither exists the area stays empty.
        InputStream fis = IOUtils.getInputStream("changes-" + model.getApp().getName() + ".txt", model.getApp().getClass());
        if (fis == null) {
            fis = IOUtils.getInputStream("changes.txt", model.getApp().getClass());
        }
        String text = fis == null ? "" : IOUtils.readFully(fis);
        changesArea.setText(text);
        // A caret at 0 keeps the scroll view at the top of the text.
        changesArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(changesArea);
        scrollPane.setPreferredSize(new Dimension(630, 350));
        panel.add(changesButton, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Swaps between the two change logs on each click, using the action command as the state; the
     * button is disabled during the swap and enabled again at the end.
     */
    private boolean toggleChanges() {
        changesButton.setEnabled(false);
        boolean frameworkChanges = changesButton.getActionCommand().equals("QuabelixAppFrameworkChanges");
        if (frameworkChanges) {
            changesButton.setActionCommand("ApplicationChanges");
            // Resolved relative to the Application class rather than the running app's class, so
            // it reads a different changes.txt than the default view.
            InputStream fis = Application.class.getResourceAsStream("changes.txt");
            String text = fis == null ? "" : IOUtils.readFully(fis);
            changesArea.setText(text);
            changesArea.setCaretPosition(0);
            // The label names the application, with $fullAppName replaced by its full name, since
            // the next click returns to its changes.
            String buttonTitle = model.getRscString("Action.Changes.Application.text")
                    .replace("$fullAppName", model.getRscString("Application.FullName"));
            changesButton.setText(buttonTitle);
        } else {
            changesButton.setActionCommand("QuabelixAppFrameworkChanges");
            InputStream fis = IOUtils.getInputStream("changes-" + model.getApp().getName() + ".txt", model.getApp().getClass());
            if (fis == null) {
                fis = IOUtils.getInputStream("changes.txt", model.getApp().getClass());
            }
            String text = fis == null ? "" : IOUtils.readFully(fis);
            changesArea.setText(text);
            changesArea.setCaretPosition(0);
            changesButton.setText(model.getRscString("Action.Changes.text"));
        }
        changesButton.setEnabled(true);
        return true;
    }

    private boolean showWhatsNew() {
        String version = model.getRscString("Application.Version");
        changesArea.setText(model.getRscString("About.About.CheckWhatsNew.text"));
        // Index 1 is the changes tab in both of getPanels' lists.
        tabs.setSelectedIndex(1);

        // The download runs off the event thread in doInBackground; done runs on the event thread,
        // so only done touches changesArea.
        SwingWorker task = new SwingWorker() {
            @Override
            protected final Object doInBackground() throws Exception {
                return URLUtils.readUrl(new URL("https://" + model.getRscString("Application.Website") +
                        "/changes.txt"));
            }

            @Override
            protected final void done() {
                String changes = "";
                try {
                    // A failed download leaves changes empty, which shows the not-found text.
                    changes = (String) get();
                } catch (Exception ex) {
                    // Shown as not found
                }
                if (changes.isEmpty()) {
                    changesArea.setText(model.getRscString("About.About.NotFound.text"));
                } else {
                    String[] lines = changes.split("\n");
                    changesArea.setText("");
                    changesArea.append(model.getRscString("About.About.WhatsNew.text") + "\n");
                    changesArea.append("=================================\n");
                    for (String line : lines) {
                        // Copies lines until the entry of the running version, so only newer
                        // entries remain; with version 2.1, the lines "Version 2.2: faster", "-
                        // fix" and "Version 2.1: first" show the first two. The trailing space or
                        // colon keeps "Version 2.10" from matching 2.1.
                        if (line.equals(version) || line.startsWith("Version "+version+" ") || line.startsWith("Version "+version+":")) {
                            break;
                        } else {
                            changesArea.append(line + "\n");
                        }
                    }
                    changesArea.setCaretPosition(0);
                }
            }
        };
        task.execute();
        return true;
    }

    protected JPanel getLicensePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("Licenses");
        panel.putClientProperty("Title", model.getRscString("About.License.text"));
        licenseArea = new JTextArea(10, 20);
        licenseArea.setEditable(false);
        String text = "";
        // The leading slash makes this an absolute classpath lookup; without the resource the area
        // stays empty.
        InputStream fis = model.getApp().getClass().getResourceAsStream("/license.txt");
        if (fis != null) {
            text = IOUtils.readFully(fis);
        }
        licenseArea.setText(text);
        licenseArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(licenseArea);
        scrollPane.setPreferredSize(new Dimension(630, 350));
        panel.add(scrollPane);
        licenseButton = new JButton(new QuickAction(model, "License", this::toggleLicense));
        // The command marks that the next click shows the third-party licenses.
        licenseButton.setActionCommand("Third-Party libraries");
        panel.add(licenseButton, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Alternates between the third-party licenses and the application license, using the action
     * command as the state, then resets the caret and enables the button again at the end.
     */
    private boolean toggleLicense() {
        licenseButton.setEnabled(false);
        boolean frameworkLicense = licenseButton.getActionCommand().equals("Third-Party libraries");
        if (frameworkLicense) {
            licenseArea.setText("");
            licenseArea.append("Third-Party libraries licenses:\n");
            licenseArea.append("===============================\n");
            String text = "";
            InputStream fis = IOUtils.getInputStream("/third-party-licenses.txt", getClass());
            if (fis != null) {
                text = IOUtils.readFully(fis);
            }
            licenseArea.append(text);
            // Each component's license comes from a "<SimpleName>.license" resource next to its
            // class.
            licenseArea.append(getLicenseText(MemoryMonitor.class));
            licenseArea.append(getLicenseText(BetterGlassPane.class));
            // A "runtime" folder in the application directory adds a Java notice that points at
            // its "legal" subfolder.
            File javaPath = new File(IOUtils.getAppDirectory(), "runtime");
            if (javaPath.exists()) {
                licenseArea.append("\n");
                licenseArea.append("Java:\n");
                licenseArea.append("=====\n");
                licenseArea.append("Java is licensed under the GPL v2 with classpath exception.\n");
                licenseArea.append("For more details go to " + new File(javaPath, "legal").getAbsolutePath());
            }
            licenseButton.setActionCommand("Application");
            String buttonTitle = model.getRscString("Action.License.Application.text")
                    .replace("$fullAppName", model.getRscString("Application.FullName"));
            licenseButton.setText(buttonTitle);
        } else {
            licenseArea.setText("");
            licenseArea.append(model.getName() + ":\n");
            // The underline matches the name's length, e.g. "Editor" gets six equals signs.
            licenseArea.append("=".repeat(model.getName().length()) + "\n");
            String text = "";
            InputStream fis = IOUtils.getInputStream("/license.txt", model.getApp().getClass());
            if (fis != null) {
                text = IOUtils.readFully(fis);
            }
            licenseArea.append(text);
            licenseButton.setActionCommand("Third-Party libraries");
            licenseButton.setText(model.getRscString("Action.License.text"));
        }
        licenseArea.setCaretPosition(0);
        licenseButton.setEnabled(true);
        return true;
    }

    protected String getLicenseText(Class<?> mainClass) {
        // Builds a header from the class's simple name underlined with dashes, then the license
        // text; for MemoryMonitor it reads "MemoryMonitor.license", resolved against that class.
        String className = mainClass.getSimpleName();
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(className).append(":\n");
        sb.append("-".repeat(className.length())).append("\n");
        sb.append(IOUtils.readFully(IOUtils.getInputStream(className + ".license", mainClass)));
        return sb.toString();
    }

    protected JPanel getSystemInfoPanel() {
        JLabel osLabel = new JLabel("OS:");
        JLabel osValue = new JLabel(System.getProperty("os.name"));
        JLabel jreLabel = new JLabel("Java:");
        // Shows the specification version followed by the full runtime version in parentheses.
        JLabel jreValue = new JLabel(System.getProperty("java.specification.version") + " (" +
                System.getProperty("java.version") + ")");
        JLabel localeLabel = new JLabel("Locale:");
        JLabel localeValue = new JLabel(Locale.getDefault().toString());
        // Left null for applets; they are added only under the same non-applet condition below.
        JLabel appDirLabel = null;
        LinkButton appDirValue = null;
        if (!model.getApp().isApplet()) {
            appDirLabel = new JLabel(model.getRscString("About.SystemInfo.SoftwareDir.text"));
            File appDir = IOUtils.getAppDirectory();
            Action openAction = model.getActionContext().getExploreAction(appDir);
            appDirValue = new LinkButton(openAction);
        }
        JLabel dataDirLabel = new JLabel(model.getRscString("About.SystemInfo.DataDir.text"));
        // The data directory link is shown in every mode.
        File dataDir = IOUtils.getDataDirectory(model);
        Action openAction = model.getActionContext().getExploreAction(dataDir);
        LinkButton dataDirValue = new LinkButton(openAction);
        JComponent systemInfo = ComponentFactory.createSeparator(model.getRscString("About.SystemInfo.Logs.text"));
        logsArea = new JTextArea();
        DefaultCaret caret = (DefaultCaret) logsArea.getCaret();
        caret.setUpdatePolicy(8);
        logsArea.setEditable(false);

        List<String> logs = LogManager.getLogs();
        // The row count follows the number of entries, though an entry can span several lines
        // after the newline replacement below.
        logsArea.setRows(logs.size());

        String text = logs.stream()
                .map(this::formatLog)
                .map(log -> log.replace("\\n", "\n"))
                .collect(Collectors.joining("\n"));
        logsArea.setText(text);
        JScrollPane scrollPane = new JScrollPane(logsArea);
        scrollPane.setPreferredSize(new Dimension(630, 50));

        JPanel systemPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][right]", "[]unrel[]"));
        systemPanel.setName("System Info");
        systemPanel.putClientProperty("Title", model.getRscString("About.SystemInfo.text"));
        systemPanel.add(osLabel);
        systemPanel.add(osValue);
        // The memory monitor fills the third column across the next four rows.
        systemPanel.add(new MemoryMonitor(), "span 1 4");
        systemPanel.add(jreLabel);
        systemPanel.add(jreValue, "wrap");
        systemPanel.add(localeLabel);
        systemPanel.add(localeValue, "wrap");
        if (!model.getApp().isApplet()) {
            systemPanel.add(appDirLabel);
            systemPanel.add(appDirValue, "wrap");
        }
        systemPanel.add(dataDirLabel);
        systemPanel.add(dataDirValue, "span 2");
        systemPanel.add(systemInfo, "span 3, growx");
        systemPanel.add(scrollPane, "grow, height 100%, span 3");
        return systemPanel;
    }

    private String formatLog(String log) {
        // Keeps only the text after the second semicolon: "a;b;message" gives "message". With
        // fewer than two semicolons, or nothing after the second one, the whole entry is returned
        // unchanged.
        int delim = log.indexOf(";");
        if (delim == -1) return log;
        int delim2 = log.indexOf(";", delim + 1);
        if (delim2 == -1 || delim2 >= log.length() - 1) {
            return log;
        }
        return log.substring(delim2 + 1);
    }

    public JPanel getContributionsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("Contributions");
        panel.putClientProperty("Title", model.getRscString("About.Contributions.text"));
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setText(model.getRscString("Contributions.text"));
        panel.add(new JScrollPane(textArea));
        Action becomeContributorAction = model.getActionContext().getBrowseAction("Contribute");
        // The contribute button is added only when a browse action exists for it.
        if (becomeContributorAction != null) {
            panel.add(new JButton(becomeContributorAction), BorderLayout.SOUTH);
        }
        return panel;
    }

    public boolean close() {
        // Closes whichever window holds this panel, through WindowUtils.
        WindowUtils.closeWindow(this);
        return true;
    }

}
