/*
 * Stores a parameter set as a Preferences document of type upcast-parameterset. The document holds
 * the linked pipeline's UUID (public id) and fallback URI (system id) under
 * global/linked-pipeline, plus one subtree per parameter under parameters. openParameterSet turns
 * the stored link into the pipeline's DiskFile. It asks the global entity resolver first and falls
 * back to the system id, and in both cases accepts the file only if its pipeline/1/PipelineUUID
 * equals the stored UUID. When a referer frame is given, mismatches and missing files open dialogs
 * whose choices rewrite the link through setLinkedPipeline and then retry recursively.
 */
package de.lanrovia.upcast.util;

import de.lanrovia.gui.OptionDialog;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ui.MessageDialog;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.xml.sax.InputSource;

/**
 * This class represents a parameter set document.
 * It is a means to store parameters and reference pipelines.
 * <p>
 */

public class ParameterSet extends Preferences
{
    /**
     * Used here only for its logger, to report failures of openParameterSet.
     */
    AppFacelessLayer Layer;

    /**
     * @param _Layer is the <code>AppFacelessLayer</code> instance.
     * @throws DataFormatException when document file version is inappropriate.
     */

    public ParameterSet(AppFacelessLayer _Layer) throws DataFormatException
    {
        // Root element name and document version handed to Preferences; the declared
        // DataFormatException can only come from this superclass call.
        super("upcast-parameterset", 1);

        Layer = _Layer;
    }

    /**
     * @param referer is the <code>PipelineFrame</code> used as parent of dialogs, or null for no dialogs.
     * @return the <code>DiskFile</code> of the linked pipeline, or null if it cannot be opened.
     */

