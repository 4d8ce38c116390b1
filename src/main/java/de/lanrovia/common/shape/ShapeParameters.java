/*
 * Keeps a static registry of shape properties that is built once, when the class is initialized,
 * and only read after that. Each public static String field is a name constant. The static block
 * at the end walks those fields by reflection, gives each unset field its camel-case word name,
 * and derives a hyphenated attribute name and a value type from the field's own name. It then
 * stores a ShapeParameter under the word name, and a second map records attribute name to word
 * name, so getShapeParameterFromAttrname resolves in two hops through
 * getShapeParameterFromWordname. Static initializers run in text order, so the maps and any field
 * initializers above the static block are in place before it reads them.
 */
package de.lanrovia.common.shape;

import java.util.HashMap;

/**
 * Every member is static, so the class is used without instances. The first access to any of its
 * members runs the static block that fills both maps.
 */
public class ShapeParameters {
	
	/**
	 * Maps word name to parameter and is filled only by the static block. It must be initialized
	 * above that block: static initializers run top to bottom, and a map declared below it would
	 * still be null when put is called, which would fail class initialization.
	 */
	private static HashMap<String, ShapeParameter> shapeParamsByWordname = new HashMap<String, ShapeParameter>();
	/**
	 * Maps attribute name to word name, for example "f-line-o-k" to "fLineOK". It holds word names
	 * rather than parameters, so both lookups end in the single map above and cannot disagree
	 * about which ShapeParameter a property has.
	 */
	private static HashMap<String, String> wordnamesByAttrname           = new HashMap<String, String>();

	/**
	 * Lookup is exact and case-sensitive: "adjust10Value" finds its entry, but "Adjust10Value" and
	 * the attribute form "adjust10-value" do not. An unknown word name, or null, yields null,
	 * because the static block never stores an entry under a null key.
	 */
	public static final ShapeParameter getShapeParameterFromWordname(final String wordname) {
		return shapeParamsByWordname.get(wordname);
	}

    /**
     * Resolves in two hops, so "c3-d-shininess" first becomes "c3DShininess", which then finds the
     * parameter. An unknown attribute gives a null word name in the first hop, and the second hop
     * returns null for it, so callers get null rather than an exception.
     */
    public static final ShapeParameter getShapeParameterFromAttrname(final String attrname) {
    	return getShapeParameterFromWordname(wordnamesByAttrname.get(attrname));
    }

	private static ShapeParameterValues paramValuesGroup1        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup2        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup3        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup4        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup5        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup6        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup7        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup8        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup9        = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup10       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup11       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup12       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup13       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup14       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup15       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup16       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup17       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup18       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup19       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup20       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup21       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup22       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup23       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup24       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup25       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup26       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup27       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup28       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup29       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup30       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup31       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup32       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup33       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup34       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup35       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup36       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup37       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup38       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup39       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup40       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup41       = new ShapeParameterValues();
	private static ShapeParameterValues paramValuesGroup42       = new ShapeParameterValues();

