/*
 * Animates a rectangle figure by adding scaled deltas to each edge of its rect and to its rx and
 * ry values. transform casts the figure directly, so it needs a RectFigure. reverse negates,
 * partial scales and absorbSimilar sums all six deltas into this instance.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;

public class RectShape extends Transformation{
	
	/**
	 * Edge deltas move each side independently: equal dLeft and dRight shift the rectangle, while
	 * opposite ones resize it; drx and dry add to rx and ry.
	 */
	public float dLeft, dTop, dRight, dBottom, drx, dry; 
	
	public RectShape(){}
	
	public RectShape(float dLeft, float dTop,
			float dRight, float dBottom, float rx, float ry){
		this.dLeft = dLeft;
		this.dTop = dTop;
		this.dRight = dRight;
		this.dBottom = dBottom;
		this.drx = rx;
		this.dry = ry;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		RectFigure rect = (RectFigure)figure;
		// Scaled per call, so dLeft -8 at part 0.25 moves the left edge by -2.
		rect.rect.left += dLeft * part;
		rect.rect.top += dTop * part;
		rect.rect.right += dRight * part;
		rect.rect.bottom += dBottom * part;
		rect.rx += drx * part;
		rect.ry += dry * part;
	}

	@Override
	public Transformation reverse() {
		return new RectShape(
				-this.dLeft, -this.dTop, 
				-this.dRight, -this.dBottom, 
				-this.drx, -this.dry);
	}

	@Override
	public Transformation partial(float part) {
		return new RectShape(
				this.dLeft * part, this.dTop * part, 
				this.dRight * part, this.dBottom * part, 
				this.drx * part, this.dry * part);
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		// Any two RectShape changes merge by summing, with no further check on the instances.
		boolean result = transformation instanceof RectShape;
		if(result){
			RectShape other = (RectShape)transformation;
			this.dLeft += other.dLeft;
			this.dTop += other.dTop;
			this.dRight += other.dRight;
			this.dBottom += other.dBottom;
			this.drx += other.drx;
			this.dry += other.dry;
		}
		return result;
	}
	
	@Override
	public Transformation clone() {
		return new RectShape(dLeft, dTop, dRight, dBottom, drx, dry);
	}

	@Override
	public String toString() {
		return "RectShape [dLeft=" + dLeft + ", dTop=" + dTop + ", dRight="
				+ dRight + ", dBottom=" + dBottom + ", drx=" + drx + ", dry="
				+ dry + "]";
	}
	
	
}
