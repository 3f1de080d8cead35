/*
 * Records a rectangle edit as one RectShape step holding the edge and corner-radius deltas. It
 * works like the oval mode: reset clones, startChanges snapshots, and commit diffs and adds the
 * step.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.modes.ModifyRectProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.RectFigure;

public class AnimRectProcessor extends ModifyRectProcessor {

	private RectFigure old;
	
	@Override
	public String name() {
		return "anim_rect";
	}

	@Override
	public void reset() {
		super.reset();
		object = object.clone();
		old = null;
	}
	
	@Override
	protected void startChanges() {
		if (object != null) {
			super.startChanges();
			old = (RectFigure)object.clone();
		}
	}

	@Override
	protected void commit() {
		super.commit();
		// Without a snapshot from startChanges, only super.commit() takes effect.
		if (old != null) {
			RectFigure fig = (RectFigure)object;
			// Deltas are for the left, top, right and bottom edges, then rx and ry. Example: left
			// going from 10 to 15 and right from 50 to 60 gives RectShape(5, 0, 10, 0, 0, 0).
			RectShape shape = new RectShape(
					fig.rect.left - old.rect.left, fig.rect.top - old.rect.top, 
					fig.rect.right - old.rect.right, fig.rect.bottom - old.rect.bottom,
					fig.rx - old.rx, fig.ry - old.ry);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
			AnimationState.refreshSelectedKeyframe();
			old = null;
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
	}
}
