/*
 * Animates an oval figure by adding scaled deltas to its cx, cy, rx and ry fields. transform casts
 * the figure directly, so it must be an OvalFigure. reverse negates, partial scales and
 * absorbSimilar adds all four deltas in place.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.OvalFigure;

public class OvalShape extends Transformation{

	public float dcx, dcy;
	public float drx, dry;
	
	public OvalShape(){}
	
	public OvalShape(float dcx, float dcy, float drx, float dry){
		this.dcx = dcx;
		this.dcy = dcy;
		this.drx = drx;
		this.dry = dry;
	}
	
	@Override
	public void transform(AbstractFigure figure, float part) {
		OvalFigure oval = (OvalFigure)figure;
		// Each scaled delta adds directly to its field; dcx 4 at part 0.25 moves cx by 1.
		oval.cx += dcx * part;
		oval.cy += dcy * part;
		oval.rx += drx * part;
		oval.ry += dry * part;
	}

	@Override
	public Transformation reverse() {
		return new OvalShape(-dcx, -dcy, -drx, -dry);
	}

	@Override
	public Transformation partial(float part) {
		return new OvalShape(dcx * part, dcy * part, drx * part, dry * part);
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		// Merges with any OvalShape, summing each delta with no further check.
		boolean result = transformation instanceof OvalShape;
		if(result){
			OvalShape other = (OvalShape)transformation;
			this.dcx += other.dcx;
			this.dcy += other.dcy;
			this.drx += other.drx;
			this.dry += other.dry;
		}
		return result;
	}
	
	@Override
	public Transformation clone() {
		return new OvalShape(dcx, dcy, drx, dry);
	}

	@Override
	public String toString() {
		return "OvalShape [dcx=" + dcx + ", dcy=" + dcy
				+ ", drx=" + drx + ", dry=" + dry + "]";
	}

	
}
