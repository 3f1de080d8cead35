/*
 * Vertical skew step: newInstance returns SkewY, and transform skews along y by k scaled by part.
 */
package plasma.editor.ver2.pro.animation.transform;

import android.graphics.RectF;

import plasma.graphics.vectors.AbstractFigure;

public class SkewY extends SkewAbstract {

	public SkewY() {
	}
	
	public SkewY(float k) {
		super(k);
	}

	public SkewY(float k, float cx, float cy) {
		super(k, cx, cy);
	}

	@Override
	protected SkewAbstract newInstance() {
		return new SkewY();
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.calculateBounds();
		RectF rf = figure.getBounds();
		float currCX = rf.centerX();
		float currCY = rf.centerY();
		
		// The pivot is the freshly computed bounds center plus the cx, cy offset; only the y skew
		// argument is nonzero.
		figure.skew(0, k*part, cx + currCX, cy + currCY);
	}		
	
}
