/*
 * Records an ellipse edit as one OvalShape step holding the center and radius deltas. reset swaps
 * object for a clone, startChanges snapshots it and commit diffs the two.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.modes.ModifyOvalProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.OvalFigure;

public class AnimOvalProcessor extends ModifyOvalProcessor {

	private OvalFigure old;
	
	@Override
	public String name() {
		return "anim_ellipse";
	}

	@Override
	public void reset() {
		super.reset();
		// Replaces the object with a clone, so edits land on the copy.
		object = object.clone();
		old = null;
	}

	@Override
	protected void startChanges() {
		if (object != null) {
			super.startChanges();
			old = (OvalFigure)object.clone();
		}
	}

	@Override
	protected void commit() {
		super.commit();
		// No step is recorded without a snapshot from startChanges. Example: moving the center 3
		// to the right and growing rx by 2 gives OvalShape(3, 0, 2, 0).
		if (old != null) {
			OvalFigure fig = (OvalFigure)object;
			OvalShape shape = new OvalShape(
					fig.cx - old.cx, fig.cy - old.cy, 
					fig.rx - old.rx, fig.ry - old.ry);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
			AnimationState.refreshSelectedKeyframe();
			old = null;
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
	}
}
