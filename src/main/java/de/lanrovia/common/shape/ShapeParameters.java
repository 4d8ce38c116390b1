package de.lanrovia.common.shape;

import java.util.HashMap;

public class ShapeParameters {
	
	/**
	 * Registry of parameters keyed by word name, shared by the whole class. HashMap is not
	 * synchronized, so all entries should be in place before lookups run on several threads.
	 */
	private static HashMap<String, ShapeParameter> shapeParamsByWordname = new HashMap<String, ShapeParameter>();
	/**
	 * Second-level index from attribute name to word name. Attribute lookups resolve through this
	 * map and then through shapeParamsByWordname, so a parameter is found by attribute name only
	 * if both maps hold matching entries.
	 */
	private static HashMap<String, String> wordnamesByAttrname           = new HashMap<String, String>();

	/**
	 * Returns the parameter registered under the given word name, or null if none is registered. A
	 * null argument is allowed, because HashMap accepts a null key; it returns whatever is stored
	 * under null, normally nothing.
	 */
	public static final ShapeParameter getShapeParameterFromWordname(final String wordname) {
		return shapeParamsByWordname.get(wordname);
	}

    /**
     * Two-step lookup: attribute name to word name, then word name to parameter. An unknown
     * attribute name gives a null word name, and the second lookup is then done with a null key.
     * That normally also yields null, so the caller gets null either way. A word name that was
     * never registered gives null as well.
     */
    public static final ShapeParameter getShapeParameterFromAttrname(final String attrname) {
    	return getShapeParameterFromWordname(wordnamesByAttrname.get(attrname));
    }

	/**
	 * Forty-two separate ShapeParameterValues instances, each created once when the class is
	 * initialised. They are distinct objects, so changing one group never affects another.
	 */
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
	 * stay null until code assigns them; comparing or looking up with one of them before then uses
	 * a null string. The fields are public, static and non-final, so any code can reassign them,
	 * and every lookup that uses a field sees its current value.
	 */
	public static String ADJUST10_VALUE = "adjust10Value";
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
	public static String BORDER_BOTTOM_COLOR;
	public static String BORDER_LEFT_COLOR;
	public static String BORDER_RIGHT_COLOR;
	public static String BORDER_TOP_COLOR;
	public static String B_W_MODE;
	public static String B_W_MODE_B_W;
	public static String B_W_MODE_PURE_B_W;
	/**
	 * The C3_D_ prefix groups the three-dimensional rendering settings: extrusion, lighting,
	 * rotation, viewpoint and skew. Each field holds only a name string, not the value itself.
	 */
	public static String C3_D_AMBIENT_INTENSITY;
	public static String C3_D_CR_MOD;
	public static String C3_D_DIFFUSE_AMT;
	public static String C3_D_EDGE_THICKNESS;
	public static String C3_D_EXTRUDE_BACKWARD;
	public static String C3_D_EXTRUDE_FORWARD;
	public static String C3_D_EXTRUDE_PLANE;
	public static String C3_D_EXTRUSION_COLOR;
	public static String C3_D_EXTRUSION_COLOR_EXT;
	/**
	 * The _EXT, _C_M_Y, _K and _MOD suffixes come in fixed sets of variants for one colour. Here
	 * and for the fill and line colours below, keep a set together when adding or renaming a
	 * field.
	 */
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
	public static String DXY_CALLOUT_DROP_SPECIFIED;
	public static String DXY_CALLOUT_GAP;
	public static String DXY_CALLOUT_LENGTH_SPECIFIED;
	public static String DY_TEXT_BOTTOM;
	public static String DY_TEXT_TOP;
	public static String DY_WRAP_DIST_BOTTOM;
	public static String DY_WRAP_DIST_TOP;
	public static String DZ_COL_MARGIN;
	public static String F3_D;
	public static String F3_D_O_K;
	public static String F_ALLOW_OVERLAP;
	public static String F_ARROWHEADS_O_K;
	public static String F_AUTO_TEXT_MARGIN;
	public static String F_BACKGROUND;
	public static String F_BEHIND_DOCUMENT;
	public static String F_BORDERLESS_CANVAS;
	/**
	 * The edge-specific flags (BOTTOM, LEFT, RIGHT, TOP) repeat the same flag names once per side.
	 * A flag added for one side usually needs its counterparts for the other three so the sets
	 * stay parallel.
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
	 * FC3_D_ flags are the boolean counterparts of the C3_D_ settings above. They start with FC3_D
	 * rather than F_C3_D, so they sort apart from the other F_ flags.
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
	public static String FILL_ANGLE;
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
	 * This name has no underscore after the leading F, unlike F_SHADOW and F_SHADOW_O_K next to
	 * it. Any code that refers to it must use this spelling.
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
	 * GTEXT_ fields cover text drawn as part of a shape: alignment, font, size, spacing and style
	 * flags. GTEXT_F_ entries are its boolean style flags.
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
	 * This name begins with LFILL, not FILL, even though it sits next to the line colour names.
	 * Use it exactly as spelled.
	 */
	public static String LFILL_BACK_COLOR_EXT_MOD;
	public static String LID_REGROUP;
	public static String LINE_BACK_COLOR;
	public static String LINE_BACK_COLOR_EXT;
	public static String LINE_BACK_COLOR_EXT_C_M_Y;
	public static String LINE_BACK_COLOR_EXT_K;

}
