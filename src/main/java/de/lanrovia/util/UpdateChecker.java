/*
 * Fetches a version file from a URL supplied by the faceless layer, compares its version and build
 * with the running application, and reports the outcome. checkForUpdates reads the file into a
 * Preferences object and has buildOptionPane assemble a JOptionPane from its "uptodate" or
 * "newversion" section, which sets the buttons, message and target URLs. It then shows the pane
 * and opens the chosen button's URL in a browser. The public dialog and optionPane fields are
 * shared with the button listeners, so they are assigned before the dialog appears.
 * getAvailableBuild makes the same comparison without any dialog and returns a build number
 * instead.
 */
package de.lanrovia.util;

import de.lanrovia.gui.OptionDialog;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

public class UpdateChecker {
    /**
     * Key parts appended to a section name: the i-th button's text is read from section,
     * separator, "option", i, separator, "buttontext".
     */
    private static final String optionsPath    = Preferences.kPrefpathSeparatorString + "options";
    private static final String messagePath    = Preferences.kPrefpathSeparatorString + "message";
    private static final String optionPath     = Preferences.kPrefpathSeparatorString + "option";
    private static final String buttonTextPath = Preferences.kPrefpathSeparatorString + "buttontext";
    private static final String tooltipPath    = Preferences.kPrefpathSeparatorString + "tooltip";
    private static final String urlPath        = Preferences.kPrefpathSeparatorString + "url";

    private AppFacelessLayer facelessLayer = null;
    private static LogSource logger = StaticLogger.getLogger ();

    /**
     * Assigned in checkForUpdates before the dialog is shown; the button listeners reach both
     * through UpdateChecker.this.
     */
    public javax.swing.JDialog dialog = null;
    public javax.swing.JOptionPane optionPane = null;

    public UpdateChecker (AppFacelessLayer facelessLayer) {
        this.facelessLayer = facelessLayer;
    }

    /**
     * Reads the current version file and shows the result in a dialog;
     * the dialog is always shown when a newer version is available.
     */
    public boolean checkForUpdates (final boolean allwaysShowDialog) {
        logger.info ("checking for application updates");

        String url = facelessLayer.getCurrentVersionFileURL ();
        java.io.InputStream inputStream = null;
        boolean versionUpToDate = true;

        try {
            // The fetched file is parsed as preferences; the integer keys "version" and "build"
            // default to 0 when absent.
            Preferences preferences = new Preferences ("versionquery", 1);
            preferences.read (new InputProxy (new java.net.URL (url).openStream ()));
            //@TODO test for changed file format, catch io and format exceptions

            int newVersion = preferences.getPreferenceAsInt ("version", 0);
            int newBuild = preferences.getPreferenceAsInt ("build", 0);
            versionUpToDate = true;

            // Up to date when the local version is newer, or equal with a build at least as high.
            // Example: local 2/10 against remote 2/12 fails both tests, so an update is reported;
            // against remote 1/99 the first test alone gives true.
            if ((facelessLayer.getVersion () > newVersion) || ((facelessLayer.getVersion () == newVersion) && (facelessLayer.getBuild () >= newBuild))) {
                versionUpToDate = true;
            } else {
                versionUpToDate = false;
            }

            optionPane = null;
            // Gets one Triple per configured button, pushed in option order and holding the button
            // text, the button and its URL.
            Stack triples = new Stack ();
            if (versionUpToDate) {
                optionPane = buildOptionPane (preferences, "uptodate", triples);
            } else {
                optionPane = buildOptionPane (preferences, "newversion", triples);
            }
            // createDialog yields a modal dialog, so show blocks until a button listener or the
            // window closes it, and getValue afterwards reflects the choice.
            dialog = optionPane.createDialog (null, "Result of Update Check");

            // With allwaysShowDialog false and an up-to-date result, the dialog is never
            // displayed, so no button sets the pane's value and no URL is opened.
            if (allwaysShowDialog || !versionUpToDate) {
                dialog.show ();
            }

            Object selectedValue = optionPane.getValue ();
            Triple currentTriple = null;
            for (int i = 0; i < triples.size (); i++) {
                currentTriple = (Triple) triples.elementAt (i);
                // The pane's value is the button that closed the dialog; an empty URL means that
                // button only dismisses. A failing browser launch is logged and does not change
                // the result.
                if (currentTriple.second ().equals (selectedValue) && (((String) currentTriple.third ()).length () > 0)) {
                    String newUrl = (String) currentTriple.third ();
                    try {
                        edu.stanford.ejalbert.BrowserLauncher.openURL (newUrl);
                    } catch (Exception e) {
                        logger.messageOverride (Msg.kError, "could not load <{0}> in default browser: {1}", newUrl, e.getMessage ());
                    }
                }
            }

        } catch (Throwable t) { //catch any exception
            // Any failure, from a malformed URL or network error to a parse or cast problem, ends
            // here: it is logged and shown in its own error dialog. The method then returns false,
            // as it does for an outdated version.
            logger.messageOverride (Msg.kError, "checking for updates failed: {0} while accessing <{1}>", t.getMessage (), url);
            OptionDialog dialog = new OptionDialog (null);
            dialog.asError ();
            dialog.setMessageText ("An error occurred while trying to check for updates:\n"
                                   + t.getMessage ()
                                   + "\nTry again a little later. If the problem\n"
                                   + "persists, please contact <support@vendor.example>.");
            dialog.setFirstOption ("Dismiss");
            dialog.show ();
            return false;
        }
        return versionUpToDate;
    }

