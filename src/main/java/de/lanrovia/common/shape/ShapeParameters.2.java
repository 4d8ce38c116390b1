package de.lanrovia.common.shape;

// Keys that name shape properties: line, shadow, picture, perspective and wordart settings.
public class ShapeParameters {

    /**
     * None of these fields has an initializer or is final, so each one is null until some code
     * assigns it and can be reassigned at any time. Code that reads a key before it is set gets
     * null. Using that null as a map key or in a string comparison gives a lookup miss or a
     * NullPointerException, not a meaningful key.
     */
    public static String POSH;
    public static String POSRELH;
    public static String POSV;
    public static String POSRELV;
    /**
     * This key and the other single-word or abbreviated names are used as they stand. Their
     * spelling gives no reliable hint of the key value they will hold.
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
    /**
     * The picture color modifiers sit next to, but apart from, the line and shadow color modifiers
     * below. A picture key is not interchangeable with the LINE_CR_MOD or SHADOW_CR_MOD family.
     */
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
     * From here the line keys follow one pattern. A base name has no side in it, and each base
     * name is repeated with LEFT, RIGHT, TOP and BOTTOM and, further down, COLUMN. Adding a new
     * line property means adding all of these variants, or the sides fall out of step.
     */
    public static String SHAPE_TYPE;
    public static String ROTATION;
    public static String LINE_TYPE;
    public static String LINE_WIDTH;
    public static String LINE_MITER_LIMIT;
    public static String LINE_COLOR;
    public static String LINE_LEFT_COLOR;
    public static String LINE_LEFT_BACK_COLOR;
    public static String LINE_RIGHT_COLOR;
    public static String LINE_RIGHT_BACK_COLOR;
    public static String LINE_TOP_COLOR;
    public static String LINE_TOP_BACK_COLOR;
    public static String LINE_BOTTOM_COLOR;
    public static String LINE_BOTTOM_BACK_COLOR;
    /**
     * The color keys come in parallel sets: the plain color, EXT, EXT_C_M_Y, EXT_K and EXT_MOD.
     * Each set has a front and a BACK form for every side.
     */
    public static String LINE_COLOR_EXT;
    public static String LINE_LEFT_COLOR_EXT;
    public static String LINE_LEFT_BACK_COLOR_EXT;
    public static String LINE_RIGHT_COLOR_EXT;
    public static String LINE_RIGHT_BACK_COLOR_EXT;
    public static String LINE_TOP_COLOR_EXT;
    public static String LINE_TOP_BACK_COLOR_EXT;
    public static String LINE_BOTTOM_COLOR_EXT;
    public static String LINE_BOTTOM_BACK_COLOR_EXT;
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
    /**
     * Only the MOD set has a side-less BACK key, LINE_BACK_COLOR_EXT_MOD. The plain, EXT,
     * EXT_C_M_Y and EXT_K sets have BACK keys only for the four named sides and the column.
     */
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
     * The fill blip keys come in threes for every side: the blip itself, its FLAGS and its NAME. A
     * reader of one side's blip uses the matching FLAGS and NAME keys of that same side.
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
    /**
     * The side-specific TYPE, WIDTH and MITER_LIMIT keys are declared here, apart from their
     * side-less bases LINE_TYPE, LINE_WIDTH and LINE_MITER_LIMIT near the top. Declaration order
     * has no effect on behaviour.
     */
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
     * The COLUMN variants repeat the whole per-side set in one block. This includes back colors,
     * arrow, fill, join, cap, style, type, width and miter-limit keys.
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

    public static String WRAP_TEXT;

    /**
     * The FILL_SHAPE keys are the only per-side line keys declared outside the main line block.
     * They still cover the base, the four sides and the column.
     */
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

    /**
     * The perspective keys mirror the shadow transform keys: weight, offsets, the four SCALE
     * terms, PERSPECTIVE_X/Y and ORIGIN_X/Y. The four SCALE names read as the entries of a 2x2
     * matrix, for example SCALE_X_TO_Y. Keep the perspective and shadow sets aligned when either
     * one changes.
     */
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
     * Shadow color and shadow highlight each use the same five-key color set as the lines: plain,
     * EXT, EXT_C_M_Y, EXT_K and EXT_MOD.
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
    public static String SHADOW_SCALE_X_TO_X;
    public static String SHADOW_SCALE_X_TO_Y;
    public static String SHADOW_SCALE_Y_TO_X;
    public static String SHADOW_SCALE_Y_TO_Y;
    public static String SHADOW_PERSPECTIVE_X;
    public static String SHADOW_PERSPECTIVE_Y;

    public static String SHPBXCOLUMN;
    public static String SHPBYPARA;
    public static String SHPBXPAGE;
    public static String SHPBYPAGE;
    public static String SHPWR;
    public static String SHPWRK;
    public static String SHPFBLWTXT;
    public static String SHPLOCKANCHOR;
    public static String SHPFHDR;

    /**
     * These four edge keys hold one rectangle together. Code that sets one of them usually has to
     * set all four to keep the box consistent.
     */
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

    public static String WZ_EQUATION_X_M_L;

    public static String PIB;
    public static String PIB_PRINT;
    public static String PIB_NAME;
    public static String PIB_PRINT_NAME;
    public static String PIB_FLAGS;
    public static String PIB_PRINT_FLAGS;
    public static String P_SEGMENT_INFO;
    public static String P_WRAP_POLYGON_VERTICES;
    public static String P_INSCRIBE;
    public static String P_FRAGMENTS;
    public static String P_CONNECTION_SITES;
    public static String P_ADJUST_HANDLES;
    public static String P_GUIDES;
    public static String P_INK_DATA;

    /**
     * P_VERTICIES keeps its spelling as declared. Every reference must use exactly this
     * identifier.
     */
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

    /**
     * The keys in this group run through the WZ_ prefix and are grouped by that name only. The six
     * WZ_SIG_SETUP keys form one set.
     */
    public static String WZ_APPLET;
    public static String WZ_APPLET_ARG;
    public static String WZ_SCRIPT;
    public static String WZ_DESCRIPTION;
    public static String WZ_NAME;
    public static String WZ_WEB_BOT;
    public static String WZ_TOOLTIP;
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

    public static String X_LIMO;
    public static String Y_LIMO;

}