	/**
	 * Of the name constants below, only this one is given a value where it is declared. The others
	 * get their word name from the static initializer at the end of the class.
	 */
	public static String ADJUST10_VALUE = "adjust10Value";
	/**
	 * Like every field below without an initializer, this one is null until the static block sets
	 * it, here to "adjust2Value". The preset ADJUST10_VALUE keeps its value because the block only
	 * fills null fields. If a preset differed from the camel-case form, the preset would become
	 * the word name while the attribute name would still come from the constant's name.
	 */
	public static String ADJUST2_VALUE;
	public static String ADJUST3_VALUE;
	public static String ADJUST4_VALUE;
	public static String ADJUST5_VALUE;
	public static String ADJUST6_VALUE;
	public static String ADJUST7_VALUE;
	public static String ADJUST8_VALUE;
	public static String ADJUST9_VALUE;
	public static String ADJUST_VALUE;
	public static String ALIGN_H_R;
	public static String ANCHOR_TEXT;
	/**
	 * The four BORDER_..._COLOR constants end in _COLOR and are typed COLOR; BORDER_BOTTOM_COLOR
	 * becomes "borderBottomColor" with attribute name "border-bottom-color".
	 */
	public static String BORDER_BOTTOM_COLOR;
	public static String BORDER_LEFT_COLOR;
	public static String BORDER_RIGHT_COLOR;
	public static String BORDER_TOP_COLOR;
	/**
	 * Single-letter parts each turn into one capital after the first part: B_W_MODE gives
	 * "bWMode", and B_W_MODE_PURE_B_W gives "bWModePureBW". Their attribute names keep every
	 * letter apart, as in "b-w-mode".
	 */
	public static String B_W_MODE;
	public static String B_W_MODE_B_W;
	public static String B_W_MODE_PURE_B_W;
	/**
	 * Digits stay inside their part when camel-casing. C3_D_AMBIENT_INTENSITY splits into C3, D,
	 * AMBIENT and INTENSITY and becomes "c3DAmbientIntensity", with attribute name
	 * "c3-d-ambient-intensity". It has no boolean prefix and no _COLOR suffix, so its type is
	 * UNDEFINED.
	 */
	public static String C3_D_AMBIENT_INTENSITY;
	public static String C3_D_CR_MOD;
	public static String C3_D_DIFFUSE_AMT;
	public static String C3_D_EDGE_THICKNESS;
	public static String C3_D_EXTRUDE_BACKWARD;
	public static String C3_D_EXTRUDE_FORWARD;
	public static String C3_D_EXTRUDE_PLANE;
	/**
	 * C3_D_EXTRUSION_COLOR ends in _COLOR and is typed COLOR. The four fields after it end in
	 * _EXT, _C_M_Y, _K or _MOD and fall through to UNDEFINED, because the suffix test matches only
	 * the exact ending of the constant.
	 */
	public static String C3_D_EXTRUSION_COLOR;
	public static String C3_D_EXTRUSION_COLOR_EXT;
	public static String C3_D_EXTRUSION_COLOR_EXT_C_M_Y;
	public static String C3_D_EXTRUSION_COLOR_EXT_K;
	public static String C3_D_EXTRUSION_COLOR_EXT_MOD;
	public static String C3_D_FILL_INTENSITY;
	public static String C3_D_FILL_X;
	public static String C3_D_FILL_Y;
	public static String C3_D_FILL_Z;
	public static String C3_D_KEY_INTENSITY;
	public static String C3_D_KEY_X;
	public static String C3_D_KEY_Y;
	public static String C3_D_KEY_Z;
	public static String C3_D_ORIGIN_X;
	public static String C3_D_ORIGIN_Y;
	public static String C3_D_RENDER_MODE;
	public static String C3_D_ROTATION_ANGLE;
	public static String C3_D_ROTATION_AXIS_X;
	public static String C3_D_ROTATION_AXIS_Y;
	public static String C3_D_ROTATION_AXIS_Z;
	public static String C3_D_ROTATION_CENTER_X;
	public static String C3_D_ROTATION_CENTER_Y;
	public static String C3_D_ROTATION_CENTER_Z;
	public static String C3_D_SHININESS;
	public static String C3_D_SKEW_AMOUNT;
	public static String C3_D_SKEW_ANGLE;
	public static String C3_D_SPECULAR_AMT;
	public static String C3_D_TOLERANCE;
	public static String C3_D_X_ROTATION_ANGLE;
	public static String C3_D_X_VIEWPOINT;
	public static String C3_D_Y_ROTATION_ANGLE;
	public static String C3_D_Y_VIEWPOINT;
	public static String C3_D_Z_VIEWPOINT;
	/**
	 * A constant without underscores is a single part and is simply lowered, so CCOL gives "ccol"
	 * as both word name and attribute name, typed UNDEFINED.
	 */
	public static String CCOL;
	public static String CDIR_FONT;
	public static String COL_SPAN;
	public static String COL_START;
	public static String CROP_FROM_BOTTOM;
	public static String CROP_FROM_LEFT;
	public static String CROP_FROM_RIGHT;
	public static String CROP_FROM_TOP;
	public static String CXK;
	public static String CXSTYLE;
	public static String DGM_CONSTRAIN_BOUNDS;
	public static String DGM_DEFAULT_FONT_SIZE;
	public static String DGM_LAYOUT;
	public static String DGM_LAYOUT_M_R_U;
	public static String DGM_NODE_KIND;
	public static String DGM_SCALE_X;
	public static String DGM_SCALE_Y;
	public static String DGM_STYLE;
	public static String DGMT;
	public static String DHGT;
	public static String DX_HEIGHT_H_R;
	public static String DX_TEXT_LEFT;
	public static String DX_TEXT_RIGHT;
	public static String DX_WIDTH_H_R;
	public static String DX_WRAP_DIST_LEFT;
	public static String DX_WRAP_DIST_RIGHT;
	/**
	 * DXY_CALLOUT_DROP_SPECIFIED becomes "dxyCalloutDropSpecified". Only its first part stays
	 * wholly lower case.
	 */
	public static String DXY_CALLOUT_DROP_SPECIFIED;
	public static String DXY_CALLOUT_GAP;
	public static String DXY_CALLOUT_LENGTH_SPECIFIED;
	public static String DY_TEXT_BOTTOM;
	public static String DY_TEXT_TOP;
	public static String DY_WRAP_DIST_BOTTOM;
	public static String DY_WRAP_DIST_TOP;
	public static String DZ_COL_MARGIN;
	/**
	 * F3_D is caught by the "F3_D" prefix test and typed BOOL as "f3D", and the same prefix covers
	 * F3_D_O_K as "f3DOK". Neither matches "F_", because the second character is a digit.
	 */
	public static String F3_D;
	public static String F3_D_O_K;
	/**
	 * Every constant starting with F_ is typed BOOL whatever follows, so F_ALLOW_OVERLAP maps to
	 * "fAllowOverlap" and "f-allow-overlap". The single-letter first part stays lower case, so
	 * F_ONE_D gives "fOneD".
	 */
	public static String F_ALLOW_OVERLAP;
	public static String F_ARROWHEADS_O_K;
	public static String F_AUTO_TEXT_MARGIN;
	public static String F_BACKGROUND;
	public static String F_BEHIND_DOCUMENT;
	public static String F_BORDERLESS_CANVAS;
	/**
	 * F_BOTTOM_ARROWHEADS_O_K gives "fBottomArrowheadsOK" and, like the other F_ side flags in
	 * this block, is typed BOOL.
	 */
	public static String F_BOTTOM_ARROWHEADS_O_K;
	public static String F_BOTTOM_HIT_TEST_LINE;
	public static String F_BOTTOM_INSET_PEN;
	public static String F_BOTTOM_INSET_PEN_O_K;
	public static String F_BOTTOM_LINE;
	public static String F_BOTTOM_LINE_O_K;
	public static String F_BOTTOM_LINE_RECOLOR_FILL_AS_PICTURE;
	public static String F_BOTTOM_LINE_USE_SHAPE_ANCHOR;
	public static String F_BOTTOM_NO_LINE_DRAW_DASH;
	/**
	 * FC3_D_ is a separate boolean prefix because these names begin with FC3 rather than F_.
	 * FC3_D_METALLIC becomes "fc3DMetallic", typed BOOL.
	 */
	public static String FC3_D_CONSTRAIN_ROTATION;
	public static String FC3_D_FILL_HARSH;
	public static String FC3_D_KEY_HARSH;
	public static String FC3_D_LIGHT_FACE;
	public static String FC3_D_METALLIC;
	public static String FC3_D_PARALLEL;
	public static String FC3_D_ROTATION_CENTER_AUTO;
	public static String FC3_D_USE_EXTRUSION_COLOR;
	public static String F_CALLOUT;
	public static String F_CALLOUT_ACCENT_BAR;
	public static String F_CALLOUT_DROP_AUTO;
	public static String F_CALLOUT_LENGTH_SPECIFIED;
	public static String F_CALLOUT_MINUS_X;
	public static String F_CALLOUT_MINUS_Y;
	public static String F_CALLOUT_TEXT_BORDER;
	public static String F_CHANGE_PAGE;
	public static String F_CLIP_TO_WRAP;
	public static String F_COLUMN_HIT_TEST_LINE;
	public static String F_COLUMN_INSET_PEN_O_K;
	public static String F_COLUMN_LINE;
	public static String F_COLUMN_LINE_O_K;
	public static String F_DELETE_ATTACHED_OBJECT;
	public static String F_DO_FORMAT;
	public static String F_DO_LAYOUT;
	public static String F_EDITED_WRAP;
	public static String F_FILLED;
	public static String F_FILL_O_K;
	public static String F_FILL_SHADE_SHAPE_O_K;
	public static String F_FIT_SHAPE_TO_TEXT;
	public static String F_FIT_TEXT_TO_SHAPE;
	public static String F_FLIP_H;
	public static String F_FLIP_V;
	public static String F_GTEXT;
	public static String F_GTEXT_O_K;
	public static String F_HIDDEN;
	public static String F_HIT_TEST_FILL;
	public static String F_HIT_TEST_LINE;
	public static String F_HORIZ_RULE;
	/**
	 * Names starting with FILL do not match the F_ prefix, so FILL_ANGLE is UNDEFINED as
	 * "fillAngle" and "fill-angle", even though it begins with F.
	 */
	public static String FILL_ANGLE;
	/**
	 * FILL_BACK_COLOR is COLOR as "fillBackColor", while the FILL_BACK_COLOR_EXT variants under it
	 * are UNDEFINED.
	 */
	public static String FILL_BACK_COLOR;
	public static String FILL_BACK_COLOR_EXT;
	public static String FILL_BACK_COLOR_EXT_C_M_Y;
	public static String FILL_BACK_COLOR_EXT_K;
	public static String FILL_BACK_COLOR_EXT_WZ_NAME;
	public static String FILL_BACK_OPACITY;
	public static String FILL_BLIP;
	public static String FILL_BLIPFLAGS;
	public static String FILL_BLIP_NAME;
	public static String FILL_COLOR;
	public static String FILL_COLOR_EXT;
	public static String FILL_COLOR_EXT_C_M_Y;
	public static String FILL_COLOR_EXT_K;
	public static String FILL_COLOR_EXT_MOD;
	public static String FILL_COLOR_EXT_WZ_NAME;
	public static String FILL_CR_MOD;
	public static String FILL_DZTYPE;
	public static String FILL_FOCUS;
	public static String FILL_HEIGHT;
	public static String FILL_OPACITY;
	public static String FILL_ORIGIN_X;
	public static String FILL_ORIGIN_Y;
	public static String FILL_RECT_BOTTOM;
	public static String FILL_RECT_LEFT;
	public static String FILL_RECT_RIGHT;
	public static String FILL_RECT_TOP;
	public static String FILL_SHADE_COLORS;
	public static String FILL_SHADE_PRESET;
	public static String FILL_SHADE_TYPE;
	public static String FILL_SHAPE;
	public static String FILL_SHAPE_ORIGIN_X;
	public static String FILL_SHAPE_ORIGIN_Y;
	public static String FILL_TO_BOTTOM;
	public static String FILL_TO_LEFT;
	public static String FILL_TO_RIGHT;
	public static String FILL_TO_TOP;
	public static String FILL_TYPE;
	public static String FILL_USE_RECT;
	public static String FILL_WIDTH;
	public static String F_INITIATOR;
	public static String F_INK_ANNOTATION;
	public static String F_INSET_PEN;
	public static String F_INSET_PEN_O_K;
	public static String F_IS_BULLET;
	public static String F_IS_BUTTON;
	public static String F_IS_SIGNATURE_LINE;
	public static String F_LAYOUT_IN_CELL;
	public static String F_LEFT_ARROWHEADS_O_K;
	public static String F_LEFT_HIT_TEST_LINE;
	public static String F_LEFT_INSET_PEN;
	public static String F_LEFT_INSET_PEN_O_K;
	public static String F_LEFT_LINE;
	public static String F_LEFT_LINE_O_K;
	public static String F_LEFT_LINE_RECOLOR_FILL_AS_PICTURE;
	public static String F_LEFT_LINE_USE_SHAPE_ANCHOR;
	public static String F_LEFT_NO_LINE_DRAW_DASH;
	public static String F_LINE;
	public static String F_LINE_O_K;
	public static String F_LINE_RECOLOR_FILL_AS_PICTURE;
	public static String F_LINE_USE_SHAPE_ANCHOR;
	public static String F_LOCK_ADJUST_HANDLES;
	public static String F_LOCK_AGAINST_GROUPING;
	public static String F_LOCK_AGAINST_SELECT;
	public static String F_LOCK_AGAINST_UNGROUPING;
	public static String F_LOCK_ASPECT_RATIO;
	public static String F_LOCK_CROPPING;
	public static String F_LOCK_POSITION;
	public static String F_LOCK_ROTATION;
	public static String F_LOCK_SHAPE_TYPE;
	public static String F_LOCK_TEXT;
	public static String F_LOCK_VERTICIES;
	public static String F_NO_FILL_HIT_TEST;
	public static String F_NO_HIT_TEST_PICTURE;
	public static String F_NO_LINE_DRAW_DASH;
	public static String F_NON_STICKY_INK_CANVAS;
	public static String F_NO_SHADE_H_R;
	public static String F_OLE_ICON;
	public static String F_ON_DBL_CLICK_NOTIFY;
	public static String F_ONE_D;
	public static String F_PERSPECTIVE;
	public static String F_POLICY_BARCODE;
	public static String F_POLICY_LABEL;
	public static String F_PREFER_RELATIVE_RESIZE;
	public static String F_PRINT;
	public static String F_PSEUDO_INLINE;
	public static String F_REALLY_HIDDEN;
	public static String F_RECOLOR_FILL_AS_PICTURE;
	public static String F_REL_CHANGE_PAGE;
	public static String F_REL_FLIP_H;
	public static String F_REL_FLIP_V;
	public static String F_RENDER_INK;
	public static String F_REVERSE;
	public static String F_RIGHT_ARROWHEADS_O_K;
	public static String F_RIGHT_HIT_TEST_LINE;
	public static String F_RIGHT_INSET_PEN;
	public static String F_RIGHT_INSET_PEN_O_K;
	public static String F_RIGHT_LINE;
	public static String F_RIGHT_LINE_O_K;
	public static String F_RIGHT_LINE_RECOLOR_FILL_AS_PICTURE;
	public static String F_RIGHT_LINE_USE_SHAPE_ANCHOR;
	public static String F_RIGHT_NO_LINE_DRAW_DASH;
	public static String F_ROTATE_TEXT;
	public static String F_SCRIPT_ANCHOR;
	public static String F_SELECT_TEXT;
	public static String F_SHADOW;
	/**
	 * FSHADOW_OBSCURED has no underscore after its F, so no prefix test catches it. It is typed
	 * BOOL only through the exact-name comparison in the static block, and its word name is
	 * "fshadowObscured".
	 */
	public static String FSHADOW_OBSCURED;
	public static String F_SHADOW_O_K;
	public static String F_SIG_SETUP_ALLOW_COMMENTS;
	public static String F_SIG_SETUP_SHOW_SIGN_DATE;
	public static String F_SIG_SETUP_SIGN_INST_SET;
	public static String F_STANDARD_H_R;
	public static String F_TOP_ARROWHEADS_O_K;
	public static String F_TOP_HIT_TEST_LINE;
	public static String F_TOP_INSET_PEN;
	public static String F_TOP_INSET_PEN_O_K;
	public static String F_TOP_LINE;
	public static String F_TOP_LINE_O_K;
	public static String F_TOP_LINE_RECOLOR_FILL_AS_PICTURE;
	public static String F_TOP_LINE_USE_SHAPE_ANCHOR;
	public static String F_TOP_NO_LINE_DRAW_DASH;
	public static String F_USER_DRAWN;
	public static String F_USE_SHAPE_ANCHOR;
	public static String GEO_BOTTOM;
	public static String GEO_LEFT;
	public static String GEO_RIGHT;
	public static String GEO_TOP;
	public static String GROUP_BOTTOM;
	public static String GROUP_LEFT;
	public static String GROUP_RIGHT;
	public static String GROUP_TOP;
	/**
	 * GTEXT_ALIGN is UNDEFINED as "gtextAlign". The GTEXT_F_ fields that follow match the
	 * "GTEXT_F_" prefix and are BOOL, for example GTEXT_F_BOLD as "gtextFBold".
	 */
	public static String GTEXT_ALIGN;
	public static String GTEXT_F_BEST_FIT;
	public static String GTEXT_F_BOLD;
	public static String GTEXT_F_DX_MEASURE;
	public static String GTEXT_F_ITALIC;
	public static String GTEXT_F_KERN;
	public static String GTEXT_F_NORMALIZE;
	public static String GTEXT_FONT;
	public static String GTEXT_F_REVERSE_ROWS;
	public static String GTEXT_F_SHADOW;
	public static String GTEXT_F_SHRINK_FIT;
	public static String GTEXT_F_SMALLCAPS;
	public static String GTEXT_F_STRETCH;
	public static String GTEXT_F_STRIKETHROUGH;
	public static String GTEXT_F_TIGHT;
	public static String GTEXT_F_UNDERLINE;
	public static String GTEXT_F_VERTICAL;
	public static String GTEXT_R_T_F;
	public static String GTEXT_SIZE;
	public static String GTEXT_SPACING;
	public static String GTEXT_UNICODE;
	public static String HSP_MASTER;
	public static String HSP_NEXT;
	/**
	 * LFILL_BACK_COLOR_EXT_MOD becomes "lfillBackColorExtMod". The conversion works only from the
	 * constant's spelling, so its first part is not split further.
	 */
	public static String LFILL_BACK_COLOR_EXT_MOD;
	public static String LID_REGROUP;
	/**
	 * LINE_BACK_COLOR is COLOR as "lineBackColor". The _EXT, _C_M_Y and _K variants after it are
	 * UNDEFINED.
	 */
	public static String LINE_BACK_COLOR;
	public static String LINE_BACK_COLOR_EXT;
	public static String LINE_BACK_COLOR_EXT_C_M_Y;
	public static String LINE_BACK_COLOR_EXT_K;

