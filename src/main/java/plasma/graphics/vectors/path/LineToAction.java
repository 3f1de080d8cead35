/*
 * A straight segment from the previous action's end point to (x, y). It relies on the base class
 * for its handle, movement and equality, adding only the lineTo call, its type and its SVG letter.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class LineToAction extends PathAction {
	
	@Override
	public void appendPath(Path p, PathFigure owner) {
		p.lineTo(x, y);
	}

	@Override
	public int elementType() {
		return ELEMENT_LINE;
	}

	@Override
	public String svgSymbol() {
		return "L";
	}

	@Override
	public PathAction clone() {
		// The end point is the only state this action keeps, so the clone copies just x and y.
		LineToAction a = new LineToAction();
		a.x = x;
		a.y = y;
		return a;
	}
	
	@Override
	public void translate(float x, float y) {
		this.baseTranslate(x, y);
	}

}
