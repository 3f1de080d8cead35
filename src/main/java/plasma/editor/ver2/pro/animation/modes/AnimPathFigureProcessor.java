/*
 * Turns edits of a path figure into PathShape steps, one for each changed path action. reset
 * clones the selected figure, and startChanges snapshots the clone when a path action is touched.
 * commit passes both to createPathShape, which walks the actions by index and computes coordinate
 * deltas for each one.
 */
package plasma.editor.ver2.pro.animation.modes;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.modes.ModifyPathFigureProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.QuadraticToAction;
import plasma.graphics.vectors.path.SmoothCubicToAction;
import plasma.graphics.vectors.path.SmoothQuadraticToAction;

public class AnimPathFigureProcessor extends ModifyPathFigureProcessor {

	private PathFigure old;
	
	@Override
	public String name() {
		return "anim_path";
	}

	@Override
	public void reset() {
		// The processor edits this clone, not the selected figure.
		object = State.current.activeSelectionProvider
				.getSelection().getOneFigure().clone();
		Message.sync("pointer_provider_changed",this);
		pointTouched = false;
		currentlyTouchedPoint = 0;
		mode = 0;
		old = null;
		touchedPathAction = null;
	}

	@Override
	protected void startChanges() {
		// The snapshot is taken only when an action is touched; otherwise commit only calls
		// super.commit().
		if (touchedPathAction != null && object != null) {
			super.startChanges();
			old = (PathFigure)object.clone();
		}
	}
	
	@Override
	protected void commit() {
		if (old != null) {
			List<PathShape> list = createPathShape(old,(PathFigure)object);
			for (PathShape ps : list)
				AnimationState.addTransformationForSelectionToCurrentKeyFrame(ps);
			AnimationState.refreshSelectedKeyframe();
			old = null;
		}
		super.commit();
	}
	
	/**
	 * Pairs actions by index and returns an empty list when nothing changed. The walk stops at the
	 * first index where the new figure has no action or has one of another class, so later actions
	 * are not compared.
	 */
	public List<PathShape> createPathShape(PathFigure oldF, PathFigure newF) {
		List<PathShape> list = new ArrayList<PathShape>();
		int idx;
		PathAction oldPa;
		PathAction newPa;
		for (idx = 0, oldPa = oldF.getFirstAction(); oldPa != null; idx++, 
				oldPa=oldPa.next) {
			newPa = newF.getActionAt(idx);
			if (newPa != null && newPa.getClass().equals(oldPa.getClass())) {
				if (!newPa.equals(oldPa)) {
					// Slots 0-1 hold the end point, 2-3 the first control point and 4-5 the
					// second. For arcs they hold the oval center (0-1), the half size change
					// (2-3), then the start angle, sweep and x rotation (4-6). Unused slots stay
					// 0.
					float[] deltas = new float[7];
					if (oldPa instanceof ArcToAction) {
						ArcToAction oldArc = (ArcToAction)oldPa;
						ArcToAction newArc = (ArcToAction)newPa;
						deltas[0] = newArc.oval.centerX() - oldArc.oval.centerX();
						deltas[1] = newArc.oval.centerY() - oldArc.oval.centerY();
						// The width change is halved to give a radius: a width of 40 growing to 50
						// gives 5.
						deltas[2] = (newArc.oval.width() - oldArc.oval.width())/2;
						deltas[3] = (newArc.oval.height() - oldArc.oval.height())/2;
						deltas[4] = newArc.startAngle - oldArc.startAngle;
						deltas[5] = newArc.sweepAngle - oldArc.sweepAngle;
						deltas[6] = newArc.xRotateAngle - oldArc.xRotateAngle;
					} else {
						deltas[0] = newPa.x - oldPa.x;
						deltas[1] = newPa.y - oldPa.y;
						// Smooth quadratics are excluded here, so they record only their end
						// point.
						if (oldPa instanceof QuadraticToAction &&
								!(oldPa instanceof SmoothQuadraticToAction)) {
							QuadraticToAction oldQa = (QuadraticToAction)oldPa;
							QuadraticToAction newQa = (QuadraticToAction)newPa;
							deltas[2] = newQa.x1 - oldQa.x1;
							deltas[3] = newQa.y1 - oldQa.y1;
						} else if (oldPa instanceof CubicToAction) {
							CubicToAction oldCa = (CubicToAction)oldPa;
							CubicToAction newCa = (CubicToAction)newPa;
							// Smooth cubics skip the first control point and record only the
							// second one and the end point.
							if (!(oldPa instanceof SmoothCubicToAction)) {
								deltas[2] = newCa.x1 - oldCa.x1;
								deltas[3] = newCa.y1 - oldCa.y1;
							}
							deltas[4] = newCa.x2 - oldCa.x2;
							deltas[5] = newCa.y2 - oldCa.y2;
						}
					}
					// An action that differs under equals but has zero deltas in every tracked
					// field adds no shape.
					boolean ok = false;
					for (float f : deltas) {
						if (f != 0) {
							ok = true;
							break;
						}
					}
					if (ok) {
						PathShape shape = new PathShape(idx,deltas);
						list.add(shape);
					}
				}
			} else {
				break;
			}
		}
		return list;
	}
}
