/*
 * Parses an ellipse like a circle, then overrides rx and ry with the given attributes when they
 * are present and non-empty.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

public class SVGEllipse extends SVGCircle {

	@Override
	public String tagName() {
		return "ellipse";
	}

	@Override
	protected void build(Attributes attrs) {
		super.build(attrs);
		
		String v = attrs.getValue("rx");
		if (v != null && v.length() > 0) {
			figure.rx = getNumber(v);
		}
		v = attrs.getValue("ry");
		if (v != null && v.length() > 0) {
			figure.ry = getNumber(v);
		}
	}

}
