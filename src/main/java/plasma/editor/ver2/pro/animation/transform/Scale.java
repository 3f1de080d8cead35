/*
 * Scales a figure as one animation step, with factors of 1.0 leaving it unchanged. transform
 * applies the factors blended by part. partial and reverse derive new Scale steps. absorbSimilar
 * merges another scale into this one by multiplying the factors.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;

public class Scale extends Transformation {
	
	// 1.0 means no scale
	public float scaleX;
	public float scaleY;
	
	public Scale() {
	}

	public Scale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	@Override
	public Transformation reverse() {
		// The inverse of a scale is its reciprocal: a factor of 2 reverses to 0.5.
		Scale s = new Scale(1.0f / scaleX, 1.0f / scaleY);
		return s;
	}		
	
	@Override
	public Transformation partial(float part) {
		// Stores the blended factors, so the partial step applied at full strength matches this
		// step applied at the given part.
		Scale s = new Scale(scalePortion(scaleX, part), scalePortion(scaleY, part));
		return s;
	}
		
	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.calculateBounds();
		figure.scale(scalePortion(scaleX, part), scalePortion(scaleY, part));
	}
	
	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		// Any Scale is merged whatever next says, since multiplying factors does not depend on
		// order.
		boolean result = transformation instanceof Scale;
		if (result) {
			Scale other = (Scale)transformation;
			scaleX *= other.scaleX;
			scaleY *= other.scaleY;
		}
		return result;
	}

	/**
	 * Interpolates linearly from 1 at part 0 to scale at part 1; for scale 3 and part 0.5, 1 - (1
	 * - 3) * 0.5 = 2.
	 */
	private float scalePortion(float scale, float part) {
		return 1 - (1 - scale)*part;
	}
	
	
	@Override
	public Transformation clone() {
		return new Scale(this.scaleX, this.scaleY);
	}
	
	@Override
	public String toString() {
		return "Scale [scaleX=" + scaleX + ", scaleY=" + scaleY + "]";
	}	

}
