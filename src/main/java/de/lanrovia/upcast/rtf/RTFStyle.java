/*
 * Collects the formatting that RTF tokens set into four property maps per style (section, table,
 * paragraph and character) and turns those maps into CSS values, declaration strings and @page
 * rules. While parsing, processToken is the entry point: each token type it knows writes one or
 * more entries, keyed either by a CSS property name or by an internal key beginning with an
 * underscore. Styles form a chain through parentStyle, and the deep lookups walk that chain one
 * map kind at a time until a "__STOP" marker ends it. createMergedStyle, differenceFrom,
 * differenceWith and the static merge helpers flatten or compare such chains. getCssProperties
 * converts one stored key at a time, and the getSectionCss, getParagraphCss and getCharacterCss
 * loops set styleType for their duration so that border and background lookups pick the matching
 * map; the only static state is the lazily loaded units map and the id counter.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.impl.util.RtfPropertyMap;
import de.lanrovia.upcast.util.ObjectCopier;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.DefaultResolver;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.exception.StacklessNullPointerException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.locale.LocaleTable;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSPropertyFilter;
import de.lanrovia.util.style.CSSUnitsMap;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSIdentValue;
import de.lanrovia.util.style.val.CSSIntValue;
import de.lanrovia.util.style.val.CSSLengthValue;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the section, table, paragraph and character properties of an RTF style
 * and converts them into CSS properties.
 */
public class RTFStyle extends RTFDestination implements Cloneable {
	
	/**
	 * Key under which a TabStops object is kept in the paragraph map. ensureTabVector creates the
	 * object there, and getTabVector reads only this style's own entry, so tab stops are never
	 * taken from a parent style.
	 */
	public static final String 			TAB_STOPS_NAME 		= CSSProperties.translateToName(CSSProperties.kCSS_TabStops);
	/**
	 * Names computed once when the class loads, from the CSS property ids, so callers can use them
	 * as map keys without translating the ids again.
	 */
	public static final String 			WRAP_DISTANCE_HORIZONTAL_NAME 		= CSSProperties.translateToName(CSSProperties.kCSS_WrapDistanceHorizontal);
	public static final String 			WRAP_DISTANCE_VERTICAL_NAME 		= CSSProperties.translateToName(CSSProperties.kCSS_WrapDistanceVertical);
	
	/**
	 * One prefix for each styleType value from 0 to 4, in the order the type switches in this
	 * class use the numbers: 1 character, 2 paragraph, 3 section, 4 table.
	 */
	public static final String [] 		STYLE_KIND_PREFIXES 	= { " ", "C", "P", "S", "T" };
	/**
	 * Shading fraction for each pattern type 0 to 12, indexed by the "_pattype" value that
	 * processToken stores. blendColors uses it only when the explicit shading is 0; for example,
	 * pattern type 7 gives 0.5, which mixes foreground and background in equal parts.
	 */
	public static final double [] 		PATTERN_SHADING_FRACTIONS	= { 0.0, 0.25, 0.25, 0.3077, 0.3077, 0.4375, 0.375, 0.5, 0.5, 0.5, 0.5, 0.5, 0.25 };
	
	/**
	 * The four property maps are keyed by CSS names or by underscore keys. findProperty,
	 * findOwnerStyle and resolvePosObjOpts tell which kind of map a caller passed by comparing the
	 * reference with these fields, so callers must pass this style's own map objects rather than
	 * copies. makePlain and resetFromStylesheet replace whole maps instead of clearing them.
	 */
	private 	HashMap 	sectionProperties	= new HashMap();
	private 	HashMap 	tableProperties		= new HashMap();
	private 	HashMap 	paragraphProperties	= new HashMap();
	private 	HashMap 	characterProperties = new HashMap();
	
	/**
	 * Counter behind nextId and currentId; both methods are static synchronized, so increments
	 * from different threads lock on the class.
	 */
	private static int 		idCounter			= 0;
	
	/**
	 * Shared units map loaded by the first constructor call through loadCssUnits. getUnitsMap
	 * falls back to it when the pipeline has no units map of its own.
	 */
	public 		static	CSSUnitsMap			cssUnitsMap 		= null;
	
	private  	boolean 			autoStyle 			= true;
	private 	RTFStyle 			parentStyle 		= null;
	/**
	 * The starting value 222 is one that setPageMode handles like a non-positive mode, removing
	 * the base-style entry rather than storing it.
	 */
	private 	int 				pageMode 			= 222;
	private 	int 				stackDepth 			= 0;
	/**
	 * Selects which map the style-id, class and CSS lookups use: 1 character, 2 paragraph, 3
	 * section, 4 table. 0 or any other value takes the default branches, which for getStyleId
	 * means checking all maps.
	 */
	private 	int 				styleType 				= 0;
	/**
	 * Starts empty so that appendNameChar can build the name one character at a time while the
	 * style table is parsed. A blank name makes getStyleName look the name up in the style table
	 * instead.
	 */
	private 	String 				styleName 				= new String("");
	/** The border that border tokens currently apply to, -1 if none. */
	private 	int 				currentBorder			= -1;
	/**
	 * List index set by token 170. The following-style CSS conversion looks this index up as a
	 * paragraph style; -1 means none was set.
	 */
	private 	int 				listIndex 				= -1;
	/** Set while associated font numbers are not to be recorded. */
	private 	boolean 			assocFontSuppressed		= false;
	/**
	 * Added to the computed depth in getTableNesting, which keeps the result at 0 or above.
	 */
	private 	int 				nestLevel 				= 0;
	private 	boolean 			hasListIndex 			= false;
	
	/**
	 * The first construction loads the shared units map through the importer; later constructions
	 * find it already loaded and skip that step.
	 */
	public RTFStyle(RTFImporter rtf) { super(rtf); loadCssUnits(); }
	
	public RTFStyle(RTFImporter rtf, RTFStyle p) { super(rtf); this.parentStyle = p; loadCssUnits(); }
	
	/**
	 * Expands a variable expression that includes a resource from the jar as UTF-8 text, then
	 * parses that text into the shared units map. Work is done only while the static field is
	 * still null.
	 */
	public void loadCssUnits() {
		if (cssUnitsMap == null) {
			VariableResolutionContext context = new VariableResolutionContext(this.getImporter().getAppObject(), this.getPipeline(), this.getImporter());
			cssUnitsMap = new CSSUnitsMap(new InputProxy(new StringReader(VariableSubstitutor.expandWith(context, new DefaultResolver(), "${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/cssunits.map}"))));
		}
	}
	
	/**
	 * Stored as a character property, so it is copied along with the other character properties by
	 * the merge helpers and by createMergedStyle.
	 */
	public void setAdditive(boolean additive) { 
		this.putBoolean(this.getCharacterMap(), "_additive", additive); 
	}
	
	/**
	 * getBoolean throws when the flag is absent or is not a Boolean, so a style that never had
	 * setAdditive called reports false.
	 */
	public boolean isAdditive() { 
		try { return this.getBoolean( this.getCharacterMap(), "_additive" ); } 
		catch (Exception ex) { return false; }
	}
	
