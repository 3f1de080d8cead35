package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

/**
 * A gradient stop that reads its offset and its stop-color and stop-opacity from attributes or the
 * style attribute, packing the opacity into the alpha byte of an ARGB int; it is always ready.
 */
public class SVGStop extends SVGElement {
	int color;
	float offset;

	@Override
	protected void build (Attributes attrs) {
		styles = SVGStyles.parseStyle(attrs);
		String offset = attrs.getValue("offset");
		if (offset != null) {
			this.offset = getNumber(offset);
		}
		applyStyles();
	}

	@Override
	public String tagName ( ) {
		return "stop";
	}

	@Override
	public boolean ready ( ) {
		return true;
	}

	@Override
	public void applyStyles ( ) {
		String stopColor = styles.get("stop-color");
		if (stopColor != null) {
			color = SVGColors.parseColor(stopColor);
		}
		String opacity = styles.get("stop-opacity");
		if (opacity != null) {
			// Example: stop-opacity 0.5 gives round(127.5) = 128, and 0x80 moved into the top byte
			// replaces the colour's alpha. stop-color is parsed first, so the opacity always
			// overrides the parsed alpha.
			int op =Math.round(Float.parseFloat(opacity) * 255);
			op <<= 24;
			color = (color & 0xFFFFFF) | op;
		}
	}

}