    // line, shadow, picture, perspective and wordart settings

    /**
     * None of these fields has an initializer; the static initializer at the end of the class
     * sets each to its word name.
     */
    public static String POSH;
    /**
     * POSRELH is a single part and stays entirely lower case, giving "posrelh" for both names.
     */
    public static String POSRELH;
    public static String POSV;
    public static String POSRELV;
    /**
     * L_TXID gives "lTxid" and "l-txid". Only the first letter of each later part is raised, and
     * the rest of that part is lowered.
     */
    public static String L_TXID;
    public static String TXDIR;
    public static String SCALE_TEXT;
    public static String TXFL_TEXT_FLOW;
    public static String PICTURE_GAMMA;
    public static String PICTURE_GRAY;
    public static String PICTURE_BI_LEVEL;
    public static String PICTURE_FILL_CR_MOD;
    public static String PICTURE_RECOLOR_EXT;
    public static String PICTURE_RECOLOR_EXT_C_M_Y;
    public static String PICTURE_RECOLOR_EXT_K;
    public static String PICTURE_RECOLOR_EXT_MOD;
    public static String PICTURE_RECOLOR_EXT_WZ_NAME;
    public static String PICTURE_RECOLOR;
    public static String PICTURE_PRESERVE_GRAYS;
    public static String PICTURE_TRANSPARENT;
    public static String SIZERELH;
    public static String SIZERELV;
    public static String PCT_HORIZ;
    public static String PCT_VERT;
    public static String PCT_H_R;
    public static String SHAPE_PATH;
    public static String PICTURE_ACTIVE;
    public static String PICTURE_ID;
    public static String PICTURE_LINE_CR_MOD; // color modifier for lines in a picture
    public static String PICTURE_DBL_CR_MOD; // color modifier for double lines in a picture
    public static String PICTURE_CONTRAST;
    public static String PICTURE_BRIGHTNESS;
    public static String PCT_HORIZ_POS;
    public static String PCT_VERT_POS;
    public static String REL_LEFT;
    public static String REL_RIGHT;
    public static String REL_TOP;
    public static String REL_BOTTOM;

