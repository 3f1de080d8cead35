/*
 * Records a finished skew or rotate gesture as Move, SkewX, SkewY and Rotate steps on the current
 * keyframe. It then resets, invalidates the views and hands off to the move mode.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.modes.SkewAndRotateTransformProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.SkewX;
import plasma.editor.ver2.pro.animation.transform.SkewY;
import plasma.graphics.utils.Message;

public class AnimSkewRotateProcessor extends SkewAndRotateTransformProcessor {

	@Override
	public String name() {
	    return "anim_skew_rotate";
	}
	
	@Override
	protected Modes switchToMode() {
		return Modes.VIDEO_EDIT_MOVE;
	}
	
	@Override
	public void commitChanges() {
		super.commitChanges();
		// Each step is added only when its amount is nonzero, in the order Move, SkewX, SkewY,
		// Rotate.
		if (totalDx != 0 || totalDy != 0) {
			Move move = new Move(totalDx, totalDy);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(move);
		}
		if (totalKX != 0) {
			// Both skews and the rotation use the same center, transformCx and transformCy, taken
			// from the gesture.
			SkewX skew = new SkewX(totalKX, transformCx, transformCy);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(skew);
		}
		if (totalKY != 0) {
			SkewY skew = new SkewY(totalKY, transformCx, transformCy);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(skew);
		}
		if (totalGrad != 0) {
			Rotate rot = new Rotate(transformCx, transformCy, totalGrad);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(rot);
		}
		AnimationState.refreshSelectedKeyframe();
		// reset comes after every total has been read into the steps.
		reset();
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
	}
}
