/*
 * Turns the token stream of an RTF document into tree-builder events, acting both as the
 * destination for ordinary body text and as the one that sees the whole document. processToken
 * switches on the token type. Characters and formatting keywords become tell() calls on the tree
 * builder. Document-wide settings such as page size, margins and flags are stored on the root
 * destination and only emitted when a type 204 token arrives. Keywords that open a nested group
 * install a specialised destination with setParent() and pass the token on through
 * dispatchToken(). Type 4 tokens push a derived RTFStyle and raise nestingLevel, type 5 tokens pop
 * it and lower the level, and several cases feed synthetic tokens back into processToken to wrap
 * generated text in its own styled group.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.core.UpCastApplication;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;

import java.text.DateFormat;
import java.util.Date;

/**
 * This Destination handles the ordinary text but also is the Destination
 * that handles the whole document. It calls dispatchToken() for tokens
 * which belong to another destination.
 */
public class RTFBodyDest extends RTFDestination
{
	/**
	 * Creates an RTFInfoDest on the root destination only when none is set yet, so an existing one
	 * and the entries it has collected are kept; the document-info case and the user-properties
	 * case below both read it back instead of creating their own.
	 */
	protected RTFBodyDest(RTFImporter anImporter)
	{
		super(anImporter);
	
		if (getRootDestination().getInfoDest() == null)
		{
			getRootDestination().setInfoDest(new RTFInfoDest(getImporter()));
		}
	}


