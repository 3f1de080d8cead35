/*
 * A move-to step that, when an arc follows it, first takes the arc's start point as its own, so
 * the arc begins where the pen lands.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class MoveToAction extends PathAction {
	/**
	 * Scratch pair reused on every appendPath call to receive the arc's start point.
	 */
	private float[] tmpBuf = new float[2];

	@Override
	public void appendPath(Path p, PathFigure owner) {
		if ((next != null) && (next instanceof ArcToAction)) {
			((ArcToAction) next).getStartPoint(tmpBuf);
			x = tmpBuf[0];
			y = tmpBuf[1];
		}

		p.moveTo(x, y);
	}

	@Override
	public int elementType() {
		return ELEMENT_MOVE;
	}

	@Override
	public String svgSymbol() {
		return "M";
	}

	@Override
	public PathAction clone() {
		// The copy gets coordinates only and is left unlinked.
		MoveToAction a = new MoveToAction();
		a.x = x;
		a.y = y;
		return a;
	}

	@Override
	public void translate(float dx, float dy) {
		baseTranslate(dx, dy);
	}
}
