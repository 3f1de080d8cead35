/*
 * Base class for the parsed SVG elements: each has an id, styles in insertion order, ignored
 * commands and a transform. Subclasses fill themselves from attributes in build and receive
 * children, closing tags and text through the empty hooks. The static helpers turn attribute
 * strings with units, percents or function syntax into values.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Matrix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class SVGElement {

	String id;
	Map<String, String> styles = new LinkedHashMap<String, String>();
	List<String> ignoredCommands = new ArrayList<String>();
	Matrix transform;

	public abstract String tagName();

	public abstract boolean ready();

	public void processEnclosedElement(SVGElement inner) {
	}

	public void processClosingTag(String endedTag) {
	}

	public void parseNodeValue(String value) {
	}

	protected abstract void build(Attributes attrs);

	/**
	 * Splits on commas or single whitespace characters and drops the empty pieces. For example, "0
	 * 0,100  50" gives [0, 0, 100, 50].
	 */
	protected List<String> parseCoords(String coords) {
		String[] elements = coords.split(",|\\s");
		List<String> result = new ArrayList<String>();
		for (String cmd : elements) {
			cmd = cmd.trim();
			if (cmd.length() > 0) {
				result.add(cmd);
			}
		}
		return result;
	}

	public static float getNumberSimple(String cmd) {
		return new BigDecimal(cmd.trim()).floatValue();
	}

	/**
	 * Converts units to px at 90 px per inch: cm is 90/2.54, pt is 90/72 and pc is 12 pt. A
	 * percent gives a fraction, so "50%" becomes 0.5. Text that is not a number makes BigDecimal
	 * throw NumberFormatException.
	 */
	public static float getNumber(String cmd) {
		cmd = cmd.trim();
		float k = 1;
		int idx = cmd.length()-2;
		if (cmd.endsWith("px")) {
			cmd = cmd.substring(0, idx);
		}
		else if (cmd.endsWith("in")) {
			cmd = cmd.substring(0, idx);
			k = 90;
		}
		else if (cmd.endsWith("cm")) {
			cmd = cmd.substring(0, idx);
			k = 35.43307f;
		}
		else if (cmd.endsWith("mm")) {
			cmd = cmd.substring(0, idx);
			k = 3.543307f;
		}
		else if (cmd.endsWith("pt")) {
			cmd = cmd.substring(0, idx);
			k = 1.25f;
		}
		else if (cmd.endsWith("pc")) {
			cmd = cmd.substring(0, idx);
			k = 15f;
		}
		else if (cmd.endsWith("%")) {
			cmd = cmd.substring(0, idx+1);
			k = .01f;
		}
		return getNumberSimple(cmd)*k;
	}
	
	/**
	 * Turns a percent into a share of target; for example, "25%" with a target of 200 gives 50.
	 * Plain numbers are returned in px.
	 */
	public static float getPercentOrNumber(String cmd, float target) {
		cmd = cmd.trim();
		float res = getNumber(cmd);		
		if (cmd.endsWith("%")) {
			res *= target;
		}
		return res;
	}

	/**
	 * Returns the text between the first "(" and the first ")". For example, "url(#g1)" gives
	 * "#g1". Without "(" the result starts at index 0, and null is returned when ")" does not come
	 * after "(".
	 */
	public static String getFunctionArguments(String cmd) {
		int idx = cmd.indexOf("(");
		int idxStop = cmd.indexOf(")");
		if (idxStop > idx) {
			return cmd.substring(idx + 1, idxStop);
		}
		return null;
	}

	public abstract void applyStyles();

}
