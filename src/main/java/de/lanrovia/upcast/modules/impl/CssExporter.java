/*
 * A pipeline module that writes a CSS style sheet from the formatting data of the RTF importer
 * stored in the pipeline variable "rtfimport:ImporterObject". reset must run first: it fetches
 * that importer, restores the default units map and turns the two namespace-prefix parameters into
 * CSS identifiers. performAction opens the destination, and writeStyleSheet emits a charset line,
 * a header, page rules from calculatePagesizeCSS, a screen padding rule, static element defaults
 * and one or two rules for each document style. For the "xml" selector syntax, the sheet is first
 * written to a string and then parsed again with a SAC parser into a CssDocumentHandler that
 * writes markup. Errors are logged and the pipeline always continues.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.css.CssDocumentHandler;
import de.lanrovia.upcast.modules.ui.CssExportSettingsPanel;
import de.lanrovia.upcast.rtf.RTFRTFDest;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.markup.MarkupWriter;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Parser;

public class CssExporter extends ModuleBase {

    public CssExporter(Pipeline parentpipeline)
    {
        super(parentpipeline);
    }

    public CssExporter()
    {
        super();
    }

    public int getVersion()
    {
        return 0x100;
    }

    public String getDisplayedComponentClassName()
    {
        return "CSS Exporter";
    }

    public String getModuleUIShorthand() { return "CSSE"; }

    public String getInternalComponentClassName()
    {
        return "css";
    }

    public UpcastLicense.LicensingState getLicensingState(UpcastLicense ul, ExecutionEnvironment env)
    {
        return UpcastLicense.LicensingState.FullyLicensed;
    }

    /**
     * Set by reset from the pipeline variable and null when no importer stored one; performAction
     * and writeStyleSheet dereference it.
     */
    RTFImporter importer = null;

    public void reset()
    {
        super.reset();
        getPipeline().setCssUnitsMap(RTFStyle.getDefaultUnitsMap());
        importer = (RTFImporter) getPipelineVariable("rtfimport:ImporterObject", null);

        upcastNamespacePrefix = getParameterString("UpcastDTDNamespacePrefix", "");
        htmlNamespacePrefix = getParameterString("HTML4DTDNamespacePrefix", "html");
        // A non-blank prefix gets a ":" appended before it is made into a valid CSS2 identifier,
        // while a blank or whitespace-only prefix becomes the empty string.
        if (upcastNamespacePrefix.trim().length() > 0)
            upcastNamespacePrefix = CSSProperties.makeValidCSS2Identifier(upcastNamespacePrefix+":");
        else
            upcastNamespacePrefix = "";
        if (htmlNamespacePrefix.trim().length() > 0)
            htmlNamespacePrefix = CSSProperties.makeValidCSS2Identifier(htmlNamespacePrefix+":") ;
        else
            htmlNamespacePrefix = "";
    }

    public void initializeConfiguration()
    {
        super.initializeConfiguration();
        // The default destination is built from pipeline variables and resolved when performAction
        // runs.
        this.setParameter("DestinationFile", "${pipeline:DestinationFolder#url}/${pipeline:SourceFile#urlbasename}.css");
        this.setParameter("OutputEncoding", "UTF-8");
        this.setParameter("SelectorSyntax", "css2");
        this.setParameter("UpcastDTDNamespacePrefix", "");
        this.setParameter("HTML4DTDNamespacePrefix", "html");
    }

    protected ComponentCore.ActionResult performAction()
    {
        OutputProxy w = resolveOutputDestination(getParameterObjectResolve("DestinationFile", null));
        Writer out = null;
        Writer encout = null;
        getProgressMeter().setMessage("exporting CSS");
        try
        {
            w.open(true);
            String encoding = this.getParameterString("OutputEncoding", "UTF-8");
       
            // The same OutputEncoding value names the byte encoding of the writer and the @charset
            // line written by writeStyleSheet.
            out = new BufferedWriter(new OutputStreamWriter(w.getByteStream(true), encoding));
            // The progress range is the style count, and writeStyleSheet advances the meter by one
            // for each style.
            getProgressMeter().setRange(importer.numberOfStyles());
            {
                if(getParameterStringResolve("SelectorSyntax","all").equalsIgnoreCase("xml"))
                {
                    // In xml mode the whole sheet is rendered into memory first, because the SAC
                    // parser needs complete CSS text as its input.
                    StringWriter directout = new StringWriter();
                    writeStyleSheet(directout, encoding);
                    OutputFormat of = new OutputFormat("xml",encoding, false);
                    of.setLineSeparator(HostProperties.getLineSep());
                    of.setOmitComments(false);
                    of.setOmitXMLDeclaration(false);
                    of.setVersion("1.0");
                    of.setIndenting(true);
                    of.setIndent(2);
                    of.setLineSeparator(HostProperties.getLineSep());
                    of.setLineWidth(0);
                    DocumentHandler out2 = new CssDocumentHandler(new MarkupWriter(this, out, of));
                    // The font table is handed over only when a filter is present.
                    if (getFilter()!= null)
                        ((CssDocumentHandler)out2).setFontTable(getFilter().getFontTableNative().getFonts());
                    Parser p = CSS2Parser.newParserInstance();
                    p.setDocumentHandler(out2);
                    InputSource sourcestystem = new InputSource(new StringReader(directout.toString()));
                    // The parser's source URI is set to the destination's system id.
                    sourcestystem.setURI(w.getSystemId());
                    p.parseStyleSheet(sourcestystem);
                }
                else
                {
                    writeStyleSheet(out, encoding);
                }
            }
            // Flushing and closing happen only on success, while w.close below runs on both paths.
            out.flush();
            out.close();
            out = encout = null;
        }
        catch (Exception ioe)
        {
            // An empty system id is reported as "(streamed data)".
            issueMessage(-181, new Object[] { (w.getSystemId() != null && w.getSystemId().equals("")) ? "(streamed data)" : w.getSystemId(), ioe, });
        }
        w.close();
        return ComponentCore.ActionResult.CONTINUE;
    }

    public static String calculatePagesizeCSS(RTFImporter importer, Pipeline pip)
     {
        StringBuffer header = new StringBuffer();

        RTFRTFDest rd = importer.getRootDestination();

        // get the defaults from the importer
        double pagewidthcss = -1;
        double pageheightcss = -1;
        double marginleftcss = -1;
        double marginrightcss = -1;
        double margintopcss = -1;
        double marginbottomcss = -1;


        // Stays -1 when rd.columns is -1; otherwise rd.columns is converted from twips to
        // millimetres like the margins and added to one side.
        double goutter = -1;

        pagewidthcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPagewidth", "215.9mm"),1);
        pageheightcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPageheight", "279.4mm"),1);
        marginleftcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPagemarginLeft", "31.8mm"),1);
        marginrightcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPagemarginRight", "31.8mm"),1);
        margintopcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPagemarginTop", "25.4mm"),1);
        marginbottomcss = pip.getUnitConverter().convert(importer.getParameterString("DefaultPagemarginBottom", "25.4mm"),1);

        // pagewidth (twips to mm)
        if (rd.pageWidth > 0)
            pagewidthcss = ((((double)rd.pageWidth) / (1440.0)) * 2.54 * 10.0);
        //pageheight
        if (rd.pageHeight > 0)
            pageheightcss = ((((double)rd.pageHeight) / (1440.0)) * 2.54 * 10.0);
        //margin left
        if (rd.marginLeft > 0)
            marginleftcss = ((((double)rd.marginLeft) / (1440.0)) * 2.54 * 10.0);
        //margin right
        if (rd.marginRight > 0)
            marginrightcss = ((((double)rd.marginRight) / (1440.0)) * 2.54 * 10.0);
        // margin top
        if (rd.marginTop > 0)
            margintopcss = ((((double)rd.marginTop) / (1440.0)) * 2.54 * 10.0);
        // margin bottom
        if (rd.marginBottom > 0)
            marginbottomcss = ((((double)rd.marginBottom) / (1440.0)) * 2.54 * 10.0);
        // margin gutter
        if (rd.columns != -1)
            goutter = ((((double)rd.columns) / (1440.0)) * 2.54 * 10.0);


        String size, marginright, marginbottom, marginleft, margintop;
        margintop = marginbottom = marginleft = marginright = "";

        // Falls back to "size: auto" when either dimension is not positive; otherwise the values
        // are truncated, so 215.9 by 279.4 becomes "size: 215mm 279mm".
        if (pagewidthcss <= 0 || pageheightcss <= 0 )
            size = "size: auto";
        else
            size = "size: "+(int)pagewidthcss+"mm "+(int)pageheightcss+"mm";

        // margintop
        if (margintopcss > 0)
            margintop = "; margin-top: "+(int)margintopcss+"mm";
        // marginbottom
        if (marginbottomcss > 0)
            marginbottom = "; margin-bottom: "+(int)marginbottomcss+"mm";
        // A single @page rule is written unless one of the two flags on the root destination is
        // set. In that case mirrored :left and :right rules are written and the gutter moves
        // between the sides.
        if(!rd.rtlGutter && !rd.facingPages)
        {
            // In the single rule, only positive margins are written, and the gutter is added to
            // the left margin.
            if (marginleftcss > 0)
                marginleft = "; margin-left: "+(int)(marginleftcss + goutter)+"mm";
            if (marginrightcss > 0)
                marginright = "; margin-right: "+(int)marginrightcss+"mm ";

            header.append("@page { "+size+
                    margintop +
                    marginbottom +
                    marginleft +
                    marginright +
                    "; }");
        }
        else // separate left and right page rules
        {
            // The mirrored rules always write all four margins, even when a value stayed at or
            // below zero.
            header.append("@page :left { "+size+
                "; margin-top: "+(int)margintopcss+"mm; margin-bottom: "+(int)marginbottomcss+"mm; ");
            // With rtlGutter, the left page swaps the margins and carries the gutter on its right.
            // Without it, a non-zero columns value also puts the gutter on the right.
            if (rd.rtlGutter)
                header.append("margin-left: "+(int)marginrightcss+"mm; margin-right: "+(int)(marginleftcss + goutter)+"mm; }");
            else
            {
                if(rd.columns != 0)
                    header.append("margin-left: "+(int)marginleftcss+"mm; margin-right: "+(int)(marginrightcss + goutter)+"mm; }");
                else
                    header.append("margin-left: "+(int)(marginleftcss + goutter)+"mm; margin-right: "+(int)marginrightcss+"mm; }");
            }
            header.append(HostProperties.getLineSep());
            header.append("@page :right { "+size+
                "; margin-top: "+(int)margintopcss+"mm; margin-bottom: "+(int)marginbottomcss+"mm; ");
            // The right page always carries the gutter on its left margin.
            header.append("margin-left: "+(int)(marginleftcss + goutter)+"mm; margin-right: "+(int)marginrightcss+"mm; }");
        }

        // append parts, if any
        header.append(HostProperties.getLineSep());
        header.append(HostProperties.getLineSep());
        header.append("/** Page Size information for parts **/");
        header.append(HostProperties.getLineSep());
        // Each entry is a pair of a name and an RTFStyle; the name is passed as the last argument
        // to pageRuleCss, and each rule is followed by two line separators.
        Vector parts = importer.getPageRules();
        for (int i = 0; i < parts.size(); i++)
        {
            Pair p = (Pair) parts.elementAt(i);
            header.append(((RTFStyle)p.second()).pageRuleCss(false, null, 0xff, 0x02, (String) p.first()));
            header.append(HostProperties.getLineSep());
            header.append(HostProperties.getLineSep());
        }
        return header.toString();
    }

    /**
     * Loads the static element defaults from the jar and replaces the UCNS: and HTMLNS:
     * placeholders with the given prefixes. Both arguments are copied literally, so a "$" or "\"
     * in a prefix is kept as it is.
     */
    public static String calculateDTDElementsCSSDefaults(String nsprefix, String htmlprefix)
     {
        // The static defaults are read as UTF-8 from a resource inside the jar, whatever output
        // encoding the caller uses.
        StringBuffer header = new StringBuffer();
        String EOL = HostProperties.getLineSep();

        String ucns = nsprefix;
        String htmlns = htmlprefix;
            DiskFile dfcssstatic = new DiskFile("jar:!/de/lanrovia/upcast/resources/config/cssexporter-static.css");
        header.append(dfcssstatic.readToStringBuffer("UTF-8"));

// Every occurrence of each placeholder is replaced, the UCNS: ones before the HTMLNS: ones.
return header.toString().replace("UCNS:", ucns).replace("HTMLNS:", htmlns);
    }

    /**
     * Both initial values are replaced by reset before any sheet is written.
     */
    String upcastNamespacePrefix = "";
    String htmlNamespacePrefix = "html\\:";

    protected void writeStyleSheet(Writer w, String encoding) throws IOException
      {
        String EOL = HostProperties.getLineSep();
        w.write("@charset \"" + encoding + "\";"+EOL);
        w.write("/***");
        w.write(EOL);
        w.write(" * Style Sheet generated from RTF document's formatting info.");
        w.write(EOL);
        w.write(" * This file was generated from RTF source by upCast "+Utility.makeVersionString(0x800, "2094")+" (c) 1999-2015  Example Corp <www.vendor.example> on "+Utility.makeRFCDateString(new GregorianCalendar()));
        w.write(EOL);
        w.write(" ***/");
        w.write(EOL);
        w.write(EOL);
        w.write(EOL);
        w.write("/** Document page size (generated based on document's page size information) **/");
        w.write(EOL);
        // Uses the importer set in reset and the pipeline's unit converter for the default page
        // values.
        w.write(calculatePagesizeCSS(importer, getPipeline()));

        w.write("@media screen { ");
        w.write(EOL);
        w.write("      body { padding: 8px; }");
        w.write(EOL);
        w.write("}");
        w.write(EOL);
        w.write(EOL);
        w.write(EOL);
    
        int currentDocumentIdentifier = 1;
        int exportedStyleIndex = 1;
        // decide on css1/css2 syntax!
        boolean css1Syntax = true;
        boolean css2Syntax = true;
        
        // "css1" and "xml" give class selectors only, "css2" gives attribute selectors only, and
        // "all" gives both. Any other value keeps both flags true, just like "all".
        String selectorsyntax = getParameterString("SelectorSyntax", "all");
        if (selectorsyntax.equalsIgnoreCase("css1") || selectorsyntax.equalsIgnoreCase("xml"))
        {
            css1Syntax = true;
            css2Syntax = false;
        }
        else
            if (selectorsyntax.equalsIgnoreCase("css2"))
            {
                css1Syntax = false;
                css2Syntax = true;
            }
            else
                if (selectorsyntax.equalsIgnoreCase("all"))
                {
                    css1Syntax = true;
                    css2Syntax = true;
                }
        
        //write out default values for the ucd:* CSS dtd elements
        w.write(calculateDTDElementsCSSDefaults(upcastNamespacePrefix, htmlNamespacePrefix));

        w.write(EOL);

        w.write(EOL);
        w.write("/** Document Styles (generated based on document's stylesheet information) **/");
        w.write(EOL);

        if (importer.hasStyles())
        {
            int stylecount = 0;
            Enumeration documentidkeys = importer.getStyleKeys();
            while (documentidkeys.hasMoreElements())
            {
                String documentidkey = (String) documentidkeys.nextElement();
                RTFStyle style = importer.getStyleTableNative().getStyleByKey(documentidkey);
                // The first character of the key is skipped and the rest is parsed as an integer,
                // so a key whose remainder is not numeric throws and ends the sheet through the
                // caller's catch.
                currentDocumentIdentifier = Integer.parseInt(documentidkey.substring(1));
                stylecount++;
                getProgressMeter().setValue(stylecount);
                // The stop check follows the progress update, and a stop leaves a partial sheet,
                // which performAction still flushes and closes.
                if (getPipeline().isStopRequested())
                    break;

                // calculate the style id
                String forcstylename = CSSProperties.makeValidCSS2Identifier(style.getStyleName());

                if (css1Syntax)
                {
                    w.write("."+forcstylename+" {"+EOL+importer.getCSS2StyleRepresentation(style, true, style.getUnitsMap())+"}");
                    w.write(" /* was original "+RTFStyle.STYLE_KIND_PREFIXES[style.getStyleType()]+"-style #"+style.getStyleId(true)+" */ ");
                    w.write(EOL);
                    w.write(EOL);
                }
                if (css2Syntax)
                {
                    // Matches any element whose space-separated class attribute contains the
                    // identifier, independent of element name or namespace.
                    w.write("*[class~="+forcstylename+"] {"+EOL+importer.getCSS2StyleRepresentation(style, true, style.getUnitsMap())+"}");
                    w.write(" /* was original "+RTFStyle.STYLE_KIND_PREFIXES[style.getStyleType()]+"-style #"+style.getStyleId(true)+" */ ");
                    w.write(EOL);
                    w.write(EOL);
                }
                w.write(EOL);
                w.write(EOL);
            }
        }
    }
    
    /**
     * Created by getEditorUI; unlike getEditorUI, readCurrentUIValues and storeCurrentUIValues
     * call the panel without a null check, so they require it to exist already.
     */
    CssExportSettingsPanel editorUI = null;
    
    public JComponent getEditorUI(Frame parentFrame)
    {
        if (editorUI == null)
            editorUI = new CssExportSettingsPanel(parentFrame, this);
        return editorUI;
    }
    
    public void readCurrentUIValues()
    {
        super.readCurrentUIValues();
        editorUI.loadSettings();
    }
    
    public void storeCurrentUIValues()
    {
        super.storeCurrentUIValues();
        editorUI.saveSettings();
    }
    
}
