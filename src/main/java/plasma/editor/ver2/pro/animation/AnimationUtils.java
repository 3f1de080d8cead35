/*
 * Applies animation key frames to figures at a given time and measures how one path's actions
 * differ from another's. transformFigures applies every key frame up to the time in full, then
 * applies the following frame in proportion to elapsed time. createPathShape pairs the actions of
 * two paths by position and records seven coordinate deltas for each changed pair.
 */
package plasma.editor.ver2.pro.animation;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.QuadraticToAction;
import plasma.graphics.vectors.path.SmoothCubicToAction;
import plasma.graphics.vectors.path.SmoothQuadraticToAction;

public class AnimationUtils {
	/**
	 * Transform set of figures.
	 * @param figures
	 * @param keyFrames
	 * @param time
	 */
	public static void transformFigures(List<AbstractFigure> figures,List<KeyFrame> keyFrames, int time) {
		// Assumes keyFrames is in ascending time order, so i ends at the first frame later than
		// time. With frames 0, 100 and 200 and time 150, frames 0 and 100 apply fully and i ends
		// at 2.
		int i = 0;
		while (i<keyFrames.size()) {
			KeyFrame kf = keyFrames.get(i);
			if (kf.getTime()>time) break;
			kf.transform(figures, 1.0f);
			
			i++;
		}
		// Skipped when time is before the first frame or at or past the last. The divisor is
		// positive because kfp is not after time and kfn is; in the example, prc =
		// (150-100)/(200-100) = 0.5.
		if (i<keyFrames.size() && i>0) {
			KeyFrame kfn = keyFrames.get(i);
			KeyFrame kfp = keyFrames.get(i-1);
			float prc = (time - kfp.getTime()) / (float)(kfn.getTime() - kfp.getTime());
			kfn.transform(figures, prc);		
		}
	}
	
	/**
	 * Adds transformation for all figures in set.
	 * @deprecated
	 */
	@Deprecated
	public static void addTransformationForAllFiguresToKeyFrame(KeyFrame keyFrame,Transformation transform,List<AbstractFigure> figures) {
		for (AbstractFigure af:figures) {
			keyFrame.addTransformation(af.getId()+"", transform);
		}
	}
	
	 /** Extracts transformations of figure path */
    public static List<PathShape> createPathShape(PathFigure oldF,PathFigure newF) {
    	List<PathShape> list = new ArrayList<>();
    	int idx = 0;
    	for (PathAction oldPa = oldF.getFirstAction();oldPa!=null;oldPa = oldPa.next) {
    		PathAction newPa = newF.getActionAt(idx);
    		// Pairing stops at the first index where the new path has no action or has one of
    		// another class, and later actions are ignored.
    		if (newPa==null || !newPa.getClass().equals(oldPa.getClass())) break;
			if (!newPa.equals(oldPa)) {
				// Arcs fill slots 0-6 with centre, half-width, half-height, start, sweep and
				// rotation changes. Other actions use 0-1 for the end point, 2-3 for the first
				// control point and 4-5 for a cubic's second. Smooth quadratics record only the
				// end point, and smooth cubics skip the first control point.
				float[] deltas = new float[7];
				if (oldPa instanceof ArcToAction) {
					ArcToAction oldArc = (ArcToAction)oldPa;
					ArcToAction newArc = (ArcToAction)newPa;
					deltas[0] = newArc.oval.centerX() - oldArc.oval.centerX();
					deltas[1] = newArc.oval.centerY() - oldArc.oval.centerY();
					deltas[2] = (newArc.oval.width() - oldArc.oval.width())/2.0f;
					deltas[3] = (newArc.oval.height() - oldArc.oval.height())/2.0f;
					deltas[4] = (newArc.startAngle - oldArc.startAngle);
					deltas[5] = (newArc.sweepAngle - oldArc.sweepAngle);
					deltas[6] = (newArc.xRotateAngle - oldArc.xRotateAngle);
				} else {
					deltas[0] = newPa.x - oldPa.x;
					deltas[1] = newPa.y - oldPa.y;
					if (oldPa instanceof QuadraticToAction && !(oldPa instanceof SmoothQuadraticToAction)) {
						QuadraticToAction oldQa = (QuadraticToAction)oldPa;
						QuadraticToAction newQa = (QuadraticToAction)newPa;
						deltas[2] = newQa.x1 - oldQa.x1;
						deltas[3] = newQa.y1 - oldQa.y1;
					} else if (oldPa instanceof CubicToAction) {
						CubicToAction oldCa = (CubicToAction)oldPa;
						CubicToAction newCa = (CubicToAction)newPa;
						if (!(oldPa instanceof SmoothCubicToAction)) {
							deltas[2] = newCa.x1 - oldCa.x1;
							deltas[3] = newCa.y1 - oldCa.y1;
						}
						deltas[4] = newCa.x2 - oldCa.x2;
						deltas[5] = newCa.y2 - oldCa.y2;
					}
				}
				// A pair that is unequal but has all deltas zero adds no shape. An end point moved
				// from (0,0) to (3,4) gives [3,4,0,0,0,0,0] and one shape.
				boolean ok = false;
				for (float f:deltas) {
					if(f != 0) {
						ok = true;
						break;
					}
				}
				if (ok) {
					PathShape shape = new PathShape(idx,deltas);
					list.add(shape);
				}
			}
			// Counts every matched action, changed or not, so a shape's index is that action's
			// position in the path.
			idx++;
		}
    	return list;
    }
}