	/**
	 * Method which handles the given Token. It breaks it up into smaller parts
	 * and reacts depending on its type. Returns <code>true</code> if we can
	 * continue processing, <code>false</code> if we have reached the end of
	 * the importable section (i.e. after "}}").<br>
	 * <br>
	 * NOTE: If the token can not be handled by this destination the
	 * token has to be dispatched to another one by calling the dispatchToken()
	 * method.
	 */
	@Override
	public boolean processToken(RTFToken aToken) throws UpcastException
	{
		final int theType = aToken.getType();
		// theValue is not final because the paragraph style case replaces an unknown style number
		// with 0 before storing it.
		int theValue = aToken.getValue();
		final int theParam = aToken.getParam();
		// Only a value of exactly 1 counts as on; a flag keyword carrying 0 or 2 stores false in
		// the root destination flags below.
		final boolean enabled = (theValue == 1);

		// Logs the token text, its value, that value cast to a char and the current nesting level,
		// but only when a global log event filter exists and accepts event -187; without a filter
		// nothing is logged.
		if (UpCastApplication.gLogEventFilter != null && UpCastApplication.gLogEventFilter.accepts(-187))
		{
			getLogger().message(Msg.kCurrentRTFToken, aToken.getText(), IntBox.getCached(aToken.getValue()), new Character((char) (aToken.getValue())), IntBox.getCached(nestingLevel));
		}

		switch(theType)
		{
			// Both character token types are emitted as text through tell(11, char). When the
			// character code is 44 and the current style name is one of the three reference style
			// names, tell(48) is sent before the character.
			case 3:
			case 6:
			{
				if (theValue == 44)
				{
					String theStyleName = getCurrentStyle().getStyleName();
					if (theStyleName.equals("footnote reference"))
					{
						getTreeBuilder().tell(48);
					}
					else if (theStyleName.equals("endnote reference"))
					{
						getTreeBuilder().tell(48);
					}
					else if (theStyleName.equals("annotation reference"))
					{
						getTreeBuilder().tell(48);
					}
				}
				getTreeBuilder().tell(11, new Character((char)theValue));
				break;
			}
			case 4:
			{
				// If deriving a new style from the current one throws, the exception is swallowed
				// and no style is pushed, but the group is still counted and still reported to the
				// tree builder.
				try
				{
					pushStyle(new RTFStyle(getImporter(),getCurrentStyle()));
				}
				catch (Exception e)
				{
					// the style could not be derived; the current one stays in effect
				}
				// nestingLevel counts open groups and is balanced by the decrement in case 5; the
				// synthetic type 4 and type 5 tokens used by the generated-text cases below go
				// through this same counting.
				nestingLevel++;
				getTreeBuilder().tell(4);
				break;
			}
			case 5:
				// The tree builder is told about the group end before the style is popped. Once
				// the level drops below 1, for example from 1 to 0, false is returned so the
				// caller stops feeding this destination.
				nestingLevel--;
				getTreeBuilder().tell(5);
				popStyle();
				// Leave the Destination if this is the last Group End
				if (nestingLevel < 1)
				{
					logDebug("<<"); // group end
					return false;
				}
				break;
			case 100:
				// Starts the document: the level is reset to 1 and a fresh root style with no
				// parent is pushed. A type 5 token with no type 4 in between then brings the level
				// to 0 and ends processing.
				logDebug(">>");
				nestingLevel = 1;
				pushStyle(new RTFStyle(getImporter(),null));
				getTreeBuilder().tell(4);
				break;
			case 101:
				// Table destinations are created fresh and stored on the root destination so later
				// lookups find them. They are then made the parent and receive the current token
				// through dispatchToken, whose result becomes this method's result.
				getImporter().getPipeline().getLogger().info("Processing Font table...");
				RTFFontTableDest fontTableDepo = new RTFFontTableDest(getImporter());
				getRootDestination().setFontTable(fontTableDepo);
				setParent(getRootDestination().getFontTable());
				return dispatchToken(aToken);
			case 102:
				getImporter().getPipeline().getLogger().info("Processing Color table...");
				RTFColorTableDest colorTableDepo = new RTFColorTableDest(getImporter());
				getRootDestination().setColorTable(colorTableDepo);
				setParent(getRootDestination().getColorTable());
				return dispatchToken(aToken);
			case 103:
				getImporter().getPipeline().getLogger().info("Processing Style Definitions...");
				RTFStyleTableDest stylesheetDepo = new RTFStyleTableDest(getImporter());
				getRootDestination().setStyleTable(stylesheetDepo);
				setParent(getRootDestination().getStyleTable());
				return dispatchToken(aToken);
			case 104:
				getImporter().getPipeline().getLogger().info("Processing Document Info...");
				// No new destination is created here; the one the constructor ensured exists is
				// reused, so document info from several groups accumulates in one object.
				setParent(getRootDestination().getInfoDest());
				return dispatchToken(aToken);
			case 108:
				// Footnote, header and footer, field, stylesheet and picture groups get a new
				// destination that is only made the parent and is not stored on the root
				// destination.
				getImporter().getPipeline().getLogger().info("Processing Footnote...");
				RTFFootnoteDest footnote = new RTFFootnoteDest(getImporter());
				setParent(footnote);
				return dispatchToken(aToken);
			case 109:
			case 110:
			case 635:
			case 636:
			case 637:
			case 638:
			case 646:
			case 654:
				getImporter().getPipeline().getLogger().info("Processing Header/Footer...");
				RTFHeaderFooterDest headerFooter = new RTFHeaderFooterDest(getImporter());
				setParent(headerFooter);
				return dispatchToken(aToken);
			case 111:
				getImporter().getPipeline().getLogger().info("Processing Field...");
				RTFFieldDest field = new RTFFieldDest(getImporter());
				setParent(field);
				return dispatchToken(aToken);
			case 114:
				StyleSheetDest styleSheet = new StyleSheetDest(getImporter());
				setParent(styleSheet);
				return dispatchToken(aToken);
			case 115:
				getImporter().getPipeline().getLogger().info("Processing Picture...");
				PictureDest picture = new PictureDest(getImporter());
				setParent(picture);
				return dispatchToken(aToken);
			case 116:
				getImporter().getPipeline().getLogger().info("Processing plain text...");
				// Unlike the neighbouring cases, no destination is switched here; after logging
				// only tell(3) is sent.
				getTreeBuilder().tell(3);
				break;
			case 117:
				getCurrentStyle().resetFromStylesheet();
				break;
			case 121:
			case 631:
				getTreeBuilder().tell(17);
				break;
			case 122:
			case 632:
				getTreeBuilder().tell(16);
				break;
			case 125:
				// Paragraph style reference: style number theValue is looked up in the native
				// style table with 2 as the second argument. If it is absent, a debug message is
				// issued and style 0 is used, and theValue is also rewritten so the stored
				// paragraph id matches the style actually used. For example, a reference to a
				// style 15 missing from the table ends with paragraph id 0 and parent style 0.
				RTFStyle style = getImporter().getStyleTableNative().getStyle(theValue, 2);
				if (style==null)
				{
					getImporter().issueDebug(7, "referenced style not found in stylesheet: #"+theValue+", using \"Normal\" (#0) instead as fallback");
					style = getImporter().getStyleTableNative().getStyle(0, 2);
					theValue = 0;
				}
				
				getCurrentStyle().setParagraphId(theValue);
				getCurrentStyle().setParent(style);
				break;
				
			case 128: // insert footnote number as text
				// Emits the generated footnote number inside its own synthetic group. The
				// recursive type 4 call pushes a style that carries the _gentext marker, and the
				// recursive type 5 call pops it again, so the marker is set on the pushed style
				// rather than the enclosing one.
				processToken(new RTFToken(4,1));
				getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext", "upcast-NOTENUMBER");
				
				// While the placeholder character 0xe001 is told, a fresh NodeStack is set as
				// original text; the previous stack is put back right afterwards.
				NodeStack theSavedStack = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				
				getTreeBuilder().tell(11, new Character((char)0xe001));
				
				getTreeBuilder().getBuilderState().setOrigText(theSavedStack);
				
				processToken(new RTFToken(5,1));
				break;
				
			case 131:
				// A list destination receives this token directly; like the other dispatched
				// groups, the result of dispatchToken is returned.
				setParent(new ListDestination(getImporter()));
				return dispatchToken(aToken);
			case 132:
				// the pntext label is read like a listtext label
				aToken.setKeyword("listtext");
				// The keyword is rewritten on aToken before dispatch, so StyleSheetDest sees it
				// under the listtext name.
				setParent(new StyleSheetDest(getImporter()));
				return dispatchToken(aToken);
			case 136:
				// Document defaults are only stored on the root destination here; nothing is told
				// to the tree builder.
				getRootDestination().setDefaultFontNumber(theValue);
				break;
			case 137:
				getImporter().getRootDestination().defaultLanguage = theValue;
				break;
			case 187:
				// Page size and margins are only stored; case 204 turns them into properties and
				// skips any value that is still 0 or negative.
				getImporter().getRootDestination().pageWidth = theValue;
				break;
			case 188:
				getImporter().getRootDestination().pageHeight = theValue;
				break;
			case 189:
				getImporter().getRootDestination().marginLeft = theValue;
				break;
			case 190:
				getImporter().getRootDestination().marginRight = theValue;
				break;
			case 191:
				getImporter().getRootDestination().marginTop = theValue;
				break;
			case 192:
				getImporter().getRootDestination().marginBottom = theValue;
				break;
			case 193:
				getImporter().getRootDestination().setDefaultTabWidth(theValue);
				break;
			case 194:
				getImporter().getRootDestination().widowControl = enabled;
				break;
			// A new RTFToken built from type, value and parameter is stored instead of aToken
			// itself, so later changes to aToken, such as setKeyword in case 132, do not reach the
			// stored copy.
			case 195:
			case 196:
			case 878:
			case 879:
			case 880:
			case 882:
			case 883:
			case 884:
			case 885:
			case 886:
			case 887:
			case 888:
			case 889:
			case 890:
			case 904:
			case 905:
			case 906:
			case 907:
			case 908:
			case 909:
			case 910:
			case 911:
			case 912:
			case 924:
			case 925:
			case 926:
			case 927:
			case 928:
			case 929:
			case 930:
			case 1028:
			case 1029:
				// section properties are collected and applied later
				getImporter().getRootDestination().sectionTokens.add(new RTFToken(theType, theValue, theParam));
				break;
			case 204:
				// page-break-before is sent as auto only when the current part element has
				// is-firstpart equal to true in the internal namespace; every other part gets
				// always.
				if (getTreeBuilder().getPartElement().getAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", "is-firstpart").equals("true"))
				{
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "auto");
				}
				else
				{
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "always");
				}
				// Width, height and each margin are sent only when greater than 0. A document that
				// never set pageWidth therefore emits no width.
				if (getImporter().getRootDestination().pageWidth>0)
					getTreeBuilder().tell(39, "width", IntBox.getCached(getImporter().getRootDestination().pageWidth));
				
				if (getImporter().getRootDestination().pageHeight>0)
					getTreeBuilder().tell(39, "height", IntBox.getCached(getImporter().getRootDestination().pageHeight));
				
				if (getImporter().getRootDestination().marginLeft>0)
					getTreeBuilder().tell(39, "margin-left", IntBox.getCached(getImporter().getRootDestination().marginLeft));
				
				if (getImporter().getRootDestination().marginRight>0)
					getTreeBuilder().tell(39, "margin-right", IntBox.getCached(getImporter().getRootDestination().marginRight));
				
				if (getImporter().getRootDestination().marginTop>0)
					getTreeBuilder().tell(39, "margin-top", IntBox.getCached(getImporter().getRootDestination().marginTop));
				
				if (getImporter().getRootDestination().marginBottom>0)
					getTreeBuilder().tell(39, "margin-bottom", IntBox.getCached(getImporter().getRootDestination().marginBottom));
				
				// A positive columns count is sent under the gutter property name, and gutterAtTop
				// sends editing-rights none. Facing pages and mirror margins are sent
				// unconditionally, taken from facingPages and rtlGutter.
				if (getImporter().getRootDestination().columns>0)
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_Gutter), IntBox.getCached(getImporter().getRootDestination().columns));
				
				if (getImporter().getRootDestination().gutterAtTop)
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_EditingRights), "none");
				
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_FacingPages), new Boolean(getImporter().getRootDestination().facingPages));
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_MirrorMargins), new Boolean(getImporter().getRootDestination().rtlGutter));
				break;
			case 205:
				// These three take the token value unchanged into a single named property.
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingDistance), IntBox.getCached(theValue));
				break;
			case 206:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset), IntBox.getCached(theValue));
				break;
			case 207:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset), IntBox.getCached(theValue));
				break;
			case 208:
			case 219:
			case 835:
			case 836:
			case 837:
			case 838:
			case 891:
			case 892:
			case 893:
			case 894:
			case 895:
			case 896:
			case 897:
			case 898:
			case 899:
			case 900:
			case 901:
			case 902:
			case 903:
			case 913:
			case 914:
			case 915:
			case 916:
			case 917:
			case 918:
			case 919:
			case 920:
			case 921:
			case 922:
			case 923:
			case 1030:
			case 1031:
				// These keywords are forwarded raw: the token type and value are boxed and passed
				// as the property key and value, and the tree builder interprets them.
				getTreeBuilder().tell(39, IntBox.getCached(theType), IntBox.getCached(theValue));
				break;
			case 222:
				// For a destination token, a synthetic type 4 token opens a group first, so the
				// character style applied below stays inside that group.
				if (aToken.isDestination())
				{
					processToken(new RTFToken(4,0));
				}
				try
				{
					// The referenced style is looked up with 1 as the second argument, and the
					// current style is reset to plain unless that style is additive. A failing
					// lookup, including a null result, is swallowed and leaves the formatting as
					// it is, but the token is still applied to the current style afterwards.
					if (!getImporter().getStyleTableNative().getStyle(theValue, 1).isAdditive())
					{
						getCurrentStyle().makePlain();
					}
				}
				catch (Exception e)
				{
					// unknown character style: keep the current formatting
				}
				getCurrentStyle().processToken(aToken);
				break;
			case 224:
				// The current style is reset to plain before tell(30) is sent.
				getCurrentStyle().makePlain();
				getTreeBuilder().tell(30);
				break;
			case 227:
				// tell(36) follows only when the current style's processToken returns true for
				// this token.
				if (getCurrentStyle().processToken(aToken))
					getTreeBuilder().tell(36);
				break;
			case 250:
				// After tell 20, 10 and 3, the paragraph style of the current part element is
				// read. If there is none, or it has no own width in its section map, a synthetic
				// type 204 token is processed so the stored page settings are emitted, and its
				// result is returned.
				getTreeBuilder().tell(20);
				getTreeBuilder().tell(10);
				getTreeBuilder().tell(3);
				
				// style is the variable declared in case 125; all cases of a Java switch share one
				// scope, so moving that declaration breaks this case.
				style = toXNode(getTreeBuilder().getPartElement()).getParagraphStyle();
				
				if (style==null || !style.hasOwnProperty(style.getSectionMap(),"width"))
				{
					return processToken(new RTFToken(204,1));
				}
				break;
			case 251:
				getImporter().getPipeline().getLogger().info("Processing Table...");
				// tell(0) is the only event sent for this token; no table destination is installed
				// here.
				getTreeBuilder().tell(0);
				break;
			case 252:
				getImporter().getPipeline().getLogger().info("Processing List definitions...");
				RTFListTableDest listtableDepo = new RTFListTableDest(getImporter());
				getRootDestination().setListTable(listtableDepo);
				setParent(getRootDestination().getListTable());
				return dispatchToken(aToken);
			case 253:
				getImporter().getPipeline().getLogger().info("Processing List indirection table...");
				getRootDestination().setListOverrideTable(new RTFListOverrideTableDest(getImporter()));
				setParent(getRootDestination().getListOverrideTable());
				return dispatchToken(aToken);
			case 300:
				setParent(new ShapePropertiesDestination(getImporter()));
				return dispatchToken(aToken);
			case 319:
				setParent(new PictureShapeDestination(getImporter()));
				return dispatchToken(aToken);
			case 339:
				getImporter().getPipeline().getLogger().info("Processing Revision table...");
				getRootDestination().setRevisionTable(new StringStackDestination(getImporter()));
				setParent(getRootDestination().getRevisionTable());
				return dispatchToken(aToken);
			case 340:
				getImporter().getPipeline().getLogger().info("Processing Bookmark...");
				setParent(new WordLinkDestination(getImporter()));
				return dispatchToken(aToken);
			case 341:
				getImporter().getPipeline().getLogger().info("Processing Bookmark...");
				setParent(new BookmarkDest(getImporter()));
				return dispatchToken(aToken);
			case 344:
				getImporter().getPipeline().getLogger().info("Processing Index entry...");
				setParent(new RTFIndexEntryDest(getImporter()));
				return dispatchToken(aToken);
			case 345:
				setParent(new FloaterHandler(getImporter()));
				return dispatchToken(aToken);
			case 350:
				getTreeBuilder().tell(25);
				break;
			case 351:
				getTreeBuilder().tell(26);
				break;
			case 352:
				getTreeBuilder().tell(27);
				break;
			case 353:
				getTreeBuilder().tell(28);
				break;
			case 354:
				getTreeBuilder().tell(29, IntBox.getCached(theValue));
				break;
			case 357:
				getImporter().getPipeline().getLogger().info("Processing Annotation...");
				setParent(new RTFAnnotationDest(getImporter()));
				return dispatchToken(aToken);
			case 364:
			case 365:
			case 366:
			case 367:
			case 368:
			case 369:
			case 370:
			case 371:
			case 372:
			case 373:
			case 374:
			case 375:
			case 377:
			case 378:
			case 379:
			case 380:
			case 381:
			case 382:
			case 384:
			case 385:
			case 386:
			case 387:
			case 388:
			case 723:
			case 724:
			case 725:
			case 726:
			case 727:
			case 728:
			case 766:
			case 986:
				// These keywords are both forwarded raw through tell(32, aToken) and applied to
				// the current style, with tell(36) sent only when that style reports true.
				getTreeBuilder().tell(32, aToken);
				if (getCurrentStyle().processToken(aToken))
					getTreeBuilder().tell(36);
				break;
			case 391:
				setParent(new StyleGroupHandler(getImporter()));
				return dispatchToken(aToken);
			case 403:
				setParent(new PictureDataDestination(getImporter()));
				return dispatchToken(aToken);
			case 404:
				setParent(new PictDest(getImporter()));
				return dispatchToken(aToken);
			case 413:
				getImporter().getPipeline().getLogger().info("Processing Object...");
				setParent(new ObjectDest(getImporter()));
				return dispatchToken(aToken);
			case 601:
			case 602:
			case 603:
			case 604:
			case 605:
			case 606:
			case 607:
			case 608:
			case 609:
			case 610:
			case 611:
			case 612:
			case 613:
			case 614:
			case 615:
			case 616:
			case 617:
			case 618:
			case 619:
			case 620:
			case 621:
			case 622:
			case 629:
			case 669:
			case 686:
			case 687:
			case 688:
			case 689:
			case 690:
			case 691:
			case 692:
			case 693:
			case 708:
			case 709:
			case 710:
			case 711:
			case 712:
			case 713:
			case 714:
			case 715:
			case 716:
			case 717:
			case 718:
			case 719:
			case 720:
			case 721:
			case 722:
			case 767:
			case 768:
			case 769:
			case 770:
			case 771:
			case 772:
			case 773:
			case 774:
			case 777:
			case 778:
			case 779:
			case 803:
			case 931:
			case 932:
			case 933:
			case 934:
			case 935:
			case 936:
			case 937:
			case 938:
			case 939:
			case 940:
			case 941:
			case 942:
			case 943:
			case 944:
			case 945:
			case 976:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
			case 1009:
			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
			case 1015:
			case 1016:
			case 1017:
			case 1018:
			case 1019:
			case 1020:
			case 1021:
			case 1022:
			case 1023:
			case 1024:
			case 1025:
			case 1026:
			case 1027:
			case 1042:
			case 1043:
			case 1044:
			case 1045:
			case 1046:
			case 1060:
			case 1061:
			case 1066:
			case 1067:
			case 1068:
			case 1069:
			case 1070:
				// These keywords are only forwarded raw to the tree builder; the current style is
				// not updated.
				getTreeBuilder().tell(32, aToken);
				break;
			case 623:
			case 797:
			case 798:
				// Inserts today's date as text inside a synthetic group. The date is formatted
				// with the default date format of the default locale. The group's style gets a
				// _gentext marker made of DATE, the character 0xeeee and a modifier chosen by
				// token type, and each date character is then fed back as a type 6 token, so it
				// takes the normal character path under that style.
				Date theDate = new Date();
				String theDateString = DateFormat.getDateInstance().format(theDate);
				
				// The group is opened before the marker is set, because type 4 pushes a new style
				// and getCurrentStyle below must return that new style.
				processToken(new RTFToken(4,1));
				
				String theModificator;
				switch (theType)
				{
					case 797:
						theModificator = "\\\\@ \"dddd, MMMM d, yyyy\"";
						break;
					case 798:
						theModificator = "\\\\@ \"ddd, MMM d, yyyy\"";
						break;
					// Type 623 falls to this default, since the inner switch only names 797 and
					// 798.
					default:
						theModificator = "\\l";
						break;
				}
				
				getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext", "DATE" + new Character((char)0xeeee).toString() + theModificator);
				for (int i=0;i<theDateString.length();i++)
				{
					processToken(new RTFToken(6,theDateString.charAt(i)));
				}
				
				processToken(new RTFToken(5,1));
				break;
			case 633:
				// The nested root destination receives this token the same way as the other
				// dispatched groups.
				setParent(new RtfRootDest(getImporter()));
				return dispatchToken(aToken);
			case 644:
				getImporter().getPipeline().getLogger().info("Processing doc variable...");
				RTFKeyValueGroup rg = new RTFKeyValueGroup(getImporter());
				setParent(rg);
				return dispatchToken(aToken);
			case 657:
			case 666:
				setParent(new RTFObjectHandler(getImporter()));
				return dispatchToken(aToken);
			case 661:
				getImporter().getPipeline().getLogger().info("Processing User Properties...");
				// User properties are collected into the entry list of the root's info
				// destination, which the constructor makes sure exists.
				setParent(new TripleStackHandler(getImporter(), getRootDestination().getInfoDest().getInfoEntries()));
				return dispatchToken(aToken);
			case 735:
				// The section break kinds map onto page-break-before values; 736 and 737 both map
				// to always.
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "auto");
				break;
			case 736:
			case 737:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "always");
				break;
			case 738:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "left");
				break;
			case 739:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore), "right");
				break;
			case 740:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_Width), IntBox.getCached(theValue));
				break;
			case 741:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_Height), IntBox.getCached(theValue));
				break;
			case 742:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft), IntBox.getCached(theValue));
				break;
			case 743:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_MarginRight), IntBox.getCached(theValue));
				break;
			case 744:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_MarginTop), IntBox.getCached(theValue));
				break;
			case 745:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_MarginBottom), IntBox.getCached(theValue));
				break;
			case 746:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_Gutter), IntBox.getCached(theValue));
				break;
			case 747:
				// These flags and the column count are only stored here; case 204 reads
				// facingPages, columns and rtlGutter back when it emits page properties.
				getImporter().getRootDestination().facingPages = enabled;
				break;
			case 748:
				getImporter().getRootDestination().columns = theValue;
				break;
			case 749:
				getImporter().getRootDestination().rtlGutter = enabled;
				break;
			case 752:
				// Rather than dispatching the current token, a TextCollector2 is made the parent
				// and started with a synthetic type 100 token. Its collected text is read only
				// after processTokens returns and is told with 40. The parent is then cleared and
				// true returned, so this destination keeps receiving tokens.
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100,0));
				getTreeBuilder().tell(40, ((TextCollector2)getParent()).getText());
				setParent(null);
				return true;
			case 753:
				// Same collection sequence as case 752, but the text is told with 41.
				setParent(new TextCollector2(getImporter()));
				getParent().processTokens(new RTFToken(100,0));
				getTreeBuilder().tell(41, ((TextCollector2)getParent()).getText());
				setParent(null);
				return true;
			case 775:
				getImporter().getRootDestination().autoHyphenate = enabled;
				break;
			case 795:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_Gutter), IntBox.getCached(theValue));
				break;
			case 796:
				getImporter().getPipeline().getLogger().info("Processing template name...");
				setParent(new RTFTemplateRefReader(getImporter()));
				return dispatchToken(aToken);
			case 799:
				// Unlike the footnote, section and annotation numbers, the page and time
				// placeholders are told without swapping the original-text stack.
				processToken(new RTFToken(4,1));
				getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext" , "PAGE");
				getTreeBuilder().tell(11, new Character((char)0xe001));
				processToken(new RTFToken(5,1));
				break;
			case 800:
				processToken(new RTFToken(4,1));
				getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext" , "SECTION");
				
				theSavedStack = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				
				getTreeBuilder().tell(11, new Character((char)0xe001));
				
				getTreeBuilder().getBuilderState().setOrigText(theSavedStack);
				
				processToken(new RTFToken(5,1));
				break;
			case 801:
				// Annotation numbers are generated only when the current annotation id does not
				// start with ilgw_; otherwise this token produces nothing.
				if (!getTreeBuilder().getAnnotationId().startsWith("ilgw_"))
				{
					processToken(new RTFToken(4,1));
					getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext" , "upcast-ANNOTATIONNUMBER");
					
					theSavedStack = getTreeBuilder().getBuilderState().getOrigText();
					getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
					
					getTreeBuilder().tell(11, new Character((char)0xe001));
					
					getTreeBuilder().getBuilderState().setOrigText(theSavedStack);
					
					processToken(new RTFToken(5,1));
				}
				break;
			case 802:
				processToken(new RTFToken(4,1));
				getCurrentStyle().putString(getCurrentStyle().getCharacterMap(), "_gentext" , "TIME");
				getTreeBuilder().tell(11, new Character((char)0xe001));
				processToken(new RTFToken(5,1));
				break;
			case 804:
				// enabled maps to full and anything else to none, so a value of 0 or 2 both give
				// none.
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_EditingRights), enabled ? "full" : "none");
				break;
			case 805:
				getImporter().getRootDestination().gutterAtTop = enabled;
				break;
			case 881:
				getTreeBuilder().tell(44);
				break;
			case 958:
				// The nearest enclosing RTFIndexEntryDest is looked up by class name. Any failure,
				// whether no ancestor is found, the cast fails or the setter throws, only logs a
				// warning.
				try
				{
					((RTFIndexEntryDest) findAncestor(RTFIndexEntryDest.class.getName())).setPreferred(true);
				}
				catch (Exception e)
				{
					getLogger().message(Msg.kWarn, "could not find parent XE destination, or error setting significance \"bold\"");
				}
				break;
			case 959:
				// Same lookup as case 958, setting the graphic flag instead of the preferred flag.
				try
				{
					((RTFIndexEntryDest) findAncestor(RTFIndexEntryDest.class.getName())).setGraphic(true);
				}
				catch (Exception e)
				{
					getLogger().message(Msg.kWarn, "could not find parent XE destination, or error setting significance \"italic\"");
				}
				break;
			case 977:
				getImporter().getRootDestination().autoLink = enabled;
				break;
			case 978:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStart), IntBox.getCached(theValue));
				break;
			case 979:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingMode), "continue");
				break;
			case 980:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingMode), "restart");
				break;
			case 981:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle), "decimal");
				break;
			case 982:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle), "upper-roman");
				break;
			case 983:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle), "lower-roman");
				break;
			case 984:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle), "upper-alpha");
				break;
			case 985:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle), "lower-alpha");
				break;
			case 1033:
				// A value of 0 switches line numbering off; any other value is sent as the
				// numbering interval, so 5 gives an interval of 5.
				if (theValue==0)
				{
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "off");
				}
				else
				{
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingInterval), IntBox.getCached(theValue));
				}
				break;
			case 1035:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingStart), IntBox.getCached(theValue));
				break;
			case 1036:
				// These three send a mode only when enabled; a value of 0 sends nothing.
				if (enabled)
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "restart");
				break;
			case 1037:
				if (enabled)
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "page");
				break;
			case 1038:
				if (enabled)
					getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "continue");
				break;
			case 1053:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "bottom");
				break;
			case 1054:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "top");
				break;
			case 1055:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "bottom");
				break;
			case 1056:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "middle");
				break;
			case 1057:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "justify");
				break;
			case 1058:
				getTreeBuilder().tell(46);
				getTreeBuilder().tell(3);
				break;
			case 1072:
				getTreeBuilder().tell(39, CSSProperties.translateToName(CSSProperties.kCSS_HasTitlepage), Boolean.TRUE);
				break;
			
			default:
				// Unknown destination groups are handed to an anonymous GroupHandler, which is
				// made the parent, fed the token through processTokens and detached again, so this
				// destination keeps handling later tokens. Any other unhandled keyword is applied
				// to the current style, with tell(36) when that returns true.
				if (aToken.isDestination())
				{
					GroupHandler anonymousGroupDepo = new GroupHandler(getImporter());
					setParent(anonymousGroupDepo);
					anonymousGroupDepo.processTokens(aToken);
					setParent(null);
				}
				else {
					if (getCurrentStyle().processToken(aToken))
						getTreeBuilder().tell(36);
				}
				break;
				
		}
		// Every case that neither returned early nor closed the outermost group ends here and asks
		// for more tokens.
		return true; // more tokens
	}
	
	/**
	 * Method which returns a String describing this object.
	 */
	@Override
	public String toString()
	{
		return "<RTFBodyDest.toString() nicht ausprogrammiert!>";
	}
}