    /**
     * SHAPE_TYPE becomes "shapeType" and "shape-type", typed UNDEFINED, and LINE_TYPE below it is
     * handled the same way.
     */
    public static String SHAPE_TYPE;
    public static String ROTATION;
    public static String LINE_TYPE;
    public static String LINE_WIDTH;
    public static String LINE_MITER_LIMIT;
    /**
     * LINE_COLOR and each side or back variant ending in _COLOR, such as LINE_LEFT_BACK_COLOR, are
     * typed COLOR. The _EXT, _C_M_Y, _K and _MOD variants in the following blocks are UNDEFINED.
     */
    public static String LINE_COLOR;
    public static String LINE_LEFT_COLOR;
    public static String LINE_LEFT_BACK_COLOR;
    public static String LINE_RIGHT_COLOR;
    public static String LINE_RIGHT_BACK_COLOR;
    public static String LINE_TOP_COLOR;
    public static String LINE_TOP_BACK_COLOR;
    public static String LINE_BOTTOM_COLOR;
    public static String LINE_BOTTOM_BACK_COLOR;
    public static String LINE_COLOR_EXT;
    public static String LINE_LEFT_COLOR_EXT;
    public static String LINE_LEFT_BACK_COLOR_EXT;
    public static String LINE_RIGHT_COLOR_EXT;
    public static String LINE_RIGHT_BACK_COLOR_EXT;
    public static String LINE_TOP_COLOR_EXT;
    public static String LINE_TOP_BACK_COLOR_EXT;
    public static String LINE_BOTTOM_COLOR_EXT;
    public static String LINE_BOTTOM_BACK_COLOR_EXT;
    /**
     * LINE_COLOR_EXT_C_M_Y gives "lineColorExtCMY" and "line-color-ext-c-m-y", typed UNDEFINED.
     */
    public static String LINE_COLOR_EXT_C_M_Y;
    public static String LINE_LEFT_COLOR_EXT_C_M_Y;
    public static String LINE_LEFT_BACK_COLOR_EXT_C_M_Y;
    public static String LINE_RIGHT_COLOR_EXT_C_M_Y;
    public static String LINE_RIGHT_BACK_COLOR_EXT_C_M_Y;
    public static String LINE_TOP_COLOR_EXT_C_M_Y;
    public static String LINE_TOP_BACK_COLOR_EXT_C_M_Y;
    public static String LINE_BOTTOM_COLOR_EXT_C_M_Y;
    public static String LINE_BOTTOM_BACK_COLOR_EXT_C_M_Y;
    public static String LINE_COLOR_EXT_K;
    public static String LINE_LEFT_COLOR_EXT_K;
    public static String LINE_LEFT_BACK_COLOR_EXT_K;
    public static String LINE_RIGHT_COLOR_EXT_K;
    public static String LINE_RIGHT_BACK_COLOR_EXT_K;
    public static String LINE_TOP_COLOR_EXT_K;
    public static String LINE_TOP_BACK_COLOR_EXT_K;
    public static String LINE_BOTTOM_COLOR_EXT_K;
    public static String LINE_BOTTOM_BACK_COLOR_EXT_K;
    public static String LINE_COLOR_EXT_MOD; // line color extension modification
    public static String LINE_BACK_COLOR_EXT_MOD; // line back color extension modification
    public static String LINE_LEFT_COLOR_EXT_MOD; // line color extension modification
    public static String LINE_LEFT_BACK_COLOR_EXT_MOD; // line back color extension modification
    public static String LINE_RIGHT_COLOR_EXT_MOD; // line color extension modification
    public static String LINE_RIGHT_BACK_COLOR_EXT_MOD; // line back color extension modification
    public static String LINE_TOP_COLOR_EXT_MOD; // line color extension modification
    public static String LINE_TOP_BACK_COLOR_EXT_MOD; // line back color extension modification
    public static String LINE_BOTTOM_COLOR_EXT_MOD; // line color extension modification
    public static String LINE_BOTTOM_BACK_COLOR_EXT_MOD; // line back color extension modification
    public static String LINE_OPACITY;
    public static String LINE_LEFT_OPACITY;
    public static String LINE_RIGHT_OPACITY;
    public static String LINE_TOP_OPACITY;
    public static String LINE_BOTTOM_OPACITY;
    public static String LINE_CR_MOD;
    public static String LINE_LEFT_CR_MOD;
    public static String LINE_RIGHT_CR_MOD;
    public static String LINE_TOP_CR_MOD;
    public static String LINE_BOTTOM_CR_MOD;
    public static String LINE_DASHING;
    public static String LINE_LEFT_DASHING;
    public static String LINE_RIGHT_DASHING;
    public static String LINE_TOP_DASHING;
    public static String LINE_BOTTOM_DASHING;
    public static String LINE_DASH_STYLE;
    public static String LINE_LEFT_DASH_STYLE;
    public static String LINE_RIGHT_DASH_STYLE;
    public static String LINE_TOP_DASH_STYLE;
    public static String LINE_BOTTOM_DASH_STYLE;
    public static String LINE_START_ARROW_WIDTH;
    public static String LINE_LEFT_START_ARROW_WIDTH;
    public static String LINE_RIGHT_START_ARROW_WIDTH;
    public static String LINE_TOP_START_ARROW_WIDTH;
    public static String LINE_BOTTOM_START_ARROW_WIDTH;
    public static String LINE_END_ARROW_WIDTH;
    public static String LINE_LEFT_END_ARROW_WIDTH;
    public static String LINE_RIGHT_END_ARROW_WIDTH;
    public static String LINE_TOP_END_ARROW_WIDTH;
    public static String LINE_BOTTOM_END_ARROW_WIDTH;
    public static String LINE_START_ARROW_LENGTH;
    public static String LINE_LEFT_START_ARROW_LENGTH;
    public static String LINE_RIGHT_START_ARROW_LENGTH;
    public static String LINE_TOP_START_ARROW_LENGTH;
    public static String LINE_BOTTOM_START_ARROW_LENGTH;
    public static String LINE_END_ARROW_LENGTH;
    public static String LINE_LEFT_END_ARROW_LENGTH;
    public static String LINE_RIGHT_END_ARROW_LENGTH;
    public static String LINE_TOP_END_ARROW_LENGTH;
    public static String LINE_BOTTOM_END_ARROW_LENGTH;
    public static String LINE_START_ARROWHEAD;
    public static String LINE_LEFT_START_ARROWHEAD;
    public static String LINE_RIGHT_START_ARROWHEAD;
    public static String LINE_TOP_START_ARROWHEAD;
    public static String LINE_BOTTOM_START_ARROWHEAD;
    public static String LINE_END_ARROWHEAD;
    public static String LINE_LEFT_END_ARROWHEAD;
    public static String LINE_RIGHT_END_ARROWHEAD;
    public static String LINE_TOP_END_ARROWHEAD;
    public static String LINE_BOTTOM_END_ARROWHEAD;
    /**
     * LINE_FILL_BLIP_FLAGS becomes "lineFillBlipFlags". Ending in FLAGS has no effect on the type,
     * which stays UNDEFINED.
     */
    public static String LINE_FILL_BLIP;
    public static String LINE_FILL_BLIP_FLAGS;
    public static String LINE_FILL_BLIP_NAME;
    public static String LINE_LEFT_FILL_BLIP;
    public static String LINE_LEFT_FILL_BLIP_FLAGS;
    public static String LINE_LEFT_FILL_BLIP_NAME;
    public static String LINE_RIGHT_FILL_BLIP;
    public static String LINE_RIGHT_FILL_BLIP_FLAGS;
    public static String LINE_RIGHT_FILL_BLIP_NAME;
    public static String LINE_TOP_FILL_BLIP;
    public static String LINE_TOP_FILL_BLIP_FLAGS;
    public static String LINE_TOP_FILL_BLIP_NAME;
    public static String LINE_BOTTOM_FILL_BLIP;
    public static String LINE_BOTTOM_FILL_BLIP_FLAGS;
    public static String LINE_BOTTOM_FILL_BLIP_NAME;
    public static String LINE_FILL_WIDTH;
    public static String LINE_LEFT_FILL_WIDTH;
    public static String LINE_RIGHT_FILL_WIDTH;
    public static String LINE_TOP_FILL_WIDTH;
    public static String LINE_BOTTOM_FILL_WIDTH;
    public static String LINE_FILL_HEIGHT;
    public static String LINE_LEFT_FILL_HEIGHT;
    public static String LINE_RIGHT_FILL_HEIGHT;
    public static String LINE_TOP_FILL_HEIGHT;
    public static String LINE_BOTTOM_FILL_HEIGHT;
    public static String LINE_FILL_DZTYPE;
    public static String LINE_LEFT_FILL_DZTYPE;
    public static String LINE_RIGHT_FILL_DZTYPE;
    public static String LINE_TOP_FILL_DZTYPE;
    public static String LINE_BOTTOM_FILL_DZTYPE;
    public static String LINE_JOIN_STYLE;
    public static String LINE_LEFT_JOIN_STYLE;
    public static String LINE_RIGHT_JOIN_STYLE;
    public static String LINE_TOP_JOIN_STYLE;
    public static String LINE_BOTTOM_JOIN_STYLE;
    public static String LINE_END_CAP_STYLE;
    public static String LINE_LEFT_END_CAP_STYLE;
    public static String LINE_RIGHT_END_CAP_STYLE;
    public static String LINE_TOP_END_CAP_STYLE;
    public static String LINE_BOTTOM_END_CAP_STYLE;
    public static String LINE_STYLE;
    public static String LINE_LEFT_STYLE;
    public static String LINE_RIGHT_STYLE;
    public static String LINE_TOP_STYLE;
    public static String LINE_BOTTOM_STYLE;
    public static String LINE_LEFT_TYPE;
    public static String LINE_RIGHT_TYPE;
    public static String LINE_TOP_TYPE;
    public static String LINE_BOTTOM_TYPE;
    public static String LINE_LEFT_WIDTH;
    public static String LINE_RIGHT_WIDTH;
    public static String LINE_TOP_WIDTH;
    public static String LINE_BOTTOM_WIDTH;
    public static String LINE_LEFT_MITER_LIMIT;
    public static String LINE_RIGHT_MITER_LIMIT;
    public static String LINE_TOP_MITER_LIMIT;
    public static String LINE_BOTTOM_MITER_LIMIT;
    /**
     * Only LINE_COLUMN_COLOR and LINE_COLUMN_BACK_COLOR in this block end in _COLOR and are typed
     * COLOR; the rest of the column block is UNDEFINED.
     */
    public static String LINE_COLUMN_COLOR;
    public static String LINE_COLUMN_BACK_COLOR;
    public static String LINE_COLUMN_COLOR_EXT;
    public static String LINE_COLUMN_BACK_COLOR_EXT;
    public static String LINE_COLUMN_COLOR_EXT_C_M_Y;
    public static String LINE_COLUMN_BACK_COLOR_EXT_C_M_Y;
    public static String LINE_COLUMN_COLOR_EXT_K;
    public static String LINE_COLUMN_BACK_COLOR_EXT_K;
    public static String LINE_COLUMN_COLOR_EXT_MOD;
    public static String LINE_COLUMN_BACK_COLOR_EXT_MOD;
    public static String LINE_COLUMN_OPACITY;
    public static String LINE_COLUMN_CR_MOD;
    public static String LINE_COLUMN_DASHING;
    public static String LINE_COLUMN_DASH_STYLE;
    public static String LINE_COLUMN_START_ARROW_WIDTH;
    public static String LINE_COLUMN_END_ARROW_WIDTH;
    public static String LINE_COLUMN_START_ARROW_LENGTH;
    public static String LINE_COLUMN_END_ARROW_LENGTH;
    public static String LINE_COLUMN_START_ARROWHEAD;
    public static String LINE_COLUMN_END_ARROWHEAD;
    public static String LINE_COLUMN_FILL_BLIP;
    public static String LINE_COLUMN_FILL_BLIP_FLAGS;
    public static String LINE_COLUMN_FILL_BLIP_NAME;
    public static String LINE_COLUMN_FILL_WIDTH;
    public static String LINE_COLUMN_FILL_HEIGHT;
    public static String LINE_COLUMN_FILL_DZTYPE;
    public static String LINE_COLUMN_JOIN_STYLE;
    public static String LINE_COLUMN_END_CAP_STYLE;
    public static String LINE_COLUMN_STYLE;
    public static String LINE_COLUMN_TYPE;
    public static String LINE_COLUMN_WIDTH;
    public static String LINE_COLUMN_MITER_LIMIT;