    public DiskFile openParameterSet(PipelineFrame referer)
    {
        // Stays null unless the resolver maps the stored UUID to a pipeline; null selects the
        // fallback branch below.
        InputSource entityRetrieved = null;

        // Both ids are re-read on every call, so a recursive call made after setLinkedPipeline
        // works with the updated link.
        String UUID = getPublicId();
        String URI = getSystemId();

        try
        {
            // The resolver is consulted first; the stored system id is used only when it returns
            // null.
            entityRetrieved = AppFacelessLayer.getGlobalEntityResolver().resolveEntity(UUID, URI);

            if (entityRetrieved == null)
            {
                // Without a non-blank system id there is no fallback, so control drops to the
                // cannot-be-resolved dialog below.
                if (URI != null && URI.trim().length() > 0)
                {
                    /*
                        UUID cannot be resolved, use the fallback system ID
                    */

                    DiskFile diskFile = new DiskFile(URI);

                    // A missing fallback file leads to the re-associate dialog further down rather
                    // than to an exception.
                    if (diskFile.exists() == true)
                    {
                        /*
                            check UUID in potential pipeline
                        */

                        Preferences checking = new Preferences("upcast-pipeline", 4);

                        // The candidate is parsed as a version 4 upcast-pipeline document; a read
                        // failure throws the IOException below, which the outer catch turns into
                        // the generic error dialog and a log entry.
                        if (checking.read(new InputProxy(diskFile)) == true)
                        {
                            // The pipeline's stored UUID must equal this set's public id; a
                            // missing entry reads as the empty string and so never matches a
                            // non-empty UUID, and a null public id never matches at all.
                            if (checking.getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
                            {
                                "pipeline", "1", "PipelineUUID"
                            }), "").equals(UUID))
                            {
                                /*
                                    all is fine
                                */

                                return diskFile;
                            } else
                            {
                                /*
                                    UUIDs do not match
                                */

                                if (referer != null)
                                {
                                    // The last argument lists the button labels separated by '|';
                                    // result values 1 and 2 select the two branches below, any
                                    // other value returns null.
                                    OptionDialog ask = new OptionDialog(referer, "ERROR", "Parameter Set: UUID mismatch", "The UID (" + checking.getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
                                            {
                                                "pipeline", "1", "PipelineUUID"
                                            }), "") + ") of the referenced pipeline\n" + "  " + diskFile.toLocalPathString() + " " + "\ndoes not match the required one (" + UUID + ").", "*Cancel|Locate\u2026|Update UUID in Parameter Set");

                                    ask.show();

                                    // Relinks the unchanged UUID to a user-picked file and
                                    // retries; the retry checks that file's UUID again, so a wrong
                                    // pick brings this dialog back.
                                    if (ask.getResult() == 1)
                                    {
                                        Vector pipelineFileFilters = new Vector();

                                        pipelineFileFilters.add(new AppFacelessLayer.PipelineFileFilter());

                                        DiskFile diskFileTarget = DiskFile.PickFileOpen(new JFrame(), "Locate pipeline for UUID \"" + UUID + "\"", "configurations", pipelineFileFilters, AppUI.applicationInstanceSingleton.getPreferences());

                                        if (diskFileTarget != null)
                                        {
                                            setLinkedPipeline(UUID, diskFileTarget.toURLString());

                                            return openParameterSet(referer);
                                        } else
                                        {
                                            /*
                                                UUIDs do not match
                                            */

                                            Layer.getLogger().message(
                                                    -1,
                                                    "cannot open Parameter Set: " + "the UID of the referenced pipeline " + "does not match the required one (" + UUID + ") - " + "it is probably not the associated pipeline!");

                                            // Cancelling the file chooser is logged as a mismatch
                                            // and ends the attempt.
                                            return null;
                                        }
                                    } else if (ask.getResult() == 2)
                                    {
                                        // Keeps the current file but adopts its UUID as this set's
                                        // public id, so the retry finds matching ids unless the
                                        // resolver now maps that UUID to another file.
                                        setLinkedPipeline(checking.getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
                                                {
                                                    "pipeline", "1", "PipelineUUID"
                                                }), UUID), diskFile.toURLString());

                                        return openParameterSet(referer);
                                    } else
                                    {
                                        /*
                                            UUIDs do not match
                                        */

                                        return null;
                                    }

                                } else
                                {
                                    // Without a referer no dialog is shown; the mismatch is only
                                    // logged.
                                    Layer.getLogger().message(
                                            -1,
                                            "cannot open Parameter Set: " + "the UID of the referenced pipeline " + "does not match the required one (" + UUID + ") - " + "it is probably not the associated pipeline!");

                                    return null;
                                }
                            }
                        } else
                        {
                            throw new IOException("The file " + diskFile.toLocalPathString() + " cannot be read or is not an upCast pipeline file (.ucdoc).");
                        }
                    } else
                    {
                        // With a referer, the user may pick a replacement file, which is stored
                        // under the unchanged UUID before retrying.
                        if (referer != null)
                        {
                            OptionDialog ask = new OptionDialog(referer, "ERROR", "Parameter Set: associated Pipeline not found", "The referenced pipeline implementation (.ucdoc) " + "could not be found or is not readable:" + "\n" + diskFile.toLocalPathString(), "*Cancel|Re-associate with\u2026");

                            ask.show();

                            if (ask.getResult() == 1)
                            {
                                Vector pipelineFileFilters = new Vector();

                                pipelineFileFilters.add(new AppFacelessLayer.PipelineFileFilter());

                                DiskFile diskFileTarget = DiskFile.PickFileOpen(new JFrame(), "Open pipeline implementation", "configurations", pipelineFileFilters, AppUI.applicationInstanceSingleton.getPreferences());

                                if (diskFileTarget != null)
                                {
                                    setLinkedPipeline(UUID, diskFileTarget.toURLString());

                                    return openParameterSet(referer);
                                }
                            }
                        }

                        // Reached on cancel, on an empty pick, or when there is no referer.
                        Layer.getLogger().message(-39, diskFile);

                        return null;
                    }
                }

                // Reached only when the resolver returned nothing and no system id is stored.
                if (referer != null)
                {
                    new MessageDialog(referer.getRootPane(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, "Cannot open Parameter Set: UID cannot be resolved", "The specified UID in this parameter set (" + UUID + ")" + " cannot be resolved" + "\n" + "and no fallback system ID was specified.").show();
                }

                return null;
            }

            /*
                UUID resolved, check the resolved pipeline
            */

            DiskFile diskFile = new DiskFile(entityRetrieved.getSystemId());

            // On the resolved path the file must exist and carry the same UUID; unlike the
            // fallback path, no dialog offers relinking here.
            if (diskFile.exists() == false)
            {
                if (referer != null)
                {
                    new MessageDialog(referer.getRootPane(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, "Cannot open Parameter Set: associated Pipeline does not exist", "The referenced pipeline does not exist or is not readable:" + "\n" + diskFile.toLocalPathString()).show();
                }

                Layer.getLogger().message(-39, diskFile);

                return null;
            }

            Preferences checking = new Preferences("upcast-pipeline", 4);

            // An unreadable pipeline returns null here without a dialog or a log entry.
            if (checking.read(new InputProxy(diskFile)) == false)
            {
                return null;
            }

            if (!checking.getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
            {
                "pipeline", "1", "PipelineUUID"
            }), "").equals(UUID))
            {
                Layer.getLogger().message(
                        -1,
                        "cannot open Parameter Set: " + "the UID of the referenced pipeline " + "does not match the required one (" + UUID + ").");

                if (referer != null)
                {
                    new MessageDialog(referer.getRootPane(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, "Cannot open Parameter Set: UID mismatch", "The UID of the referenced pipeline " + diskFile.toLocalPathString() + " " + "\ndoes not match the required one (" + UUID + ").").show();
                }

                return null;
            }

            return diskFile;
        } catch (Exception ignoredException)
        {
            // Every exception from the try block, including the IOException thrown above, ends
            // here with a dialog when a referer exists and always with a log entry.
            if (referer != null)
            {
                new MessageDialog(referer.getRootPane(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, "Cannot open Parameter Set: associated Pipeline not found", "The referenced pipeline could not be found due to an error:" + "\n" + ignoredException.toString()).show();
            }

            Layer.getLogger().message(-6, ignoredException);

            return null;
        }
    }

    /**
     * Overwrites both entries of the link that getPublicId and getSystemId read back.
     */
    public void setLinkedPipeline(String UUID, String fallbackURI)
    {
        setPreference(Preferences.calcPathFromComponents(new String[]
        {
            "global", "linked-pipeline", "public-id"
        }), UUID);
        setPreference(Preferences.calcPathFromComponents(new String[]
        {
            "global", "linked-pipeline", "system-id"
        }), fallbackURI);
    }

    /**
     * Yields null when no public id is stored.
     */
    public String getPublicId()
    {
        return getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
        {
            "global", "linked-pipeline", "public-id"
        }), null);
    }

    public String getSystemId()
    {
        return getPreferenceAsString(Preferences.calcPathFromComponents(new String[]
        {
            "global", "linked-pipeline", "system-id"
        }), null);
    }

    /**
     * Only persistent parameters are written. Each one goes under parameters/name as required,
     * type (boxed as Long), description, default in CSS string form when the descriptor has one,
     * and the given value. For a parameter named width, the value lands at parameters, width and
     * value joined by kPrefpathSeparatorString.
     */
    public void storeParameter(ParameterDescriptor parameter, Object value)
    {
        if (parameter.isPersistent() == true)
        {
            setPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter.getName() + Preferences.kPrefpathSeparatorString + "required", Boolean.valueOf(parameter.isRequired()));
            setPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter.getName() + Preferences.kPrefpathSeparatorString + "type", Long.valueOf(parameter.getType()));
            setPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter.getName() + Preferences.kPrefpathSeparatorString + "description", parameter.getDescription(null));

            if (parameter.getProperty("default") != null)
            {
                setPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter.getName() + Preferences.kPrefpathSeparatorString + "default", parameter.getProperty("default").toStringCSS());
            }

            setPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter.getName() + Preferences.kPrefpathSeparatorString + "value", value);
        }
    }

    /**
     * Reads one attribute at the same path storeParameter writes, such as value or default,
     * passing defaultValue through to getPreference.
     */
    public Object getParameter(String parameter, String attribute, Object defaultValue)
    {
        return getPreference("parameters" + Preferences.kPrefpathSeparatorString + parameter + Preferences.kPrefpathSeparatorString + attribute, defaultValue);
    }
}
