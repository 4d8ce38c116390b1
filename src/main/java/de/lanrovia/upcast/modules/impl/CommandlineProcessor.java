/*
 * A pipeline module that runs one configured command, either as a built-in file operation when the
 * first argument starts with "upcast:" or as an external process through CommandlineHelper.
 * performAction reads the Commandline parameter as a ready list or as a string split into
 * arguments. It then expands variables in every argument, expands the environment text with
 * include resolution, and dispatches to runInternalCommand or runExternalCommand. A non-zero
 * return code or an exception is only logged, so every path hands CONTINUE back to the pipeline.
 * The settings panel is created lazily and synchronised through readCurrentUIValues and
 * storeCurrentUIValues.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.CommandlineHelper;
import de.lanrovia.upcast.modules.ui.CommandLineSettingsPanel;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CommandlineProcessor extends ModuleBase {

    public CommandlineProcessor(Pipeline parentpipeline)
    {
        super(parentpipeline);
    }

    public CommandlineProcessor()
    {
        super();
    }

    public int getVersion()
    {
        return 0x100;
    }

    public String getDisplayedComponentClassName()
    {
        return "Commandline Processor";
    }

    public String getInternalComponentClassName()
    {
        return "commandline";
    }

    public UpcastLicense.LicensingState getLicensingState(UpcastLicense ul, ExecutionEnvironment env)
    {
        return UpcastLicense.LicensingState.FullyLicensed;
    }


    /**
     * Defaults for a new instance; the timeout is kept as the string "0" because it is read back
     * through getParameterIntResolve, which lets it hold variables.
     */
    public void initializeConfiguration()
    {
        super.initializeConfiguration();
        this.setParameter("Commandline", "");
        this.setParameter("WaitForCompletion", Boolean.TRUE);
        this.setParameter("WaitForCompletionTimeout", "0");
        this.setParameter("RedirectStderr", "");
        this.setParameter("RedirectStdout", "");
        this.setParameter("CommandlineEnvvars", "");
    }

    public String getModuleUIShorthand() { return "CMD"; }

    protected ComponentCore.ActionResult performAction()
    {
        List commandlinearr = null;
        String commandline = "";
        // The parameter may hold either a List, whose elements are used as the arguments, or a
        // plain string, which is parsed into an argument list below.
        Object o = getParameterObject("Commandline", new ArrayList());
        int r = 0;
        if (o instanceof List)
        {
            commandlinearr = (List) getParameterObject("Commandline", new ArrayList());
        }
        else
        {
            commandline = getParameterString("Commandline", "");
            issueMessage(-162, new Object[] {"parsing commandline string: '"+commandline+"'"});
            commandlinearr = Utility.arr2ArrayList(Utility.resolveArgumentString(commandline, null));
        }
        // Captured before expansion, so later messages show the unexpanded arguments, for example
        // "[${x}, out.txt]".
        commandline = commandlinearr.toString();

        boolean unresolved = false;
        for (int i = 0; i < commandlinearr.size(); i++)
        {
            o = commandlinearr.get(i);
            // Each argument gets its own resolution context, and a null result marks that argument
            // as unresolvable.
            String resolved = expandVariables(createVariableResolutionContext(), o.toString());
            // The flag is set when any single argument fails to resolve. In that
            // case the command is skipped with an error, but the pipeline still continues.
            if (resolved == null) unresolved = true;
            commandlinearr.set(i, resolved);
        }
        if (unresolved)
        {
            issueError("could not resolve the variables in the commandline arguments >"+commandline+"<");
            return ComponentCore.ActionResult.CONTINUE;
        }
        String envfiledata = getParameterString("CommandlineEnvvars", "");
        // Besides the normal variable context, the environment definitions are expanded with an
        // IncludeResolver; the result is passed to the helper as envfiledata.
        envfiledata = VariableSubstitutor.expandWith(createVariableResolutionContext(), new IncludeResolver(), envfiledata);
        issueDebug(1, "final source of parameter before name/value parsing is "+envfiledata);
        try
        {
            // Only the first argument decides the path, compared case-sensitively against
            // "upcast:". An empty argument list makes get(0) throw, which the catch below turns
            // into a log message.
            if (commandlinearr.get(0).toString().startsWith("upcast:"))
            {
                getProgressMeter().setMessage("running internal command");
                issueInfo("running internal command: '"+commandline+"'");
                issueDebug(7, "commandline resolved to: "+commandlinearr);
                r = runInternalCommand(commandlinearr, getParameterBoolean("WaitForCompletion", true));
                if(r != 0)
                    getLogger().message(-178, new Object[]{commandline, new Integer(r)});
            }
            else
            {
                getProgressMeter().setMessage("running external command");
                issueInfo("running external command: '"+commandline+"'");
                // The timeout comes from WaitForCompletionTimeout, and the trailing 0 is passed to
                // the helper as timeoutfunc.
                r = runExternalCommand(commandlinearr, envfiledata, getParameterBoolean("WaitForCompletion", true), this.getParameterIntResolve("WaitForCompletionTimeout", 0), 0);
                if(r != 0)
                getLogger().message(-38, new Object[]{commandline, new Integer(r)});
            }
        }
        catch (Exception e)
        {
            // If the exception came before any return code was set, r is still 0, so the message
            // shows "0[...]" followed by the exception text.
            getLogger().message(-38, new Object[]{commandline, new Integer(r)+"["+e.toString()+"]"});
        }
        return ComponentCore.ActionResult.CONTINUE;
    }

    /**
     * Synchronised, so calls on one instance run one at a time; a new helper is built per call,
     * and the redirect targets are resolved at that moment.
     */
    private synchronized int runExternalCommand(List commandlinearray, String envfiledata, boolean synchron, long timeout, long timeoutfunc)
                    throws Exception
    {
        CommandlineHelper ch = new CommandlineHelper(this);
        return ch.runCommand(commandlinearray, envfiledata, synchron, timeout, getParameterStringResolve("RedirectStdout", ""), getParameterStringResolve("RedirectStderr", ""), timeoutfunc);
    }

    private int runInternalCommand(List os, boolean synchron)
            throws Exception
    {
        // Strips the prefix, so "upcast:Copy-File" becomes "Copy-File", and the names below are
        // matched case-insensitively.
        String internalcmd = os.get(0).toString().substring("upcast:".length());
        if (internalcmd.equalsIgnoreCase("delete-file"))
        {
            // es folgt 1+ mal filenames
            for (int i = 1; i < os.size(); i++)
            {
                DiskFile dftodelete = new DiskFile(os.get(i).toString());
                dftodelete.delete();
            }
        }
        else
            if(internalcmd.equalsIgnoreCase("copy-file"))
            {
                // es folgt 2 mal filenames
                DiskFile dfsrc = new DiskFile(os.get(1).toString());
                DiskFile dfdest = new DiskFile(os.get(2).toString());
                DiskFile.copyFile(dfsrc.getFile(), dfdest.getFile());
            }
            else
                if(internalcmd.equalsIgnoreCase("move-file"))
                {
                    // es folgt 2 mal filenames
                    DiskFile dfsrc = new DiskFile(os.get(1).toString());
                    DiskFile dfdest = new DiskFile(os.get(2).toString());
                    // A move is a copy followed by a delete of the source path, through a fresh
                    // DiskFile for that path.
                    DiskFile.copyFile(dfsrc.getFile(), dfdest.getFile());
                    new DiskFile(os.get(1).toString()).delete();
                }
                else
                    if(internalcmd.equalsIgnoreCase("delete-recursively"))
                    {
                        // es folgt n mal filenames
                        for (int i = 1; i < os.size(); i++)
                        {
                            DiskFile dfdelrec = new DiskFile(os.get(i).toString());
                            dfdelrec.deleteRecursively(null);
                        }
                    }
                    else
                        if(internalcmd.equalsIgnoreCase("delete-recursively-restricted"))
                        {
                            // es folgt 1 mal root-dir, dann n mal filenames
                            for (int i = 2; i < os.size(); i++)
                            {
                                DiskFile dfdelrec = new DiskFile(os.get(i).toString());
                                // The second argument is passed as a restriction to each recursive
                                // delete, whereas the plain variant above passes null.
                                dfdelrec.deleteRecursively(os.get(1).toString());
                            }
                        }
                        else
                        {
                            // An unknown command name is logged with the full first argument, and
                            // the -1 makes performAction report a failed command.
                            getLogger().message(-214, os.get(0).toString());
                            return -1;
                        }
        return 0;
    }


    /**
     * Stays null until getEditorUI is first called; the read and store methods skip the panel
     * while it is null.
     */
    CommandLineSettingsPanel editorUI = null;

    public JComponent getEditorUI(Frame parentFrame)
    {
        if (editorUI == null)
            editorUI = new CommandLineSettingsPanel(parentFrame, this);
        return editorUI;
    }

    public void readCurrentUIValues()
    {
        super.readCurrentUIValues();
        if (editorUI != null)
            editorUI.loadSettings();
    }

    public void storeCurrentUIValues()
    {
        super.storeCurrentUIValues();
        if (editorUI != null)
            editorUI.saveSettings();
    }

}
