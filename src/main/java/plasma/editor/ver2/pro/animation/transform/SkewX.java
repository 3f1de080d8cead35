/*
 * Horizontal skew step: newInstance returns SkewX, and transform skews along x by k scaled by
 * part.
 */
package plasma.editor.ver2.pro.animation.transform;

import android.graphics.RectF;

import plasma.graphics.vectors.AbstractFigure;

public class SkewX extends SkewAbstract {

	public SkewX() {
	}
	
	public SkewX(float k) {
		super(k);
	}

	public SkewX(float k, float cx, float cy) {
		super(k, cx, cy);
	}

	@Override
	protected SkewAbstract newInstance() {
		return new SkewX();
	}	
	
	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.calculateBounds();
		RectF rf = figure.getBounds();
		float currCX = rf.centerX();
		float currCY = rf.centerY();
		
		// Bounds are recalculated first so the pivot is the figure's current center shifted by the
		// stored cx, cy offset.
		figure.skew(k*part, 0, cx + currCX, cy + currCY);
	}	
	
}
