/*
 * Animates one action of a PathFigure, chosen by index, using seven deltas whose meaning depends
 * on the action type. For an arc, the slots are oval offset x and y, growth on each horizontal and
 * vertical side, then start, sweep and rotation angles. For other actions, slots 0 and 1 move the
 * end point and later slots move one or two control points. absorbSimilar sums deltas only for the
 * same index.
 */
package plasma.editor.ver2.pro.animation.transform;

import java.util.Arrays;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.QuadraticToAction;

public class PathShape extends Transformation{

	/**
	 * Number of delta slots, sized for the arc case, which uses all seven.
	 */
	private static final int pnts = 7;
	private static float[] buff = new float[pnts * 2];
	
	public int idx;
	/**
	 * transform sets each slot's meaning by action type; slots an action does not use are still
	 * scaled, negated and summed.
	 */
	public float[] deltas = new float[pnts];
	
	public PathShape(){}
	
	public PathShape(int idx, float[] deltas){
		this.idx = idx;
		// The array is stored, not copied, so later writes to it are seen by this instance.
		this.deltas = deltas;
	}

	@Override
	public Transformation reverse() {
		float[] reverse = new float[pnts];
		for(int i=0; i<reverse.length; i++){
			reverse[i] = - this.deltas[i];
		}
		PathShape b = new PathShape(this.idx, reverse);
		return b;
	}

	@Override
	public Transformation partial(float part) {
		float[] partdeltas = new float[pnts];
		for(int i=0; i<partdeltas.length; i++){
			partdeltas[i] = this.deltas[i] * part;
		}
		PathShape b = new PathShape(this.idx, partdeltas);
		return b;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		if(figure instanceof PathFigure){
			PathFigure path = (PathFigure)figure;
			
			PathAction pa = path.getActionAt(this.idx);
			if(pa != null){
				
				if(pa instanceof ArcToAction){
					pa.setControlPoints(buff);
					
					ArcToAction aa = (ArcToAction)pa;
					// offset moves the whole oval, then slot 2 pushes left and right apart and
					// slot 3 pushes top and bottom apart; a delta of 2 at part 1 grows the width
					// by 4.
					aa.oval.offset(deltas[0] * part, deltas[1] * part);
					
					float delta = part * deltas[2];
					aa.oval.left -= delta;
					aa.oval.right += delta;

					delta = part * deltas[3];
					aa.oval.top -= delta;
					aa.oval.bottom += delta;
						
					aa.startAngle += deltas[4] * part;
					aa.sweepAngle += deltas[5] * part;
					aa.xRotateAngle += deltas[6] * part;
				} else{
					// A non-arc action always moves its end point; actions that are neither
					// quadratic nor cubic ignore slots 2 to 6.
					pa.x += deltas[0] * part;
					pa.y += deltas[1] * part;
					
					if(pa instanceof QuadraticToAction){
						QuadraticToAction qa = (QuadraticToAction)pa;
						qa.x1 += deltas[2] * part;
						qa.y1 += deltas[3] * part;
					} else if(pa instanceof CubicToAction){
						CubicToAction ca = (CubicToAction)pa;
						ca.x1 += deltas[2] * part;
						ca.y1 += deltas[3] * part;
						ca.x2 += deltas[4] * part;
						ca.y2 += deltas[5] * part;
					}
				}
				
				// Runs for every action type so the figure's path is rebuilt from the edited
				// action.
				path.invalidatePath();
			}
		}
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		boolean result = transformation instanceof PathShape;
		if(result){
			PathShape other = (PathShape)transformation;
			result = (this.idx == other.idx);
			if(result){
				for(int i=0; i<deltas.length; i++){
					this.deltas[i] += other.deltas[i];
				}
			}
		}
		return result;
	}

	@Override
	public Transformation clone() {
		float[] copy = new float[pnts];
		for(int i=0; i<deltas.length; i++){
			copy[i] = this.deltas[i];
		}
		return new PathShape(idx, copy);
	}

	@Override
	public String toString() {
		return "PathShape [idx=" + idx
				+ ", deltas=" + Arrays.toString(deltas) + "]";
	}
	
	
	

}
