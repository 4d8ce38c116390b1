package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.util.RomanNumeral;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSSProperties;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class will calculate footnote and endnote numbers for
 * contentref with targettype=footnote/endnote, role=definition in the body.
 */
public class NoteNumberCalculator extends
		de.lanrovia.upcast.treeprocess.TreeProcessor {

	/**
	 * Prefix of the internal namespace plus a colon, used to build the XPath expressions.
	 */
	private String nsPrefix="";
	private int footnoteStart = 1;	// offset of the footnote numbering
	private int footnoteCount = 1;	// the running footnote count
	/**
	 * Document-level style types; <part> elements fall back to these when they define none.
	 */
	private String footnoteFormatDefault = "decimal";
	private String footnoteNumberingStyle = "decimal";
	/**
	 * Restart policy: 0 continuous, 1 per section, 2 per page.
	 */
	private int footnoteRestart = 0;
	private int endnoteStart = 1;
	private int endnoteCount = 1;
	private String endnoteFormatDefault = "lower-roman";
	private String endnoteNumberingStyle = "lower-roman";
	private int endnoteRestart = 0;
	
	/**
	 * Constructor for NoteNumberCalculator
	 * @param pipeline
	 * @param importer
	 * @param document
	 */
	public NoteNumberCalculator(Pipeline pipeline, RTFImporter importer,
			UpcastDocument document) {
		super(pipeline, importer, document);
		// Resolved once here, so the XPath steps use whichever prefix the document binds to the
		// internal namespace.
		nsPrefix=getUpcastDocument().getNamespaceManager().findPrefix("http://www.vendor.example/namespace/2006/upcast-internal")+":";
	}

	/**
	 * Method of de.lanrovia.upcast.treeprocess.TreeProcessor
	 */
	@Override
	protected void processNode(Node node) throws UpcastException {
		if(getImporter()==null) return;
		final short type = node.getNodeType();
		Element element;
		String name;
		RTFStyle style;
		switch(type) {
			case Node.ELEMENT_NODE:
				element = (Element) node;
				name = getUpcastDocument().getInternalNodeName(element);
				// The break skips the processChildren call below, so head and extflow content is
				// never walked.
				if(name.equals("head") || name.equals("extflow")) {
					break;
				} else if(name.equals("document")) {
					style = getUpcastDocument().getXNode(element).getCharacterStyle();
					// The document's section settings; a missing start reads as 1 and a missing
					// policy as continuous.
					footnoteStart=style.readIntOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart),1,false);
					endnoteStart=style.readIntOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart),1,false);
					String footnoteRestartString=style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy),"continuous",false);
					String endnoteRestartString=style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy),"continuous",false);
					// Unlike <part>, the document also stores its style types as the defaults that
					// parts fall back to.
					footnoteNumberingStyle = footnoteFormatDefault = style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType),footnoteNumberingStyle,false);
					endnoteNumberingStyle = endnoteFormatDefault = style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType),endnoteNumberingStyle,false);
					
					// now calculate
					if(footnoteRestartString.equalsIgnoreCase("continuous")) footnoteRestart=0;
					else if(footnoteRestartString.equalsIgnoreCase("restartsection")) footnoteRestart=1;
					else if(footnoteRestartString.equalsIgnoreCase("restartpage")) footnoteRestart=2;
					// An unrecognised policy string leaves the previous restart value in place.
					if(endnoteRestartString.equalsIgnoreCase("continuous")) endnoteRestart=0;
					else if(endnoteRestartString.equalsIgnoreCase("restartsection")) endnoteRestart=1;
					else if(endnoteRestartString.equalsIgnoreCase("restartpage")) endnoteRestart=2;
					// A section restart shifts the start so the next note gets number 1. With
					// count 5, start becomes -3, and the next note is 5 + (-3) - 1 = 1. This
					// overrides the start value read above.
					if(footnoteRestart==1) footnoteStart=(-footnoteCount + 2);
					if(endnoteRestart==1) endnoteStart=(-endnoteCount + 2);
				} else if(name.equals("part")) {
					style = getUpcastDocument().getXNode(element).getCharacterStyle();
					// Each part rereads start and policy; under continuous numbering the running
					// count carries on, but the part's start offset applies.
					footnoteStart=style.readIntOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart),1,false);
					endnoteStart=style.readIntOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart),1,false);
					String footnoteRestartString=style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy),"continuous",false);
					String endnoteRestartString=style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy),"continuous",false);
					// Style types fall back to the document-level values, not the previous part's.
					footnoteNumberingStyle = style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType),footnoteFormatDefault,false);
					endnoteNumberingStyle = style.readStringOr(style.getSectionMap(),CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType),endnoteFormatDefault,false);
					
					// now calculate
					if(footnoteRestartString.equalsIgnoreCase("continuous")) footnoteRestart=0;
					else if(footnoteRestartString.equalsIgnoreCase("restartsection")) footnoteRestart=1;
					else if(footnoteRestartString.equalsIgnoreCase("restartpage")) footnoteRestart=2;
					if(endnoteRestartString.equalsIgnoreCase("continuous")) endnoteRestart=0;
					else if(endnoteRestartString.equalsIgnoreCase("restartsection")) endnoteRestart=1;
					else if(endnoteRestartString.equalsIgnoreCase("restartpage")) endnoteRestart=2;
					if(footnoteRestart==1) footnoteStart=(-footnoteCount + 2);
					if(endnoteRestart==1) endnoteStart=(-endnoteCount + 2);
				} else if(name.equals("pagestart")) {
					// restart foonote numbering if pagestart is met
					if(footnoteRestart==2) footnoteStart=(-footnoteCount + 2);
					if(endnoteRestart==2) endnoteStart=(-endnoteCount + 2);
				} else if(name.equals("contentref")) {
					// Only contentrefs with a targettype are handled; values other than footnote
					// and endnote are ignored.
					if(getUpcastDocument().hasInternalAttribute(element,"targettype")) {
						if(getUpcastDocument().getInternalAttribute(element,"targettype").equals("footnote")) {
							// This is a footnote contentref
							// check role: only modify this if it is the target location		
							boolean def=(getUpcastDocument().hasInternalAttribute(element,"role") && getUpcastDocument().getInternalAttribute(element,"role").equals("definition"));
							if(def) {
								// is definition location, search note	
								final NamespaceManager NSM = getUpcastDocument().getNamespaceManager();
								// XPath: the footnote under document/extflow/footnotes whose id
								// equals this contentref's idref.
								final StringBuilder expr = new StringBuilder();
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("document");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("extflow");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("footnotes");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("footnote");
								expr.append("[@");
								expr.append(nsPrefix);
								expr.append("id");
								expr.append("='");
								expr.append(getUpcastDocument().getInternalAttribute(element,"idref"));
								expr.append("']");
								final List list = XMLTools.evaluateXPathDOM(NSM, element, expr.toString());
								// If no note body matches, no number is assigned and the count
								// stays the same.
								if(list!=null && list.size()>0) {
									// calculate temporary footnote number
									final Element el = (Element)list.get(0);
									// find <gentext type="upcast-NOTENUMBER">s of this footnote
									boolean flag=false;
									// Collect every NOTENUMBER placeholder at any depth in the
									// note body; all of them get the same number.
									final List gentext = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), el, "descendant::"+nsPrefix+"gentext"+"[@"+nsPrefix+"type"+"='"+"upcast-NOTENUMBER"+"']");
									if(gentext!=null && gentext.size()>0) {
										flag=true;	// Only when we have at least one NOTENUMBER gentext we may increase the note count
									}
									// assign each NOTENUMBER generated text the new note number
									for(int k=0; k<gentext.size(); k++) {
										final Element el2 = (Element)gentext.get(k);
										// insert current note counting state as gentext for this note
										getUpcastDocument().setInternalAttribute(el2,"notenumber",Integer.toString(footnoteCount+footnoteStart-1));
										getUpcastDocument().setInternalAttribute(el2,"numberingstyle",footnoteNumberingStyle);
										formatNoteNumber(el2);
									}
									// Advance only after numbering, so the next note gets the
									// following number.
									if(flag) footnoteCount++;
								}
							}
						} else if(getUpcastDocument().getInternalAttribute(element,"targettype").equals("endnote")) {
							// This is an endnote contentref
							// check role: only modify this if it is the target location		
							boolean def=(getUpcastDocument().hasInternalAttribute(element,"role") && getUpcastDocument().getInternalAttribute(element,"role").equals("definition"));
							if(def) {
								// is definition location, search note	
								final NamespaceManager NSM = getUpcastDocument().getNamespaceManager();
								final StringBuilder expr = new StringBuilder();
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("document");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("extflow");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("endnotes");
								expr.append("/");
								expr.append(nsPrefix);
								expr.append("endnote");
								expr.append("[@");
								expr.append(nsPrefix);
								expr.append("id");
								expr.append("='");
								expr.append(getUpcastDocument().getInternalAttribute(element,"idref"));
								expr.append("']");
								final List list = XMLTools.evaluateXPathDOM(NSM, element, expr.toString());
								if(list!=null && list.size()>0) {
									// calculate temporary endnote number
									final Element el = (Element)list.get(0);
									// find <gentext type="upcast-NOTENUMBER">s of this endnote
									boolean flag=false;
									final List gentext = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), el, "descendant::"+nsPrefix+"gentext"+"[@"+nsPrefix+"type"+"='"+"upcast-NOTENUMBER"+"']");
									// Endnotes follow the same steps as footnotes, with their own
									// count, start and style.
									if(gentext!=null) {
										if(gentext.size()>0) {
											flag=true;	// Only when we have at least one NOTENUMBER gentext we may increase the note count
										}
										// assign each NOTENUMBER generated text the new note number
										for(int k=0; k<gentext.size(); k++) {
											final Element el2 = (Element)gentext.get(k);
											// insert current note counting state as gentext for this note
											getUpcastDocument().setInternalAttribute(el2,"notenumber",Integer.toString(endnoteCount+endnoteStart-1));
											getUpcastDocument().setInternalAttribute(el2,"numberingstyle",endnoteNumberingStyle);
									
											formatNoteNumber(el2);
										}
									}
									if(flag) endnoteCount++;
								}
							}
						}
					}
				}
				// process children when they exist
				processChildren(node);
			break;
			case Node.TEXT_NODE:
			default:
				// do nothing
		}
	}

	/**
	 * set the content of the gentext according to number and numberingstyle attribute
	 * @param gentext
	 */
	private void formatNoteNumber(Element gentext) {
		// Reads back the attributes just set, so the inserted text matches them.
		final String number = getUpcastDocument().getInternalAttribute(gentext,"notenumber");
		final String style = getUpcastDocument().getInternalAttribute(gentext,"numberingstyle");
		// A number that does not parse, or a failing format, is logged and the gentext is left
		// without inserted text.
		try {
			final String res = NoteNumberCalculator.formatNumber(Integer.parseInt(number),style);
			// Inserted before any existing content, so the number comes first.
			gentext.insertBefore(getUpcastDocument().createTextNode(res),gentext.getFirstChild());
		} catch(Exception e) {
			getLogger().warn("could not format ("+number+","+style+") into a number string - not inserting it into <gentext> of type \"upcast-NOTENUMBER\"",e);
		}
	}
	
	/**
	 * Method for formatting a note number
	 * @param number the note number
	 * @param style a valid CSS2 attribute value for list-style
	 */
	public static String formatNumber(int number, String style) {
		StringBuffer result = new StringBuffer();
		// Symbol styles repeat one asterisk number times: 3 gives "***", and 0 or less gives an
		// empty string.
		if(style.equalsIgnoreCase("disc") || style.equalsIgnoreCase("circle") || style.equalsIgnoreCase("asterisks")) {
			for(int k=1; k<=number; k++) {
				result.append("*");
			}
		} else if(style.equalsIgnoreCase("lower-roman")) {
			result.append(RomanNumeral.toRoman(number,true).toLowerCase(Locale.ROOT));
		} else if(style.equalsIgnoreCase("upper-roman")) {
			result.append(RomanNumeral.toRoman(number,true).toUpperCase());
		} else if(style.equalsIgnoreCase("lower-alpha") || style.equalsIgnoreCase("lower-latin")) {
			// Letters cycle through a to z and repeat once per pass: 28 gives index 27 % 26 = 1,
			// so 'b', written 27 / 26 + 1 = 2 times, giving "bb".
			for(int k=0; k<=(number-1)/26; k++) {
				result.append((char)(97+(number-1)%26));
			}
		} else if(style.equalsIgnoreCase("upper-alpha") || style.equalsIgnoreCase("upper-latin")) {
			for(int k=0; k<=(number-1)/26; k++) {
				result.append((char)(65+(number-1)%26));
			}
		} else if(style.equalsIgnoreCase("chicago") || style.equalsIgnoreCase("footnotes")) {
			// The four symbols cycle in order and repeat once per pass: 6 picks a[5 % 4] = a[1],
			// written 5 / 4 + 1 = 2 times.
			final char[] a = new char[4];
			a[0]='*';
			a[1]='\u2020';
			a[2]='\u2021';
			a[3]='\u00A7';
			for(int k=0; k<=(number-1)/a.length; k++) {
				result.append(a[(number-1)%a.length]);
			}
		} else {
			// default: decimal-leading-zero,decimal
			result.append(Integer.toString(number));
		}
		return result.toString();
	}

	@Override
	public boolean run() throws UpcastException {
		getLogger().verbose("running note number calculator");
		return super.run();
	}
}