    /**
     * WRAP_TEXT gives "wrapText" and "wrap-text".
     */
    public static String WRAP_TEXT;

    public static String LINE_FILL_SHAPE;
    public static String LINE_TOP_FILL_SHAPE;
    public static String LINE_LEFT_FILL_SHAPE;
    public static String LINE_RIGHT_FILL_SHAPE;
    public static String LINE_BOTTOM_FILL_SHAPE;
    public static String LINE_COLUMN_FILL_SHAPE;

    public static String SHADOW_WEIGHT;
    public static String SHADOW_OPACITY;
    public static String SHADOW_OFFSET_X;
    public static String SHADOW_OFFSET_Y;
    public static String SHADOW_SECOND_OFFSET_X;
    public static String SHADOW_SECOND_OFFSET_Y;
    public static String SHADOW_TYPE;

    public static String PERSPECTIVE_TYPE;
    public static String PERSPECTIVE_WEIGHT;
    public static String PERSPECTIVE_OFFSET_X;
    public static String PERSPECTIVE_OFFSET_Y;
    public static String PERSPECTIVE_SCALE_X_TO_X;
    public static String PERSPECTIVE_SCALE_X_TO_Y;
    public static String PERSPECTIVE_SCALE_Y_TO_X;
    public static String PERSPECTIVE_SCALE_Y_TO_Y;
    public static String PERSPECTIVE_PERSPECTIVE_X;
    public static String PERSPECTIVE_PERSPECTIVE_Y;
    public static String PERSPECTIVE_ORIGIN_X;
    public static String PERSPECTIVE_ORIGIN_Y;

