/*
 * Shared base for one-axis skew animation steps, holding the skew amount k and a center offset cx,
 * cy. Subclasses supply newInstance, so reverse, partial and clone can build copies of the right
 * concrete type, and each subclass supplies the axis that transform uses. absorbSimilar adds the k
 * of a following skew of the same kind.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;

/** for transform/skewX, skewY
 */
abstract public class SkewAbstract extends Transformation {

	public float k;
	public float cx, cy;
	
	protected SkewAbstract() {
	}
	
	public SkewAbstract(float k) {
		super();
		this.k = k;
	}

	public SkewAbstract(float k, float cx, float cy) {
		super();
		this.k = k;
		this.cx = cx;
		this.cy = cy;
	}

	@Override
	public Transformation reverse() {
		SkewAbstract r = newInstance();
		r.k = -this.k;
		// The center offset is negated along with k.
		r.cx = -this.cx;
		r.cy = -this.cy;
		return r;
	}

	@Override
	public Transformation partial(float part) {
		SkewAbstract r = newInstance();
		// Only k scales with part; the center offset is kept as is.
		r.k = this.k*part;
		r.cx = this.cx;
		r.cy = this.cy;
		return r;
	}

	
	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		boolean result;
		// absorb only the same skew type with the same center
		if (next) {
			// Merging happens only with the following step, and only when it is exactly the same
			// subclass, so SkewX never absorbs SkewY.
			result = getClass() == transformation.getClass();
		} else {
			result = false;
		}
		if (result) {
			SkewAbstract other = (SkewAbstract)transformation;
			// Centers must match exactly as floats; only then are the amounts summed, e.g. k 0.2
			// plus 0.3 gives 0.5.
			result = cx == other.cx && cy == other.cy;
			if (result) {
				this.k += other.k;
			}
		}
		return result;
	}

	@Override
	public Transformation clone() {
		SkewAbstract r = newInstance();
		r.k = k;
		r.cx = cx;
		r.cy = cy;
		return r;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " k=[" + k + "], cx=[" + cx + "], cy=[" + cy + "]";
	}
	
	protected abstract SkewAbstract newInstance();
	
}
