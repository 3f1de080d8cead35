/*
 * Gathers presentation attributes and inline style declarations into a name-to-value map limited
 * to supportedStyles, then converts single entries into Android paint values. Each getter falls
 * back to a default when its entry is missing or empty: stroke colour 0, stroke width from
 * FiguresConfig, miter 4, cap BUTT, join MITER and fill black. Shapes call these getters from
 * applyStyles.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import plasma.editor.ver2.config.FiguresConfig;

public class SVGStyles {

	/**
	 * Names not in this set are dropped silently by both parseStyle methods.
	 */
	static Set<String> supportedStyles = new HashSet<String>() {
		{
			//attributes
			add("font");
			add("font-family");
			add("font-size");
			add("font-size-adjust");
			add("font-stretch");
			add("font-style");
			add("font-variant");
			add("font-weight");
			add("direction");
			add("letter-spacing");
			add("text-decoration");
			add("unicode-bidi");
			add("word-spacing");
			add("clip");
			add("color");
			add("cursor");
			add("display");
			add("overflow");
			add("visibility");
			add("clip-path");
			add("clip-rule");
			add("mask");
			add("opacity");
			add("enable-background");
			add("filter");
			add("flood-color");
			add("flood-opacity");
			add("lighting-color");
			add("stop-color");
			add("stop-opacity");
			add("pointer-events");
			add("color-interpolation");
			add("color-interpolation-filters");
			add("color-profile");
			add("color-rendering");
			add("fill");
			add("fill-opacity");
			add("fill-rule");
			add("image-rendering");
			add("marker");
			add("marker-end");
			add("marker-mid");
			add("marker-start");
			add("shape-rendering");
			add("stroke");
			add("stroke-dasharray");
			add("stroke-dashoffset");
			add("stroke-linecap");
			add("stroke-linejoin");
			add("stroke-miterlimit");
			add("stroke-opacity");
			add("stroke-width");
			add("text-rendering");
			add("alignment-baseline");
			add("baseline-shift");
			add("dominant-baseline");
			add("glyph-orientation-horizontal");
			add("glyph-orientation-vertical");
			add("kerning");
			add("text-anchor");
			add("writing-mode");
		}
	};

	public static Map<String, String> parseStyle(Attributes attrs) {
		Map<String, String> styles = new HashMap<String, String>();
		for (int i=0; i<attrs.getLength(); i++) {
			String name = attrs.getLocalName(i);
			String value = attrs.getValue(i);
			// Entries go into one map in attribute order, so when a name appears both as an
			// attribute and inside style, the one read later wins.
			if (supportedStyles.contains(name)) {
				styles.put(name, value);
			}
			if ("style".equals(name)) {
				styles.putAll(parseStyle(value));
			}
		}
		return styles;
	}

	public static Map<String, String> parseStyle(String style) {
		Map<String, String> styles = new HashMap<String, String>();
		// Example: "fill:red; stroke:blue;" becomes fill=red and stroke=blue. Segments that do not
		// split into exactly two parts on ':' are skipped, such as the empty one after a trailing
		// ';'.
		String[] components = style.split(";");
		for (String s : components) {
			String[] elements = s.split(":");
			if (elements.length == 2) {
				String name = elements[0].trim();
				String value = elements[1].trim();
				if (supportedStyles.contains(name)) {
					styles.put(name, value);
				}
			}
		}
		return styles;
	}

	/**
	 * The colour's own alpha is discarded. Example: opacity 0.25 gives round(63.75) = 64, which
	 * becomes 0x40 in the top byte over the original RGB.
	 */
	public static int applyOpacity(int color, float opacity) {
		int alpha = Math.round(255 * opacity);
		return (color & 0xFFFFFF) | (alpha << 24);
	}

	public static int getStrokeColorFromStyles(Map<String, String> styles) {
		// The stroke defaults to 0 (fully transparent black). Stroke-opacity is applied only to a
		// non-zero colour, so a result of 0 stays 0.
		int stroke = 0;
		String value = styles.get("stroke");
		if (value != null && value.length() > 0) {
			stroke = SVGColors.parseColor(value);
		}
		if (stroke != 0) {
			String strokeOpacity = styles.get("stroke-opacity");
			if (strokeOpacity != null && strokeOpacity.length() > 0) {
				stroke = applyOpacity(stroke, SVGShape.getNumber(strokeOpacity));
			}
		}
		return stroke;
	}

	public static float getStrokeWidth( Map<String, String> styles ) {
		// With no stroke-width, the editor's current line width in pixels is used.
		float width = FiguresConfig.currentFigureLineWidthPx;
		String value = styles.get("stroke-width");
		if (value != null && value.length() > 0) {
			width = SVGShape.getNumber(value);
		}
		return width;
	}

	public static float getStrokeMiter( Map<String, String> styles ) {
		float miter = 4f;
		String value = styles.get("stroke-miterlimit");
		if (value != null && value.length() > 0) {
			miter = SVGShape.getNumber(value);
		}
		return miter;
	}

	public static Paint.Cap getStrokeCap(Map<String, String> styles) {
		Paint.Cap cap = Paint.Cap.BUTT;
		String value = styles.get("stroke-linecap");
		if (value != null && value.length() > 0) {
			// The value is upper-cased to match the enum, so "round" becomes ROUND; a value with
			// no matching constant makes Enum.valueOf throw IllegalArgumentException.
			// getStrokeJoin below follows the same rule.
			cap = Paint.Cap.valueOf(value.toUpperCase());
		}
		return cap;
	}

	public static Paint.Join getStrokeJoin(Map<String, String> styles) {
		Paint.Join join = Paint.Join.MITER;
		String value = styles.get("stroke-linejoin");
		if (value != null && value.length() > 0) {
			join = Paint.Join.valueOf(value.toUpperCase());
		}
		return join;
	}

	public static int getFillColorFromStyles(Map<String, String> styles) {
		// Fill defaults to opaque black, but a parsed value of 0 stays 0 and fill-opacity is not
		// applied to it.
		int fill = Color.BLACK;
		String value = styles.get("fill");
		if (value != null && value.length() > 0) {
			fill = SVGColors.parseColor(value);
		}

		if (fill != 0) {
			String fillOpacity = styles.get("fill-opacity");
			if (fillOpacity != null && fillOpacity.length() > 0) {
				fill = applyOpacity(fill, SVGShape.getNumber(fillOpacity));
			}
		}
		return fill;
	}

}
