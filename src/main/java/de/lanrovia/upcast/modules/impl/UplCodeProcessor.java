package de.lanrovia.upcast.modules.impl;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ui.UplCodePanel;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.util.UpcastException;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * simple UPL processor that processes some code provided by a string. 
 * No tree will be processed. 
 *
 */

public class UplCodeProcessor extends UplModuleBase {


	/**
	 * Fallback program that runUpl executes whenever the "UPLCode" parameter is empty or only
	 * whitespace; it declares the usual namespaces and a main() that returns 0.
	 */
	private String defaultUplCode = "#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n"
	    + "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n"
	    + "#namespace css \"http://www.vendor.example/namespace/2006/upcast-css\";\n"
	    + "#namespace cssc \"http://www.vendor.example/namespace/2006/upcast-cssclass\";\n"
	    + "#namespace csso \"http://www.vendor.example/namespace/2006/upcast-cssoverride\";\n"
	    + "\n"
	    + "function main() as Value {\n"
	    + "\n"
	    + "  /* place your code here */\n"
	    + "\n"
	    + "  return 0;\n"
	    + "}\n"
		;
	
	/**
	 * constructor
	 * 
	 * @param pipeline the pipeline
	 */
	public UplCodeProcessor(Pipeline pipeline) {
		super(pipeline);
	}

	/**
	 * default constructor
	 */
	public UplCodeProcessor() { 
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
	}

	public String getInternalComponentClassName() {
		return "uplcode";
	}
	public String getDisplayedComponentClassName() {
		return "UPL Processor";
	}

	public String getModuleUIShorthand() {
		return "UPL"; 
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
			// If "UPLCode" is blank this runs defaultUplCode, so an emptied parameter still yields
			// a program with a main() to call below.
			runUpl(this.defaultUplCode, context);
			
			getProgressMeter().setMessage("running UPL ("+this.getModuleInstanceNameUser()+")");
			// run the main method from UPL and put result as module result
			try {
				// main() is called only after runUpl has executed the code, because that call is
				// what gives the runner a main() in this context.
				setModuleResult(getUPLRunner().runMain(context));
			} catch (AbstractUplException e) {
				issueMessage(-158,new Object[]{e.toString()});
				// A failing main() still sets a module result, so the pipeline sees a void value
				// instead of nothing.
				setModuleResult(new UPLVoid("Exception occurred in main."));
			}
		} catch (UpcastException nle) {
			nle.flushToLogger(getLogger());
		} catch (Exception e) {
			e.printStackTrace();
			(new UpcastException(e)).flushToLogger(getLogger());
		}

		// CONTINUE is returned on every path, so a failure here is only logged and never stops the
		// pipeline.
		return ComponentCore.ActionResult.CONTINUE;
	}



	
	// -----------------------------------------------------------------------------------------
	//
	// UI
	//
	// -----------------------------------------------------------------------------------------

	private UplCodePanel editorUI = null;
	
	/**
	 * returns the editor UI for this class.
	 * 
	 */
	public JComponent getEditorUI(Frame parentFrame) {
		if (this.editorUI == null) {
			this.editorUI = new UplCodePanel(parentFrame, this);
		}
		return this.editorUI;
	}
	
	public void readCurrentUIValues() {
		super.readCurrentUIValues();
		// editorUI is created only in getEditorUI, so settings are loaded or saved only once the
		// editor has been opened.
		if (this.editorUI != null)
			this.editorUI.loadSettings();
	}

	public void storeCurrentUIValues() {
		super.storeCurrentUIValues();
		if (this.editorUI != null)
			this.editorUI.saveSettings();
	}

	

}
