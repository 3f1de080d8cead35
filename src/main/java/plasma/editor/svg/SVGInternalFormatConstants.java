/*
 * Shared string constants for the SVG reader and writer. They cover the XML header and namespace
 * declarations, plain SVG tag names, attribute names under the "sb:" and "sp:" prefixes,
 * formatting settings, and a group of "key_" names. As an interface, it lets implementing classes
 * use the names unqualified, as the figure and handler classes do with SVG_IMG or MAX_LINE_LEN.
 */
package plasma.editor.svg;

public interface SVGInternalFormatConstants {
    /**
     * The namespace entries hold whole attribute text, with the name, equals sign and quoted URI,
     * ready to paste into the root tag rather than to be used as bare URIs.
     */
    public final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public final static String NS_SVG = "xmlns=\"http://www.w3.org/2000/svg\"";
    public final static String NS_SIMPLECTOR = "xmlns:sb=\"http://drawing-app.example/base/2.0\"";
    public final static String NS_SIMPLECTOR_PRO = "xmlns:sp=\"http://drawing-app.example/pro/2.0\"";
    public final static String NS_XLINK = "xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
    /**
     * Element names of standard SVG. Figure classes return them from svgTagName, and the read
     * handler passes the incoming qName to the element factory.
     */
    public final static String SVG_ID = "id";
    public final static String SVG_TEXT = "text";
    public final static String SVG_PATH = "path";
    public final static String SVG_GROUP = "g";
    /**
     * Holds the same text as SVG_PATH, so the tag name alone cannot tell the two kinds apart.
     * SVGPathFigure additionally writes sb:pathType="path" for its own elements.
     */
    public final static String SVG_BLINE = "path";
    public final static String SVG_ELLIPSE = "ellipse";
    public final static String SVG_RECT = "rect";

    public final static String SVG_IMG = "image";
    public final static String SVG_LINGRAD = "linearGradient";
    public final static String SVG_RADGRAD = "radialGradient";
    public final static String SVG_STOP = "stop";

    public final static String SVG_ANIMATE_MOTION = "animateMotion";
    public final static String SVG_ANIMATE_TRANSFORM = "animateTransform";
    public final static String SVG_ANIMATE_COLOR = "animateColor";
    public final static String SVG_ANIMATE = "animate";

    /**
     * Qualified attribute names in the "sb:" namespace. SVGRadialGradient writes the raw end point
     * of a radial gradient through sb:rx and sb:ry and reads it back from them.
     */
    public final static String SB_PAGE_ORIENT = "sb:pageOrientation";
    public final static String SB_STROKE_SIZE = "sb:strokeSize";
    public final static String SB_FONT_SIZE = "sb:fontSize";
    public final static String SB_SNAP_POINTS = "sb:snapPoints";
    public final static String SB_RADGRAD_RX = "sb:rx";
    public final static String SB_RADGRAD_RY = "sb:ry";
    public final static String SB_BLINE_VERTEXGROUPS = "sb:vertexGroups";
    public final static String SB_PATH_TYPE = "sb:pathType";
    public final static String SB_LAYER_NAME = "sb:layerName";
    public final static String SB_VERSION = "sb:version";
    public final static String SB_LAYER_VISIBLE = "sb:layerVisible";
    public final static String SB_LAYER_LOCKED = "sb:layerLocked";
    
    /**
     * Qualified names in the "sp:" namespace, each written with its prefix included, so
     * NS_SIMPLECTOR_PRO has to be declared on the root for the output to be namespace-valid.
     */
    public final static String ASVG_PATH = "sp:path";
    public final static String ASVG_STROKE = "sp:stroke";
    public final static String ASVG_STROKE_COLOR = "sp:stroke-color";
    public final static String ASVG_FILL_COLOR = "sp:fill-color";
    public final static String ASVG_GRAD = "sp:grad";
    public final static String ASVG_BLINE = "sp:bline";
    public final static String ASVG_RECT = "sp:rect";
    public final static String ASVG_ELLIPSE = "sp:ellipse";
    
