package de.lanrovia.upcast.modules.impl;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.impl.util.ElementSplitter;
import de.lanrovia.upcast.modules.impl.util.Grouper;
import de.lanrovia.upcast.modules.ui.UplEditorPanel;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.upl.val.UPLVoid;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * upl tree processor, which processes the tree based on events produced by the traversal of the tree.
 *
 */

public class UplTreeProcessor extends UplModuleBase {

	/**
	 * The nine rules map paragraph outline levels 1 to 9 onto heading levels 1 to 9; for example,
	 * a uci:par at outline level 3 gets heading level 3.
	 */
	private String defaultUplCode = "#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n"
	    + "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n"
	    + "#namespace css \"http://www.vendor.example/namespace/2006/upcast-css\";\n"
	    + "#namespace cssc \"http://www.vendor.example/namespace/2006/upcast-cssclass\";\n"
	    + "#namespace csso \"http://www.vendor.example/namespace/2006/upcast-cssoverride\";\n"
	    + "\n"
		// Delete this code below, or use it as code sample. Place your code above this line 
	    + "// upCast default UPL code, which sets the heading level based on the outline property of each paragraph.\n"
	    + "// Extend or replace this code by your own as desired.\n"
		+ "\n"
		+ "[element(uci:par) and (get-outline-level()=1)]{set-heading-level(1);}\n"
		+ "[element(uci:par) and (get-outline-level()=2)]{set-heading-level(2);}\n"
		+ "[element(uci:par) and (get-outline-level()=3)]{set-heading-level(3);}\n"
		+ "[element(uci:par) and (get-outline-level()=4)]{set-heading-level(4);}\n"
		+ "[element(uci:par) and (get-outline-level()=5)]{set-heading-level(5);}\n"
		+ "[element(uci:par) and (get-outline-level()=6)]{set-heading-level(6);}\n"
		+ "[element(uci:par) and (get-outline-level()=7)]{set-heading-level(7);}\n"
		+ "[element(uci:par) and (get-outline-level()=8)]{set-heading-level(8);}\n"
		+ "[element(uci:par) and (get-outline-level()=9)]{set-heading-level(9);}\n"
		;
	
	
	/**
	 * constructor
	 * 
	 * @param pipeline the pipeline
	 */
	public UplTreeProcessor(Pipeline pipeline) {
		super(pipeline);
	}

	/**
	 * default constructor
	 */
	public UplTreeProcessor() { 
		super();
	}

	/**
	 * @return version of this class
	 */
	public int getVersion() {
		return 256;
	}