	/**
	 * A positive mode other than 222 is stored as the word base style, which getCssProperties
	 * later resolves to a style name through the style table with type 0. For example,
	 * setPageMode(5) stores 5, while setPageMode(0) or setPageMode(222) removes the entry.
	 */
	public void setPageMode(int m) {
		pageMode = m;
		if (pageMode > 0 && pageMode != 222)
			this.putInt(this.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordBaseStyle), m); 
		else 
			this.removeProperty( this.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordBaseStyle));
	}
	
	public int getPageMode() { return this.pageMode; }
	
	/**
	 * A style that is its own parent would make findOwnerStyle and resolvePosObjOpts recurse
	 * forever, so self-parenting is turned into no parent.
	 */
	public void setParent(RTFStyle parent) {
		if (parent != this) parentStyle = parent;
		else parentStyle = null;
	}
	
	public RTFStyle getParentStyle() { return this.parentStyle; }
	
	/**
	 * The section id is also written as the word style id of the paragraph map. Removing the
	 * section "__STOP" lets section lookups reach parent styles again after a reset had cut them
	 * off.
	 */
	public void setSectionId(int which) {
		this.putInt(this.getSectionMap(), "_sid", which);
		this.putInt( this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId), which);
		this.removeProperty( this.getSectionMap(), "__STOP"); 
	}
	
	/**
	 * An id of -1 clears both the paragraph "_sid" and the word style id; any other value sets
	 * both. The word style id is one shared slot that the section, table, character and paragraph
	 * setters all overwrite, so the last call wins.
	 */
	public void setParagraphId(int i) { 
		if ( i == -1 ) { 
			this.removeProperty(this.getParagraphMap(), "_sid"); 
			this.removeProperty( this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId)); 
		} 
		else {
			this.putInt(this.getParagraphMap(), "_sid", i);
			this.putInt(this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId), i);
		} 
	}
	
	/**
	 * Like setSectionId: the table "__STOP" is removed so table lookups can reach parents again.
	 */
	public void setTableId( int i ) {
		this.putInt( this.getTableMap(), "_sid", i );
		this.putInt( this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId), i );
		this.removeProperty( this.getTableMap(), "__STOP" );
	}
	
	/**
	 * An id of -1 clears the character "_sid" and the shared word style id in the paragraph map.
	 * Any other id sets both, overwriting whatever a paragraph or section id had put there.
	 */
	public void setCharacterId(int i) { 
		if (i == -1) { 
			this.removeProperty(this.getCharacterMap(), "_sid"); 
			this.removeProperty( this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId)); 
		} 
		else { 
			this.putInt(this.getCharacterMap(), "_sid", i); 
			this.putInt( this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId), i ); 
		} 
	}
	
	public void resetCharacterId() { 
		// The name is cleared first, so that getStyleName takes the name from the style table through
		// the style id rather than from a stale local name.
		this.setStyleName( (String)null ); 
		// Each style type writes its class name into its own map: inline class for type 1,
		// paragraph class for type 2, table class for type 4. Section styles (3) and untyped
		// styles get no class.
		switch ( this.getStyleType() ) {
			case 1:
				this.putString(this.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_InlineClass), this.getStyleName());
				break;
			case 2:
				this.putString(this.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ParagraphClass), this.getStyleName());
				break;
			case 4:
				this.putString(this.getTableMap(), CSSProperties.translateToName(CSSProperties.kCSS_TableClass), this.getStyleName());
				break;
			default:
				break;
		}
		// Stores the resolved name locally, so later calls no longer consult the style table.
		// Through setStyleName this also refreshes the "_outllev" that a heading name implies.
		this.setStyleName( this.getStyleName() ); 
	}
	
	/**
	 * readInt throws when the key is missing or is not an Integer, and each typed id getter turns
	 * that into -1. With deepSearch the id may come from a parent style.
	 */
	public int getSectionId(boolean deepSearch) { 
		try {
			return this.readInt( this.getSectionMap(), "_sid", deepSearch );
		} catch( Exception ex ) {
			return -1; 
		}
	}
	
	public int getTableId(boolean deepSearch) { 
		try {
			return this.readInt( this.getTableMap(), "_sid", deepSearch );
		} catch( Exception ex ) {
			return -1;
		}
	}
	
	public int getParagraphId(boolean deepSearch) {
		try {
			return this.readInt( this.getParagraphMap(), "_sid", deepSearch );
		} catch( Exception ex ) {
			return -1;
		} 
	}
	
	public int getCharacterId(boolean deepSearch) { 
		try {
			return this.readInt( this.getCharacterMap(), "_sid", deepSearch );
		} catch( Exception ex ) {
			return -1 ; 
		}
	}
	
	/**
	 * For "_sid" the result has the form "_sid.Name" or, when the character map owns
	 * "_noterefinst", "_sid.Name#n"; for example "_sid.Heading 1#3". Any other property must be
	 * present in the character map, because its value's toString is called directly.
	 */
	public String describeProperty(String propName) {
		if (propName.equals("_sid")) {
			String myName = getStyleName();
			if (this.hasOwnProperty(this.getCharacterMap(), "_noterefinst")) {
				return propName + "." + myName + "#" + Integer.toString( this.readIntOr(this.getCharacterMap(), "_noterefinst", -1, false) );
			} else { return propName + "." + myName; }
		}
		return propName + "." + this.getCharacterMap().get( propName ).toString();
	}
	
	/**
	 * Creates the TabStops object in this style's own paragraph map. getTabVector never looks at
	 * parents, so a style that inherits tab stops still gets a new, empty object here.
	 */
	public void ensureTabVector() {
		if ( this.getTabVector() == null ) {
			this.putObject(this.paragraphProperties, RTFStyle.TAB_STOPS_NAME, new TabStops(this.getImporter()) );
		}
	}
		
	/**
	 * Typed styles return the id from their own kind of map. An untyped style checks character,
	 * paragraph and table maps in that order and ends with the section id, which is -1 when no map
	 * has "_sid". With deep set, hasProperty also sees ids in parent styles; otherwise only this
	 * style's maps count.
	 */
	public int getStyleId(boolean deep) {
		switch (this.getStyleType()) {
			case 1:
				return this.getCharacterId( deep );
			case 2:
				return this.getParagraphId( deep );
			case 3:
				return this.getSectionId( deep );
			case 4:
				return this.getTableId( deep );
			default:
				if (deep) {
					if ( this.hasProperty( this.getCharacterMap(), "_sid" ) ) return this.getCharacterId( deep );
					if ( this.hasProperty( this.getParagraphMap(), "_sid" ) ) return this.getParagraphId( deep );
					if ( this.hasProperty( this.getTableMap(), "_sid" ) ) return this.getTableId( deep );
					return this.getSectionId( deep );
				}
				if ( this.hasOwnProperty( this.getCharacterMap(), "_sid" ) ) return this.getCharacterId( deep );
				if ( this.hasOwnProperty( this.getParagraphMap(), "_sid" ) ) return this.getParagraphId( deep );
				if ( this.hasOwnProperty( this.getTableMap(), "_sid" ) ) return this.getTableId( deep );
				return this.getSectionId( deep );
		}  
	}
		
	public void setStyleType(int type) { this.styleType = type; }
	
	public int getStyleType() { return this.styleType; }
	
	/**
	 * getHeadingLevel reads the new name and, for a name such as "heading 2", also writes
	 * "_outllev" 1. The second write here stores the same value again.
	 */
	public void setStyleName(String name) { 
		this.styleName = name; 
		if ( this.getHeadingLevel() > 0 ) {
			this.putInt( this.paragraphProperties, "_outllev", this.getHeadingLevel()-1 ); 
		}
	}
	
	/**
	 * Resolution order: a non-blank local name; otherwise the name of the style-table entry for
	 * the deep style id and type; otherwise a fixed default. A table entry that is this very style
	 * is logged and skipped, since asking it again would recurse. Character styles default to
	 * "Default Paragraph Font", all others to "Normal".
	 */
	public String getStyleName() {
		if ( this.styleName != null && this.styleName.trim().length() > 0 ) return this.styleName;
		RTFStyle s = this.getImporter().getStyleTableNative().getStyle( this.getStyleId(true), this.getStyleType() );
		if ( s != null && s != this ) return s.getStyleName();
		if ( s == this ) this.getLogger().message( Msg.kStyleNameRecursion, new Object [] { new Integer(this.getStyleId(true)) } );
		switch ( this.getStyleType() ) {
			case 1:
				return "Default Paragraph Font";
			default:
				return "Normal";
		}
	}

	/**
	 * The map getters return the live maps, so writes through them change this style directly.
	 */
	public Map getSectionMap() { return this.sectionProperties; }
		
	public Map getTableMap() { return this.tableProperties; }

	public Map getParagraphMap() { return this.paragraphProperties; }

	public Map getCharacterMap() { return this.characterProperties; }

	public int getListIndex() { return this.listIndex; }

	public void setListIndex( int i ) { this.listIndex = i; }
	
	/**
	 * Builds the name one character at a time as the style-table text arrives.
	 */
	public void appendNameChar( char c ) { this.styleName = this.styleName + (new Character( c ) ).toString(); }

	public void setStackDepth( int v ) { this.stackDepth = v; }

	/**
	 * True for the token types that processToken handles by changing the font number, code page,
	 * charset, language or associated-font state.
	 */
	public boolean isFontToken( RTFToken t ) {
		switch ( t.getType() ) {
			case 139:
			case 168:
			case 237:
			case 282:
			case 295:
			case 833:
			case 992:
			case 993:
			case 994:
			case 995:
				return true;
			default: return false; 
		}
	}
	
	/**
	 * The put helpers overwrite any earlier value. Readers expect the stored types to stay apart:
	 * getBoolean accepts only Boolean, getInt only Integer, getString only String.
	 */
	public void putBoolean( Map props, String propName, boolean p) {
		props.put( propName, new Boolean( p ) );
	}
	
	/**
	 * putInt stores a cached box from IntBox instead of a new object for each call; getInt and the
	 * deep readers accept only Integer values.
	 */
	public void putInt( Map props, String propName, int p) {
		props.put( propName, IntBox.getCached( p ) );
	}

	public void putString( Map props, String propName, String p) {
		props.put( propName, p );
	}
	
	public void putObject( Map props, String propName, Object p) {
		props.put( propName, p );
	}
	
	/**
	 * Suffixes are always built from the original name, so they do not stack. For example, if
	 * "Title" and "Title_1" are both taken, the first step sets "Title_1", the loop tries
	 * "Title_2", and stops there if that name is unique.
	 */
	public void makeUniqueName() {
		int i = 1;
		String baseName = this.getStyleName();
		if ( ! this.getImporter().getStyleTableNative().isUniqueName( this , baseName ) ) {
			this.setStyleName( baseName + "_" + i++ );
		}
		while ( ! this.getImporter().getStyleTableNative().isUniqueName( this , this.getStyleName() ) ) {
			this.setStyleName( baseName + "_" + i++ );
		}
	}
	
	/**
	 * A missing key and a key mapped to null both throw, with the style name in the message.
	 * getBorderOrNew catches this exception to decide whether to create a border.
	 */
	public Object getObject( Map props, String propName ) { 
		Object tst = props.get( propName );
		if ( tst == null ) {
			throw new StacklessNullPointerException("Property (Object) '" + propName + "' not found in " + this.styleName);
		} 
		return tst;
	}
	
	/**
	 * Returns null both for an absent key and for a key mapped to null; callers cannot tell the
	 * two apart.
	 */
	public Object getObjectOrNull( Map props, String propName ) { 
		Object tst = props.get( propName );
		if ( tst == null ) {
			return null;
		} 
		return tst;
	}
	
	/**
	 * A value of the wrong type is reported the same way as a missing one, so a Boolean stored
	 * under a key that is read with getInt counts as absent.
	 */
	public boolean getBoolean( Map props, String propName) {
		Object tst = props.get( propName );
		if ( tst != null && tst instanceof Boolean ) {
			return ((Boolean)tst).booleanValue();
		} else {
			throw new StacklessNullPointerException("Property (Boolean) '" + propName + "' not found in " + this.styleName);
		}
	}
	
	public int getInt( Map props, String propName) {
		Object tst = props.get( propName );
		if ( tst != null && tst instanceof Integer ) {
			return ((Integer)tst).intValue();
		} else {
			// An empty style name is replaced in the message, because unnamed styles are the local
			// or section styles built while reading text.
			throw new StacklessNullPointerException("Property (Integer) '" + propName + "' not found in " + ((this.styleName != null && this.styleName.length() >= 1) ? this.styleName : "(local or section style)") ); 
		}
	}
	
	public String getString( Map props, String propName) {
		Object tst = props.get( propName );
		if ( tst != null && tst instanceof String ) {
			return (String)tst;
		} else {
			throw new StacklessNullPointerException("Property (String) '" + propName + "' not found in " + ((this.styleName != null && this.styleName.length() >= 1) ? this.styleName : "(local or section style)") );
		}
	}
	
	/**
	 * Unlike the other deep readers, this returns null instead of throwing when nothing in the
	 * chain holds the property.
	 */
	public Object getDeepObject( Map props, String propName ) {
		return this.findProperty(props, propName);
	}
	
	/**
	 * Goes through findProperty, so parent styles are searched until a "__STOP" in the same kind
	 * of map. The nearest style that holds the key decides, even when its value has the wrong
	 * type.
	 */
	public boolean getDeepBoolean( Map props, String propName ) {
		Object tst = this.findProperty(props, propName);
		if ( tst != null && tst instanceof Boolean ) {
			return ((Boolean)tst).booleanValue();
		} else {
			throw new StacklessNullPointerException("Property (Boolean) '" + propName + "' not found deep in " + this.styleName);
		}
	}
	
	public int getDeepInt( Map props, String propName ) {
		Object tst = this.findProperty(props, propName);
		if ( tst != null && tst instanceof Integer ) {
			return ((Integer)tst).intValue();
		} else {
			throw new StacklessNullPointerException("Property (Integer) '" + propName + "' not found deep in " + this.styleName );
		}
	}
	
	public String getDeepString( Map props, String propName ) {
		Object tst = this.findProperty(props, propName);
		if ( tst != null && tst instanceof String ) {
			return (String)tst;
		} else {
			throw new StacklessNullPointerException("Property (String) '" + propName + "' not found deep in " + this.styleName );
		}
	}
	
	/**
	 * Removes a property from one of this style's property maps.
	 * @param whichMap is the property map belonging to this style.
	 * @param prop is the name of the property to be removed.
	 * @return true if it found and removed the indicated property from 
	 * the indicated map.
	 */
	public boolean removeProperty(Map whichMap, String prop) {
		// The assignment inside the condition records whether the key existed before removing it,
		// so true means the map actually changed.
		boolean found;
		if ( found = whichMap.containsKey(prop)) { whichMap.remove(prop); }
		return found;
	}
	
	/**
	 * Counts a key whose value is null, while hasProperty does not, because findProperty skips
	 * null values.
	 */
	public boolean hasOwnProperty( Map props, String propName ) {
		return props.containsKey( propName );
	}
	
	public boolean hasProperty ( Map props, String propName ) {
		return ( null != this.findProperty( props, propName ) );
	}
	
	/** 
	 * Looks up a property in this style or, unless stopped by "__STOP", in its parents.
	 */
	protected Object findProperty( Map props, String propName ) {
		// First finds the nearest style in the chain that holds the key, then reads the owner's
		// map of the same kind. The kind is worked out by comparing the passed map with this
		// style's fields; a map from another object therefore gives null.
		Object o = null; RTFStyle i = null;
		if (null != ( i = this.findOwnerStyle( props, propName ) ) ) {
			if ( props == this.sectionProperties) {
				return i.getObjectOrNull( i.getSectionMap(), propName);
			} else if ( props == this.paragraphProperties) {
				return i.getObjectOrNull( i.getParagraphMap(), propName);
			} else if ( props == this.characterProperties) {
				return i.getObjectOrNull( i.getCharacterMap(), propName);
			} else if ( props == this.tableProperties) {
				return i.getObjectOrNull( i.getTableMap(), propName);
			}
		}
		return null;
	}
	
	/**
	 * The order of the checks matters: a value held by this style wins even when the same map
	 * carries "__STOP"; otherwise "__STOP" ends the search; otherwise the same kind of map in the
	 * parent is searched. For example, if a paragraph map lacks "margin-left" and the parent has
	 * it, the parent is returned.
	 */
	protected RTFStyle findOwnerStyle( Map props, String propName ) {
		if (this.getObjectOrNull( props, propName ) != null) return this;
		else if ( this.getObjectOrNull( props, "__STOP" ) != null ) return null;
		else if ( this.parentStyle == null ) return null;
		if ( props == this.sectionProperties) {
			return this.parentStyle.findOwnerStyle( this.parentStyle.getSectionMap(), propName);
		} else if ( props == this.paragraphProperties) {
			return this.parentStyle.findOwnerStyle( this.parentStyle.getParagraphMap(), propName);
		} else if ( props == this.characterProperties) {
			return this.parentStyle.findOwnerStyle( this.parentStyle.getCharacterMap(), propName);
		} else if ( props == this.tableProperties) {
			return this.parentStyle.findOwnerStyle( this.parentStyle.getTableMap(), propName);
		}
		return null;
	}
	
	/**
	 * Records the style property that an RTF token sets.
	 * @return false if the token is not a style token.
	 */
	@Override
	public boolean processToken( RTFToken t ) throws UpcastException {
		// Only a parameter of exactly 1 counts as on. Any other value, 0 included, turns a toggle
		// off.
		boolean boolVal = ( t.getValue() == 1 );
		switch (t.getType()) {
			// Stored as a string and read back by the vertical-align conversion in
			// getCssProperties, where "baseline" does not override other settings.
			case 118:
				this.putString( this.characterProperties, "_CHRsuper", "sub" );
				break;
			case 119:
				this.putString( this.characterProperties, "_CHRsuper", "super" );
				break;
			case 120:
				this.putBoolean( this.paragraphProperties, "_intbl", boolVal );
				break;
			// Paired token types in this switch write the same key, so either member of a pair has
			// the same effect.
			case 123:
			case 272:
				this.putBoolean( this.characterProperties, "_CHRbold", boolVal );
				break;
			case 124:
			case 273:
				this.putBoolean( this.characterProperties, "_CHRit", boolVal );
				break;
			// Underline is stored as an integer code that getCssProperties decodes: 0 none, 1
			// solid, 2 dotted, 4 dashed, 8 dot-dash, 16 dot-dot-dash, 32 double, 65 to 80 thick
			// variants, 256 wave. Bit 0x80 selects the skip-white-space mode.
			case 126:
			case 276:
				if ( boolVal ) {
					this.putInt( this.characterProperties, "_CHRul", 1 );
				} else {
					this.putInt( this.characterProperties, "_CHRul", 0 );
				}
				break;
			case 127:
			case 278:
				this.putInt( this.characterProperties, "_CHRul", 32 );
				break;
			case 134:
			case 295:
				this.putInt( this.characterProperties, "_CHRcpg", t.getValue() );
				break;
			case 135:
				this.putInt( this.characterProperties, "_uniskip", t.getValue() );
				break;
			// The font token clears the associated-font suppression and records the font number.
			// The code page comes from the font entry, or from the default font when the entry has
			// -1.
			case 139:
			case 282: {
				this.assocFontSuppressed = false;
				this.putInt( this.characterProperties, "_CHRfont", t.getValue() );
				FontProxy fontProx;
				if ((fontProx = this.getRootDestination().getFontTable().getFont(t.getValue())) != null) {
					if ( fontProx.getCodepage() == -1 ) {
						this.putInt( this.characterProperties, "_CHRcpg", this.getRootDestination().getFontTable().getFont( this.getRootDestination().getDefaultFontNumber() ).getCodepage() );
					} else {
						this.putInt( this.characterProperties, "_CHRcpg", fontProx.getCodepage() );
					}
					// The check runs only once for each font, and never inside the stylesheet
					// destination. The font is marked only after the pipeline's font configuration
					// has it; a missing font stays unmarked, so each later use logs the message
					// again.
					if (!fontProx.isMarked() && this.findAncestor(RTFStyleTableDest.class.getName()) == null) {
						if ( this.getPipeline().getFontConfig().findFontIndex( fontProx.getName() ) == -1 ) {
							this.getLogger().message( Msg.kMissingFontEntry, fontProx.getName() );
							break;
						}
						fontProx.setMarked( true );
					}
					break;
				}
				// An unknown font number drops this style's own code page, so a deep lookup finds
				// the code page of a parent style instead.
				this.removeProperty(this.characterProperties, "_CHRcpg");
				break;
			}
			// colorHexString turns the color-table index into a hex string, and an index that
			// cannot be resolved gives "#000000".
			case 144:
			case 284:
				this.putString( this.characterProperties, "color", this.colorHexString( t.getValue() ) );
				break;
			case 145:
			case 277:
				this.putInt( this.characterProperties, "_CHRul", 2 );
				break;
			// 129 is 1 with bit 0x80 set, which getCssProperties reads as a solid underline in
			// skip-white-space mode.
			case 146:
			case 280:
				this.putInt( this.characterProperties, "_CHRul", 129 );
				break;
			case 147:
				this.putInt( this.characterProperties, "_CHRul", 65 );
				break;
			case 148:
				this.putInt( this.characterProperties, "_CHRul", 4 );
				break;
			case 149:
				this.putInt( this.characterProperties, "_CHRul", 8 );
				break;
			case 150:
				this.putInt( this.characterProperties, "_CHRul", 16 );
				break;
			case 151:
			case 876:
			case 877:
				this.putInt( this.characterProperties, "_CHRul", 256 );
				break;
			// Single strike: 1 when on, 0 when off.
			case 152:
			case 281:
				if ( boolVal ) {
					this.putInt( this.characterProperties, "_CHRstrike", 1 );
				} else {
					this.putInt( this.characterProperties, "_CHRstrike", 0 );
				}
				break;
			// Double strike on stores 2. Turning it off keeps a single strike if this style
			// already had a nonzero own value; for example, 2 followed by double-off leaves 1.
			// Otherwise it stores 0.
			case 153:
			case 806:
				if ( boolVal ) {
					this.putInt( this.characterProperties, "_CHRstrike", 2 );
				} else if ( this.hasOwnProperty( this.characterProperties, "_CHRstrike" ) 
							&& getInt( this.characterProperties, "_CHRstrike" ) != 0 ) {
					this.putInt( this.characterProperties, "_CHRstrike", 1 );
				} else {
					this.putInt( this.characterProperties, "_CHRstrike", 0 );
				}
				break;
			case 154:
				this.putBoolean( this.characterProperties, "_CHRshadow", boolVal );
				break;
			case 155:
				this.putBoolean( this.characterProperties, "_CHRoutln", boolVal );
				break;
			case 156:
				this.putBoolean( this.characterProperties, "_CHRboss", boolVal );
				break;
			case 157:
				this.putBoolean( this.characterProperties, "_CHRgrave", boolVal );
				break;
			case 158:
			case 275:
				this.putBoolean( this.characterProperties, "_CHRscaps", boolVal );  
				break;
			case 159:
			case 274:
				this.putBoolean( this.characterProperties, "_CHRcaps", boolVal );
				break;
			// Hidden text becomes text visibility "none"; turning hiding off stores "full".
			// isHidden compares against "none".
			case 160:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility), boolVal ? "none" : "full" );
				break;
			case 161:
			case 283:
				this.putInt( this.characterProperties, "_CHRfsize", t.getValue() );
				break;
			// 165 turns widow control off, and 166 or 194 turn it on. The CSS conversion emits
			// widows and orphans as 2 or 0 from this flag.
			case 165:
				this.putBoolean( this.paragraphProperties, "_widowcontrol", false );
				break;
			case 166:
			case 194:
				this.putBoolean( this.paragraphProperties, "_widowcontrol", true );
				break;
			// Only the parameter 1024 sets word breaking to "normal". Any other value falls
			// through to 833 and is stored as the language number.
			case 168:
				if ( t.getValue() == 1024 ) {
					this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside), "normal" );
					break;
				}
			case 833:
				this.putInt( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_XmlLang), t.getValue() );
				break;
			// The value is stored in the field and as the following-style property.
			// getCssProperties resolves it as a paragraph style and outputs that style's name.
			case 170:
				this.setListIndex( t.getValue() );
				this.putInt( this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_FollowingStyle), this.getListIndex() );
				break;
			case 171:
				this.setAdditive( true );
				break;
			// Footnote and endnote placement and numbering go into the section map as CSS-style
			// strings, which getCssProperties emits as identifiers unchanged.
			case 195:
			case 900:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition), "pagebottom" );
				break;
			case 196:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition), "documentbottom" );
				break;
			case 205:
				this.putInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingDistance), t.getValue() );
				break;
			// List style codes as getCssProperties decodes them: 1 upper-roman, 2 lower-roman, 3
			// upper-alpha, 4 lower-alpha, 23 disc, 255 none; any other value, 0 included, gives
			// decimal.
			case 212:
				this.putInt( this.paragraphProperties, "_lstyl", 1 );
				break;
			case 217:
				this.putInt( this.paragraphProperties, "_lstyl", 3 );
				break;
			case 218:
				this.putInt( this.paragraphProperties, "_lstyl", 0 );
				break;
			case 221:
				this.putInt( this.paragraphProperties, "_lstyl", 4 );
				break;
			case 222:
				this.setCharacterId( t.getValue() );
				break;
			case 223:
				this.putInt( this.paragraphProperties, "_lstyl", 2 );
				break;
			// Resets all character formatting; see makePlain.
			case 224:
				this.makePlain();
				break;
			// The deletion mark is a mangled string; the author goes into component 0, and tokens
			// 762 and 763 later fill in the author and date components.
			case 227:
				this.putString( this.characterProperties, "_del", Utility.setMangledComponent( "", 0, this.getRootDestination().getRevisionTable().getAuthor( 0 ) ) );
				break;
			// A downward shift is stored as a negative "_CHRshift", so one key holds both
			// directions; 233 stores an upward shift as a positive value.
			case 228:
				this.putInt( this.characterProperties, "_CHRshift", -t.getValue() );
				break;
			case 229:
				this.putString( this.characterProperties, "_CHRsuper", "baseline" );
				break;
			// Token 230 stores its parameter multiplied by 5 and token 238 stores it unchanged,
			// both under the same letter-spacing key that getCssProperties emits with unit id 5.
			case 230:
				this.putInt( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_LetterSpacing), t.getValue() * 5 );
				break;
			case 232:
			case 279:
				this.putInt( this.characterProperties, "_CHRul", 0 );
				break;
			case 233:
				this.putInt( this.characterProperties, "_CHRshift", t.getValue() );
				break;
			case 234:
				this.putString( this.characterProperties, "background-color", this.colorHexString( t.getValue() ) );
				break;
			case 235:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_Direction), "rtl" );
				break;
			case 236:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_Direction), "ltr" );
				break;
			case 237:
				this.putInt( this.characterProperties, "_CHRcpg", FontTableEntry.mapCharset( t.getValue(), this.getImporter().getDefaultEncoding() ) );
				break;
			case 238:
				this.putInt( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_LetterSpacing), t.getValue() );
				break;
			// The list level is stored one-based, so parameter 0 gives "_llev" 1. Parameters above
			// 8 are ignored.
			case 254:
				if ( t.getValue() <= 8 ) {
					this.putInt( this.paragraphProperties, "_llev", t.getValue() + 1 ); 
				}
				break;
			// Re-dispatched as token 254 with the parameter reduced by one, so this token's
			// parameter is one-based. For example, 3 becomes 254 with 2, which stores "_llev" 3;
			// values above 9 are ignored.
			case 255:
				if ( t.getValue() <= 9 ) {
					this.processToken( new RTFToken( 254, t.getValue() - 1 ) );
				}
				break;
			case 256:
				this.setPageMode( t.getValue() );
				break;
			// Alignment codes as getCssProperties decodes them: 2 right, 3 justify, 4 center; 1
			// and any other value give left.
			case 257:
				this.putInt( this.paragraphProperties, "text-align", 1 );
				break;
			case 258:
				this.putInt( this.paragraphProperties, "text-align", 2 );
				break;
			case 259:
				this.putInt( this.paragraphProperties, "text-align", 3 );
				break;
			case 260:
				this.putInt( this.paragraphProperties, "text-align", 4 );
				break;
			// The "_orig" copies keep the value read from the document while text-indent and
			// margin-left may be changed later.
			case 261:
				this.putInt( this.paragraphProperties, "text-indent", t.getValue() );
				this.putInt( this.paragraphProperties, "_origtxtindent", t.getValue() );
				break;
			case 262:
			case 783:
				this.putInt( this.paragraphProperties, "margin-left", t.getValue() );
				this.putInt( this.paragraphProperties, "_origleftmrg", t.getValue() );
				break;
			case 263:
			case 784:
				this.putInt( this.paragraphProperties, "margin-right", t.getValue() );
				break;
			case 264:
				this.putInt( this.paragraphProperties, "margin-top", t.getValue() );
				break;
			case 265:
				this.putInt( this.paragraphProperties, "margin-bottom", t.getValue() );
				break;
			// "_slmult" decides how getCssProperties reads "line-height": 1 means multiples of a
			// line, in 240ths; otherwise the sign selects exact or minimum spacing.
			case 266:
				this.putInt( this.paragraphProperties, "line-height", t.getValue() );
				break;
			case 267:
				this.putInt( this.paragraphProperties, "_slmult", t.getValue() );
				break;
			case 268:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_Direction), "rtl" );
				break;
			case 269:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_Direction), "ltr" );
				break;
			// Both set list level 1; 270 uses list style 23 (disc) and 271 uses 0 (decimal).
			case 270:
				this.putInt( this.paragraphProperties, "_llev", 1 );
				this.putInt( this.paragraphProperties, "_lstyl", 23 );
				break;
			case 271:
				this.putInt( this.paragraphProperties, "_llev", 1 );
				this.putInt( this.paragraphProperties, "_lstyl", 0 );
				break;
			case 347:
				this.putInt( this.paragraphProperties, "_lstyl", 6 );
				break;
			case 348:
				this.putInt( this.paragraphProperties, "_lstyl", 5 );
				break;
			case 349:
				this.putInt( this.paragraphProperties, "_lstyl", 7 );
				break;
			// Border indices used from here on: 0 left, 1 right, 2 top, 3 bottom (paragraph), 4
			// and 5 inside borders, 6 character, 7 to 10 section top, bottom, left, right, 11 and
			// 12 diagonals, 100 all four paragraph sides, -1 none. Selecting a border replaces its
			// object with a fresh one, dropping earlier settings for that side.
			case 359:
			case 717:
				this.currentBorder = 2;
				this.initBorder( this.currentBorder );
				break;
			case 360:
			case 718:
				this.currentBorder = 3;
				this.initBorder( this.currentBorder );
				break;
			case 361:
			case 719:
				this.currentBorder = 0;
				this.initBorder( this.currentBorder );
				break;
			case 362:
			case 720:
				this.currentBorder = 1;
				this.initBorder( this.currentBorder );
				break;
			// Box: all four paragraph sides get fresh border objects and style 1.
			case 363:
				this.currentBorder = 100;
				this.initBorder( this.currentBorder );
				this.setBorderStyle( this.currentBorder, 1 );
				break;
			// getBorderWidth returns the stored style code of the current border. This case adds
			// flag 0x100 and keeps everything else; the cases below keep the high byte (mask
			// 0xff00) and replace the low byte with the kind number.
			case 364:
				this.setBorderStyle( this.currentBorder, this.getBorderWidth( this.currentBorder ) | 0x100 );
				break;
			case 365:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 1 );
				break;
			case 366:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 2 );
				break;
			case 367:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 3 );
				break;
			case 368:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 4 );
				break;
			case 369:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 5 );
				break;
			case 370:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 6 );
				break;
			// Mask 0xf900 also clears bits 0x200 and 0x400 before one of them is added. For
			// example, an existing 0x301 with this token gives 0x100 + 5 + 512 = 0x305. With no
			// current border (-1) setBorderStyle returns at once, so none of these tokens has any
			// effect.
			case 371:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 5 + 512 );
				break;
			case 372:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 7 );
				break;
			case 373:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 8 );
				break;
			case 374:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 9 );
				break;
			case 375:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 10 + 512 );
				break;
			case 376:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 11 + 512 );
				break;
			case 377:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 12 + 512 );
				break;
			case 378:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 10 );
				break;
			case 379:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 11 );
				break;
			case 380:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 12 );
				break;
			case 381:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 10 + 1024 );
				break;
			case 382:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 11 + 1024 );
				break;
			case 383:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xf900 ) + 12 + 1024 );
				break;
			case 384:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 13 );
				break;
			case 385:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 14 );
				break;
			case 386:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 15 );
				break;
			case 387:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 16 );
				break;
			case 388:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 17 );
				break;
			// The border distance also becomes padding on the matching paragraph or section side;
			// a box sets all four paragraph paddings. Inside, character and diagonal borders get
			// no padding entry, only the value on the border object.
			case 389:
				switch ( this.currentBorder ) {
					case 0:
						this.putInt( this.paragraphProperties, "padding-left", t.getValue() );
						break;
					case 1:
						this.putInt( this.paragraphProperties, "padding-right", t.getValue() );
						break;
					case 2:
						this.putInt( this.paragraphProperties, "padding-top", t.getValue() );
						break;
					case 3:
						this.putInt( this.paragraphProperties, "padding-bottom", t.getValue() );
						break;
					case 7:
						this.putInt( this.sectionProperties, "padding-top", t.getValue() );
						break;
					case 8:
						this.putInt( this.sectionProperties, "padding-bottom", t.getValue() );
						break;
					case 9:
						this.putInt( this.sectionProperties, "padding-left", t.getValue() );
						break;
					case 10:
						this.putInt( this.sectionProperties, "padding-right", t.getValue() );
						break;
					case 100:
						this.putInt( this.paragraphProperties, "padding-top", t.getValue() );
						this.putInt( this.paragraphProperties, "padding-right", t.getValue() );
						this.putInt( this.paragraphProperties, "padding-bottom", t.getValue() );
						this.putInt( this.paragraphProperties, "padding-left", t.getValue() );
						break;
					default:
						break;
				}
				// setBorderWidth stores the value as the padding of the border object. pageRuleCss
				// reads that padding back for the section sides 7 to 10.
				this.setBorderWidth( this.currentBorder, t.getValue() );
				break;
			// A list override id without an explicit level of this style's own is given level 1,
			// so getListLevel and buildListStyle have a level to work with.
			case 600: {
				int listId = t.getValue();
				this.putInt( this.paragraphProperties, "_ls", listId );
				if ( ! this.hasOwnProperty( this.paragraphProperties, "_llev" ) ) {
					this.putInt( this.paragraphProperties, "_llev", 1 );
				}
				break;
			}
			// getTableNesting raises stored values below 1 to 1 once the paragraph is in a table.
			case 630:
				this.putInt( this.paragraphProperties, "_tblnest", t.getValue() );
				break;
			// 658 and 1047 carry a zero-based outline level, and 668 a one-based level, so it is
			// reduced by one before storing.
			case 658:
			case 1047:
				this.putInt( this.paragraphProperties, "_outllev", t.getValue() );
				break;
			case 668:
				this.putInt( this.paragraphProperties, "_outllev", t.getValue() - 1 );
				break;
			// Positioned-object options are stored in one RtfPropertyMap in the paragraph map,
			// keyed by token type and holding the parameter.
			case 706:
			case 707:
			case 829:
			case 830:
			case 831:
				this.setPosObjOption( t.getType(), IntBox.getCached( t.getValue() ) );
				break;
			case 721:
				this.currentBorder = 5;
				this.initBorder( this.currentBorder );
				break;
			case 722:
				this.currentBorder = 4;
				this.initBorder( this.currentBorder );
				break;
			case 723:
				this.setBorderStyle( this.currentBorder, 0 );
				break;
			case 724:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 18 );
				break;
			case 725:
				this.setBorderStyle( this.currentBorder, ( this.getBorderWidth( this.currentBorder ) & 0xff00 ) + 19 );
				break;
			// The spacing is capped at 255 through a double comparison, so 400 becomes 255.
			// setBorderSpace stores it as the width of the border object.
			case 727:
				this.setBorderSpace( this.currentBorder, (int)Math.min( 255.0, t.getValue() ) );
				break;
			case 728:
				this.setBorderColor( this.currentBorder, t.getValue() );
				break;
			// Ends border selection; later border tokens find -1 and are ignored until another
			// border is selected.
			case 729:
			case 730:
				this.currentBorder = -1;
				break;
			case 731:
				this.currentBorder = 6;
				this.initBorder( this.currentBorder );
				break;
			case 732: 
				this.putString( this.paragraphProperties, "page-break-inside", "avoid" );
				break;
			case 733: 
				this.putString( this.paragraphProperties, "page-break-after", "avoid" );
				break;
			case 734: 
				this.putString( this.paragraphProperties, "page-break-before", "always" );
				break;
			// An empty background color is a marker: getParaBackgroundColor and getBackgroundColor
			// treat "" as unset and blend the color from "_patcol", "_patbcol", "_shad" and
			// "_pattype" instead.
			case 750:
				this.putString( this.paragraphProperties, "_patbcol", colorHexString( t.getValue() ) );
				this.putString( this.paragraphProperties, "background-color", "" );
				break;
			case 751:
				this.putString( this.characterProperties, "_patbcol", colorHexString( t.getValue() ) );
				this.putString( this.characterProperties, "background-color", "" );
				break;
			// The insertion mark starts with author 0; 758 replaces the author component and 759
			// the date component, each keeping the other components already stored.
			case 757:
				this.putString( this.characterProperties, "_ins", Utility.setMangledComponent( "", 0, this.getRootDestination().getRevisionTable().getAuthor( 0 ) ) );
				break;
			case 758: {
				String ins = "";
				try { ins = this.getString( this.characterProperties, "_ins" ); } catch ( Exception e ) { }
				this.putString( this.characterProperties, "_ins", Utility.setMangledComponent( ins, 0, this.getRootDestination().getRevisionTable().getAuthor( t.getValue() ) ) );
				break;
			}
			case 759: {
				String ins = "";
				try { ins = this.getString( this.characterProperties, "_ins" ); } catch ( Exception e ) { }
				this.putString( this.characterProperties, "_ins", Utility.setMangledComponent( ins, 1, Utility.makeRFCDateFromDTTM( t.getValue() ) ) );
				break;
			}
			case 762: {
				String del = "";
				try { del = this.getString( this.characterProperties, "_del" ); } catch ( Exception e ) { }
				this.putString( this.characterProperties, "_del", Utility.setMangledComponent( del, 0, this.getRootDestination().getRevisionTable().getAuthor( t.getValue() ) ) );
				break;
			}
			case 763: {
				String del = "";
				try { del = this.getString( this.characterProperties, "_del" ); } catch ( Exception e ) { }
				this.putString( this.characterProperties, "_del", Utility.setMangledComponent( del, 1, Utility.makeRFCDateFromDTTM( t.getValue() ) ) );
				break;
			}
			// ensureTabVector guarantees an own TabStops object; the catch only logs if the object
			// still cannot be reached.
			case 765:
				this.ensureTabVector();
				try { this.getTabVector().addStop( t.getValue() ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			// Both store style code 100 on the current border, replacing any flags as well.
			case 766:
			case 986:
				this.setBorderStyle( this.currentBorder, 100 );
				break;
			// Boolean form: on means "hyphenate", off means "normal", for the same word-break key
			// that tokens 168 and 1059 write.
			case 775:
			case 776:
				if( boolVal )
					this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside), "hyphenate" );
				else
					this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside), "normal" );
				break;
			case 781:
				this.putInt( this.paragraphProperties, "_shad", t.getValue() );
				this.putString( this.paragraphProperties, "background-color", "" );
				break;
			case 782:
				this.putString( this.paragraphProperties, "_patcol", colorHexString( t.getValue() ) );
				this.putString( this.paragraphProperties, "background-color", "" );
				break;
			// Tokens 785 to 794 set the kind characters of the tab stop being built. Only 793 also
			// adds the stop itself; the others leave adding to token 765.
			case 785:
				this.ensureTabVector();
				try { this.getTabVector().setFirstChar( 'c' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 786:
				this.ensureTabVector();
				try { this.getTabVector().setFirstChar( 'd' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 787:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 'd' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 788:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 'm' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;		
			case 789:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 'h' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;		
			case 790:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 'u' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;	
			case 791:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 't' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;		
			case 792:
				this.ensureTabVector();
				try { this.getTabVector().setSecondChar( 'e' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 793:
				this.ensureTabVector();
				try { this.getTabVector().setFirstChar( 'b' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				try { this.getTabVector().addStop( t.getValue() ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 794:
				this.ensureTabVector();
				try { this.getTabVector().setFirstChar( 'r' ); }
				catch ( Exception e ) { 
					this.getLogger().warn( "no tab vector object found when setting tab property" ); 
				}
				break;
			case 804:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EditingRights), boolVal ? "full" : "none" );
				break;
			// Flag options: the presence of the token is stored as 1, regardless of its parameter.
			case 807:
			case 808:
			case 809:
			case 810:
			case 811:
			case 812:
			case 814:
			case 815:
			case 816:
			case 817:
			case 818:
			case 822:
			case 823:
			case 824:
			case 825:
			case 826:
			case 827:
			case 828:
			case 832:
			case 1048:
			case 1049:
			case 1050:
			case 1051:
			case 1052:
				this.setPosObjOption( t.getType(), IntBox.getCached( 1 ) );
				break;
			// Two token types share the same option key, so the later of them overwrites the
			// earlier one.
			case 813:
			case 819:
				this.setPosObjOption( 813, IntBox.getCached( t.getValue() ) );
				break;
			case 820:
			case 821:
				this.setPosObjOption( 820, IntBox.getCached( t.getValue() ) );
				break;
			case 834:
				this.putInt( this.characterProperties, "_hilite", t.getValue() );
				break;
			case 869:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor), colorHexString( t.getValue() ) );
				break;
			case 870:
				this.putInt( this.characterProperties, "_CHRul", 66 );
				break;
			case 871:
				this.putInt( this.characterProperties, "_CHRul", 68 );
				break;
			case 872:
				this.putInt( this.characterProperties, "_CHRul", 68 );
				break;
			// 873 stores the same code as 148 (4, dashed), and 871 and 872 both store 68 (dashed
			// thick).
			case 873:
				this.putInt( this.characterProperties, "_CHRul", 4 );
				break;
			case 874:
				this.putInt( this.characterProperties, "_CHRul", 72 );
				break;
			case 875:
				this.putInt( this.characterProperties, "_CHRul", 80 );
				break;
			case 878:
			case 901:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition), "textbottom" );
				break;
			case 879:
			case 902:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy), "restartsection" );
				break;
			case 880:
			case 903:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy), "continuous" );
				break;
			case 882:
			case 891:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy), "restartpage" );
				break;
			case 883:
			case 892:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "decimal" );
				break;
			case 884:
			case 893:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "asterisks" );
				break;
			case 885:
			case 894:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "lower-roman" );
				break;
			case 886:
			case 895:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "upper-roman" );
				break;
			case 887:
			case 896:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "lower-alpha" );
				break;
			case 888:
			case 897:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "upper-alpha" );
				break;
			case 890:
			case 899:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), "footnotes" );
				break;
			case 904:
			case 913:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy), "restartpage" );
				break;
			case 905:
			case 914:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "decimal" );
				break;
			case 906:
			case 915:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "asterisks" );
				break;
			case 907:
			case 916:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "lower-roman" );
				break;
			case 908:
			case 917:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "upper-roman" );
				break;
			case 909:
			case 918:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "lower-alpha" );
				break;
			case 910:
			case 919:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "upper-alpha" );
				break;
			case 912:
			case 921:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), "footnotes" );
				break;
			case 922:
			case 924:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy), "restartsection" );
				break;
			case 923:
			case 925:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy), "continuous" );
				break;
			case 926:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition), "pagebottom" );
				break;
			case 927:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition), "textbottom" );
				break;
			case 928:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition), "sectionbottom" );
				break;
			case 929:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition), "documentbottom" );
				break;
			case 930:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition), "sectionbottom" );
				break;
			// Paragraph pattern types 1 to 12 in token order, used as indices into
			// PATTERN_SHADING_FRACTIONS.
			case 946:
				this.putInt( this.paragraphProperties, "_pattype", 1 );
				break;
			case 947:
				this.putInt( this.paragraphProperties, "_pattype", 2 );
				break;
			case 948:
				this.putInt( this.paragraphProperties, "_pattype", 3 );
				break;
			case 949:
				this.putInt( this.paragraphProperties, "_pattype", 4 );
				break;
			case 950:
				this.putInt( this.paragraphProperties, "_pattype", 5 );
				break;
			case 951:
				this.putInt( this.paragraphProperties, "_pattype", 6 );
				break;
			case 952:
				this.putInt( this.paragraphProperties, "_pattype", 7 );
				break;
			case 953:
				this.putInt( this.paragraphProperties, "_pattype", 8 );
				break;
			case 954:
				this.putInt( this.paragraphProperties, "_pattype", 9 );
				break;
			case 955:
				this.putInt( this.paragraphProperties, "_pattype", 10 );
				break;
			case 956:
				this.putInt( this.paragraphProperties, "_pattype", 11 );
				break;
			case 957:
				this.putInt( this.paragraphProperties, "_pattype", 12 );
				break;
			// The same 1 to 12 pattern types for character shading, read by getBackgroundColor.
			case 962:
				this.putInt( this.characterProperties, "_pattype", 1 );
				break;
			case 963:
				this.putInt( this.characterProperties, "_pattype", 2 );
				break;
			case 964:
				this.putInt( this.characterProperties, "_pattype", 3 );
				break;
			case 965:
				this.putInt( this.characterProperties, "_pattype", 4 );
				break;
			case 966:
				this.putInt( this.characterProperties, "_pattype", 5 );
				break;
			case 967:
				this.putInt( this.characterProperties, "_pattype", 6 );
				break;
			case 968:
				this.putInt( this.characterProperties, "_pattype", 7 );
				break;
			case 969:
				this.putInt( this.characterProperties, "_pattype", 8 );
				break;
			case 970:
				this.putInt( this.characterProperties, "_pattype", 9 );
				break;
			case 971:
				this.putInt( this.characterProperties, "_pattype", 10 );
				break;
			case 972:
				this.putInt( this.characterProperties, "_pattype", 11 );
				break;
			case 973:
				this.putInt( this.characterProperties, "_pattype", 12 );
				break;
			case 974:
				this.putString( this.characterProperties, "_patcol", colorHexString( t.getValue() ) );
				this.putString( this.characterProperties, "background-color", "" );
				break;
			case 975:
				this.putInt( this.characterProperties, "_shad", t.getValue() );
				this.putString( this.characterProperties, "background-color", "" );
				break;
			// Section page borders: besides storing a fresh border, the same object is handed to
			// the tree builder with message 39 and the CSS side name.
			case 987:
				this.currentBorder = 7;
				this.initBorder( this.currentBorder );
				this.getImporter().getTreeBuilder().tell( 39, "border-top", this.getBorderOrNew( this.currentBorder ) );
				break;
			case 988:
				this.currentBorder = 10;
				this.initBorder( this.currentBorder );
				this.getImporter().getTreeBuilder().tell( 39, "border-right", this.getBorderOrNew( this.currentBorder ) );
				break;
			case 989:
				this.currentBorder = 8;
				this.initBorder( this.currentBorder );
				this.getImporter().getTreeBuilder().tell( 39, "border-bottom", this.getBorderOrNew( this.currentBorder ) );
				break;
			case 990:
				this.currentBorder = 9;
				this.initBorder( this.currentBorder );
				this.getImporter().getTreeBuilder().tell( 39, "border-left", this.getBorderOrNew( this.currentBorder ) );
				break;
			// Stored for getPageBorderOptions, which pageRuleCss uses to choose how margins and
			// paddings are split, and also passed to the tree builder.
			case 991:
				this.putInt( this.sectionProperties, "_pgbrdropts", t.getValue() );
				this.getImporter().getTreeBuilder().tell( 39, "_pgbrdropts", new Integer( t.getValue() ) );
				break;
			// While suppression is on, associated font numbers are not recorded. 993 turns it on,
			// and 994, 995 and the font tokens 139 and 282 turn it off again.
			case 992:
				if ( ! this.assocFontSuppressed ) {
					this.putInt( this.characterProperties, "_CHRassfont", t.getValue() );
				}
				break;
			case 993:
				this.assocFontSuppressed = true;
				break;
			case 994:
			case 995:
				this.assocFontSuppressed = false;
				break;
			case 1028:
			case 1030:
				this.putInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart), t.getValue() );
				break;
			case 1029:
			case 1031:
				this.putInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart), t.getValue() );
				break;
			// Only the on form of the suppress and mode toggles writes anything; turning them off
			// leaves the earlier value in place.
			case 1032:
				if ( boolVal ) {
					this.putString( this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingState), "suppress" );
				}
				break;
			// A line-numbering interval of 0 switches numbering off instead of storing the
			// interval.
			case 1033:
				if ( t.getValue() == 0 ) {
					this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "off" );
					break;
				}
				this.putInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingInterval), t.getValue() );
				break;
			case 1035:
			case 1039:
				this.putInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingStart), t.getValue() );
				break;
			case 1036:
				if ( boolVal ) {
					this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "restart" );
				}
				break;
			case 1037:
				if ( boolVal ) {
					this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "page" );
				}
				break;
			case 1038:
				if ( boolVal ) {
					this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode), "continue" );
				}
				break;
			// 1053 and 1055 both store "bottom".
			case 1053:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "bottom" );
				break;
			case 1054:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "top" );
				break;
			case 1055:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "bottom" );
				break;
			case 1056:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "middle" );
				break;
			case 1057:
				this.putString( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign), "justify" );
				break;
			case 1059:
				this.putString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside), "normal" );
				break;
			case 1060:
				this.currentBorder = 11;
				this.initBorder( this.currentBorder );
				break;
			case 1061:
				this.currentBorder = 12;
				this.initBorder( this.currentBorder );
				break;
			// Style codes from 1000 upward carry the token parameter, above the range that the
			// flag arithmetic of the other border tokens uses.
			case 1071:
				this.setBorderStyle( this.currentBorder, 1000 + t.getValue() );
				break;
			// Returning false tells the caller that the token does not set a style property, so it
			// can be handled elsewhere.
			default:
				return false;
		}
		return true; 
	}
	
	/**
	 * Resets the character properties to the document defaults, keeping
	 * reference, link, generated text and unicode skip settings.
	 */
	public void makePlain() {
		// The references, link, generated text and unicode skip are read deeply before the map is
		// replaced, so values inherited from parents survive as own values of the new map.
		String ref;
		try { ref = getDeepString(this.characterProperties, "_ref"); } catch ( Exception e ) { ref = null; }
		String link;
		try { link = getDeepString(this.characterProperties, "_link"); } catch ( Exception e ) { link = null; }
		String gentext;
		try { gentext = getDeepString(this.characterProperties, "_gentext"); } catch ( Exception e ) { gentext = null; }
		int uniSkip;
		try { uniSkip = getDeepInt(this.characterProperties, "_uniskip"); } catch ( Exception e ) { uniSkip = 1; }
		
		// A new map drops every own character property at once; the "__STOP" set below then also
		// hides the parents' character properties.
		this.characterProperties = new HashMap();
		try {
			putInt(characterProperties, "_CHRfont", this.getRootDestination().getDefaultFontNumber() );
			// Running the font token fills in the code page and the font check for the default
			// font, as if the document had selected it.
			this.processToken( new RTFToken( 139, this.getRootDestination().getDefaultFontNumber() ) );
			putInt( characterProperties, "_CHRfsize",  this.getRootDestination().getDefaultFontSize() );
			putString( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_Color),  colorHexString( 0 )  );
			putString( characterProperties , "_CHRsuper",  "baseline");
			putBoolean( characterProperties , "_CHRoutln",  false );
			putBoolean( characterProperties , "_CHRbold",  false );
			putBoolean( characterProperties , "_CHRshadow",  false );
			putBoolean( characterProperties , "_CHRboss",  false );
			putBoolean( characterProperties , "_CHRgrave",  false );
			putBoolean( characterProperties , "_CHRit",  false );
			putBoolean( characterProperties , "_CHRcaps",  false );
			putBoolean( characterProperties , "_CHRscaps",  false );
			putInt( characterProperties , "_CHRul",  0 );
			putInt( characterProperties , "_CHRstrike",  0 );
			putInt( characterProperties , CSSProperties.translateToName(CSSProperties.kCSS_LetterSpacing),  0 );
			this.removeProperty( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor) );
			this.putString( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility), "full" );
			putInt( characterProperties, "_CHRshift",  0 );
			// Reapplies the document language through token 168, which records it as the language
			// unless the value happens to be 1024.
			this.processToken( new RTFToken( 168, this.getImporter().getRootDestination().getDefaultLanguage() ) );
		} catch ( Exception e ) {
			this.getLogger().detail( "makePlain(): root dest probably not yet alive, but that's ok..." );
		}
		// Clears the character id and also the shared word style id in the paragraph map.
		this.setCharacterId(-1);
		this.putBoolean( this.getCharacterMap(), "__STOP", true );
		
		if (ref != null) this.putString( this.characterProperties, "_ref", ref ); 
		if (link != null) this.putString( this.characterProperties, "_link", link );
		if (gentext != null) this.putString( this.characterProperties, "_gentext", gentext );
		this.putInt( this.characterProperties, "_uniskip", uniSkip);
	}
	
	/**
	 * Resets the paragraph map to the defaults and the normal style. The normal paragraph style
	 * becomes the parent and the paragraph map gets "__STOP", so paragraph lookups stop here while
	 * character lookups still reach the normal style's character map.
	 */
	public void resetFromStylesheet() {
		this.paragraphProperties = new HashMap();
		RTFStyleTableDest.initStyleDefaults( this.getImporter(), this );
		try { this.setParagraphId( this.getImporter().getStyleTableNative().getNormalStyleIndex() ); }
		catch ( Exception e ) {
			this.getLogger().verbose( "document has no stylesheet" );
			// Without a stylesheet the paragraph id falls back to 0.
			this.setParagraphId(0);
		}
		try { 
			this.parentStyle = this.getImporter().getStyleTableNative().getStyle( this.getImporter().getStyleTableNative().getNormalStyleIndex(), 2 );
		} catch ( Exception e ) {
			this.parentStyle = null;
		}
		this.putBoolean( this.getParagraphMap(), "__STOP", true );
	}
	
	/**
	 * Returns the style code of the border object, not a width; processToken combines it with new
	 * kind bits. A missing border gives 0 through the null cast. Index 100 and unknown indices
	 * read the left paragraph border.
	 */
	public int getBorderWidth( int what ) {
		try {
			if (what == 100) {
				return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, "border-left")).getStyle();
			}
			switch (what) {
				case 1:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, "border-right")).getStyle();
				case 2:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, "border-top")).getStyle();
				case 3:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, "border-bottom")).getStyle();
				case 4:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside))).getStyle();
				case 5:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside))).getStyle();
				case 6:
					return ((RTFBorderProperties)getObjectOrNull( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter))).getStyle();
				case 7:
					return ((RTFBorderProperties)getObjectOrNull( sectionProperties, "border-top")).getStyle();
				case 8:
					return ((RTFBorderProperties)getObjectOrNull( sectionProperties, "border-bottom")).getStyle();
				case 9:
					return ((RTFBorderProperties)getObjectOrNull( sectionProperties, "border-left")).getStyle();
				case 10:
					return ((RTFBorderProperties)getObjectOrNull( sectionProperties, "border-right")).getStyle();
				case 11:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr))).getStyle();
				case 12:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr))).getStyle();
				default:
					return ((RTFBorderProperties)getObjectOrNull( paragraphProperties, "border-left")).getStyle();
			}
		}
		catch (NullPointerException ex) {
			return 0;
		}
	}
	
	/**
	 * Index -1 is ignored and 100 applies the value to all four paragraph sides. Missing border
	 * objects are created first, so the value is never lost.
	 */
	public void setBorderWidth( int what, int value ) {
		if (what == -1) return;
		if (what == 100) {
			getBorderOrNew(0).setPadding( value );
			getBorderOrNew(1).setPadding( value );
			getBorderOrNew(2).setPadding( value );
			getBorderOrNew(3).setPadding( value );
		}
		else {
			getBorderOrNew(what).setPadding( value );
		}
	}
		
	/**
	 * Same index handling as setBorderWidth, for the style code.
	 */
	public void setBorderStyle( int what, int value ) {
		if (what == -1) return;
		if (what == 100) {
			getBorderOrNew(0).setStyle( value );
			getBorderOrNew(1).setStyle( value );
			getBorderOrNew(2).setStyle( value );
			getBorderOrNew(3).setStyle( value );
		}
		else {
			getBorderOrNew(what).setStyle( value );
		}
	}

	public void setBorderColor( int what, int value ) {
		if (what == -1) return;
		if (what == 100) {
			getBorderOrNew(0).setColor( value );
			getBorderOrNew(1).setColor( value );
			getBorderOrNew(2).setColor( value );
			getBorderOrNew(3).setColor( value );
		}
		else {
			getBorderOrNew(what).setColor( value );
		}
	}

	/**
	 * Stores the value with setWidth on the border object, while setBorderWidth stores with
	 * setPadding.
	 */
	public void setBorderSpace( int what, int value ) {
		if (what == -1) return;
		if (what == 100) {
			getBorderOrNew(0).setWidth( value );
			getBorderOrNew(1).setWidth( value );
			getBorderOrNew(2).setWidth( value );
			getBorderOrNew(3).setWidth( value );
		}
		else {
			getBorderOrNew(what).setWidth( value );
		}
	}

	/**
	 * Unlike initBorder, index 100 has no case here and lands in the default, storing only the
	 * left paragraph border.
	 */
	public void putBorder( int what, RTFBorderProperties param ) {
		switch (what) {
			case 1:
				putObject( paragraphProperties, "border-right", param );
				break;
			case 2:
				putObject( paragraphProperties, "border-top", param );
				break;
			case 3:
				putObject( paragraphProperties, "border-bottom", param );
				break;
			case 4:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside), param );
				break;
			case 5:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside), param );
				break;
			case 6:
				putObject( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter), param );
				break;
			case 7:
				putObject( sectionProperties, "border-top", param );
				break;
			case 8:
				putObject( sectionProperties, "border-bottom", param );
				break;
			case 9:
				putObject( sectionProperties, "border-left", param );
				break;
			case 10:
				putObject( sectionProperties, "border-right", param );
				break;
			case 11:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr), param );
				break;
			case 12:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr), param );
				break;
			default:
				putObject( paragraphProperties, "border-left", param );
				break;
		}
	}

	/**
	 * Always stores a new, empty border object, replacing an existing one. Index 100 recurses over
	 * indices 0 to 3, so each side gets its own object.
	 */
	public void initBorder( int what ) {
		RTFBorderProperties param = new RTFBorderProperties(getImporter());
		switch (what) {
			case 1:
				putObject( paragraphProperties, "border-right", param );
				break;
			case 2:
				putObject( paragraphProperties, "border-top", param );
				break;
			case 3:
				putObject( paragraphProperties, "border-bottom", param );
				break;
			case 4:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside), param );
				break;
			case 5:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside), param );
				break;
			case 6:
				putObject( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter), param );
				break;
			case 7:
				putObject( sectionProperties, "border-top", param );
				break;
			case 8:
				putObject( sectionProperties, "border-bottom", param );
				break;
			case 9:
				putObject( sectionProperties, "border-left", param );
				break;
			case 10:
				putObject( sectionProperties, "border-right", param );
				break;
			case 11:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr), param );
				break;
			case 12:
				putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr), param );
				break;
			case 100:
				initBorder( 0 );
				initBorder( 1 );
				initBorder( 2 );
				initBorder( 3 );
				break;
			default:
				putObject( paragraphProperties, "border-left", param );
				break;
		}
	}
	
	/** Returns the border object for the given border, creating and storing a new one if there is none. */
	public RTFBorderProperties getBorderOrNew( int what ) {
		// Uses the same index-to-key mapping as putBorder, so 0, 100 and unknown indices read the
		// left paragraph border.
		try {
			switch (what) {
				case 1:
					return (RTFBorderProperties)getObject( paragraphProperties, "border-right" );
				case 2:
					return (RTFBorderProperties)getObject( paragraphProperties, "border-top" );
				case 3:
					return (RTFBorderProperties)getObject( paragraphProperties, "border-bottom" );
				case 4:
					return (RTFBorderProperties)getObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside) );
				case 5:
					return (RTFBorderProperties)getObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside) );
				case 6:
					return (RTFBorderProperties)getObject( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter) );
				case 7:
					return (RTFBorderProperties)getObject( sectionProperties, "border-top" );
				case 8:
					return (RTFBorderProperties)getObject( sectionProperties, "border-bottom" );
				case 9:
					return (RTFBorderProperties)getObject( sectionProperties, "border-left" );
				case 10:
					return (RTFBorderProperties)getObject( sectionProperties, "border-right" );
				case 11:
					return (RTFBorderProperties)getObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr) );
				case 12:
					return (RTFBorderProperties)getObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr) );
				default:
					return (RTFBorderProperties)getObject( paragraphProperties, "border-left" );
			}
		}
		catch ( NullPointerException ex ) {
			// The new object is stored before it is returned, so later calls get the same instance
			// and changes made through it stay in the map.
			RTFBorderProperties param = new RTFBorderProperties(getImporter());
			switch (what) {
				case 1:
					putObject( paragraphProperties, "border-right", param );
					break;
				case 2:
					putObject( paragraphProperties, "border-top", param );
					break;
				case 3:
					putObject( paragraphProperties, "border-bottom", param );
					break;
				case 4:
					putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside), param );
					break;
				case 5:
					putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside), param );
					break;
				case 6:
					putObject( characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter), param );
					break;
				case 7:
					putObject( sectionProperties, "border-top", param );
					break;
				case 8:
					putObject( sectionProperties, "border-bottom", param );
					break;
				case 9:
					putObject( sectionProperties, "border-left", param );
					break;
				case 10:
					putObject( sectionProperties, "border-right", param );
					break;
				case 11:
					putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr), param );
					break;
				case 12:
					putObject( paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr), param );
					break;
				default:
					putObject( paragraphProperties, "border-left", param );
					break;
			}
			return param;
		}
	}
	
	/**
	 * The option map is created only in this style's own paragraph map, never in a parent's, even
	 * when a parent already has options.
	 */
	private void setPosObjOption( int arg, Integer value) {
		if ( ! this.hasOwnProperty(this.paragraphProperties, "_posobjopts" ) ) {
			this.putObject( this.paragraphProperties, "_posobjopts", new RtfPropertyMap( this.getImporter() ) );
		}
		( (RtfPropertyMap)this.getObjectOrNull( this.paragraphProperties, "_posobjopts" ) ).setProperty( arg, value );
	}
	
	/**
	 * Deep mode combines the option maps of the whole chain; otherwise only this style's own map,
	 * which may be null, is returned.
	 */
	public RtfPropertyMap getPosObjOpts(boolean deep) { 
		if (deep) return this.resolvePosObjOpts( null );
		return (RtfPropertyMap)this.getObjectOrNull( this.paragraphProperties, "_posobjopts" ); 
	}
	
	/**
	 * Each style combines its own map with what the styles below it collected and passes the
	 * result upward, until a paragraph "__STOP" or the end of the chain. The result is null when
	 * no style in that part of the chain has options.
	 */
	protected RtfPropertyMap resolvePosObjOpts( RtfPropertyMap child ) {
		RtfPropertyMap myMap = getPosObjOpts( false );
		if ( getObjectOrNull( this.paragraphProperties, "__STOP" ) == null && parentStyle != null ) {
			return parentStyle.resolvePosObjOpts( myMap == null ? child : myMap.combinedWith( child ) );
		}
		if ( myMap == null ) return child;
		return myMap.combinedWith( child );
	}
	
	/**
	 * Returns the heading level derived from a "heading N" style name or the outline level, 0 if none.
	 */
	public int getHeadingLevel() {
		int i = 0;
		// For "Heading 12a" the digits after the eighth character give "12", so the level is 12. A
		// name with no digit there leaves an empty string, which fails to parse, is logged, and
		// gives 0.
		if (this.getStyleName().toLowerCase().startsWith("heading ")) {
			String num = this.getStyleName().substring(8);
			String buff = "";
			for ( int curPos = 0; curPos < num.length() && Character.isDigit( num.charAt(curPos) ); curPos++ ) {
				buff += num.charAt(curPos);
			}
			try { i = new Integer(buff); } 
			catch (Exception e) {
				this.getLogger().detail(this.getImporter().makePositionString() + ": " + e.getMessage() + " in isHeadingStyle( '" + this.getStyleName() + "' )");
				i = 0;
			}
		}
		// When no heading name applies and the RespectParOutlineLevel parameter is on (the
		// default), the zero-based outline level is turned into a one-based heading level; for
		// example, outline level 0 gives 1.
		if (this.getImporter().getParameterBoolean("RespectParOutlineLevel", true) && i == 0 && getOutlineLevel() != -1) {
			i = getOutlineLevel() + 1;
		}
		// Writing the outline level back is a side effect that buildListStyle relies on when it
		// calls this method without using the result.
		if (i > 0) this.putInt( this.paragraphProperties, "_outllev", i-1 );
		return i;
	}
	
	/**
	 * Builds a fresh style that holds only the list marker properties of this paragraph's list
	 * override and level. Without a positive list index, a non-negative level and an override
	 * table the style stays empty.
	 */
	private RTFStyle buildListStyle() {
		RTFStyle listStyle = new RTFStyle(this.getImporter());
		RTFListOverrideTableDest overrideTable = this.getImporter().getListOverrideTableNative();
		this.getHeadingLevel();
		int listVal = this.getListIndexValue();
		int lev = this.getListLevel();
		if ( listVal > 0 && lev >= 0 && overrideTable != null) {
			String alignment;
			// Alignment codes 1 and 2 give center and right; all others give left.
			switch (overrideTable.getAlignment(listVal,lev)) {
				case 1:
					alignment = "center";
					break;
				case 2:
					alignment = "right";
					break;
				default:
					alignment = "left";
					break;
			}
			listStyle.putString( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerAlign), alignment );
			String follow;
			// Suffix code 0 means a tab after the marker and 2 means nothing; any other code means
			// a space.
			switch (overrideTable.getSuffix(listVal,lev)) {
				case 0:
					follow = "tab";
					break;
				case 2:
					follow = "nothing";
					break;
				default:
					follow = "space";
					break;
			}
			listStyle.putString( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow), follow );
			String str = overrideTable.getNumberText(listVal,lev);
			listStyle.putString( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerTemplate), RtfListBuilder.escapeText( str, this.getLogger() ) );
			// The marker offset is this style's deep text indent, so a hanging indent positions
			// the marker.
			listStyle.putInt( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerOffset), this.getTextIndent() );
			ListLevel level = overrideTable.getLevel(listVal,lev);
			if (level != null) listStyle.putInt( listStyle.getParagraphMap(), "_lstyl", level.getNumberType() );
			listStyle.putInt( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListLevel), lev );
			listStyle.putString( listStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingRestart), overrideTable.isRestartEnabled(listVal,lev) ? "on-parent-increment" : "never" );
		}
		return listStyle;
	}
	
	/**
	 * Produces a style that holds the list properties of this style and all 
	 * properties inherited along the parent chain, up to the "__STOP" markers.
	 */
	public RTFStyle createMergedStyle() {
		// The list style is merged in first, so its paragraph properties are already present and
		// the chain walk below, which never overwrites keys, cannot replace them.
		RTFStyle enormousStyle = new RTFStyle(this.getImporter());
		boolean stop0 = false;
		boolean stop1 = false;
		boolean stop2 = false;
		
		enormousStyle = mergeCharAndParagraph(enormousStyle, buildListStyle());
		
		// The chain is walked from this style upward, so the nearest value of each key wins.
		// Section, paragraph and character maps stop independently after the style whose map
		// carries "__STOP", and that style's own keys are still included; the table maps are not
		// merged.
		for ( RTFStyle self = this; self != null; self = self.getParentStyle() ) {
			if ( ! stop0 ) {
				for ( Iterator i = self.getSectionMap().keySet().iterator(); i.hasNext(); ) {
					String key = filterProperty( (String)i.next() );
					if ( key != null && ! enormousStyle.getSectionMap().containsKey( key ) ) {
						enormousStyle.putObject( enormousStyle.getSectionMap(), key, self.getSectionMap().get( key ) );
					}
				}
				if ( self.getSectionMap().containsKey("__STOP") ) {
					stop0 = true;
				}
			}
			if ( ! stop1 ) {
				for ( Iterator i = self.getParagraphMap().keySet().iterator(); i.hasNext(); ) {
					String key = filterProperty( (String)i.next() );
					if ( key != null && ! enormousStyle.getParagraphMap().containsKey( key ) ) {
						enormousStyle.putObject( enormousStyle.getParagraphMap(), key, self.getParagraphMap().get( key ) );
					}
				}
				if ( self.getParagraphMap().containsKey("__STOP") ) {
					stop1 = true;
				}
			}
			if ( ! stop2 ) {
				for ( Iterator i = self.getCharacterMap().keySet().iterator(); i.hasNext(); ) {
					String key = filterProperty( (String)i.next() );
					if ( key != null && ! enormousStyle.getCharacterMap().containsKey( key ) ) {
						enormousStyle.putObject( enormousStyle.getCharacterMap(), key, self.getCharacterMap().get( key ) );
					}
				}
				if ( self.getCharacterMap().containsKey("__STOP") ) {
					stop2 = true;
				}
			}
		}
		return enormousStyle;		
	}
	
	/**
	 * Returns a style holding the character properties of this style that differ 
	 * from those of the given style, or null if there are none.
	 */
	public RTFStyle differenceWith( RTFStyle srcStrs, CSSPropertyFilter targetProps, boolean includeOnFalseInTarget ) {
		RTFStyle curStyle = this;
		RTFStyle runStyle = new RTFStyle( this.getImporter() );
		Map srcCharMap = srcStrs.getCharacterMap(); 
		Map trgCharMap = this.getCharacterMap();
		for (Iterator i = trgCharMap.keySet().iterator(); i.hasNext();)
		{
			String runPropKey = filterProperty( (String)i.next() );
			if ( runPropKey == null ) continue;
			Object runPropVal = srcCharMap.get( runPropKey );
			// Apart from the filter test, a key is kept when the source has a value whose string
			// form differs. When the source lacks the key, it is kept unless
			// includeOnFalseInTarget is set and the value is Boolean false; for example, an own
			// bold false against a source without bold is then left out.
			if ( ( targetProps != null && ( targetProps == null || targetProps.filter( runPropKey ) == null ) )
					|| ( null != runPropVal
						? ! trgCharMap.get(runPropKey).toString().equals( runPropVal.toString() )
						: ! includeOnFalseInTarget || !( trgCharMap.get(runPropKey) instanceof Boolean ) || ( (Boolean)trgCharMap.get(runPropKey) ).booleanValue() ) )
			{
				// Values are copied with ObjectCopier, so changes to the result do not reach this
				// style's objects.
				runStyle.getCharacterMap().put( runPropKey, ObjectCopier.copy( trgCharMap.get( runPropKey ) ) );
			}
		}
		if ( runStyle.getCharacterMap().size() == 0 ) return null;
		return runStyle;
	}
		
	/**
	 * Returns a style holding the paragraph properties of this style and its parents 
	 * (up to the given style) that are not already given by the parent or the 
	 * paragraph style, or null if there are none.
	 */
	public RTFStyle differenceFrom( RTFStyle srcStrs )  {
		RTFStyle curStyle = this;
		RTFStyle keepyle = new RTFStyle( this.getImporter() );
		srcStrs.getParagraphMap();
		Vector tabLevModVector = new Vector();
		// Walks from this style upward, stopping before srcStrs, at a style whose paragraph map
		// carries "__STOP", or at the end of the chain.
		while (curStyle != srcStrs && curStyle != null) {
			Map tgtParaMap = curStyle.getParagraphMap();
			int tgtStyleId = curStyle.getParagraphId(true);
			for ( Iterator j = tgtParaMap.keySet().iterator(); j.hasNext(); ) {
				String propKey = RTFStyle.filterProperty( (String)j.next() );
				RTFStyle parent = curStyle.getParentStyle();
				// The style-table paragraph style of the current level's id is a second place
				// where a value may already be given; an id of -1 means there is none.
				RTFStyle paraStyle = tgtStyleId == -1 ? null : this.getImporter().getStyleTableNative().getStyle( tgtStyleId, 2 );
				if ( propKey == null ) continue;
				// "_sid" is always kept, so the result names its paragraph style even when a
				// parent has the same id.
				if ( ! propKey.equals("_sid") ) {
					if ( parent != null ) {
						parent = parent.findOwnerStyle( parent.getParagraphMap(), propKey );
					}
					if ( parent != null ) {
						Object parentVal = parent.getParagraphMap().get( propKey );
						// A matching string is not enough for line-height, whose CSS text also
						// depends on "_slmult" and the font size, so the rendered CSS must match
						// too.
						if ( parentVal != null && tgtParaMap.get( propKey ).toString().equals( parentVal.toString() )
								&& ( ! propKey.equals("line-height")
									|| curStyle.styleToCss( propKey, false, this.getUnitsMap() ).equals( parent.styleToCss( propKey, false, this.getUnitsMap() ) ) ) ) {
							continue;
						}
					} else if ( tgtParaMap.get( propKey ) instanceof Boolean && ! ( (Boolean)tgtParaMap.get( propKey ) ).booleanValue() ) {
						continue;
					}
					if ( paraStyle != null ) {
						RTFStyle owner = paraStyle.findOwnerStyle( paraStyle.getParagraphMap(), propKey );
						if ( owner != null ) {
							Object ownerVal = owner.getParagraphMap().get( propKey );
							if ( ownerVal != null && tgtParaMap.get( propKey ).toString().equals( ownerVal.toString() )
									&& ( ! propKey.equals("line-height")
										|| curStyle.styleToCss( propKey, false, this.getUnitsMap() ).equals( owner.styleToCss( propKey, false, this.getUnitsMap() ) ) ) ) {
								continue;
							}
						}
					}
				}
				keepyle.getParagraphMap().put( propKey, ObjectCopier.copy( tgtParaMap.get( propKey ) ) );
			}
			// A style carrying a paragraph "__STOP" is still compared, but its parents are not.
			if ( ! curStyle.hasOwnProperty( curStyle.getParagraphMap(), "__STOP" ) )
				curStyle = curStyle.getParentStyle();
			else 
				curStyle = null;
		}
		if ( keepyle.getCharacterMap().containsKey("_CHRfsize") ) {
			for (int i = 0; i < tabLevModVector.size(); i++) {
				keepyle.putObject( keepyle.getParagraphMap(), (String)((Pair)tabLevModVector.elementAt(i)).first(), ((Pair)tabLevModVector.elementAt(i)).second() );
			}
		}
		// Returning null instead of an empty style lets callers skip styles without differences.
		if ( keepyle.getCharacterMap().size() == 0 && keepyle.getParagraphMap().size() == 0 ) return null;
		return keepyle;
	}
	
	public boolean readBoolean( Map props, String propName, boolean deepAssessment ) {
		if (deepAssessment) return this.getDeepBoolean( props, propName );
		else return this.getBoolean( props, propName );
	}
	
	public int readInt( Map props, String propName, boolean deepAssessment ) {
		if (deepAssessment) return this.getDeepInt( props, propName );
		else return this.getInt( props, propName );
	}

	public String readString( Map props, String propName, boolean deepAssessment ) {
		if (deepAssessment) return this.getDeepString( props, propName );
		else return this.getString( props, propName );
	}
	
	public boolean hasValue( Map props, String propName, boolean deepAssessment ) {
		if (deepAssessment) return this.hasProperty( props, propName );
		else return this.hasOwnProperty( props, propName );		
	}
	
	/**
	 * For example, readIntOr(map, "_llev", 0, true) returns 0 when no style in the chain has an
	 * Integer "_llev".
	 */
	public int readIntOr( Map props, String propName, int iValue, boolean deepAssessment ) {
		try {
			if (deepAssessment) return this.getDeepInt( props, propName );
			return this.getInt( props, propName );
		} catch ( Exception ex ) {
			return iValue;
		}
	}
	
	public String readStringOr( Map props, String propName, String sValue, boolean deepAssessment  ) {
		try {
			if (deepAssessment) return this.getDeepString( props, propName );
			return this.getString( props, propName );
		} catch ( Exception ex ) {
			return sValue;
		}
	}
	
	/**
	 * Clones this style together with its section, paragraph and character maps.
	 * The values in the maps are not cloned.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields, including the parent reference and the table map
		// reference, so the copy shares its parent and table map with the original. The three maps
		// replaced below are separate, so writes to them do not affect the original.
		RTFStyle newStyle = (RTFStyle)super.clone();
		newStyle.sectionProperties   = (HashMap)this.sectionProperties.clone();
		newStyle.paragraphProperties = (HashMap)this.paragraphProperties.clone();
		newStyle.characterProperties = (HashMap)this.characterProperties.clone();
		return newStyle;
	}
	
	/**
	 * @return the clone of this style, or null if cloning fails.
	 */
	public RTFStyle copyStyle() {
		// A null result tells callers such as adjustListIndent that the copy failed; this class
		// implements Cloneable, so clone does not throw for that reason.
		try {
			return (RTFStyle)this.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * The catches turn a missing "_intbl" into false and a missing text visibility into not
	 * hidden.
	 */
	private boolean isInTable() {
		try {
			return getDeepBoolean( this.paragraphProperties, "_intbl" );
		} catch (NullPointerException x) { return false; }
	}
	
	public boolean isHidden() {
		try {
			return getDeepString( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility) ).equals("none");
		} catch (NullPointerException x) { return false; }
	}

	/**
	 * @return the table nesting depth of a paragraph with this style, 0 if not in a table.
	 */
	public int getTableNesting() {
		// For example, a paragraph in a table with "_tblnest" 0 or no value gets depth 1, and one
		// with 3 gets 3; nestLevel is then added and the sum is kept at 0 or above.
		int result;
		if (!isInTable()) {
			result = 0;
		} else {
			try {
				result = getDeepInt( this.paragraphProperties, "_tblnest" );
				if ( result <= 1 )
					result = 1;
			} catch (NullPointerException x) { result = 1; }
		}
		return Math.max(0, result + this.nestLevel);
	}
	
	/**
	 * 0 means no list; the "_ls" CSS conversion emits a list group only when this is nonzero.
	 */
	public int getListIndexValue() {
		try {
			return getDeepInt( this.paragraphProperties, "_ls" );
		} catch (NullPointerException x) { return 0; }
	}
	
	/** Stores the zero-based outline level that getOutlineLevel reads. */
	public void setOutlineLevel( int level ) {
		this.putInt( this.paragraphProperties, "_outllev", level );
	}
	
	/**
	 * Makes the style-table entry of this style's id its parent, so the entry's properties apply:
	 * the character style when a character id is set, else the paragraph style.
	 */
	public void applyStyle() {
		RTFStyleTableDest table = this.getImporter().getStyleTableNative();
		RTFStyle entry = null;
		if ( this.getCharacterId(false) >= 0 ) entry = table.getStyle( this.getCharacterId(false), 1 );
		if ( entry == null && this.getParagraphId(false) >= 0 ) entry = table.getStyle( this.getParagraphId(false), 2 );
		if ( entry != null ) this.setParent( entry );
	}
	
	/** Sets both components of the border spacing to the given value; 0 collapses the borders. */
	public void setBorderSpacing( int spacing ) {
		this.putString( this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacing),
				Utility.setMangledComponent( Utility.setMangledComponent( "", 0, "" + spacing ), 1, "" + spacing ) );
	}
	
	/**
	 * -1 means no outline level, which getHeadingLevel and the "_outllev" conversion treat as
	 * none.
	 */
	public int getOutlineLevel() {
		try {
			return getDeepInt( this.paragraphProperties, "_outllev" );
		} catch (NullPointerException x) { return -1; }
	}
	
	/**
	 * The fallback 23 is the code that getCssProperties decodes as "disc".
	 */
	public int getListStyleType() {
		try {
			return getDeepInt( this.paragraphProperties, "_lstyl" );
		} catch (NullPointerException x) { return 23; }
	}
	
	public int getMarginLeft() {
		try {
			return getDeepInt( this.paragraphProperties, "margin-left" );
		} catch (NullPointerException x) { return 0; }
	}
	
	public void setMarginLeft( int newLeft ) {
		this.putInt( this.paragraphProperties, "margin-left", newLeft );
	}
	
	/**
	 * When this paragraph is in a list, the character format of its list level may own a text
	 * indent that replaces this style's own. Any failure along the list lookup, including a
	 * missing "_ls" or "_llev" in this style's own map, leaves the style's own indent.
	 */
	public int getFirstLineIndent() {
		int result = this.getTextIndent();
		try {
			int iLs = this.getInt( paragraphProperties, "_ls");
			RTFStyle listStyle = this.getImporter().getListTableNative().getList( this.getImporter().getListOverrideTableNative().getOverride( iLs ).getListId() ).getLevel( this.getInt( paragraphProperties, "_llev" ) ).getCharacterFormat(); 
			try {
				if (listStyle.hasOwnProperty( listStyle.getParagraphMap(), "text-indent")) {
					result = listStyle.getTextIndent();
				}
			} catch (Exception e) { }
		} catch (Exception ev) {
		}
		return result;
	}
	
	public int getTextIndent() {
		try {
			return getDeepInt( this.paragraphProperties, "text-indent" );
		} catch (NullPointerException x) { return 0; }
	}
	
	public int getListLevel() {
		try {
			return getDeepInt( this.paragraphProperties, "_llev" );
		} catch (NullPointerException x) { return 0; }
	}
	
	/**
	 * Unlike most getters here this one throws when no style in the chain sets widow control; the
	 * widows and orphans conversion catches that and emits nothing.
	 */
	public boolean isWidowControl() {
		return getDeepBoolean( this.paragraphProperties, "_widowcontrol" );
	}
	
	/**
	 * 1 is used when no style in the chain sets a unicode skip count.
	 */
	public int getUniSkip() {
		try {
			return getDeepInt( this.characterProperties, "_uniskip" );
		} catch (NullPointerException x) { return 1; }
	}
	
	/**
	 * The fallback 8 is the value for which pageRuleCss measures margins from the page edge.
	 */
	public int getPageBorderOptions() {
		try {
			return getDeepInt( this.sectionProperties, "_pgbrdropts" );
		} catch (Exception x) { return 8; }
	}
	
	@Override
	public String toString() {
		// Debug form: "{" then "s.", "t.", "p." and "c." entries for the section, table, paragraph
		// and character maps, each as "key=value; ", then "}".
		StringBuilder dbg = new StringBuilder();
		dbg.append("{");
		for (Iterator i = this.getSectionMap().keySet().iterator(); i.hasNext(); )
		{
			String key = (String)i.next();
			dbg.append("s.").append(key).append("=").append(getObjectOrNull(getSectionMap(), key)).append("; ");
		}
		for (Iterator i = this.getTableMap().keySet().iterator(); i.hasNext(); )
		{
			String key = (String)i.next();
			dbg.append("t.").append(key).append("=").append(getObjectOrNull(getTableMap(), key)).append("; ");
		}
		for (Iterator i = this.getParagraphMap().keySet().iterator(); i.hasNext(); )
		{
			String key = (String)i.next();
			dbg.append("p.").append(key).append("=").append(getObjectOrNull(getParagraphMap(), key)).append("; ");
		}
		for (Iterator i = this.getCharacterMap().keySet().iterator(); i.hasNext(); )
		{
			String key = (String)i.next();
			dbg.append("c.").append(key).append("=").append(getObjectOrNull(getCharacterMap(), key)).append("; ");
		}
		dbg.append("}");
		return dbg.toString();
	}

	/**
	 * @param i is the color index in the color table of the importer.
	 * @return the color in #RRGGBB format, or black if the index cannot be resolved.
	 */
	public String colorHexString( int i ) {
		try {
			return this.getImporter().getColorTableNative().getColor( i ).toHex();
		} catch (Exception x) { return "#000000"; }
	}
	
	/**
	 * Reads only this style's own character map. A non-empty explicit background wins; the empty
	 * marker from the shading tokens, or no background at all, leads to blending the pattern
	 * colors.
	 */
	public String getBackgroundColor() {
		try {
			if ( getString( this.getCharacterMap(), "background-color").length() > 0 ) {
				return getString( this.getCharacterMap(), "background-color");
			}
		} catch ( Exception e ) { }
		String patcol;
		try {
			patcol = getString( this.getCharacterMap(), "_patcol");
		} catch ( Exception e ) { patcol = null; }
		String patbcol;
		try {
			patbcol = getString( this.getCharacterMap(), "_patbcol");
		} catch ( Exception e ) { patbcol = null; }
		int shad;
		try {
			shad = getInt( this.getCharacterMap(), "_shad");
		} catch ( Exception e ) { shad = 0; }
		int pattype;
		try {
			pattype = getInt( this.getCharacterMap(), "_pattype");
		} catch ( Exception e ) { pattype = 0; }
		return blendColors( patcol, patbcol, shad, pattype );
	}
	
	/**
	 * Same as getBackgroundColor, but reads this style's own paragraph map.
	 */
	public String getParaBackgroundColor() {
		try {
			if ( getString( this.getParagraphMap(), "background-color").length() > 0 ) {
				return getString( this.getParagraphMap(), "background-color");
			}
		} catch ( Exception e ) { }
		String patcol;
		try {
			patcol = getString( this.getParagraphMap(), "_patcol");
		} catch ( Exception e ) { patcol = null; }
		String patbcol;
		try {
			patbcol = getString( this.getParagraphMap(), "_patbcol");
		} catch ( Exception e ) { patbcol = null; }
		int shad;
		try {
			shad = getInt( this.getParagraphMap(), "_shad");
		} catch ( Exception e ) { shad = 0; }
		int pattype;
		try {
			pattype = getInt( this.getParagraphMap(), "_pattype");
		} catch ( Exception e ) { pattype = 0; }
		return blendColors( patcol, patbcol, shad, pattype );
	}
	
	/**
	 * @return null for the internal properties that are not to be copied or output, else the property itself.
	 */
	public static String filterProperty( String s ) {
		if (!s.equals("__STOP") && !s.equals("_uniskip") && !s.equals("_CHRassfont")) {
			return s;
		}
		return null;
	}
	
	/**
	 * Returns null when no style in the chain has a language or the lookup fails.
	 */
	public String getLanguage() {
		try {
			return localeName( this.getDeepInt( this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_XmlLang) ) );
		} catch ( Exception e ) {
			return null;
		}
	}
	
	/**
	 * Uses the base font of the deep font number. If anything fails, the default font's own name
	 * is used; null means neither is available.
	 */
	public String getFontFamily() {
		try {
			int fontIndex = getDeepInt( characterProperties, "_CHRfont");
			return this.getRootDestination().getFontTable().getFont( fontIndex ).getBaseFont().getName();
		} catch ( Exception e ) {
			try {
				return this.getRootDestination().getFontTable().getFont( this.getRootDestination().getDefaultFontNumber() ).getName();
			} catch ( Exception e2 ) {
				return null;
			}
		}
	}
	
	/** "name.value" of a character property: equal properties give equal strings. */
	public String getValueString( String name ) {
		return name + "." + this.getObjectOrNull( this.characterProperties, name );
	}
	
	/**
	 * Delegates to LocaleTable.
	 */
	public static String localeName(int i) {
		return LocaleTable.getLocaleName(i);
	}
	
	/**
	 * Returns the CSS declarations for the given style property as a string.
	 */
	public String styleToCss( String style, boolean filter, CSSUnitsMap userProps ) {
		Map props = getCssProperties( style, filter);
		StringBuilder retval = new StringBuilder();
		Iterator i = props.keySet().iterator();
		while (i.hasNext()) {
			String propName = i.next().toString();
			String cssValText = ((CSSValue)props.get( propName )).toPrettyStringCSS( userProps.getUnitId( propName ), userProps.getUnitPrecision( propName ) );
			retval.append(CSSProperties.makeValidCSS2Identifier(propName));
			retval.append(": ");
			retval.append(cssValText);
			if (i.hasNext()) retval.append("; ");
		}
		return retval.toString();
	}

	/**
	 * Converts one style property into CSS properties.
	 * @param prop is the style property.
	 * @param liberal if true, the property is also looked up in the parent styles.
	 */
	public Map getCssProperties(String prop, boolean liberal) {
		Map cssProps = new HashMap();
		CSSColorValue color = null;
		// The whole dispatch below compares with ==, which matches the literal keys only for an
		// interned string.
		prop = prop.intern();
		// In non-liberal mode a key that none of this style's section, paragraph or character maps
		// holds gives an empty map. The four underline and strike names are exempt, because they
		// are derived from "_CHRul" and "_CHRstrike" rather than stored under their own names.
		if ( ! liberal
				&& ! hasOwnProperty( this.sectionProperties, prop ) 
				&& ! hasOwnProperty( this.paragraphProperties, prop ) 
				&& ! hasOwnProperty( this.characterProperties, prop ) 
				&& prop != "text-decoration"
				&& prop != CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineStyle) 
				&& prop != CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineMode) 
				&& prop != CSSProperties.translateToName(CSSProperties.kCSS_TextLineThroughStyle) ) {
			return cssProps; 
		}
		
		if (prop == "display") {
			switch (this.styleType) {
				default:
					CSSValue.createIdent( "block" );
				case 1:
					CSSValue.createIdent( "inline" );
					break;
				case 4:
					break;
			}
			cssProps.put("display", CSSValue.createIdent( "table" ));
			return cssProps;
		}
		// Character styles (type 1) use the single character border for every side; others use the
		// paragraph side. getBorderOrNew creates a missing border, so asking for this CSS also
		// stores an empty border object.
		if (prop == "border-left") {
			return getBorderOrNew(this.styleType == 1 ? 6 : 0).toCssMapWithColor(prop);
		}
		if (prop == "border-right") {
			return getBorderOrNew(this.styleType == 1 ? 6 : 1).toCssMapWithColor(prop);
		}
		if (prop == "border-top") {
			return getBorderOrNew(this.styleType == 1 ? 6 : 2).toCssMapWithColor(prop);
		}
		if (prop == "border-bottom") {
			return getBorderOrNew(this.styleType == 1 ? 6 : 3).toCssMapWithColor(prop);
		}
		// The character border is one object expanded into four side declarations.
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderCharacter)) {
			cssProps.putAll(getBorderOrNew(6).toCssMapWithColor("border-left"));
			cssProps.putAll(getBorderOrNew(6).toCssMapWithColor("border-right"));
			cssProps.putAll(getBorderOrNew(6).toCssMapWithColor("border-top"));
			cssProps.putAll(getBorderOrNew(6).toCssMapWithColor("border-bottom"));
			return cssProps;
		}
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside)) {
			return getBorderOrNew(this.styleType == 1 ? 6 : 4).toCssMapWithColor(prop);
		}
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside)) {
			return getBorderOrNew(this.styleType == 1 ? 6 : 5).toCssMapWithColor(prop);
		}
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderTlbr)) {
			return getBorderOrNew(11).toCssMapWithColor(prop);
		}
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderBltr)) {
			return getBorderOrNew(12).toCssMapWithColor(prop);
		}
		
		if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.characterProperties, prop, liberal) ));
		} else if (prop == "padding-top" || prop == "padding-right" || prop == "padding-bottom" || prop == "padding-left") {
			// a padding the paragraph does not set is taken from the section
			cssProps.put(prop, CSSValue.createLength( readInt(hasValue(this.paragraphProperties, prop, liberal) ? this.paragraphProperties : this.sectionProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_CroppingTop)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_CroppingBottom)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_CroppingLeft)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_CroppingRight)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == "text-align") {
			CSSIdentValue cssAlign;
			switch (readInt(this.paragraphProperties, "text-align", liberal)) {
				case 2:
					cssAlign = CSSValue.createIdent("right");
					break;
				case 3:
					cssAlign = CSSValue.createIdent("justify");
					break;
				case 4:
					cssAlign = CSSValue.createIdent("center");
					break;
				default:
					cssAlign = CSSValue.createIdent("left");
					break;
			}
			cssProps.put(prop, cssAlign);
		} else if (prop == "text-indent") {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, "text-indent", liberal), 5 ));
		} else if (prop == "color") {
			String str = readString(this.characterProperties, "color", liberal);
			if (str.length() > 0)
				color = CSSValue.createColor( str );
			if( color != null ) cssProps.put(prop, color);
		} else if (prop == "background-color") {
			try {
				if (this.styleType == 1) {
					String str;
					if ((str = getBackgroundColor()).length() > 0)
						color = CSSValue.createColor( str );
					else if ((str = readString(this.characterProperties, "background-color", liberal)).length() > 0)
						color = CSSValue.createColor( str );
				} else {
					String str;
					if ((str = getParaBackgroundColor()).length() > 0)
						color = CSSValue.createColor( str );
					else if ((str = readString(this.paragraphProperties, "background-color", liberal)).length() > 0)
						color = CSSValue.createColor( str );
				}
			}
			catch (Exception ex) {
				color = null;
			}
			if( color != null ) cssProps.put(prop, color);
		} else if (prop == "margin-left") {
			int x;
			try {
				x = readInt(this.paragraphProperties, "margin-left", liberal);
			} catch (NullPointerException n) {
				x = readInt(this.sectionProperties, "margin-left", liberal);
			}
			int now = 0;
			if( now < 0 )
				x += now;
			CSSValue cssD;
			if (x == Integer.MIN_VALUE)
				cssD = CSSValue.createAuto();
			else
				cssD = CSSValue.createLength( x, 5 );
			cssProps.put(prop, cssD);
		} else if (prop == "margin-top") {
			CSSValue cssD;
			try {
				if (readInt(this.paragraphProperties, "margin-top", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.paragraphProperties, "margin-top", liberal), 5 );
			} catch (NullPointerException n) {
				if (readInt(this.sectionProperties, "margin-top", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.sectionProperties, "margin-top", liberal), 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == "margin-right") {
			CSSValue cssD;
			try {
				if (readInt(this.paragraphProperties, "margin-right", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.paragraphProperties, "margin-right", liberal), 5 );
			} catch (NullPointerException n) {
				if (readInt(this.sectionProperties, "margin-right", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.sectionProperties, "margin-right", liberal), 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == "margin-bottom") {
			CSSValue cssD;
			try {
				if (readInt(this.paragraphProperties, "margin-bottom", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.paragraphProperties, "margin-bottom", liberal), 5 );
			} catch (NullPointerException n) {
				if (readInt(this.sectionProperties, "margin-bottom", liberal) == Integer.MIN_VALUE) cssD = CSSValue.createAuto();
				else cssD = CSSValue.createLength( readInt(this.sectionProperties, "margin-bottom", liberal), 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == "line-height") {
			int slmult;
			CSSValue tmpCSSD;
			try {
				slmult = readInt(this.paragraphProperties, "_slmult", liberal);
			} catch (Exception e2) {
				slmult = 0;
			}
			if (slmult == 1) {
				// multiple line spacing is given in 240ths of a line
				tmpCSSD = CSSValue.createNumber(readInt(this.paragraphProperties, "line-height", liberal) / 240.0);
			} else if (readInt(this.paragraphProperties, "line-height", liberal) != 1000
						&& readInt(this.paragraphProperties, "line-height", liberal) != 0) {
				boolean exact = readInt(this.paragraphProperties, "line-height", liberal) < 0;
				int minSpace = Math.abs(readInt(this.paragraphProperties, "line-height", liberal));
				if (exact) {
					cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_LineStackingStrategy), CSSValue.createIdent("block-line-height"));
					tmpCSSD = CSSValue.createLength( minSpace, 5 );
				} else {
					try {
						double fontSize;
						// The character font size is used, and the document default when none is
						// found.
						try { fontSize = readInt( this.characterProperties, "_CHRfsize", liberal ); } catch (Exception e5) { fontSize = this.getRootDestination().getDefaultFontSize(); }
						cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_LineStackingStrategy), CSSValue.createIdent("inline-line-height"));
						tmpCSSD = CSSValue.createLength( minSpace / this.getImporter().getUnitConverter().convert( fontSize, 9, 5 ), 11 );
					} catch (Exception ex) { return cssProps; }							
				}
			} else {
				tmpCSSD = CSSValue.createIdent("normal");
			}
			cssProps.put(prop, tmpCSSD);
		} else if (prop == "_CHRfont") {
			CSSIdentValue cssFontValue;
			FontTableEntry font;
			try {
				font = this.getImporter().getFontTableNative().getFont( readInt(this.characterProperties, "_CHRfont", liberal) ).getBaseFont();
				if (font.getName().length() == 0)
					font = null;
			} catch (Exception ex) { font = null; }
			if (font != null) {
				cssProps.put("font-family", CSSValue.createString(font.getName()));
				if (font.getPitch() == 1 
					|| font.getName().startsWith("Courier")
					|| font.getName().startsWith("Monaco")
					|| font.getName().startsWith("VT100"))
					cssFontValue = CSSValue.createIdent("monospace");
				else {
					String pname = font.getRtfType();
					if (pname.equals("nil") || pname.equals("roman"))
						cssFontValue = CSSValue.createIdent("serif");
					else if (pname.equals("swiss"))
						cssFontValue = CSSValue.createIdent("sans-serif");
					else if (pname.equals("modern"))
						cssFontValue = CSSValue.createIdent("monospace");
					else if (pname.equals("decor") || pname.equals("script"))
						cssFontValue = CSSValue.createIdent("cursive");
					else if (pname.equals("tech"))
						cssFontValue = CSSValue.createIdent("serif");
					else
						cssFontValue = CSSValue.createIdent("serif");
				}
			} else
				cssFontValue = CSSValue.createIdent("serif");
			cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_FontFamilyGeneric), cssFontValue);
		} else if (prop == "_CHRit") {
			CSSIdentValue fontStyle;
			if (readBoolean(this.characterProperties, "_CHRit", liberal))
				fontStyle = CSSValue.createIdent("italic");
			else
				fontStyle = CSSValue.createIdent("normal");
			cssProps.put("font-style", fontStyle);
		} else if (prop == "_CHRcaps") {
			CSSIdentValue fontStyle;
			if (readBoolean(this.characterProperties, "_CHRcaps", liberal))
				fontStyle = CSSValue.createIdent("uppercase");
			else
				fontStyle = CSSValue.createIdent("none");
			cssProps.put("text-transform", fontStyle);
		} else if (prop == "_CHRstrike") {
			String value;
			switch (readInt(this.characterProperties, "_CHRstrike", liberal)) {
				case 1:
					value = "solid";
					break;
				case 2:
					value = "double";
					break;
				default:
					value = "none";
					break;
			}
			if (value.equals("none")) {
				cssProps.put("text-decoration", CSSValue.createIdent(value));
			} else {
				cssProps.put("text-decoration", CSSValue.createIdent("line-through"));
				cssProps.put("text-line-through-style", CSSValue.createIdent(value));
			}
		} else if (prop == "_CHRscaps") {
			CSSIdentValue fontStyle;
			if (readBoolean(this.characterProperties, "_CHRscaps", liberal))
				fontStyle = CSSValue.createIdent("small-caps");
			else
				fontStyle = CSSValue.createIdent("normal");
			cssProps.put("font-variant", fontStyle);
		} else if (prop == "_CHRbold") {
			CSSIdentValue fontStyle;
			if (readBoolean(this.characterProperties, "_CHRbold", liberal))
				fontStyle = CSSValue.createIdent("bold");
			else
				fontStyle = CSSValue.createIdent("normal");
			cssProps.put("font-weight", fontStyle);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor)) {
			cssProps.put(prop, CSSValue.createColor( readString(this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor), liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineMode)) {
			CSSIdentValue textDec;
			if ((readInt(this.characterProperties, "_CHRul", liberal) & 0x80) != 0)
				textDec = CSSValue.createIdent("skip-white-space");
			else
				textDec = CSSValue.createIdent("continuous");
			cssProps.put(prop, textDec);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineStyle)) {
			CSSIdentValue cssULineVal;
			switch (readInt(this.characterProperties, "_CHRul", liberal) & ~0x80) {
				case 1:
					cssULineVal = CSSValue.createIdent("solid");
					break;
				case 2:
					cssULineVal = CSSValue.createIdent("dotted");
					break;
				case 4:
					cssULineVal = CSSValue.createIdent("dashed");
					break;
				case 8:
					cssULineVal = CSSValue.createIdent("dot-dash");
					break;
				case 16:
					cssULineVal = CSSValue.createIdent("dot-dot-dash");
					break;
				case 32:
					cssULineVal = CSSValue.createIdent("double");
					break;
				case 64:
					cssULineVal = CSSValue.createIdent("solid thick");
					break;
				case 65:
					cssULineVal = CSSValue.createIdent("solid thick");
					break;
				case 66:
					cssULineVal = CSSValue.createIdent("dotted thick");
					break;
				case 68:
					cssULineVal = CSSValue.createIdent("dashed thick");
					break;
				case 72:
					cssULineVal = CSSValue.createIdent("dot-dash thick");
					break;
				case 80:
					cssULineVal = CSSValue.createIdent("dot-dot-dash thick");
					break;
				case 256:
					cssULineVal = CSSValue.createIdent("wave");
					break;
				default:
					cssULineVal = CSSValue.createIdent("none");
					break;
			}
			cssProps.put(prop, cssULineVal);
		} else if (prop == "_CHRul") {
			String str;
			try {
				str = readString(this.characterProperties, "color", liberal);
			} catch (Exception ex) { str = null; }
			cssProps.putAll(getCssProperties( CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineStyle), liberal));
			cssProps.putAll(getCssProperties( CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineMode), liberal));
			if( liberal ? this.hasProperty(this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor)) 
						: this.hasOwnProperty(this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor)) )
				cssProps.put( CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor), CSSValue.createColor( readString(this.characterProperties, CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor), liberal) ) );
			else if (str != null && str.length() > 0) {
				cssProps.put( CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineColor), CSSValue.createColor( str ) );
			}
			CSSValue tmp = (CSSValue)cssProps.get(CSSProperties.translateToName(CSSProperties.kCSS_TextUnderlineStyle));
			if ( tmp != null && ! tmp.getAsString().equals("none") )
				cssProps.put("text-decoration", CSSValue.createIdent("underline") );
			else {
				cssProps.put("text-decoration", CSSValue.createIdent("none") );
			}
		} else if (prop == "_CHRfsize") {
			cssProps.put("font-size", CSSValue.createLength( readInt(this.characterProperties, "_CHRfsize", liberal), 9 ));
		} else if (prop == "orphans" || prop == "widows" || prop == "_widowcontrol") {
			try {
				CSSIntValue cssWOVal;
				if (isWidowControl())
					cssWOVal = CSSValue.createInt(2);
				else
					cssWOVal = CSSValue.createInt(0);
				cssProps.put("widows", cssWOVal);
				cssProps.put("orphans", cssWOVal);
			}
			catch (Exception ex) { }
		} else if (prop == "_lstyl") {
			CSSIdentValue listStyle;
			switch (readInt(this.paragraphProperties, "_lstyl", liberal)) {
				case 1:
					listStyle = CSSValue.createIdent("upper-roman");
					break;
				case 2:
					listStyle = CSSValue.createIdent("lower-roman");
					break;
				case 3:
					listStyle = CSSValue.createIdent("upper-alpha");
					break;
				case 4:
					listStyle = CSSValue.createIdent("lower-alpha");
					break;
				case 23:
					listStyle = CSSValue.createIdent("disc");
					break;
				case 255:
					listStyle = CSSValue.createIdent("none");
					break;
				default:
					listStyle = CSSValue.createIdent("decimal");
					break;
			}
			cssProps.put("list-style-type", listStyle);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerTemplate)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontFamily)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerColor)) {
			String str = readString(this.paragraphProperties, prop, liberal);
			if (str.length() > 0)
				color = CSSValue.createColor( str );
			if( color != null ) cssProps.put(prop, color);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontSize)) {
			// The stored string carries its own unit and is converted with a fresh converter into
			// unit id 6.
			cssProps.put(prop, CSSValue.createLength( new UnitConverter().convert(readString(this.paragraphProperties, prop, liberal), 6), 6 ) );
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerAlign)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerOffset)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingAbsolute)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingRestart)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListLevel)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.paragraphProperties, prop, liberal) ));
		} else if (prop == "_CHRshift" || prop == CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlign) || prop == "_CHRsuper") {
			CSSValue cssVal = null;
			CSSLengthValue cssLVal = null;
			CSSIdentValue cssIVal = null;
			CSSIdentValue cssIVal2 = null;
			CSSValue cssFinal = null;
			if (this.hasValue(this.characterProperties, "_CHRsuper", liberal) && readString(this.characterProperties, "_CHRsuper", liberal) != null && readString(this.characterProperties, "_CHRsuper", liberal).length() > 0)
				cssVal = CSSValue.createIdent( readString(this.characterProperties, "_CHRsuper", liberal) );
			if (this.hasValue(this.characterProperties, "vertical-align", liberal))
				cssIVal = CSSValue.createIdent( readString(this.characterProperties, "vertical-align", liberal) );
			if (this.hasValue(this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlign), liberal))
				cssIVal2 = CSSValue.createIdent( readString(this.paragraphProperties, "vertical-align", liberal) );
			if (this.hasValue(this.characterProperties, "_CHRshift", liberal) && readInt(this.characterProperties, "_CHRshift", liberal) != 0)
				cssLVal = CSSValue.createLength( readInt(this.characterProperties, "_CHRshift", liberal), 9 );
			if (cssIVal2 != null)
				cssFinal = cssIVal2;
			if (cssLVal != null) 
				cssFinal = cssLVal;
			if (cssVal != null && ! cssVal.getAsString().equals("baseline")) 
				cssFinal = cssVal;
			if (cssIVal != null)
				cssFinal = cssIVal;
			if (cssFinal != null)
				cssProps.put("vertical-align", cssFinal);
		} else if (prop == "_outllev") {
			if (this.getOutlineLevel() != -1)
				cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_OutlineLevel), CSSValue.createInt(this.getOutlineLevel() + 1));
		} else if (prop == "_ls") {
			int l;
			try {
				l = readInt(this.paragraphProperties, "_ls", liberal);
			} catch (Exception e) { l = -9999; }
			int mapped = this.getImporter().getRootDestination().getListIndexTable().getIndex( l );
			if (this.getListIndexValue() != 0)
				cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_ListGroup), CSSValue.createInt(mapped));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ListGroup)) {
			int l;
			try {
				l = readInt(this.paragraphProperties, prop, liberal);
			} catch (Exception e) { l = -9999; }
			int mapped = this.getImporter().getRootDestination().getListIndexTable().getIndex( l );
			cssProps.put(CSSProperties.translateToName(CSSProperties.kCSS_ListGroup), CSSValue.createInt(mapped));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Width)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD); 
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Height)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_MinHeight)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "min-height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "min-height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_MinWidth)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "min-width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "min-width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_MaxHeight)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "max-height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "max-height", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_MaxWidth)) {
			CSSValue cssD;
			try {
				int i = readInt(this.paragraphProperties, "max-width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			} catch (NullPointerException n) {
				int i = readInt(this.sectionProperties, "max-width", liberal);
				if (i == Integer.MIN_VALUE)
					cssD = CSSValue.createAuto();
				else
					cssD = CSSValue.createLength( i, 5 );
			}
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PageBreakAfter) || prop == CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore)
				|| prop == CSSProperties.translateToName(CSSProperties.kCSS_PageBreakInside)) {
			CSSIdentValue cssIdent;
			try {
				cssIdent = CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) );
			} catch (NullPointerException n) {
				cssIdent = CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) );
			}
			cssProps.put(prop, cssIdent);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacing)) {
			int spacingH = Integer.parseInt(Utility.getMangledComponent(0, readString(this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacing), liberal)));
			int spacingV = Integer.parseInt(Utility.getMangledComponent(1, readString(this.paragraphProperties, CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacing), liberal)));
			cssProps.put("border-spacing-h", CSSValue.createLength( spacingH, 5 ));
			cssProps.put("border-spacing-v", CSSValue.createLength( spacingV, 5 ));
			cssProps.put("border-collapse", CSSValue.createIdent( spacingH == 0 && spacingV == 0 ? "collapse" : "separate" ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Position)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Float)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ZIndex)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Top)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Left)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Right)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Bottom)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderWidth)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderStyle)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FacingPages)) {
			try { 
				cssProps.put(prop, CSSValue.createIdent( Boolean.toString( readBoolean(this.paragraphProperties, prop, liberal) ) ));
			} catch (Exception exx) {
				try { 
					cssProps.put(prop, CSSValue.createIdent( Boolean.toString( readBoolean(this.sectionProperties, prop, liberal) ) ));
				} catch (Exception ex) {
					cssProps.put(prop, CSSValue.createIdent( "false" ));
				}
			}
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_HasTitlepage)) {
			try { 
				cssProps.put(prop, CSSValue.createIdent( Boolean.toString( readBoolean(this.sectionProperties, prop, liberal) ) ));
			} catch (Exception ex) {
				cssProps.put(prop, CSSValue.createIdent( "false" ));
			}
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BorderColor)) {
			cssProps.put(prop, CSSValue.createColor( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.sectionProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.sectionProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TabStops)) {
			CSSValue tabs = this.getTabVector().toCssValue();
			if (((CSSListValue)tabs).size() > 0)
				cssProps.put(prop, tabs);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_EditingRights)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WrapDistanceHorizontal)) {
			try {
				cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
			} catch (NullPointerException n) { }
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WrapDistanceVertical)) {
			try {
				cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
			} catch (NullPointerException n) { }
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Page)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ColumnCount)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ColumnGap)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.sectionProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ColumnRule)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ColumnWidth)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.sectionProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LetterSpacing)) {
			CSSValue cssD;
			if (readInt(this.characterProperties, prop, liberal) == 0)
				cssD = CSSValue.createIdent("normal");
			else
				cssD = CSSValue.createLength( readInt(this.characterProperties, prop, liberal), 5 );
			cssProps.put(prop, cssD);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ImageSource)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_StyleUpdate)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStart)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingMode)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingDistance)) {
			CSSValue cVal = CSSValue.createLength( readInt(this.sectionProperties, prop, liberal), 5 ); 
			if (cVal.getAsNumber() == 0.0)
				cVal = CSSValue.createAuto();
			cssProps.put(prop, cVal);
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingInterval)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingStart)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingState)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_DisplayAlign)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.sectionProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TableLayout)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility)) {
			cssProps.put(prop, CSSValue.createIdent( readString(this.characterProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_XmlLang)) {
			try {
				cssProps.put(prop, CSSValue.createString( getLanguage() ));
			} catch (Exception ex) { }
		} else if (prop == "_CHRoutln") {
			if (readBoolean(this.characterProperties, prop, liberal))
				cssProps.put("text-decoration", CSSValue.createIdent( CSSProperties.translateToName(CSSProperties.kCSSVal_Outline) ));
		} else if (prop == "_CHRshadow") {
			if (readBoolean(this.characterProperties, prop, liberal))
				cssProps.put("text-decoration", CSSValue.createIdent( CSSProperties.translateToName(CSSProperties.kCSSVal_Shadow) ));
		} else if (prop == "_CHRboss") {
			if (readBoolean(this.characterProperties, prop, liberal))
				cssProps.put("text-decoration", CSSValue.createIdent( CSSProperties.translateToName(CSSProperties.kCSSVal_Emboss) ));
		} else if (prop == "_CHRgrave") {
			if (readBoolean(this.characterProperties, prop, liberal))
				cssProps.put("text-decoration", CSSValue.createIdent( CSSProperties.translateToName(CSSProperties.kCSSVal_Engrave) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_FollowingStyle)) {
			try {
				cssProps.put(prop, CSSValue.createString( this.getImporter().getStyleTableNative().getStyle( this.getListIndex(), 2 ).getStyleName().replace(' ', '\u00a0') ));
			} catch (Exception ex) { }
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WordBaseStyle)) {
			try {
				cssProps.put(prop, CSSValue.createString( this.getImporter().getStyleTableNative().getStyle( readInt(this.characterProperties, prop, liberal), 0 ).getStyleName().replace(' ', '\u00a0') ));
			} catch (Exception ex) { }
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_Direction)) {
			if (this.hasValue(this.characterProperties, prop, liberal))
				cssProps.put(prop, CSSValue.createIdent( readString(this.characterProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ParagraphClass)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_TableClass)) {
			cssProps.put(prop, CSSValue.createString( readString(this.tableProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_InlineClass)) {
			cssProps.put(prop, CSSValue.createString( readString(this.characterProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_ContentRotation)) {
			cssProps.put(prop, CSSValue.createAngle( readInt(this.paragraphProperties, prop, liberal), 15 ));
		} else if (prop == "_posobjopts") {
			cssProps.putAll( this.getPosObjOpts(liberal).buildStyle().getParagraphCss( (CSSPropertyFilter)null ) );
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PositionReferenceHorizontal)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_PositionReferenceVertical)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_HorizontalAlignment)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlignment)) {
			cssProps.put(prop, CSSValue.createString( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_DefaultTabSize)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WordListType)) {
			if (this.hasValue(this.paragraphProperties, prop, liberal))
				cssProps.put(prop, CSSValue.createIdent( readString(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_WordStyleId)) {
			cssProps.put(prop, CSSValue.createInt( readInt(this.paragraphProperties, prop, liberal) ));
		} else if (prop == CSSProperties.translateToName(CSSProperties.kCSS_BaselineShift)) {
			cssProps.put(prop, CSSValue.createLength( readInt(this.paragraphProperties, prop, liberal), 5 ));
		}
		// Keys with no branch above give an empty map.
		return cssProps;
	}
	
	/** Returns the given CSS properties as declarations, treating this style as a section style meanwhile. */
	public String toCssBlock( Map props, boolean multiLine, CSSUnitsMap userProps ) {
		StringBuilder retval = new StringBuilder( 512 );
		String lineDelimiter = multiLine ? HostProperties.getLineSep() : " ";
		String leader = multiLine ? "      " : "";
		int oldType = this.getStyleType();
		this.setStyleType(3);
		boolean isFirst = true;
		for (Iterator i = props.keySet().iterator(); i.hasNext(); )
		{
			String propName = filterProperty( (String)i.next() ); 
			if ( isFirst && multiLine && propName != null ) 
			{
				retval.append( leader + "  /* Section Properties: */" + lineDelimiter );
				isFirst = false;
			}
			if ( propName != null ) 
			{
				retval.append(leader);
				retval.append(CSSProperties.makeValidCSS2Identifier(propName));
				retval.append(": ");
				retval.append(((CSSValue)props.get(propName)).toPrettyStringCSS( userProps.getUnitId(propName), userProps.getUnitPrecision(propName) ));
				retval.append(";");
				retval.append(lineDelimiter);
			}
		}
		this.setStyleType(oldType);
		return retval.toString();
	}
	
	/** Returns the CSS properties of the section map that pass the filter. */
	public Map getSectionCss( CSSPropertyFilter filterProps ) {
		Map retval = new HashMap();
		int oldType = this.getStyleType();
		this.setStyleType(3);
		for (Iterator i = this.getSectionMap().keySet().iterator(); i.hasNext(); )
		{
			String candProp = filterProperty( (String)i.next() );
			if ( candProp != null ) 
			{
				Map perloopRetval = this.getCssProperties( candProp, false );
				ArrayList removeSet = new ArrayList();
				for (Iterator j = perloopRetval.keySet().iterator(); j.hasNext(); )
				{
					String propName = j.next().toString();
					if ( filterProps != null && filterProps.filter( propName ) == null )
						removeSet.add(propName);
				}
				for (int j = 0; j < removeSet.size(); j++) {
					perloopRetval.remove(removeSet.get(j).toString());
				}
				retval.putAll( perloopRetval );
			}
		}
		this.setStyleType(oldType);
		return retval;
	}
		
	/** Returns the CSS properties of the paragraph map that pass the filter. */
	public Map getParagraphCss( CSSPropertyFilter filterProps ) {
		Map retval = new HashMap();
		int oldType = this.getStyleType();
		// Type 2 makes borders resolve to paragraph sides and backgrounds to the paragraph values.
		this.setStyleType(2);
		for (Iterator i = this.getParagraphMap().keySet().iterator(); i.hasNext(); )
		{
			String candProp = filterProperty( (String)i.next() );
			if ( candProp != null ) 
			{
				Map perloopRetval = this.getCssProperties( candProp, false );
				ArrayList removeSet = new ArrayList();
				for (Iterator j = perloopRetval.keySet().iterator(); j.hasNext(); )
				{
					String propName = j.next().toString();
					if ( filterProps != null && filterProps.filter( propName ) == null )
						removeSet.add(propName);
				}
				for (int j = 0; j < removeSet.size(); j++) {
					perloopRetval.remove(removeSet.get(j).toString());
				}
				retval.putAll( perloopRetval );
			}
		}
		this.setStyleType(oldType);
		return retval;
	}
	
	/** Returns the CSS properties of the character map that pass the filter, combining text decorations. */
	public Map getCharacterCss( CSSPropertyFilter filterProps ) {
		Map retval = new HashMap();
		int oldType = this.getStyleType();
		// Type 1 makes borders resolve to the character border and backgrounds to the character
		// values.
		this.setStyleType(1);
		for (Iterator i = this.getCharacterMap().keySet().iterator(); i.hasNext(); )
		{
			String candProp = filterProperty( (String)i.next() );
			if ( candProp != null ) 
			{
				Map perloopRetval = this.getCssProperties( candProp, false );
				ArrayList removeSet = new ArrayList();
				for (Iterator j = perloopRetval.keySet().iterator(); j.hasNext(); )
				{
					String propName = j.next().toString();
					if ( filterProps != null && filterProps.filter( propName ) == null )
						removeSet.add(propName);
				}
				for (int j = 0; j < removeSet.size(); j++) {
					perloopRetval.remove(removeSet.get(j).toString());
				}
				// Decorations from different keys are joined. For example, "underline" followed by
				// "outline" gives "underline outline", and "none" followed by "line-through" gives
				// "line-through".
				CSSValue temp = (CSSValue)retval.get("text-decoration");
				retval.putAll( perloopRetval );
				if (temp != null) {
					CSSValue temp2 = (CSSValue)retval.get("text-decoration");
					if (temp2 != null && ! temp2.getAsString().equals("none") && ! temp.getAsString().contains(temp2.getAsString()) )
					{
						retval.put("text-decoration", CSSValue.createIdent( (temp.getAsString().equals("none") ? "" : temp.getAsString() + " " ) + temp2.getAsString() ) );
					}
				}
			}
		}
		this.setStyleType(oldType);
		return retval;
	}
	
	/** Returns the given CSS properties as declarations. */
	public String toCssBlockInline( Map props, boolean multiLine, CSSUnitsMap userProps ) {
		StringBuilder retval = new StringBuilder( 512 );
		String lineDelimiter = multiLine ? HostProperties.getLineSep() : " ";
		String leader = multiLine ? "      " : "";
		for (Iterator i = props.keySet().iterator(); i.hasNext(); )
		{
			String propName = filterProperty( (String)i.next() ); 
			if ( propName != null ) 
			{
				retval.append(leader);
				retval.append(CSSProperties.makeValidCSS2Identifier(propName));
				retval.append(": ");
				retval.append(((CSSValue)props.get(propName)).toPrettyStringCSS( userProps.getUnitId(propName), userProps.getUnitPrecision(propName) ));
				retval.append(";");
				retval.append(lineDelimiter);
			}
		}
		return retval.toString();
	}
	
	/**
	 * Character CSS overrides paragraph CSS, which overrides section CSS, when they produce the
	 * same property name.
	 */
	public Map getAllCss( CSSPropertyFilter filterProps ) {
		Map retval = new HashMap();
		retval.putAll(getSectionCss( filterProps ));
		retval.putAll(getParagraphCss( filterProps ));
		retval.putAll(getCharacterCss( filterProps ));
		return retval;
	}
	
	/**
	 * Returns the CSS @page rules for the section properties of this style.
	 * With mirrored margins or facing pages, separate rules for left and right pages are written.
	 */
	public String pageRuleCss( boolean multiLine, CSSPropertyFilter filterProps, int unitId, int unitRound, String pageName ) {
		// Page size and margins start from importer parameters with built-in defaults, converted
		// to unit id 5, and the section map overrides each value it holds. A unit id of 255 takes
		// unit and precision for each property from the units map.
		StringBuilder retval = new StringBuilder( 512 );
		String pagePrefix;
		if ( pageName != null && pageName.length() != 0 ) pagePrefix = pageName.trim() + " ";
		else pagePrefix = "";
		UnitConverter converter = this.getImporter().getUnitConverter();
		int pageWidth = (int)converter.convert( this.getImporter().getParameterString( "DefaultPagewidth", "12240tw" ), 5 ); 
		int pageHeight = (int)converter.convert( this.getImporter().getParameterString( "DefaultPageheight", "15840tw" ), 5 ); 
		int marginLeft = (int)converter.convert( this.getImporter().getParameterString( "DefaultPagemarginLeft", "1800tw" ), 5 );
		int marginRight = (int)converter.convert( this.getImporter().getParameterString( "DefaultPagemarginRight", "1800tw" ), 5 );
		int marginTop = (int)converter.convert( this.getImporter().getParameterString( "DefaultPagemarginTop", "1440tw" ), 5 );
		int marginBottom = (int)converter.convert( this.getImporter().getParameterString( "DefaultPagemarginBottom", "1440tw" ), 5 );
		int gutterWidth = 0;
		int headerOffset = -1;
		int footerOffset = -1;
		boolean mirrorMargins = false;
		boolean facingPages = false; 
		try { pageWidth = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_Width) ); } catch (Exception ex) { }
		try { pageHeight = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_Height) ); } catch (Exception ex) { }
		try { marginTop = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_MarginTop) ); } catch (Exception ex) { }
		try { marginLeft = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft) ); } catch (Exception ex) { }
		try { marginRight = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_MarginRight) ); } catch (Exception ex) { }
		try { marginBottom = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_MarginBottom) ); } catch (Exception ex) { }
		try { gutterWidth = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_Gutter) ); } catch (Exception ex) { }
		try { mirrorMargins = this.getBoolean( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_MirrorMargins) ); } catch (Exception ex) { }
		try { facingPages = this.getBoolean( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FacingPages) ); } catch (Exception ex) { }
		try { headerOffset = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset) ); } catch (Exception ex) { }
		try { footerOffset = this.getInt( this.sectionProperties, CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset) ); } catch (Exception ex) { }
		
		int padLeft = 0;
		int padRight = 0;
		int padTop = 0;
		int padBottom = 0;
		RTFBorderProperties padLeftBorder = null;
		RTFBorderProperties padRightBorder = null;
		RTFBorderProperties padTopBorder = null;
		RTFBorderProperties padBottomBorder = null;
		// getBorderOrNew creates the four section borders when missing, so their declarations are
		// always written and the paddings read 0 for new borders.
		try { padLeft = (padLeftBorder = getBorderOrNew( 9 )).getPadding(); } catch (Exception e) { }
		try { padRight = (padRightBorder = getBorderOrNew( 10 )).getPadding(); } catch (Exception e) { }
		try { padTop = (padTopBorder = getBorderOrNew( 7 )).getPadding(); } catch (Exception e) { }
		try { padBottom = (padBottomBorder = getBorderOrNew( 8 )).getPadding(); } catch (Exception e) { }

		String size;
		// Either dimension at 0 or below gives "size: auto".
		if ( pageWidth > 0 && ! ( pageHeight <= 0.0 ) ) {
			size = "size: " + converter.convertString( pageWidth, 5, resolveUnitId("size", unitId), resolvePrecision("size", unitId, unitRound) )
				+ " " + converter.convertString( pageHeight, 5, resolveUnitId("size", unitId), resolvePrecision("size", unitId, unitRound) ) + "; ";
		} else {
			size = "size: auto; ";
		}
		String str = "";
		if ( headerOffset != -1 )
			str = str + "\\" + CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset) + ": " + converter.convertString( headerOffset, 5, resolveUnitId(CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset), unitId), resolvePrecision(CSSProperties.translateToName(CSSProperties.kCSS_HeaderOffset), unitId, unitRound) ) + "; ";
		if ( footerOffset != -1 )
			str = str + "\\" + CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset) + ": " + converter.convertString( footerOffset, 5, resolveUnitId(CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset), unitId), resolvePrecision(CSSProperties.translateToName(CSSProperties.kCSS_FooterOffset), unitId, unitRound) ) + "; ";
		if ( padLeftBorder != null ) str = str + padLeftBorder.toCssStringWithColor("border-left", resolveUnitId("border-left-width", unitId), resolvePrecision("border-left-width", unitId, unitRound)) + "; ";
		if ( padRightBorder != null ) str = str + padRightBorder.toCssStringWithColor("border-right", resolveUnitId("border-right-width", unitId), resolvePrecision("border-right-width", unitId, unitRound)) + "; ";
		if ( padTopBorder != null ) str = str + padTopBorder.toCssStringWithColor("border-top", resolveUnitId("border-top-width", unitId), resolvePrecision("border-top-width", unitId, unitRound)) + "; ";
		if ( padBottomBorder != null ) str = str + padBottomBorder.toCssStringWithColor("border-bottom", resolveUnitId("border-bottom-width", unitId), resolvePrecision("border-bottom-width", unitId, unitRound)) + "; ";
		
		// Only the section CSS properties whose ids are listed here are written into the page
		// rule.
		CSSPropertyFilter pageProperties = new CSSPropertyFilter( 1,
			new int[] { 38, 37, 39, 36, 42, 41, 43, 40, 34, 35, 223, 222, 224, 225, 226, 240, 12, 16, 8, 241, 13, 17, 9, 242, 14, 18, 10, 243, 15, 19, 11 });
		String props = str + this.toCssBlock( this.getSectionCss( pageProperties ), multiLine, getUnitsMap() );
		
		// Without mirrored margins or facing pages a single rule is written. With option 8 a left
		// margin of 1800 and a distance of 200 give margin-left 1600 plus gutter and padding-left
		// 200; otherwise the same values give margin-left 200 plus gutter and padding-left 1600.
		if ( ! mirrorMargins && ! facingPages ) {
			if ( getPageBorderOptions() == 8 ) {
				// margins are measured from the page edge
				int left = marginLeft - padLeft;
				int right = marginRight - padRight;
				int top = marginTop - padTop;
				int bottom = marginBottom - padBottom;
				retval.append( "@page " + pagePrefix + "{ " + size
					+ ( top > 0 ? "margin-top: " + converter.convertString( top, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; " : "" )
					+ "padding-top: " + converter.convertString( padTop, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
					+ ( bottom > 0 ? "margin-bottom: " + converter.convertString( bottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; " : "" )
					+ "padding-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; "
					+ ( left > 0 ? "margin-left: " + converter.convertString( left + gutterWidth, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; " : "" )
					+ "padding-left: " + converter.convertString( padLeft, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ ( right > 0 ? "margin-right: " + converter.convertString( right, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; " : "" )
					+ "padding-right: " + converter.convertString( padRight, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			} else {
				// margins are measured from the text
				retval.append( "@page " + pagePrefix + "{ " + size
					+ ( padTop >= 0 ? "margin-top: " + converter.convertString( padTop, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; " : "" )
					+ "padding-top: " + converter.convertString( marginTop - padTop, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
					+ ( padBottom >= 0 ? "margin-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; " : "" )
					+ "padding-bottom: " + converter.convertString( marginBottom - padBottom, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; "
					+ ( padLeft >= 0 ? "margin-left: " + converter.convertString( padLeft + gutterWidth, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; " : "" )
					+ "padding-left: " + converter.convertString( marginLeft - padLeft, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ ( padRight >= 0 ? "margin-right: " + converter.convertString( padRight, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; " : "" )
					+ "padding-right: " + converter.convertString( marginRight - padRight, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			}
		} else if ( getPageBorderOptions() == 8 ) {
			// With mirrored margins or facing pages, a left and a right page rule are written.
			// With mirroring the left page swaps its side margins; without mirroring but with a
			// gutter, the left page puts the gutter on its right margin and the right page on its
			// left margin.
			int left = marginLeft - padLeft;
			int right = marginRight - padRight;
			int top = marginTop - padTop;
			int bottom = marginBottom - padBottom;
			retval.append( "@page " + pagePrefix.trim() + ":left { " + size
				+ "margin-top: " + converter.convertString( top, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; "
				+ "padding-top: " + converter.convertString( padTop, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
				+ "margin-bottom: " + converter.convertString( bottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; "
				+ "padding-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; " );
			if ( mirrorMargins ) {
				retval.append( "margin-left: " + converter.convertString( right, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( padRight, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( left + gutterWidth, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( padLeft, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			} else if ( gutterWidth != 0 ) {
				retval.append( "margin-left: " + converter.convertString( left, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( padLeft, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( right + gutterWidth, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( padRight, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			} else {
				retval.append( "margin-left: " + converter.convertString( left + gutterWidth, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( padLeft, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( right, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( padRight, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			}
			retval.append( HostProperties.getLineSep() );
			retval.append( "@page " + pagePrefix.trim() + ":right { " + size
				+ "margin-top: " + converter.convertString( top, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; "
				+ "padding-top: " + converter.convertString( padTop, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
				+ "margin-bottom: " + converter.convertString( bottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; "
				+ "padding-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; " );
			retval.append( "margin-left: " + converter.convertString( left + gutterWidth, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
				+ "padding-left: " + converter.convertString( padLeft, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
				+ "margin-right: " + converter.convertString( right, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
				+ "padding-right: " + converter.convertString( padRight, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
				+ props + "}" );
		} else {
			// The same two-rule layout for margins measured from the text: page margins become the
			// border distances, and the paddings take the rest.
			int leftPad = marginLeft - padLeft;
			int rightPad = marginRight - padRight;
			int topPad = marginTop - padTop;
			int bottomPad = marginBottom - padBottom;
			retval.append( "@page " + pagePrefix.trim() + ":left { " + size
				+ "margin-top: " + converter.convertString( padTop, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; "
				+ "padding-top: " + converter.convertString( topPad, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
				+ "margin-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; "
				+ "padding-bottom: " + converter.convertString( bottomPad, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; " );
			if ( mirrorMargins ) {
				retval.append( "margin-left: " + converter.convertString( padRight, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( rightPad, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( padLeft, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( leftPad + gutterWidth, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			} else if ( gutterWidth != 0 ) {
				retval.append( "margin-left: " + converter.convertString( padLeft, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( leftPad, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( padRight, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( rightPad + gutterWidth, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			} else {
				retval.append( "margin-left: " + converter.convertString( padLeft, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
					+ "padding-left: " + converter.convertString( leftPad + gutterWidth, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
					+ "margin-right: " + converter.convertString( padRight, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
					+ "padding-right: " + converter.convertString( rightPad + gutterWidth, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
					+ props + "}" );
			}
			retval.append( HostProperties.getLineSep() );
			retval.append( "@page " + pagePrefix.trim() + ":right { " + size
				+ "margin-top: " + converter.convertString( padTop, 5, resolveUnitId("margin-top", unitId), resolvePrecision("margin-top", unitId, unitRound) ) + "; "
				+ "padding-top: " + converter.convertString( topPad, 5, resolveUnitId("padding-top", unitId), resolvePrecision("padding-top", unitId, unitRound) ) + "; "
				+ "margin-bottom: " + converter.convertString( padBottom, 5, resolveUnitId("margin-bottom", unitId), resolvePrecision("margin-bottom", unitId, unitRound) ) + "; "
				+ "padding-bottom: " + converter.convertString( bottomPad, 5, resolveUnitId("padding-bottom", unitId), resolvePrecision("padding-bottom", unitId, unitRound) ) + "; " );
			retval.append( "margin-left: " + converter.convertString( padLeft, 5, resolveUnitId("margin-left", unitId), resolvePrecision("margin-left", unitId, unitRound) ) + "; "
				+ "padding-left: " + converter.convertString( leftPad + gutterWidth, 5, resolveUnitId("padding-left", unitId), resolvePrecision("padding-left", unitId, unitRound) ) + "; "
				+ "margin-right: " + converter.convertString( padRight, 5, resolveUnitId("margin-right", unitId), resolvePrecision("margin-right", unitId, unitRound) ) + "; "
				+ "padding-right: " + converter.convertString( rightPad, 5, resolveUnitId("padding-right", unitId), resolvePrecision("padding-right", unitId, unitRound) ) + "; "
				+ props + "}" );
		}
		// Only multi-line output ends with a line separator.
		if ( multiLine ) retval.append( HostProperties.getLineSep() );
		return retval.toString();
	}
	
	/**
	 * Returns a copy of the old style (or of the new one if there is no old one) 
	 * whose left margin and tab offset are corrected by the given text indent.
	 */
	public static RTFStyle adjustListIndent( int tgtTxtIndent, RTFStyle nuStyle, RTFStyle oldStyle ) { 
		// -1 stands for an absent margin, so a real left margin of -1 is treated as absent.
		int readLeftMarg = -1;
		int readLineLeftMarg = -1;
		int ancestorLeftMarg = 0;
		RTFStyle lastStyle = new RTFStyle(null);
		
		// At least nuStyle must be non-null when oldStyle is null, since its copy becomes the
		// result.
		if ( oldStyle != null )
			lastStyle = oldStyle.copyStyle();
		else 
			lastStyle = nuStyle.copyStyle();

		if ( oldStyle != null && oldStyle.getParagraphMap().containsKey("margin-left") ) {
			readLeftMarg = oldStyle.getInt( oldStyle.getParagraphMap(), "margin-left" );
		}
		if ( nuStyle != null && nuStyle.getParagraphMap().containsKey("margin-left") ) {
			readLineLeftMarg = nuStyle.getInt( nuStyle.getParagraphMap(), "margin-left" );
		}
		// The margin of the old style wins, then that of the new style, then 0. For example, old
		// margin 720 and indent 360 give 360; if the new style owns 360 too, the copy drops
		// margin-left.
		if (readLeftMarg != -1) {
			ancestorLeftMarg = readLeftMarg;
		} else if (readLineLeftMarg != -1) {
			ancestorLeftMarg = readLineLeftMarg;
		}
		int adjustedLeftMarg = ancestorLeftMarg - tgtTxtIndent;
		
		if ( readLeftMarg != -1 ) {
			if ( adjustedLeftMarg != readLineLeftMarg ) lastStyle.setMarginLeft( adjustedLeftMarg );
			else lastStyle.removeProperty( lastStyle.getParagraphMap(), "margin-left" );
		} else if ( readLineLeftMarg != -1 && adjustedLeftMarg != readLineLeftMarg ) {
			lastStyle.setMarginLeft( adjustedLeftMarg );
		}

		TabStops ts = lastStyle.getTabVector();
		if ( ts != null ) {
			// The offset equals minus the margin the adjustment started from, because the indent
			// is added back: -(720 - 360 + 360) = -720.
			ts.setOffset( -( adjustedLeftMarg + tgtTxtIndent) );
		}
		return lastStyle;
	}	
	
	/**
	 * Only this style's own tab stops are returned; parents are not consulted.
	 */
	public TabStops getTabVector() {
		if ( this.hasOwnProperty( this.getParagraphMap(), RTFStyle.TAB_STOPS_NAME ) ) {
			return (TabStops)this.getObjectOrNull( this.getParagraphMap(), RTFStyle.TAB_STOPS_NAME );
		}
		return null;
	}
	
	/**
	 * Returns a copy of the first style with the character properties of the second style copied into it.
	 * If one of the styles is null, a copy of the other is returned.
	 */
	public static RTFStyle mergeCharacterStyles( RTFStyle localExpressive, RTFStyle inherParentHeritage ) {
		// The result is a clone of the first style, with the second style's character properties
		// written over it, so the second wins. The values themselves are shared, not copied; a
		// failed clone gives an empty style.
		if ( localExpressive == null && inherParentHeritage == null ) return null;
		try {
			if ( localExpressive == null) return (RTFStyle)inherParentHeritage.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object two while merging styles", e );
			return new RTFStyle( inherParentHeritage.getImporter() );
		}
		try {
			if (inherParentHeritage == null) return (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object one while merging styles", e );
			return new RTFStyle( localExpressive.getImporter() );
		}
		RTFStyle myre;
		try {
			myre = (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object while merging styles", e );
			myre = new RTFStyle( localExpressive.getImporter() );
		}
		for (Iterator i = inherParentHeritage.getCharacterMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getCharacterMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getCharacterMap(), key) );
			}
		}
		return myre;
	}
	
	/** Like mergeCharacterStyles, but copies the paragraph properties as well. */
	public static RTFStyle mergeCharAndParagraph( RTFStyle localExpressive, RTFStyle inherParentHeritage ) {
		if ( localExpressive == null && inherParentHeritage == null ) return null;
		try {
			if ( localExpressive == null) return (RTFStyle)inherParentHeritage.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object two while merging styles", e );
			return new RTFStyle( inherParentHeritage.getImporter() );
		}
		try {
			if (inherParentHeritage == null) return (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object one while merging styles", e );
			return new RTFStyle( localExpressive.getImporter() );
		}
		RTFStyle myre;
		try {
			myre = (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object while merging styles", e );
			myre = new RTFStyle( localExpressive.getImporter() );
		}
		for (Iterator i = inherParentHeritage.getCharacterMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getCharacterMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getCharacterMap(), key) );
			}
		}
		for (Iterator i = inherParentHeritage.getParagraphMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getParagraphMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getParagraphMap(), key) );
			}
		}
		return myre;
	}
	
	/** Like mergeCharacterStyles, but copies the paragraph, section and table properties as well. */
	public static RTFStyle mergeAllStyles( RTFStyle localExpressive, RTFStyle inherParentHeritage ) {
		if ( localExpressive == null && inherParentHeritage == null ) return null;
		try {
			if ( localExpressive == null) return (RTFStyle)inherParentHeritage.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object two while merging styles", e );
			return new RTFStyle( inherParentHeritage.getImporter() );
		}
		try {
			if (inherParentHeritage == null) return (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object one while merging styles", e );
			return new RTFStyle( localExpressive.getImporter() );
		}
		RTFStyle myre;
		try {
			myre = (RTFStyle)localExpressive.clone();
		} catch (Exception e) {
			StaticLogger.getLogger().detail( "cannot clone RTFStyle object while merging styles", e );
			myre = new RTFStyle( localExpressive.getImporter() );
		}
		for (Iterator i = inherParentHeritage.getCharacterMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getCharacterMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getCharacterMap(), key) );
			}
		}
		for (Iterator i = inherParentHeritage.getParagraphMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getParagraphMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getParagraphMap(), key) );
			}
		}
		for (Iterator i = inherParentHeritage.getSectionMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getSectionMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getSectionMap(), key) );
			}
		}
		for (Iterator i = inherParentHeritage.getTableMap().keySet().iterator(); i.hasNext(); )
		{
			String key = filterProperty( (String)i.next() );
			if ( key != null ) {
				myre.putObject( myre.getTableMap(), key, inherParentHeritage.getObjectOrNull(inherParentHeritage.getTableMap(), key) );
			}
		}
		return myre;
	}
	
	/**
	 * Removes from the child style all properties that the parent style defines.
	 * @return the child style, unchanged if either style is null.
	 */
	public static RTFStyle removeSharedProperties( RTFStyle child, RTFStyle parent ) {
		if ( child != null && parent != null ) {
			for (Iterator i = parent.getCharacterMap().keySet().iterator(); i.hasNext(); )
			{
				String key = filterProperty( (String)i.next() );
				if ( key != null ) {
					child.removeProperty( child.getCharacterMap(), key );
				}
			}
			for (Iterator i = parent.getParagraphMap().keySet().iterator(); i.hasNext(); )
			{
				String key = filterProperty( (String)i.next() );
				if ( key != null ) {
					child.removeProperty( child.getParagraphMap(), key );
				}
			}
			for (Iterator i = parent.getSectionMap().keySet().iterator(); i.hasNext(); )
			{
				String key = filterProperty( (String)i.next() );
				if ( key != null ) {
					child.removeProperty( child.getSectionMap(), key );
				}
			}
			for (Iterator i = parent.getTableMap().keySet().iterator(); i.hasNext(); )
			{
				String key = filterProperty( (String)i.next() );
				if ( key != null ) {
					child.removeProperty( child.getTableMap(), key );
				}
			}
			return child;
		}
		return child;
	}
	
	/**
	 * @return the units map of the pipeline if it has one, else the default units map.
	 */
	public CSSUnitsMap getUnitsMap() {
		// The pipeline's own units map takes priority over the shared default loaded from the jar
		// resource.
		if ( this.getPipeline().getCssUnitsMap() != null )
			return this.getPipeline().getCssUnitsMap();
		return getDefaultUnitsMap();
	}

	public static CSSUnitsMap getDefaultUnitsMap() {
		return cssUnitsMap;
	}
	
	/** A unit id of 255 means the unit is taken from the units map. */
	private int resolveUnitId( String propName, int clientId ) {
		if ( clientId == 255 ) {
			return this.getUnitsMap().getUnitId( propName );
		}
		return clientId;
	}
	
	/** A unit id of 255 means the precision is taken from the units map. */
	private int resolvePrecision( String propName, int targetUnitId, int precision ) {
		if ( targetUnitId == 255 ) {
			return this.getUnitsMap().getUnitPrecision( propName );
		}
		return precision;
	}
	
	/**
	 * Blends a foreground and background color by the given shading.
	 * @param fgString is the foreground color, or empty or null.
	 * @param bgString is the background color, or empty or null.
	 * @param shad is the shading in hundredths of a percent; if 0, the pattern type decides.
	 * @param patType is the pattern type.
	 * @return the blended color in hexadecimal format, or "" if there is nothing to blend.
	 */
	public String blendColors( String fgString, String bgString, int shad, int patType ) {
		// Missing colors become black foreground and white background. For example, no colors and
		// shading 2500 give a fraction of 0.25, and each channel becomes round(255 × 0.75) = 191.
		// Pattern types outside 0 to 12 are out of range for the fraction table.
		RTFColor foreg = (fgString != null && fgString.length() > 0) ? new RTFColor(fgString) : null;
		double shadF = shad / 10000.0;
		RTFColor backg = (bgString != null && bgString.length() > 0) ? new RTFColor(bgString) : null;
		if ( shadF == 0.0 ) {
			shadF = RTFStyle.PATTERN_SHADING_FRACTIONS[ patType ]; 
		}
		// "" is returned only when both colors are missing and the explicit shading is 0, whatever
		// the pattern type.
		if ( foreg == null && backg == null && shad == 0 ) return "";
		if ( foreg == null ) foreg = new RTFColor( 0, 0, 0 );
		if ( backg == null ) backg = new RTFColor( 255, 255, 255 );
		double cRd = Math.round( backg.getRed()   * ( 1.0 - shadF ) + shadF * foreg.getRed()   );
		double cGr = Math.round( backg.getGreen() * ( 1.0 - shadF ) + shadF * foreg.getGreen() );
		double cBl = Math.round( backg.getBlue()  * ( 1.0 - shadF ) + shadF * foreg.getBlue()  );
		RTFColor blended = new RTFColor( (int)Math.max( Math.min( cRd, 255.0 ), 0.0 ),
										 (int)Math.max( Math.min( cGr, 255.0 ), 0.0 ),
										 (int)Math.max( Math.min( cBl, 255.0 ), 0.0 ) );
		// The blended color is looked up in, or added to, the color table, and the hex string is
		// made from its table index.
		return this.colorHexString( this.getImporter().getColorTableNative().findOrAddColor( blended ) );
	}
	
	/**
	 * @param propId is the CSS property in question.
	 * @return the CSS value of this style for this property.
	 */
	public CSSValue getCssValueFor(int propId) {
		// Converts all three maps through a filter that passes only this property; null when no
		// map produces it.
		return (CSSValue)this.getAllCss(new CSSPropertyFilter(0, new int [] { propId })).get(CSSProperties.translateToName(propId));
	}
	
	/**
	 * Pre-increment, so the first id handed out is 1; currentId returns the last id given.
	 */
	public static final synchronized int nextId() { return ++idCounter; }
	
	public static final synchronized int currentId() { return idCounter; }
}
