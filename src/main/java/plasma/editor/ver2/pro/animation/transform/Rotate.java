/*
 * Rotates a figure by degrees scaled by part, around a pivot given as an offset from the figure's
 * current bounds center. Merging adds the angles only when both pivots match exactly.
 */
package plasma.editor.ver2.pro.animation.transform;

import android.graphics.RectF;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;

public class Rotate extends Transformation{

	/**
	 * cx and cy are offsets from the bounds center measured at transform time, not absolute
	 * coordinates.
	 */
	public float cx, cy, degrees;
	
	public Rotate(){}
	
	public Rotate(float cx, float cy, float degrees){
		this.cx = cx;
		this.cy = cy;
		this.degrees = degrees;
	}

	@Override
	public Transformation reverse() {
		Rotate r = new Rotate(-cx, -cy, -degrees);
		return r;
	}

	@Override
	public Transformation partial(float part) {
		// Only the angle is scaled; the pivot offset stays whole.
		Rotate r = new Rotate(cx, cy, degrees * part);
		return r;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		// Bounds are recalculated first so the center reflects any earlier edits; with center
		// (100, 50), cx 10 and cy 0, the pivot is (110, 50).
		figure.calculateBounds();
		RectF rf = figure.getBounds();
		float currCX = rf.centerX();
		float currCY = rf.centerY();
		figure.rotate(degrees * part, cx + currCX, cy + currCY);
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		boolean result = transformation instanceof Rotate;
		if(result){
			Rotate other = (Rotate)transformation;
			// Pivots are compared as exact floats; rotations about different pivots stay separate.
			result = (this.cx == other.cx && this.cy == other.cy);
			if(result){
				this.degrees += other.degrees;
			}
		}
		return result;
	}


	@Override
	public Transformation clone() {
		return new Rotate(cx, cy, degrees);
	}

	@Override
	public String toString() {
		return "Rotate [cx=" + cx + ", cy=" + cy + ", degrees=" + degrees + "]";
	}
	
}
