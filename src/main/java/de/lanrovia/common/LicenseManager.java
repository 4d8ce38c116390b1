/*
 * Gathers license sources registered as classpath resource names and disk file paths, loads each
 * as an UpcastLicense, keeps those passing a fixed validity check and wraps them in LicenseEntry
 * records, with type 1 for resources and 2 for files. findLicenses narrows that list to licenses
 * holding at least one requested section. chooseLicense either returns the first match directly or
 * shows a modal list dialog and returns the entry at the index the dialog recorded. Every lookup
 * reloads from the current stacks, so sources must be added before it.
 */
package de.lanrovia.common;

import de.lanrovia.security.LicenseBase;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.gui.BasicGridLayout;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LicenseManager {

    /**
     * Modal dialog that lets the user pick one of the found licenses.
     */
    public class LicenseChooserDialog extends JDialog {
        /**
         * Public so chooseLicense can read it once the modal dialog has closed; it stays 0 unless
         * OK is pressed.
         */
        public int selectedIndex = 0;
        LicenseManager owner;
        Vector licenses;
        JList list;
        JButton okButton;
        JLabel label;
        JPanel mainPanel;
        JScrollPane scrollPane;
        JPanel buttonPanel;
        DefaultListSelectionModel selectionModel;

        public LicenseChooserDialog (LicenseManager owner, JFrame frame, String title,
            Vector licenses) {
            super (frame, title, true);
            this.owner = owner;
            this.licenses = licenses;
        }

        public void buildLayout () {
            okButton = new JButton ("OK");
            okButton.setDefaultCapable (true);
            buttonPanel = new JPanel (new FlowLayout (FlowLayout.TRAILING, 4, 0));
            buttonPanel.add (okButton);
            label = new JLabel (
                "The following Licenses have been found. Choose one:", SwingConstants.LEADING);
            list = new JList (licenses);
            mainPanel = new JPanel (new BasicGridLayout (3, 1, 0, 10, 12, 12));
            list.setSelectionModel (selectionModel = new DefaultListSelectionModel ());
            scrollPane = new JScrollPane (list);
            mainPanel.add (label);
            mainPanel.add (scrollPane);
            mainPanel.add (buttonPanel);
            getContentPane ().add (mainPanel);

            okButton.addActionListener (new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    // The selection is copied before dispose so the index survives the dialog
                    // being torn down.
                    saveSelection ();
                    LicenseChooserDialog.this.setVisible (false);
                    LicenseChooserDialog.this.dispose ();
                }
            });
            // Makes Enter trigger OK, which is the only path that calls saveSelection.
            getRootPane ().setDefaultButton (okButton);
            // Preselecting the first row means pressing OK without touching the list yields index
            // 0.
            list.setSelectedIndex (0);
            list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
            pack ();
            setLocation (0, 22);
            // This overrides the fixed position set just before it.
            setLocationRelativeTo (getParent ());
        }

        public void saveSelection () {
            selectedIndex = list.getSelectedIndex ();
        }

    }

    /** Paths of license files on disk. */
    Stack files = new Stack ();

    /** Names of license resources inside the jar. */
    Stack resources = new Stack ();

    AppFacelessLayer layer = null;

    /**
     * Replaces the stacks the field initializers already created, so each manager starts with no
     * sources.
     */
    public LicenseManager (AppFacelessLayer layer) {
        files = new Stack ();
        resources = new Stack ();
        this.layer = layer;
    }

    /**
     * Duplicate file paths are ignored, whereas addResource pushes duplicates, so one resource
     * added twice gives two entries.
     */
    public void addFile (String fileName) {
        if (!files.contains (fileName)) {
            files.push (fileName);
        }
    }

    public void addResource (String resourceName) {
        resources.push (resourceName);
    }

    /**
     * Returns all valid licenses that contain at least one of the given sections.
     */
    public Stack findLicenses (String[] sections) {
        // A fresh load on every call; the returned stack is the caller's to modify.
        Stack licenses = findAllLicenses ();
        // Walking backwards lets removeElementAt(i) run without shifting entries not yet checked.
        // An empty sections array leaves ok false, so every entry is removed.
        for (int i = licenses.size () - 1; i >= 0; i--) {
            LicenseBase l = ((LicenseEntry)licenses.elementAt (i)).getLicense ();
            boolean ok = false;
            for (int j = 0; j < sections.length; j++) {
                if (l.hasSection (sections[j])) {
                    ok = true;
                }
            }
            if (!ok) {
                licenses.removeElementAt (i);
            }
        }
        return licenses;
    }

    /**
     * Loads the licenses from the registered resources (type 1) and files (type 2).
     */
    public Stack findAllLicenses () {
        Stack licenses = new Stack ();
        for (int i = 0; i < resources.size (); i++) {
            // Catching Error as well as Exception means a failure while loading one source only
            // skips that source.
            try {
                // Class.getResourceAsStream resolves a name without a leading slash relative to
                // this class's package.
                InputStream stream =
                    LicenseManager.class.getResourceAsStream ((String)resources.elementAt (i));
                InputProxy proxy = new InputProxy (stream);
                proxy.setSystemId ("jar:!" + (String)resources.elementAt (i));
                // A missing resource gives a null stream and is skipped without a parse attempt.
                if (stream != null) {
                    try {
                        LicenseBase base = new UpcastLicense (proxy);
                        // Only licenses passing isValidFor with these fixed arguments are kept; a
                        // parse failure throws and is caught below.
                        if (base.isValidFor ("upCast RT", 2048)) {
                            licenses.push (new LicenseEntry ((String)resources
                                .elementAt (i), 1, base));
                        }
                    } catch (Exception ex) {
                        /*
                         * not a valid license
                         */
                    }
                }
            } catch (Exception ex) {
                /*
                 * skipping
                 */
            } catch (Error ex) {
                /*
                 * skipping
                 */
            }
        }
        for (int i = 0; i < files.size (); i++) {
            try {
                DiskFile file = new DiskFile ((String)files.elementAt (i));
                InputProxy proxy = new InputProxy (file);
                // Paths that do not exist on disk are skipped.
                if (file.getFile ().exists ()) {
                    try {
                        LicenseBase base = new UpcastLicense (proxy);
                        if (base.isValidFor ("upCast RT", 2048)) {
                            licenses.push (new LicenseEntry ((String)files.elementAt (i),
                                2, base));
                        }
                    } catch (Exception ex) {
                        /*
                         * not a valid license
                         */
                    }
                }
            } catch (Exception ex) {
                /*
                 * skipping
                 */
            } catch (Error ex) {
                /*
                 * skipping
                 */
            }
        }
        // Resource entries always come before file entries, so firstElement is a valid resource
        // whenever one exists.
        return licenses;
    }

    /**
     * Picks a license; the chooser dialog is skipped when usePopup is set and at most
     * one license was found.
     */
    public UpcastLicense chooseLicense (boolean usePopup, String[] sections) {
        Stack licenses = findLicenses (sections);
        // The dialog shows whenever usePopup is false or more than one license matches; only
        // usePopup true with zero or one match skips it. Example: usePopup true and one match goes
        // to the else branch and returns that match.
        if (!usePopup || licenses.size () > 1) {
            try {
                final LicenseChooserDialog dialog =
                    new LicenseChooserDialog (this, null, "License Chooser", licenses);
                dialog.buildLayout ();
                // The thread is never started and serves only as a Runnable, so show() runs on the
                // event dispatch thread. Because the dialog is modal, show() blocks until OK
                // disposes it, and selectedIndex is read afterwards.
                Thread t = new Thread ("infinity-loop License Chooser Thread") {
                    public void run () {
                        dialog.show ();
                    }
                };
                if (SwingUtilities.isEventDispatchThread ()) {
                    t.run ();
                } else {
                    SwingUtilities.invokeAndWait (t);
                }
                // Closing the dialog without OK leaves selectedIndex at 0, so the first entry is
                // returned. With no matches, 0 >= 0 gives null, and a -1 from getSelectedIndex
                // with nothing selected also gives null.
                if (dialog.selectedIndex < 0 || dialog.selectedIndex >= licenses.size ()) {
                    return null;
                } else {
                    return ((LicenseEntry)licenses.elementAt (dialog.selectedIndex))
                        .getLicense ();
                }
            } catch (Exception ex) {
                // Any exception here, including one raised through invokeAndWait, yields null.
                return null;
            }
        } else {
            // With usePopup set and no matching license, the result is null.
            if (licenses.size () < 1) {
                return null;
            } else {
                return ((LicenseEntry)licenses.firstElement ()).getLicense ();
            }
        }
    }
}
