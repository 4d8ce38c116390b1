package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Import {@link RTFDestination RTFDestination} subclass for processing rtf
 * stylesheet group {\stylesheet}.
 */
public class StyleSheetDest extends RTFDestination
{

	/**
	 * stylesheet contains styles with a heading level
	 */
	private boolean styleDefined = false;

	/**
	 * <code>floaterStarted</code> switches true when a style body floater
	 * has been started
	 */
	private boolean floaterStarted = false;

	// node stack of the builder state, set aside while the stylesheet is read
	private NodeStack styleNodes = null;
 
	/**
	 * Constructor StyleSheetDest
	 * @param importer the caller importer
	 */
	public StyleSheetDest(RTFImporter importer) {
		super(importer);
		}



	/**
	 * Implements {@link RTFDestination#processToken(RTFToken)}.
	 *
	 * @param token RTFToken to be processed.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		int tokentype = token.getType();
		int param = token.getValue();
		switch (tokentype) {
			case 4:
			    // A failed style push is ignored, but nestingLevel still rises, so the closing
			    // brace's popStyle can remove a style pushed elsewhere.
			    try {pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));}
			    catch (Exception e) {};
				nestingLevel++;
				getTreeBuilder().tell(4);
				break;
			case 5:
				nestingLevel--;
				// The table nesting is read before popStyle, because afterwards it would belong to
				// the enclosing style.
				int tableNesting = getCurrentStyle().getTableNesting();
				popStyle();
				getTreeBuilder().tell(5);
				if (nestingLevel < 1) {
					if (floaterStarted) {
						getTreeBuilder().tell(23, new java.lang.Integer(3));
						}						
					if (!styleDefined) {
						// Tells the builder the stylesheet ended without any heading style, and
						// passes the table nesting captured before the pop.
						getTreeBuilder().tell(14, new java.lang.Integer(tableNesting));
						}
					// Restores the node stack saved at the stylesheet start; this must run before
					// leaving, or later content lands in the stylesheet's stack.
					getTreeBuilder().getBuilderState().setOrigText(styleNodes);
					return false;
					}					
				break;
			case 6:
				if (!floaterStarted) {
					getTreeBuilder().tell(22, "floater", new java.lang.Integer(3));
					floaterStarted = true;
					
					// hand the token over to a style body destination:
					setParent(new RTFStyleBodyDest(getImporter()));
					// The style body destination first receives a synthetic token of type 100 and
					// then the current token.
					getParent().processToken(new RTFToken(100,0));
					getParent().processTokens(token);
					setParent(null);
					// After the first text the whole stylesheet group is closed through a
					// synthetic closing token, so this destination ends here.
					return processToken(new RTFToken(5,0));
				} else {
					getTreeBuilder().tell(11, new java.lang.Character((char) param));
					}
				break;
			case 125:
				RTFStyle style = null;
				int level = 0;
				if (getImporter().getStyleTableNative() != null) style = getImporter().getStyleTableNative().getStyle(param,2);
				// Looks up the style with parameter 2; only a style with a heading level above 0
				// sets styleDefined.
				if (style != null && style.getHeadingLevel() > 0) styleDefined=true;
				break;
			case 117:
				getCurrentStyle().resetFromStylesheet();
				break;
			case 224:
				getCurrentStyle().makePlain();
				getTreeBuilder().tell(30);
				break;
			case 114:

				// push a fresh style for the stylesheet group:
			    try {pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));}
			    catch (Exception e) {};
				
				getTreeBuilder().tell(4);
				// The stylesheet group starts at depth 1, so its own closing brace returns false.
				nestingLevel = 1;
				// set the node stack of the builder state aside and
				// gather the nodes of the stylesheet in a new one:
				styleNodes = getTreeBuilder().getBuilderState().getOrigText();
				getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));
				break;
			default:
				if (token.isDestination()) 
					new GroupHandler(getImporter()).processTokens(token);
				else {
					// Once a heading style was found, only font tokens still change the current
					// style.
					if (!styleDefined || getCurrentStyle().isFontToken(token))
					if (getCurrentStyle().processToken(token)) getTreeBuilder().tell(36);
					}
				}							
		return true;
		}
	}
