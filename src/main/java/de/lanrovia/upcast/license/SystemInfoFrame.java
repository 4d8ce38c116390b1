/*
 * Shows a read-only window with either the settings of the pipeline behind the window that opened
 * it or, when there is none, the application's system values, and lets the user save that text to
 * a file. The constructor picks the text source, builds the layout, restores any saved bounds and
 * then attaches a menu bar. On its first call, addNotify grows the window by the menu bar height,
 * unless saved bounds were restored. Closing, by button or by the window frame, stores the current
 * bounds under the same preference key the constructor reads.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.common.Constants;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class SystemInfoFrame extends JFrame {
    JScrollPane scrollPane = new JScrollPane();
    JTextArea infoText = new JTextArea();
    JPanel buttonPanel = new JPanel();
    JButton saveButton = new JButton();
    JButton closeButton = new JButton();
    AppUI app;

    /**
     * Set only when the host is a PipelineFrame. buildLayout reads it to choose which text to
     * show, so it must be assigned before buildLayout runs.
     */
    Pipeline pipeline = null;

    public SystemInfoFrame(AppUI app, JFrame host) throws Exception {
        this.app = app;
        if (host instanceof PipelineFrame)
            pipeline = ((PipelineFrame)host).getPipeline();
        buildLayout();
        // Bounds saved by onWindowClosing already include the menu bar. When they exist,
        // menuBarSized is set so addNotify does not add the bar's height a second time.
        Rectangle2D r = app.getPreferenceAsRectangle(Constants.kWindowStateParamPrefix + "systeminfo.bounds", null);
        if (r != null) {
            setBounds(Utility.ensureVisibleWindowPosition(r.getBounds()));
            menuBarSized = true;
        }
        // A missing or unreadable icon resource is ignored, and the frame keeps its default icon.
        try {
            setIconImage(Toolkit.getDefaultToolkit().getImage(
                ClassLoader.getSystemResource("de/lanrovia/upcast/resources/images/upcast.png")));
        } catch (Throwable ex) {
        }
        // The menu bar is attached after sizing, so its height is not part of the 638 by 374 size
        // set in buildLayout; addNotify adds it later.
        setJMenuBar(new MainMenu(app, this));
    }

    private void buildLayout() throws Exception {

        scrollPane.setVisible(true);

        // Placeholder text, replaced at the end of this method by the pipeline or system values.
        infoText.setText("no System Info available!");
        infoText.setVisible(true);
        infoText.setFont(new Font("Monospaced", Font.PLAIN, 12));
        infoText.setEditable(false);

        buttonPanel.setVisible(true);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));

        saveButton.setText("Save Text As...");
        saveButton.setVisible(true);
        saveButton.setRolloverEnabled(false);
        saveButton.setAlignmentY((float)0.0);
        saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);

        closeButton.setText("Close");
        closeButton.setVisible(true);
        closeButton.setRolloverEnabled(false);
        closeButton.setAlignmentY((float)0.0);
        closeButton.setHorizontalTextPosition(SwingConstants.RIGHT);


        this.setLocation(new Point(0, 0));
        this.setTitle("System Information");
        this.getContentPane().setLayout(new BorderLayout(8, 8));
        this.scrollPane.getViewport().add(this.infoText);
        this.buttonPanel.add(this.saveButton);
        this.buttonPanel.add(this.closeButton);
        this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);
        this.getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);

        // Initial size without the menu bar. addNotify then adds the bar's height, for example 374
        // plus a 22 pixel bar gives 396, unless saved bounds replace the size.
        this.setSize(new Dimension(638, 374));

        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveTextAs(e);
            }
        });
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCloseButton(e);
            }
        });
        // Closing through the window frame takes the same bounds-saving path as the Close button.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onWindowClosing(e);
            }
        });

        // When a pipeline was found, its preference listing is shown instead of the general system
        // values.
        if (pipeline != null)
            infoText.setText(pipeline.getPreferenceString("", "\n"));
        else
            infoText.setText(app.collectSystemValues("", "\n"));
        // Caret and selection are set back to the start, so the view opens at the top with no text
        // highlighted.
        infoText.moveCaretPosition(0);
        infoText.setSelectionStart(0);
        infoText.setSelectionEnd(0);
    }

    /**
     * Field initializers run before the constructor body, so the constructor can safely set this
     * to true when saved bounds are restored.
     */
    private boolean menuBarSized = false;
    /**
     * Runs when the frame becomes displayable. The flag limits the height adjustment to the first
     * call, so later calls and restored bounds do not enlarge the window again.
     */
    public void addNotify() {
        super.addNotify();

        if (menuBarSized)
            return;

        JMenuBar jmb = this.getJMenuBar();

        if (jmb != null) {
            int menuBarHeight = jmb.getPreferredSize().height;
            Dimension  dim = this.getSize();
            dim.height += menuBarHeight;
            this.setSize(dim);
        }
        menuBarSized = true;
    }

    /**
     * Saves the bounds before disposing, so the next instance opens with the same position and
     * size. The event argument is not used, which lets onCloseButton pass null.
     */
    void onWindowClosing(WindowEvent e) {
        app.setPreference(Constants.kWindowStateParamPrefix + "systeminfo.bounds", getBounds());
        this.setVisible(false);
        this.dispose();
    }

    /**
     * A null DiskFile means the picker was cancelled, and nothing is written. Any exception while
     * writing is reported in an error dialog that quotes the exception message; if even that
     * dialog cannot be shown, the failure is dropped.
     */
    public void saveTextAs(ActionEvent evt) {
        DiskFile diskFile = DiskFile.PickFileSave(this, "Save System Info As...",
            "textexport", null, app.getPreferences());
        if (diskFile != null) {
            try {
                FileWriter writer = new FileWriter(diskFile.getFile());
                Utility.writeTextLinesStringPlatform(infoText.getText(), writer);
                writer.close();
            } catch (Exception e) {
                OptionDialog messageDialog = new OptionDialog(this);
                try {
                    messageDialog.asError();
                    messageDialog.setDialogTitle("File Save Error");
                    messageDialog.setMessageText(
                        "The system info could not be saved because a file access error occured.\n" +
                        "The Java Runtime Environment signalled: '" + e.getMessage() + "'.\n" +
                        "Try a different save location or a different file name.");
                    messageDialog.show();
                } catch (Exception x) {
                    // ignore if we couldn't display the dialog
                }
            }
        }


    }

    public void onCloseButton(ActionEvent evt) {
        onWindowClosing(null);
    }
}
