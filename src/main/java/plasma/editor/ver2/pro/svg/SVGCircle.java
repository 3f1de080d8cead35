/*
 * Reads an SVG circle's cx, cy and r into a new OvalFigure, copying r into both radii;
 * toAbstractFigure returns that figure, which stays null until build runs.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.OvalFigure;

public class SVGCircle extends SVGShape {
	
	OvalFigure figure;

	@Override
	public String tagName() {
		return "circle";
	}

	@Override
	protected void build(Attributes attrs) {
		figure = new OvalFigure();
		String v;
		v = attrs.getValue("cx");
		// Absent or empty values keep the figure's own defaults.
		if (v != null && v.length() > 0) figure.cx = getNumber(v);
		v = attrs.getValue("cy");
		if (v != null && v.length() > 0) figure.cy = getNumber(v);
		v = attrs.getValue("r");
		if (v != null && v.length() > 0) figure.rx = figure.ry = getNumber(v);
	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return figure;
	}

}
