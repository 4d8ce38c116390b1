/*
 * Sets up an XML export step on top of RtfXmlExporter. It supplies the module's names and version,
 * a licence check that depends on two features, and default parameters for the output file, images
 * and formatting. performAction only sets the progress detail text and leaves the export itself to
 * the superclass. The UI read and store methods run the superclass step first, then sync the
 * lazily created settings panel if it exists.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.RtfXmlExporter;
import de.lanrovia.upcast.modules.impl.util.XMLExporterBase;
import de.lanrovia.upcast.modules.ui.XMLExporterSettingsPanel;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.xml.transform.ErrorListener;

public class XMLExporter extends RtfXmlExporter implements ErrorListener 
{
	/**
	 * Static, so every exporter instance shares it; getVersion returns this value, and a change
	 * affects all of them at once.
	 */
	protected static int version = 256;
	public XMLExporter(Pipeline father)
	{
	    super(father);
	}
	public XMLExporter()
	{
	    super();
	}
	public int getVersion()
	{
	    return version;
	}
	public UpcastLicense.LicensingState getLicensingState(de.lanrovia.security.UpcastLicense license,
	                                                      ModuleBase.ExecutionEnvironment env)
	{
	    // With a licence, the result is the weaker of the rtfimport and upl feature states, taken
	    // as the smaller ordinal and capped at FullyLicensed's ordinal. For example, ordinals 3
	    // and 1 select index 1 unless FullyLicensed's ordinal is lower. Without a licence the
	    // superclass decides.
	    if (license != null)
	        return UpcastLicense.LicensingState.values()[Math.min(Math.min(license.getLicensingState(env, 
	                                                                                                 UpcastLicense.FeatureBase.rtfimport.toString())
	                                                                                                 .ordinal(),
	                                                                       license.getLicensingState(env, UpcastLicense.FeatureBase.upl.toString())
	                                                                              .ordinal()),
	                                                              UpcastLicense.LicensingState.FullyLicensed.ordinal())];
	    return super.getLicensingState(license, env);
	}
	public String getDisplayedComponentClassName()
	{
	    return "XML Exporter";
	}
	public String getModuleUIShorthand()
	{
	    return "XMLE";
	}
	public String getInternalComponentClassName()
	{
	    return "xmlexport";
	}
	public ComponentCore.ActionResult performAction()
	{
	    ComponentCore.ActionResult result = ComponentCore.ActionResult.CONTINUE;
	    getProgressMeter().setDetail("exporting to XML");
	    result = super.performAction();
	    return result;
	}
	public void updateConfiguration()
	{
	    super.updateConfiguration();
	}
	public void initializeConfiguration()
	{
	    // The superclass defaults are set first, so the values below are the last ones written for
	    // these names. By default the destination is the source's base name plus ".xml" in the
	    // pipeline destination folder, and images go to the destination file's path.
	    super.initializeConfiguration();
	    setParameter("TableModel", new String(XMLExporterBase.TableModel.HTML.toString()));
	    setParameter("ImageDestinationFolder", "${local:DestinationFile#urlpath}");
	    setParameter("DestinationFile", "${pipeline:DestinationFolder#url}/${pipeline:SourceFile#urlbasename}.xml");
	    setParameter("PrettyPrint", new Boolean(false));
	    setParameter("IncludeGeneratorInfo", new Boolean(true));
	    setParameter("CSSPropertyUnitMap", "${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/cssunits.map}");
	}
	
	private XMLExporterSettingsPanel editorUI = null;

	public JComponent getEditorUI(Frame owner)
	{
	    // The panel is built on the first request and reused after that; until then
	    // readCurrentUIValues and storeCurrentUIValues skip it.
	    if (editorUI == null)
	    {
	        editorUI = new XMLExporterSettingsPanel(owner, this);
	    }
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