    /**
     * Returns 0 when up to date and the remote build number when a newer version exists; no dialog
     * is shown.
     */
    public int getAvailableBuild () {
        String url = facelessLayer.getCurrentVersionFileURL ();
        java.io.InputStream inputStream = null;
        boolean versionUpToDate = true;

        try {
            Preferences preferences = new Preferences ("versionquery", 1);
            preferences.read (new InputProxy (new java.net.URL (url).openStream ()));

            int newVersion = preferences.getPreferenceAsInt ("version", 0);
            int newBuild = preferences.getPreferenceAsInt ("build", 0);
            versionUpToDate = true;

            if ((facelessLayer.getVersion () > newVersion) || ((facelessLayer.getVersion () == newVersion) && (facelessLayer.getBuild () >= newBuild))) {
                versionUpToDate = true;
            } else {
                versionUpToDate = false;
            }

            if (versionUpToDate) {
                return 0;
            } else {
                return newBuild;
            }

        } catch (Throwable t) {
            return -1; //cannot return 0 because that implies up-to-date state
        }
    }

    private javax.swing.JOptionPane buildOptionPane (Preferences preferences, String section, Stack stack) {
        // An absent or zero count yields a default pane with a stock message and JOptionPane's own
        // button, leaving the stack empty. A negative count throws when the array is created
        // below.
        int optionCount = preferences.getPreferenceAsInt (section + optionsPath, 0);
        if (optionCount == 0) {
            return new javax.swing.JOptionPane (section.equals ("uptodate") ? "This application is up-to-date." : "A newer version of this application is available!", javax.swing.JOptionPane.PLAIN_MESSAGE, javax.swing.JOptionPane.DEFAULT_OPTION);
        }

        final javax.swing.JOptionPane optionPane = new javax.swing.JOptionPane ();

        optionPane.setMessage (preferences.getPreferenceAsString (section + messagePath, section.equals ("uptodate") ? "This application is up-to-date." : "A newer version of this application is available!"));
        String buttonText = null;
        String tooltipText = null;
        String url = null;
        javax.swing.JButton newButton = null;

        Object[] options = new Object[optionCount];
        // Options are numbered from 1 in the file but stored from index 0 in the array. Missing
        // button text defaults to "OK", and a missing tooltip or URL to an empty string.
        for (int i = 1; i <= optionCount; i++) {
            buttonText = preferences.getPreferenceAsString (section + optionPath + i + buttonTextPath, "OK");
            tooltipText = preferences.getPreferenceAsString (section + optionPath + i + tooltipPath, "");
            url = preferences.getPreferenceAsString (section + optionPath + i + urlPath, "");

            newButton = new javax.swing.JButton (buttonText);
            newButton.setToolTipText (tooltipText);
            // Custom buttons replace JOptionPane's own, so each listener must hide the dialog and
            // set the pane's value itself; checkForUpdates reads that value to learn which button
            // was pressed.
            newButton.addActionListener (new ActionListener () {
                @Override
                public void actionPerformed (ActionEvent e) {
                    UpdateChecker.this.dialog.setVisible (false);
                    UpdateChecker.this.optionPane.setValue (e.getSource ());
                }
            });
            stack.push (new Triple (buttonText, newButton, url));
            options [i - 1] = newButton;
        }
        optionPane.setOptions (options);
        // checkForUpdates passes an empty stack, so element 0 is option 1, which becomes the
        // initially selected button.
        optionPane.setInitialValue (((Triple) stack.elementAt (0)).second ());
        optionPane.setMessageType (javax.swing.JOptionPane.INFORMATION_MESSAGE);

        return optionPane;
    }
}
