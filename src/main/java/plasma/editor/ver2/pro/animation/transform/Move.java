/*
 * Translates a figure by dx and dy scaled by the animation part, and combines with other moves by
 * adding their offsets.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;

public class Move extends Transformation{
	
	public float dx;
	public float dy;
	
	public Move(){}
	
	public Move(float dx, float dy){
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public Transformation reverse() {
		Move m = new Move(-this.dx, -this.dy);
		return m;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		// Scaling by part applies a fraction of the move; dx 10 at part 0.3 shifts the figure by
		// 3.
		figure.move(dx * part, dy * part);
	}

	@Override
	public Transformation partial(float part) {
		Move m = new Move(this.dx * part, this.dy * part);
		return m;
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		// Any two moves merge, and summing is exact because translations add independently of
		// order.
		boolean result = transformation instanceof Move;
		if(result){
			Move other = (Move)transformation;
			this.dx += other.dx;
			this.dy += other.dy;
		}
		return result;
	}
	
	@Override
	public Transformation clone() {
		return new Move(dx, dy);
	}

	@Override
	public String toString() {
		return "Move [dx=" + dx + ", dy=" + dy + "]";
	}
	
	
}
