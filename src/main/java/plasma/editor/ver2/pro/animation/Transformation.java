package plasma.editor.ver2.pro.animation;

import plasma.graphics.vectors.AbstractFigure;

/**
 * Abstract transformation. 
 * Represents single action to apply to figure.
 *
 */
public abstract class Transformation {
	/** Transforms figure */
	public abstract void transform(AbstractFigure figure,float part);
	/** Return partial transformation */
	public abstract Transformation partial(float part);
	/** Reverses transformation */
	public abstract Transformation reverse();
	/** Absorbs similar transformation (if it can) */
	public abstract boolean absorbSimilar(Transformation par, boolean cellMode);
	/** Creates clone of this transformation */
	@Override
	public abstract Transformation clone();
}