    public static String SHADOW_ORIGIN_X;
    public static String SHADOW_ORIGIN_Y;

    /**
     * SHADOW_COLOR ends in _COLOR and is typed COLOR. SHADOW_HIGHLIGHT further down has no such
     * suffix and is UNDEFINED.
     */
    public static String SHADOW_COLOR;
    public static String SHADOW_COLOR_EXT;
    public static String SHADOW_COLOR_EXT_C_M_Y;
    public static String SHADOW_COLOR_EXT_K;
    public static String SHADOW_COLOR_EXT_MOD;

    public static String SHADOW_HIGHLIGHT;
    public static String SHADOW_HIGHLIGHT_EXT;
    public static String SHADOW_HIGHLIGHT_EXT_C_M_Y;
    public static String SHADOW_HIGHLIGHT_EXT_K;
    public static String SHADOW_HIGHLIGHT_EXT_MOD;

    public static String SHADOW_SOFTNESS;

    public static String SHADOW_CR_MOD;
    /**
     * SHADOW_SCALE_X_TO_X becomes "shadowScaleXToX", and its attribute name is
     * "shadow-scale-x-to-x".
     */
    public static String SHADOW_SCALE_X_TO_X;
    public static String SHADOW_SCALE_X_TO_Y;
    public static String SHADOW_SCALE_Y_TO_X;
    public static String SHADOW_SCALE_Y_TO_Y;
    public static String SHADOW_PERSPECTIVE_X;
    public static String SHADOW_PERSPECTIVE_Y;