	/**
	 * set default parameters
	 */
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setParameter("RespectParOutlineLevel", Boolean.TRUE);
		setParameter("UPLParameters", "");
		setParameter("UPLCode", this.defaultUplCode);
		setParameter("GroupingColors", "");
		setParameter("GroupingColorOrder", "alphabetic");
		setParameter("RunGrouper", Boolean.FALSE);
		setParameter("RunSplitter", Boolean.FALSE);
	}

	public String getInternalComponentClassName() {
		return "upl";
	}
	public String getDisplayedComponentClassName() {
		return "UPL Tree Processor";
	}

	public String getModuleUIShorthand() {
		return "UPLTP"; 
	}
	
	/** reset this module and set the CSS units map to default.
	 * 
	 */
	public void reset() {
		super.reset();
		// set the CSS units map to default
		getPipeline().setCssUnitsMap(RTFStyle.getDefaultUnitsMap());
	}
	
	
	/**
	 * action of this module: execute the UPL code which is in parameter "UPLCode".
	 */
	protected ComponentCore.ActionResult performAction() {
		try {
			getProgressMeter().setMessage("initializing UPL");
			Context context = new Context(getDoc().getRootElement(), this, getUPLRunner(), true); //TODO does this shared access problems here?
			runUpl(this.defaultUplCode, context);
			
			getProgressMeter().setMessage("applying UPL ("+this.getModuleInstanceNameUser()+")");

			// run the initialize method from UPL
			UPLValue result = null;
			try {
				result = getUPLRunner().runInitialize(context);
			} catch (UplException e) {
				issueMessage(-158, new Object[] {e.toString() });
				// If initialize() fails, only error-finalize runs and the method returns; tree
				// processing and finalize are skipped.
				try {
					setModuleResult(getUPLRunner().runErrorFinalize(context));
				} catch (UplException e2) {
					issueMessage(-158, new Object[] {e2.toString() });
					setModuleResult(new UPLVoid("Exception occurred in error-finalize."));
				}
				return ComponentCore.ActionResult.CONTINUE;
			}
			// process the tree if UPL initialize returned false 
			try {
				// A false initialize() result means the tree is processed; any true value skips
				// processing. finalize still runs in both cases.
				if(!result.getEffectiveBooleanValue()) {
					// A missing document or root element only produces a debug note, and finalize
					// still runs.
					if((getDoc() == null) || (getDoc().getRootElement() == null)) {
						issueDebug(1,"NOTE: running UPL processor on empty document");
					} else {	
						// process the tree by the UPL runner
						if (getUPLRunner().hasBodyContent()) {
							// The traversal runs only if the program defines tree handlers;
							// grouping and splitting are switched on by their own parameters.
							getUPLRunner().processNode(this, getDoc().getRootElement());
						}
						// The grouper runs after the UPL tree handlers and uses the grouping
						// context they filled; the splitter runs last.
						if (this.getParameterBooleanResolve("RunGrouper", false)) {
							(new Grouper(this, getUPLRunner().getGroupName())).group();
						}
						if (this.getParameterBooleanResolve("RunSplitter", false)) {
							(new ElementSplitter(this, getUPLRunner())).processDocument();
						}
					}
				} else {
					issueInfo("skipping UPL tree processing since initialize() returned a value != 0: "+result.toString());
				}
			} catch (UPLValueException e) {
				issueMessage(-158, new Object[] {e.toString() });
				// The result set here is overwritten below, because finalize or error-finalize
				// always sets the module result afterwards.
				setModuleResult(new UPLVoid("Exception occurred while processing initialize() or traversing tree."));
			}

			// run the finalize method from UPL and put result as module result
			try {
				// An error recorded in the runner during processing sends control to
				// error-finalize instead of finalize.
				if (! getUPLRunner().hasFailed()) {
					setModuleResult(getUPLRunner().runFinalize(context));
				} else {
					setModuleResult(getUPLRunner().runErrorFinalize(context));					
				}
			} catch (UplException e) {
				issueMessage(-158,new Object[]{e.toString()});
				setModuleResult(new UPLVoid("Exception occured in finalize or error-finalize."));
			}
		} catch (Exception e) {
			e.printStackTrace();
			issueError(e.toString());
		}

		// CONTINUE is returned even after errors, so a UPL failure never stops the pipeline.
		return ComponentCore.ActionResult.CONTINUE;
	}



	
	// -----------------------------------------------------------------------------------------
	//
	// UI
	//
	// -----------------------------------------------------------------------------------------

	private UplEditorPanel editorUI = null;
	
	/**
	 * returns the editor UI for this class.
	 * 
	 */
	public JComponent getEditorUI(Frame parentFrame) {
		if (this.editorUI == null) {
			this.editorUI = new UplEditorPanel(parentFrame, this);
		}
		return this.editorUI;
	}
	
	public void readCurrentUIValues() {
		super.readCurrentUIValues();
		// editorUI is only set by getEditorUI, so settings are loaded or saved only once the
		// editor exists.
		if (this.editorUI != null)
			this.editorUI.loadSettings();
	}

	public void storeCurrentUIValues() {
		super.storeCurrentUIValues();
		if (this.editorUI != null)
			this.editorUI.saveSettings();
	}

	

}