    /**
     * The ASVG_D* group names one attribute per numeric quantity, each holding the "sp:" prefix
     * plus a short suffix.
     */
    public final static String ASVG_VERETX = "sp:vertex";
    public final static String ASVG_DA = "sp:da";
    public final static String ASVG_DB = "sp:db";
    public final static String ASVG_DG = "sp:dg";
    public final static String ASVG_DT = "sp:dt";
    public final static String ASVG_DRX = "sp:drx";
    public final static String ASVG_DCX = "sp:dcx";
    public final static String ASVG_DCY = "sp:dcy";
    public final static String ASVG_DRY = "sp:dry";
    public final static String ASVG_DR = "sp:dr";
    public final static String ASVG_DC1X = "sp:dc1x";
    public final static String ASVG_DC1Y = "sp:dc1y";
    public final static String ASVG_DC2X = "sp:dc2x";
    public final static String ASVG_DC2Y = "sp:dc2y";
    public final static String ASVG_DPX = "sp:dpx";
    public final static String ASVG_DPY = "sp:dpy";
    public final static String ASVG_DL = "sp:dl";
    public final static String ASVG_K = "sp:K";
    public final static String ASVG_D = "sp:d";

    /**
     * Names for the animation data in the "sp:" namespace: transformations, duration, frame step,
     * keyframes and the per-keyframe elements.
     */
    public final static String ASVG_TRANSFORMATIONS = "sp:transformations";
    public final static String ASVG_FILMDUR = "sp:dur";
    public final static String ASVG_FRAMESTEP = "sp:step";
    public final static String ASVG_KEYFRAMES = "sp:keyframes";
    public final static String ASVG_KEYFRAME = "sp:keyframe";
    public final static String ASVG_TIME = "sp:time";
    public final static String ASVG_PATHACTION = "sp:path-element";
    public final static String ASVG_TRANSLATE = "sp:translate";
    public final static String ASVG_ROTATE = "sp:rotate";
    public final static String ASVG_SKEW_X = "sp:skew-x";
    public final static String ASVG_SKEW_Y = "sp:skew-y";
    public final static String ASVG_SCALE = "sp:scale";
    public final static String ASVG_SX = "sp:sx";
    public final static String ASVG_SY = "sp:sy";

    public final static String ASVG_LAYERS = "sp:layers";

    /**
     * SVGPathFigure.d starts a new list entry once its buffer grows past this many characters. The
     * check runs after a whole command has been appended, so an entry can be longer than 80.
     */
    public final static int    MAX_LINE_LEN = 80;
    /**
     * XML_INDENT is three spaces. The two prefix constants match the prefixes baked into the sb:
     * and sp: names above.
     */
    public final static String XML_INDENT = "   ";
    public final static String ENCODING = "UTF-8";
    public final static String NS_SIMPLECTOR_PREFIX = "sb:";
    public final static String NS_SIMPLECTOR_PRO_PREFIX = "sp:";

    /**
     * Each key_ constant holds text identical to its own name.
     */
    public final static String key_desc = "key_desc";
    public final static String key_width = "key_width";
    public final static String key_height = "key_height";
    public final static String key_dimension = "key_dimension";
    public final static String key_viewbox = "key_viewbox";
    public final static String key_page_orientation = "key_page_orientation";
    public final static String key_page_size = "key_page_size";
    public final static String key_parser_class = "key_parser_class";
    public final static String key_writer_class = "key_writer_class";
    public final static String key_factory_class = "key_factory_class";
    public final static String key_skip_animation = "key_skip_animation";
    public final static String key_skip_internal_elements = "key_skip_internal_elements";
    public final static String key_skip_invisible = "key_skip_invisible";
    public final static String key_figures = "key_figures";
    public final static String key_version = "key_version";
    
    /**
     * Keys for the film duration, frame step and keyframes, with the same name-equals-value
     * convention.
     */
    public final static String key_filmDuration = "key_filmDuration";
    public final static String key_frameStep = "key_frameStep";
    public final static String key_keyFrames = "key_keyFrames";

}