    /**
     * The SHP... constants have no underscores and are only lowered, so SHPBXCOLUMN gives
     * "shpbxcolumn".
     */
    public static String SHPBXCOLUMN;
    public static String SHPBYPARA;
    public static String SHPBXPAGE;
    public static String SHPBYPAGE;
    public static String SHPWR;
    public static String SHPWRK;
    public static String SHPFBLWTXT;
    public static String SHPLOCKANCHOR;
    public static String SHPFHDR;

    public static String SHPLEFT;
    public static String SHPTOP;
    public static String SHPRIGHT;
    public static String SHPBOTTOM;
    public static String SHPZ;
    public static String SHPLID;

    //Containers props
    public static String SHPBYMARGIN;
    public static String SHPBXMARGIN;
    public static String SHPBYIGNORE;
    public static String SHPBXIGNORE;
    public static String SPCOD;
    public static String SPCOT;
    public static String SPCOA;

    /**
     * WZ_EQUATION_X_M_L gives "wzEquationXML" and "wz-equation-x-m-l". Spelling the letters as
     * separate parts is what produces the run of capitals in the word name.
     */
    public static String WZ_EQUATION_X_M_L;

    public static String PIB;
    public static String PIB_PRINT;
    public static String PIB_NAME;
    public static String PIB_PRINT_NAME;
    public static String PIB_FLAGS;
    public static String PIB_PRINT_FLAGS;
    /**
     * P_SEGMENT_INFO becomes "pSegmentInfo" and "p-segment-info".
     */
    public static String P_SEGMENT_INFO;
    public static String P_WRAP_POLYGON_VERTICES;
    public static String P_INSCRIBE;
    public static String P_FRAGMENTS;
    public static String P_CONNECTION_SITES;
    public static String P_ADJUST_HANDLES;
    public static String P_GUIDES;
    public static String P_INK_DATA;

