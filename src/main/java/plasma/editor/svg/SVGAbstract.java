package plasma.editor.svg;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * origin is the model object for one SVG element. It is built while parsing and read back when
 * writing.
 */
public abstract class SVGAbstract implements SVGInternalFormatConstants {

	protected Object origin;
	protected SVGReader reader;
	protected SVGWriter writer;
	
	/**
	 * Get object associated with the node.
	 * @return object associated with the node
	 */
	public Object getOrigin() {
		return origin;
	}

	/**
	 * Override this to add text node.
	 */
	public String getTextNode() {
		return "";
	}

	/**
	 * Text as XML writes it in a text node or an attribute value: "R&D <1>" gives
	 * "R&amp;D &lt;1&gt;". A reader gets the text back unchanged.
	 */
	protected static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected String getColorAttr(int color) {
		// Alpha is dropped; 0xFF336699 becomes "rgb(51,102,153)".
		return "rgb("+Color.red(color)+","+Color.green(color)+","+Color.blue(color)+")";
	}

	protected void appendColor(StringBuilder svg, int color) {
		svg.append("rgb(").append(Color.red(color));
		svg.append(',').append(Color.green(color));
		svg.append(',').append(Color.blue(color)).append(")");
	}

	/**
	 * Each call returns a new mutable list, so subclasses can append to the result of super.
	 */
	public List<String> getInternalAttributes(Map<Object, String> defs) {
		List<String> list = new ArrayList<String>();
		return list;
	}

	public List<String> getSvgAttributes(Map<Object, String> defs) {
		List<String> list = new ArrayList<String>();
		return list;
	}

	public List<SVGAbstract> getChildren(Map<Object, String> defs) {
		List<SVGAbstract> list = new ArrayList<SVGAbstract>();
		return list;
	}

	/**
	 * Returns 0 when "rgb(" is absent. Otherwise it expects three comma-separated integers before
	 * the first ')', and "rgb(51, 102, 153)" gives the opaque color 0xFF336699.
	 */
	protected int parseRgbAttribute(String rgb) {
		int color = 0;
		int idx = rgb.indexOf("rgb(");
		if(idx >= 0) {
			idx += 4;
			int idx2 = rgb.indexOf(')');
			String[] values = rgb.substring(idx, idx2).split(",");
			color = Color.rgb(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()));
		}
		return color;
	}

	/**
	 * "url(#grad1)" gives "grad1"; any other string is returned unchanged.
	 */
	protected String parseDefReference(String ref) {
		int idx = ref.indexOf("url(#");
		if(idx >= 0) {
			idx += 5;
			int idx2 = ref.indexOf(')');
			ref = ref.substring(idx, idx2);
		}
		return ref;
	}

	abstract protected void createNewOrigin();

	/**
	 * Parse tag attributes.
	 * @param defs - definitions
	 */
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
		// Overrides must call super first so that origin exists before they fill it.
		createNewOrigin();
	}

	/**
	 * Parse text node.
	 */
	public void parseTextNode(String textNode, Map<String, Object> defs) {
		
	}
	
	public void addChild(SVGAbstract child, Map<String, Object> defs) {
	}

	/**
	 * Called when closing tag encountered while parsing.
	 * @param defs - definitions
	 */
	public void parseCloseTag(Map<String, Object> defs) {
		
	}

	public abstract String svgTagName();
	
}
