/*
 * Root of the RTF element tree, owning the font, color, list, style and revision tables, the
 * property stack, the character translator and the counters that child elements draw numbers from.
 * The constructor builds those tables, resets per-document state through init, and seeds the
 * current property state with CSS defaults. It then loads the internal base stylesheet and an
 * optional user stylesheet into the style table, picks a default font and, when not fully
 * licensed, adds an evaluation image. writeElement first renders all children to compute final
 * property values. It then writes the RTF header, the tables, document-level properties and the
 * children, in that fixed order.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListBuilder;
import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.locale.LocaleTable;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSSelector;
import de.lanrovia.util.style.val.CSSValue;

import java.util.HashSet;
import java.util.Stack;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;

public class RtfDocument extends Element2 {

	
	/**
	 * Fixed reset declarations (no border, normal weight and style, baseline alignment and so on),
	 * built once at the end of construction.
	 */
	public final StyleProps defaultStyle;
	
    public RtfDocument(RtfDocument parent, RTFExporter exporter) throws UpcastException {
		super(parent, false);
		
		this.exporter = exporter;
		
		// The tables and the property stack must exist before init() runs below. init's named
		// styles go through appendStyle into the style table, and its resolved frame is written
		// into getState().
		fontTable = new FontTable(this);
		colorTable = new ColorTable(this);
		listTable = new ListTable(this);
		styleTable = new RowSpecifier(this);
		revisionTable = new RevisionTable(this);
		propertyStack = new PropertyStack(this);
		// Uses code page 1252, the same value writeElement declares with ansicpg.
		charTranslator = new UnicodeTranslator(getExporter().getLogger(), 1252);
		
		// 96.0 is passed as the fallback for when the DefaultPixmapResolution parameter is not
		// set.
		this.unitConverter = new UnitConverter(exporter.getParameterDouble("DefaultPixmapResolution", 96.0));
		this.progressMeter = exporter.getPipeline().getProgressMeter();
		
		// reset variable data
		init();
		
		// fill property stack with default property values
		
		Stack defaultProps = CSSProperties.getDefaultPropertySettings();
		// Each entry pairs an Integer property id with its CSSValue; they are applied after init()
		// has already resolved the frame into the same current state.
		for (int i = 0; i < defaultProps.size(); i++) {
			Pair entry = (Pair)defaultProps.elementAt(i);
			getState().current().setProperty(((Integer)entry.first()).intValue(), (CSSValue)entry.second());
		}
		
		// read internal base stylesheet

		try {
			
			CSS2Parser parser = new CSS2Parser();
			Stack style = null;
			
			// The internal stylesheet is read from the classpath. Any exception here, including a
			// null rule stack from the parser, lands in the catch below, which reports it and lets
			// construction continue.
			style = parser.parseStylesheet(new InputProxy(getClass().getResourceAsStream(this.exporter.getAppObject().getPath(16, "base.css"))));
			
			Stack parserErrors = parser.getErrors();
			// Each parse error is reported with its line and column when it is a
			// CSSParseException, and with '?' placeholders otherwise.
			if (parserErrors != null) {
				for (int i = 0; i < parserErrors.size(); i++) {
					CSSException ce = (CSSException)parserErrors.elementAt(i);
					if (ce instanceof CSSParseException) {
						message(-172, new Object[] {
							new Integer(((CSSParseException)ce).getLineNumber()),
							new Integer(((CSSParseException)ce).getColumnNumber()),
							ce.toString()
						});
					}
					else {
						message(-172, new Object[] {
							"?", "?", ce.toString()
						});
					}
				} // for i
			}
			
			// Rules are appended in stylesheet order, each one a selector paired with its
			// declaration stack.
			for (int i = 0; i < style.size(); i++) {
				Pair entry = (Pair)style.elementAt(i);
				appendStyle((CSSSelector)entry.first(), (Stack)entry.second());
			}
			
		} catch(Exception e) {
			// report errors while reading the base stylesheet
			message(-161, new Object[] { "error while reading internal base CSS stylesheet: " + e.toString()});
			e.printStackTrace();
		}

		try {
			
			CSS2Parser parser = new CSS2Parser();
			Stack style = null;

			java.io.File base_css = this.exporter.getAppObject().searchSupportFile("base.css");
			// The default is the absolute path of a base.css support file when one is found,
			// otherwise an empty string. The UserStylesheet parameter overrides it, and a blank
			// result skips this whole step.
			String base_css_name = (base_css != null) ? base_css.getAbsolutePath() : "";
			String stylesheet = this.exporter.getParameterStringResolve("UserStylesheet", base_css_name);
			if (stylesheet.trim().length() > 0) {
				
				// it's not bad if that attempt fails - just ignore it
				debugMessage(1, "reading user CSS stylesheet: " + stylesheet);
				style = parser.parseStylesheet(new InputProxy(new DiskFile(stylesheet)));
				
				Stack parserErrors = parser.getErrors();
				if (parserErrors != null) {
					for (int i = 0; i < parserErrors.size(); i++) {
						CSSException ce = (CSSException)parserErrors.elementAt(i);
						if (ce instanceof CSSParseException) {
							message(-102, new Object[] {
								new Integer(((CSSParseException)ce).getLineNumber()),
								new Integer(((CSSParseException)ce).getColumnNumber()),
								ce.getMessage()
							});
						}
						else {
							message(-102, new Object[] {
								"?", "?", ce.getMessage()
							});
						}
					} // for i
				}
				// User rules are appended after the internal ones, so they follow them in the
				// style table.
				for (int i = 0; i < style.size(); i++) {
					Pair entry = (Pair)style.elementAt(i);
					appendStyle((CSSSelector)entry.first(), (Stack)entry.second());
				}
			}
			
		} catch(Exception e) {
			// failures while reading the user stylesheet are only logged
			debugMessage(1, "...failed: " + e.toString());
		}

		// pick the first available of 'Times', 'Times New Roman', 'Arial' and 'Helvetica' as default font

		int id = 0;
		// A return of 0 counts as a miss, and the first non-zero index wins. If all four names
		// miss, the default stays 0. For example, if only 'Arial' is present, at index 3,
		// defaultFontIndex becomes 3.
		if ((id = getFontTable().indexOfFont("Times")) != 0) {
			defaultFontIndex = id;
		} else if ((id = getFontTable().indexOfFont("Times New Roman")) != 0) {
			defaultFontIndex = id;
		} else if ((id = getFontTable().indexOfFont("Arial")) != 0) {
			defaultFontIndex = id;
		} else if ((id = getFontTable().indexOfFont("Helvetica")) != 0) {
			defaultFontIndex = id;
		} else {
			defaultFontIndex = 0;
		}
		
		defaultStyle = new StyleProps(this, this, "border: none;text-decoration: none;font-variant: normal;font-weight: normal;text-transform: none;font-style: normal;background-color: transparent;line-height: normal;text-underline-style: none;text-underline-mode: continuous;letter-spacing: normal;wrap-option: wrap;vertical-align: baseline;text-underline-color: auto;"); 
		
		
		// if the document is not fully licensed, add the evaluation warning image
		
		if (this.exporter.getLicensingState(getExporter().getPipeline().getEffectiveLicense(), getExporter().getPipeline().getExecutionEnvironment())
			!= UpcastLicense.LicensingState.FullyLicensed) {
			
			// Reached only when the licensing state is not FullyLicensed; the returned control
			// gets its placement properties right after.
			ControlElement control = appendImage("jar:file:!/de/lanrovia/upcast/resources/images/eval-warning.png", "embed");

			// float graphik on top left of page
			control.addProperty(74, CSSValue.createIdent("absolute"));
			control.addProperty(76, CSSValue.createLength(0.0, 4));
			control.addProperty(78, CSSValue.createLength(0.0, 4));
			control.addProperty(36, CSSValue.createAuto());
			control.addProperty(37, CSSValue.createAuto());
			control.addProperty(214, CSSValue.createIdent("embed"));
			
			control.addProperty(79, CSSValue.createInt(-9999));
			
		}

	}
	
	/**
	 * Resets per-document state: a new frame, bookmark numbering from 11, the body and form flags,
	 * the user style names and the depth. The sequence, shape, field and note counters are not
	 * reset here. Exceptions while building the two named styles are swallowed.
	 */
	@Override
	protected void init() {

		setFrame(new StyleProps(this, this, true));

		nextBookmarkId = 11;
		bodyStarted = false;
		formProtected = false;
		userStyleNames = new java.util.HashSet();
		setDepth(0);
		
		// create the 'Normal' paragraph style and the default character style
		
		try {

			// 'Normal' is a paragraph style with priority 0 and display type 1, and it carries the
			// string 'Times New Roman' among its properties.
			SelectorStyle style = createNamedStyle("paragraph", "Normal");

			style.addProperty(26, CSSValue.createInherit());
			style.addProperty(36, CSSValue.createLength(0.0d, 5));
			style.addProperty(37, CSSValue.createLength(0.0d, 5));
			style.addProperty(38, CSSValue.createLength(0.20d, 11));
			style.addProperty(39, CSSValue.createLength(0.20d, 11));
			style.addProperty(2, CSSValue.createInherit());
			style.addProperty(1, CSSValue.createString("Times New Roman"));

			style.setPriority(0);
	        style.setDisplayType(1);
		    
			// The words of this name are joined by no-break spaces (U+00A0), not ordinary spaces;
			// the style gets priority 10 and has emitting disabled.
			style = createNamedStyle("character", "dc_Default\u00a0Paragraph\u00a0Font");
			
		    style.addProperty(4, CSSValue.createIdent("true"));
		    
			style.setPriority(10);
			style.setEmitEnabled(false);
	        style.setDisplayType(2);

			// The frame is walked with rebuildOrder, hasNext and next, and each entry is put
			// resolved into the current property state.
			StyleProps props = getFrame();
			props.rebuildOrder();
			while (props.hasNext()) {
				RtfProperty entry = props.next();
				getState().current().putResolved(entry);
			}
			
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Method to get a new sequence number.
	 */
	public int nextSequence() {
		// Pre-increments, so the first call returns 1 and currentSequence then equals the count of
		// numbers handed out; writeElement uses that count as the progress range.
		return ++sequence;
	}
	
	/**
	 * Method to get the current sequence number.
	 */
	public int currentSequence() {
		return sequence;
	}
	
	/**
	 * Method to get a number for a new shape.
	 */
	public int nextShapeNumber() {
		// Also pre-incremented: the first shape gets 1, and shapeCount reports how many have been
		// issued.
		return ++shapeCount;
	}
	
	public int shapeCount() {
		return shapeCount;
	}
	
	/**
	 * Method to get a number for a new field.
	 */
	public int nextFieldNumber() {
		// Same scheme as shapes: the first field gets 1.
		return ++fieldCount;
	}
	
	public int fieldCount() {
		return fieldCount;
	}
	
	private int sequence = 0;
	private int shapeCount = 0;
	private int fieldCount = 0;
	ProgressMeter progressMeter;
	
	@Override
	public PropertyStack getState() {
		return propertyStack;
	}
	
	public RowSpecifier getStyleTable() {
		return styleTable;
	}
	
	public FontTable getFontTable() {
		return fontTable;
	}
	
	public ColorTable getColorTable() {
		return colorTable;
	}
	
	public ListTable getListTable() {
		return listTable;
	}
	
	public final ListBuilder getDefaultListTable() {
		return getListTable().getPostProcessor();
	}
	
	public RevisionTable getRevisionTable() {
		return revisionTable;
	}
	
	public UnicodeTranslator getCharTranslator() {
		return charTranslator;
	}
	
	@Override
	public UnitConverter getUnitConverter() {
		return unitConverter;
	}
	
	public final int getDepth() {
		return depth;
	}
	
	public final void setDepth(int depth) {
		this.depth = depth;
	}
	
	public boolean isBodyStarted() {
		return bodyStarted;
	}
	
	public void setBodyStarted(boolean flag) {
		bodyStarted = flag;
	}
	
	public int getDefaultFontIndex() {
		return defaultFontIndex;
	}
	
	/**
	 * Records a user style name as used in this document.
	 */
	public void addUserStyleName(String str) {
		// Stored in a HashSet, so duplicates collapse and matching is exact and case-sensitive.
		userStyleNames.add(str);
	}
	
	/**
	 * Query if a user style name is used in this document. Use .toLowerCase() before if matching should not be case sensitive.
	 */
	public boolean hasUserStyleName(String str) {
		return userStyleNames.contains(str);
	}
	
	
	
	@Override
	public boolean writeItem(java.io.Writer out, int mode, RtfProperty entry) throws UpcastException {
		boolean done = false;
		// Returns true for the six listed ids, marking them as handled without writing anything;
		// any other id returns false.
		switch (entry.getPropertyId()) {
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 22 :
			case 23 :
				// these properties are not written here
				done = true;
				break;
		}
		return done;
	}
	
	@Override
	public void writeElement(java.io.Writer out, int mode) throws UpcastException {

		enterRender();
		
		// Two phases share the progress meter. Children are rendered first so that final property
		// values exist before any RTF is written, then the range is reset for serialization.
		getProgressMeter().setMessage("Calculating final property values\u2026");
		getProgressMeter().setRange(currentSequence());
		renderChildren();
		getProgressMeter().advance();
		
		getProgressMeter().setMessage("Serializing document\u2026");
		getProgressMeter().setRange(currentSequence());
		
		try {
			
			openGroup(out);

			// The header order is fixed: RTF version, ansi, code page 1252 (matching the character
			// translator), then the default font index chosen in the constructor.
			writeControlLong(out, "rtf", 1l);
			writeControlWord(out, "ansi");
			writeControlLong(out, "ansicpg", 1252);
			writeControlLong(out, "deff", getDefaultFontIndex());
			// When the frame holds property 216, that property renders its own output here in
			// place of the deflang fallback.
			if (getFrame().has(216)) {
				getFrame().get(216).render(out, mode, getState().current(), getFrame());
			} else {
				// default to english if nothing set
				writeControlLong(out, "deflang", LocaleTable.getLocaleId("en"));
			}
			
			// The font table is written with mode 2 and the other tables with mode 1; ColorTable
			// writes nothing in any mode but 1.
			getFontTable().writeElement(out, 2);
			getColorTable().writeElement(out, 1);
			getStyleTable().writeElement(out, 1);
		
			getListTable().writeElement(out, 1);
			getRevisionTable().writeElement(out, 1);

			writeControlWord(out, "htmautsp");
			
			writeControlWord(out, "lnbrkrule");
			
			// merge the default page style with the unnamed style
			StyleProps props = StyleProps.merge(getStyleTable().findStyle(this, "DefaultPageStyle"), getStyleTable().findStyle(this, ""));
			
			// set orientation for the first page in any case
			getFrame().setProperty(34, props.get(34).getValue());
			
			// remaining properties
			props.remove(34);
			// Property 34 was copied to the frame and removed above, so this merge and the
			// resolution loop below carry only the remaining page-style properties into the frame.
			props = StyleProps.merge(props, getFrame());
			
			props.rebuildOrder();
			while (props.hasNext()) {
				RtfProperty entry = props.next();
				getFrame().putResolved(entry);
			}
			
			// protect form fields
			if (formProtected) writeControlWord(out, "formprot");

			writeControlLong(out, "fet", 2);
			
			// document formatting properties
			getFrame().render(out, mode);
			
			// suppress the end of the last paragraph
			Paragraph para = getLastParagraph();
			// The paragraph is marked before writeChildren runs, because it is written during that
			// call.
			if (para != null) para.markSuppressEnd();

			// Bookmark marks bracket the children, with the starts written before them and the
			// ends after.
			writeBookmarkMarks(out, mode, true);
			writeChildren(out, mode);
			writeBookmarkMarks(out, mode, false);

			closeGroup(out);
			
		} catch (java.io.IOException ioe) {
			throw new UpcastException(ioe);
		}
		
		exitRender();
		
	}

	@Override
	public String toString() {
		
		java.lang.StringBuffer str = new java.lang.StringBuffer();
		
		// Lists the font, color, style and list tables; the revision table is not included.
		str.append("FONT TABLE: " + getFontTable().toString());
		str.append("\n");
		str.append("COLOR TABLE: " + getColorTable().toString());
		str.append("\n");
		str.append("STYLE TABLE: " + getStyleTable().toString());
		str.append("\n");
		str.append("LIST TABLE: " + getListTable().toString());
		str.append("\n");

		return str.toString();
	}
	
	@Override
	protected String describe() {
		return "Document";
	}
	
	@Override
	public RtfDocument getDocument() {
		// Returning this makes the document its own document, so children constructed with
		// getDocument() belong to it.
		return this;
	}
	
	@Override
	public Element2 getParentGroup() {
		// null marks the document as the root, with no enclosing group.
		return null;
	}
	
	public int nextBookmarkNumber() {
		// Post-increments, so right after init the first number handed out is 11, then 12.
		return nextBookmarkId++;
	}
	
	private SelectorStyle createNamedStyle(String kind, String name) throws UpcastException {
		CSSSelector selector = new CSSSelector();
		// The name becomes a simple class selector. kind then sets property 56 to 'inline',
		// 'block' or 'section', and any other kind leaves it unset.
		selector.setSimpleClassSelector(name);
		SelectorStyle style = appendStyle(selector, null);
		if (kind.equals("character"))
			style.addProperty(56, CSSValue.createIdent("inline"));
		else if (kind.equals("paragraph"))
			style.addProperty(56, CSSValue.createIdent("block"));
		else if (kind.equals("section"))
			style.addProperty(56, CSSValue.createIdent("section"));
		return style;
	}
	
	public Pipeline getPipeline() {
		return exporter.getPipeline();
	}
	
	@Override
	public RTFExporter getExporter() {
		return exporter;
	}
	
	public ProgressMeter getProgressMeter() {
		return progressMeter;
	}
	
	public boolean hasPendingDelimiter() {
		return pendingDelimiter;
	}
	
	public void setPendingDelimiter(boolean pending) {
		pendingDelimiter = pending;
	}
	
	/**
	 * Number of footnotes written so far.
	 */
	public int getFootnoteCount() {
		return footnoteCount;
	}
	
	/**
	 * Number of endnotes written so far.
	 */
	public int getEndnoteCount() {
		return endnoteCount;
	}
	
	public void countNote(boolean endnote) {
		// true counts an endnote, false a footnote.
		if (endnote) endnoteCount++; else footnoteCount++;
	}
	
	public void setFormProtected() {
		formProtected = true;
	}
	
	public boolean isFormProtected() {
		return formProtected;
	}
	
	private int nextBookmarkId = 11;
	private boolean bodyStarted = false;
	private RTFExporter exporter = null;
	protected FontTable fontTable = null;
	protected ColorTable colorTable = null;
	protected ListTable listTable = null;
	protected RevisionTable revisionTable = null;
	protected PropertyStack propertyStack = null;
	protected RowSpecifier styleTable = null;
	protected UnicodeTranslator charTranslator = null;
	private UnitConverter unitConverter = null;
	
	private boolean formProtected = false; // if there are forms
	private HashSet userStyleNames = new java.util.HashSet();
	
	private int depth = 0;
	
	private boolean pendingDelimiter = false;	// a control word was written last and needs a space before text
	private int footnoteCount = 0;
	private int endnoteCount = 0;
	
	private int defaultFontIndex = 0;		// default font to use (main document)
	private ListItem listItem = null;
	
	@Override
	public Section appendPart() throws UpcastException {
        // Parts become Section children, whereas styles added through appendStyle go to the style
        // table rather than becoming children.
        return (Section)addChild(new Section(this));
	}

	@Override
	public SelectorStyle appendStyle(CSSSelector selector, Stack entry) throws UpcastException {
		return getStyleTable().addSelectorStyle(selector, entry);
	}
	
	@Override
	public DocInfo appendDocumentInfo() throws UpcastException {
		return (DocInfo)addChild(new DocInfo(this));
	}

	@Override
	public StyleElement appendStyleRef(String mediaType, String media) throws UpcastException {
		return (StyleElement)addChild(new StyleElement(this, mediaType, media));
	}
	
	@Override
	public Paragraph appendParagraph() throws UpcastException {
		return (Paragraph)addChild(new Paragraph(getDocument()));
	}

	@Override
	public RtfList appendList() throws UpcastException {
		return (RtfList)addChild(new RtfList(getDocument()));
	}
	
	@Override
	public TableElement appendTable() throws UpcastException {
		return (TableElement)addChild(new TableElement(getDocument()));
	}

	@Override
	public SectionElement appendSection() throws UpcastException {
		return (SectionElement)addChild(new SectionElement(getDocument()));
	}
	
	@Override
	public PageHeader appendPageHeader(String type) throws UpcastException {
		return (PageHeader)addChild(new PageHeader(getDocument(), type));
	}
	
	
	@Override
	public PageFooter appendPageFooter(String type) throws UpcastException {
		return (PageFooter)addChild(new PageFooter(getDocument(), type));
	}

	@Override
	public PageBreak appendPageBreak() throws UpcastException {
	    return (PageBreak)addChild(new PageBreak(getDocument()));
	}

	@Override
	public ColumnBreak appendColumnBreak() throws UpcastException {
	    return (ColumnBreak)addChild(new ColumnBreak(getDocument()));
	}

	@Override
	public TextBox appendTextBox() throws UpcastException {
	    return (TextBox)addChild(new TextBox(getDocument()));
	}

	@Override
	public Gentext appendGenText(String type, String data) throws UpcastException {
		return (Gentext)addChild(new Gentext(getDocument(), type, data));
	}

	@Override
	public ControlElement appendImage(String source, String mode) throws UpcastException {
		return (ControlElement)addChild(new ControlElement(getDocument(), source, mode));
	}
	
	@Override
	protected boolean isLeaf() {
		return false;
	}
	
	@Override
	protected boolean allowsParentSearch() {
		return true;
	}
}
