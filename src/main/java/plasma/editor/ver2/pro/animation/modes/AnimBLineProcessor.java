/*
 * Turns edits of a B-line's vertices into animation steps on the current keyframe. reset puts a
 * clone of the selected figure in object, and startChanges snapshots that clone once a vertex is
 * touched. commit then walks the snapshot and the edited clone vertex by vertex, adding one
 * BLineShape for each vertex whose position or control offsets changed.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.State;
import plasma.editor.ver2.modes.ModifyBLineProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.BLineFigure;

public class AnimBLineProcessor extends ModifyBLineProcessor {

	private static final String animBlineMenu = "instruction_to_processor_anim-bline-menu";
	private BLineFigure old;
	
	@Override
	public String name() {
		return "anim_bline";
	}

	@Override
	protected String menuEvent() {
		return animBlineMenu;
	}
	
	@Override
	public void reset() {
		// Edits are made on this clone, not on the selected figure.
		object = State.current.activeSelectionProvider
				.getSelection().getOneFigure().clone();
		Message.sync("pointer_provider_changed",this);
		pointTouched = false;
		currentlyTouchedPoint = 0;
		mode = 0;
		old = null;
	}
	
	@Override
	protected void startChanges() {
		// The snapshot is taken only when a vertex is touched, so commit records nothing for a
		// gesture that hit no vertex.
		if (touchedVertex != null && object != null) {
			super.startChanges();
			BLineFigure bline = (BLineFigure)object;
			old = bline.clone();
		}
	}

	@Override
	protected void connectClosestVertexToTouched() {
	}
	
	@Override
	protected void disconnectTouchedVertex() {
	}
	
	@Override
	protected void commit() {
		if (old != null) {
			BLineFigure.Vertex oldV = old.first;
			BLineFigure.Vertex newV = ((BLineFigure)object).first;
			// Vertices are paired by position, and idx is the index stored in the shape. Example:
			// if only the second vertex moved from (10,5) to (12,5), one shape with idx 1 and dx 2
			// is added.
			for (int idx=0; oldV != null; idx++) {
				float dx = newV.x-oldV.x;
				float dy = newV.y-oldV.y;
				float dc1x = newV.cdx - oldV.cdx;
				float dc1y = newV.cdy - oldV.cdy;
				float dc2x = newV.c2dx - oldV.c2dx;
				float dc2y = newV.c2dy - oldV.c2dy;
				if (dx != 0 || dy != 0 || dc1x != 0 || dc1y != 0 || dc2x != 0 || dc2y != 0) {
					BLineShape shape = new BLineShape(idx,dx,dy,dc1x,dc1y,dc2x,dc2y);
					AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
				}
				oldV = oldV.next;
				newV = newV.next;
			}
			AnimationState.refreshSelectedKeyframe();
			((BLineFigure)State.current.activeSelectionProvider.getSelection().getOneFigure())
				.resetVertexTypes();
			// Clearing old means a repeated commit with no new startChanges adds no steps.
			old = null;
		}
		super.commit();
	}
}
