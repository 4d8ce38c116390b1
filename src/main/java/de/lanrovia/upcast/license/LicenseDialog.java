/*
 * Shows a modal license agreement dialog whose text comes from a bundled resource. The constructor
 * builds the components, reads the text into both language fields and wires the listeners, but it
 * does not show the dialog. Accepting only hides and disposes the dialog, so the caller's
 * setVisible(true) returns and the program continues. Declining or closing the window ends the
 * whole process with exit status -3 or -4. The language box swaps the text and the labels between
 * the two stored texts.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class LicenseDialog extends JDialog
{

    /**
     * Both texts are filled from the same resource in initComponents, and onLanguageChanged picks
     * one of them by the selected index.
     */
    String         englishText = new String("");
    String         germanText = new String("");
    JPanel         buttonPanel = new JPanel();
    JLabel         languageLabel = new JLabel();
    JComboBox      languageBox = new JComboBox();
    JLabel         spacerLabel = new JLabel();
    JButton        declineButton = new JButton();
    JButton        acceptButton = new JButton();
    JScrollPane    scrollPane = new JScrollPane();
    JTextArea      licenseText = new JTextArea();

    public LicenseDialog(JFrame parent) throws Exception
    {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until a
        // handler hides the dialog.
        super(parent, true);
        initComponents();
    }

    public void initComponents() throws Exception
    {
        buttonPanel.setVisible(true);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        buttonPanel.add(declineButton);
        buttonPanel.add(acceptButton);

        languageLabel.setText("Language: ");
        languageLabel.setVisible(true);

        languageBox.setVisible(true);

        spacerLabel.setText("    ");
        spacerLabel.setVisible(true);

        declineButton.setText("Decline License");
        declineButton.setVisible(true);
        declineButton.setRolloverEnabled(false);
        declineButton.setAlignmentY((float) 0.0);
        declineButton.setHorizontalTextPosition(SwingConstants.RIGHT);

        acceptButton.setText("Accept License");
        acceptButton.setVisible(true);
        acceptButton.setRolloverEnabled(false);
        acceptButton.setAlignmentY((float) 0.0);
        acceptButton.setHorizontalTextPosition(SwingConstants.RIGHT);

        scrollPane.setVisible(true);
        // Adding the text area to the viewport makes it the scrolled view.
        scrollPane.getViewport().add(licenseText);

        licenseText.setText("(No license text found)");
        licenseText.setVisible(true);
        licenseText.setLocale(java.util.Locale.US);
        licenseText.setFont(new java.awt.Font("Monospaced", 0, 12));
        licenseText.setEditable(false);
        // Word wrapping lets long license lines fit the dialog width without a horizontal scroll
        // bar.
        licenseText.setWrapStyleWord(true);
        licenseText.setLineWrap(true);

        // This position is replaced later by setLocationRelativeTo, once the size is known.
        this.setLocation(new Point(0,0));
        
        this.setTitle("upCast RT " + 
                      Utility.makeVersionString(2048) +
                      " Standard License Agreement");
        this.setLocale(java.util.Locale.US);
        getContentPane().setLayout(new BorderLayout(0,0));
        // The height may still grow in addNotify if a menu bar is set.
        setSize(new Dimension(604,357));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        languageBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                onLanguageChanged(e);
            }
        });

        declineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                onDecline(e);
            }
        });

        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                onAccept(e);
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onWindowClosing(e);
            }
        });

        // center the window on the parent window
        setLocationRelativeTo(getParent());

        // Adding the first item to an empty box selects it and fires onLanguageChanged while
        // englishText is still empty, so the text is set again further down.
        languageBox.addItem("English");

        // 6000 is only the initial capacity, and the buffer grows for longer texts.
        StringBuffer consentTextBuffer = new StringBuffer(6000);
        BufferedInputStream fis = new BufferedInputStream(getClass()
            .getResourceAsStream("/de/lanrovia/upcast/resources/eulas/USLA-EN.txt"));

        int c;
        // read() returns -1 at the end of the stream, and each byte is appended as one char with a
        // value from 0 to 255.
        while((c=fis.read()) >= 0) {
            consentTextBuffer.append((char)c);
        }

        // only the English text is bundled, so it also serves as the German text
        germanText = consentTextBuffer.toString();
        
        englishText = consentTextBuffer.toString();

        try
        {
            Locale.getDefault();
            // Index 0 is already selected, so this fires no new event, and the text and labels are
            // therefore set directly afterwards.
            languageBox.setSelectedIndex(0);
            licenseText.setText(englishText);
            declineButton.setText("Decline License");
            acceptButton.setText("Accept License");
        }
        catch (Exception exception)
        {
            licenseText.setText(englishText);
        }
        
        // Moving the caret to 0 scrolls the view back to the top of the text.
        licenseText.setCaretPosition(0);
    }

    private boolean sizeAdjusted = false;
    /**
     * This runs whenever the native peer is created, which can happen again after dispose. The
     * flag adds the menu bar height only once, for example 357 + 20 = 377.
     */
    public void addNotify() {
        super.addNotify();
        if (sizeAdjusted) {
            return;
        }
        JMenuBar mb = getJMenuBar();
        if (mb != null) {
            int height = mb.getPreferredSize().height;
            Dimension size = getSize();
            size.height += height;
            setSize(size);
        }
        sizeAdjusted = true;
    }


    void onWindowClosing(WindowEvent e)
    {
        // The dialog is hidden and disposed before the process exits.
        this.setVisible(false);
        this.dispose();
        // Status -4 tells a closed window apart from a decline, which exits with -3.
        System.exit(-4);
    }

    public void onAccept(ActionEvent e)
    {
        this.setVisible(false);
        // The process does not exit here, so control returns to whoever showed the modal dialog.
        this.dispose();
    }

    public void onDecline(ActionEvent e)
    {
        this.setVisible(false);
        this.dispose();
        System.exit(-3);
    }

    public void onLanguageChanged(ItemEvent e)
    {
        // DESELECTED events for the previous item skip the switch and only reset the caret.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            switch (languageBox.getSelectedIndex())
            {
            case 1:
                licenseText.setText(germanText);
                declineButton.setText("Nicht Akzeptieren");
                acceptButton.setText("Akzeptieren");
                languageLabel.setText("Sprache: ");
                break;

            // This branch handles index 0 and also -1, which means no selection.
            default:
                licenseText.setText(englishText);
                declineButton.setText("Decline License");
                acceptButton.setText("Accept License");
                languageLabel.setText("Language: "); 
                break;
            }
        }
        licenseText.setCaretPosition(0);
    }

}
