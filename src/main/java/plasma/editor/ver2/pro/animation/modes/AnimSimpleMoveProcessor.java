/*
 * Records a finished simple drag as a Move step on the current keyframe, resets, and hands off to
 * the scale mode.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.modes.SimpleMoveTransformProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.graphics.utils.Message;

public class AnimSimpleMoveProcessor extends SimpleMoveTransformProcessor {

	@Override
	public String name() {
	    return "anim_simple_move";
	}
	
	@Override
	protected Modes switchToMode() {
		return Modes.VIDEO_EDIT_SCALE;
	}
	
	@Override
	public void commitChanges() {
		super.commitChanges();
		// A zero offset adds no step, but the keyframe is still refreshed and both views are
		// invalidated.
		if (totalDx != 0 || totalDy != 0) {
			Move move = new Move(totalDx, totalDy);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(move);
		}
		AnimationState.refreshSelectedKeyframe();
		reset();
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
	}
}