    public static String P_CONNECTION_SITES_DIR;
    public static String P_VERTICIES;
    public static String P_RELATION_TBL;
    public static String REL_ROTATION;
    public static String PIHL_SHAPE;

    // table props
    public static String TABLE_PROPERTIES;
    public static String TABLE_ROW_PROPERTIES;

    public static String METRO_BLOB;

    public static String SCRIPT_LANG;

    public static String WZ_APPLET;
    public static String WZ_APPLET_ARG;
    public static String WZ_SCRIPT;
    public static String WZ_DESCRIPTION;
    public static String WZ_NAME;
    public static String WZ_WEB_BOT;
    public static String WZ_TOOLTIP;
    /**
     * WZ_SCRIPT_LANG_ATTR becomes "wzScriptLangAttr". Like all WZ_ constants it is typed
     * UNDEFINED.
     */
    public static String WZ_SCRIPT_LANG_ATTR;
    public static String WZ_SCRIPT_ID_ATTR;
    public static String WZ_SCRIPT_EXT_ATTR;
    public static String WZ_SIG_SETUP_ID;
    public static String WZ_SIG_SETUP_PROV_ID;
    public static String WZ_SIG_SETUP_PROV_URL;
    public static String WZ_SIG_SETUP_SIGN_INST;
    public static String WZ_SIG_SETUP_SUGG_SIGNER;
    public static String WZ_SIG_SETUP_SUGG_SIGNER2;
    public static String WZ_SIG_SETUP_SUGG_SIGNER_EMAIL;
    public static String WZ_SIG_SETUP_ADDL_XML;

    /**
     * X_LIMO gives "xLimo" and "x-limo". It is registered like every other public static String
     * field, since the static block finds fields by reflection and not by position.
     */
    public static String X_LIMO;
    public static String Y_LIMO;

	/**
	 * Fills the registry from the name constants: each constant names a Word shape property, its
	 * word name is the constant in camel case (ADJUST10_VALUE = adjust10Value, F_LINE_O_K =
	 * fLineOK) and its attribute name the constant in lower case with hyphens (adjust10-value).
	 * Flags (f...) are boolean, ...Color properties colours; the others keep their value as is.
	 */
	static {
		// getFields returns only public fields, so the private maps and the private
		// ShapeParameterValues fields are never visited. Its order is not specified; that matters
		// only if two constants produced the same word name, in which case the later put would
		// replace the earlier entry.
		for (java.lang.reflect.Field f : ShapeParameters.class.getFields()) {
			// Skips any public field that is not a static String. f.get(null) and f.set(null, ...)
			// below pass no instance and therefore need a static field.
			if (f.getType() != String.class || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
			String constant = f.getName();
			StringBuilder word = new StringBuilder();
			// Splits on underscores, so "F_LINE_O_K" gives F, LINE, O and K. String.split drops
			// trailing empty strings, so a trailing underscore adds no part.
			String[] parts = constant.split("_");
			// The first part is used wholly lower case. Each later part has its first character
			// raised and the rest lowered, so F, LINE, O, K gives "f" + "Line" + "O" + "K" =
			// "fLineOK". A doubled underscore would leave an empty middle part, charAt(0) would
			// throw, and class initialization would fail.
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].toLowerCase();
				// Character.toUpperCase returns a char. Adding the String substring turns the
				// expression into string concatenation, so the letter is appended as text and not
				// as its numeric code.
				word.append(i == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
			}
			try {
				// Fills only fields that are still null, so a field given a value at its
				// declaration, like ADJUST10_VALUE, keeps that value. After this step each name
				// constant holds the word name that callers pass to getShapeParameterFromWordname.
				if (f.get(null) == null) f.set(null, word.toString());
				// Reads the field back instead of using the built string, so a preset value, not
				// the derived one, becomes the registry key.
				String wordName = (String) f.get(null);
				// The attribute name comes from the constant's name, not from the field's value.
				// For example, ADJUST10_VALUE gives "adjust10-value" whatever the field holds.
				String attrName = constant.toLowerCase().replace('_', '-');
				// The boolean prefixes are tested before the suffix. F_FLIP_H is BOOL,
				// FILL_BACK_COLOR is COLOR because it ends in _COLOR, and FILL_BACK_COLOR_EXT is
				// UNDEFINED because the suffix is not at its very end.
				ShapeParameterType type = constant.startsWith("F_") || constant.startsWith("FC3_D_")
						|| constant.startsWith("GTEXT_F_") || constant.startsWith("F3_D")
						|| constant.equals("FSHADOW_OBSCURED") ? ShapeParameterType.BOOL
						: constant.endsWith("_COLOR") ? ShapeParameterType.COLOR : ShapeParameterType.UNDEFINED;
				// Each parameter gets its own new ShapeParameterValues, and all of them carry the
				// SHAPE_PARAMETER representation.
				shapeParamsByWordname.put(wordName, new ShapeParameter(wordName, attrName, type,
						new ShapeParameterValues(), ShapeParameterRepresentation.SHAPE_PARAMETER));
				// Records the first hop used by getShapeParameterFromAttrname. The fields are
				// public and not final, so later reassigning one changes neither map; the registry
				// keeps the names captured here.
				wordnamesByAttrname.put(attrName, wordName);
			} catch (IllegalAccessException e) {
				// public fields: not reached
			}
		}
	}

}
