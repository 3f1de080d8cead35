/*
 * Records a finished scale gesture as up to two steps on the current keyframe, a Move for the net
 * offset and a Scale for the factors. It then hands off to the skew-and-rotate mode.
 */
package plasma.editor.ver2.pro.animation.modes;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.modes.ScaleTransformProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.graphics.utils.Message;

public class AnimScaleTransformProcessor extends ScaleTransformProcessor {

	@Override
	public String name() {
	    return "anim_scale";
	}
	
	@Override
	protected Modes switchToMode() {
		return Modes.VIDEO_EDIT_SKEW_ROTATE;
	}

	@Override
	public void commitChanges() {
		super.commitChanges();
		// Identity parts are skipped, so an offset of 0 or a factor of 1 adds no step. When both
		// apply, Move is added before Scale.
		if (totalDx != 0 || totalDy != 0) {
			Move move = new Move(totalDx, totalDy);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(move);
		}
		if (totalScaleX != 1 || totalScaleY != 1) {
			Scale scale = new Scale(totalScaleX, totalScaleY);
			AnimationState.addTransformationForSelectionToCurrentKeyFrame(scale);
		}
		AnimationState.refreshSelectedKeyframe();
		// reset runs after the steps are recorded, because the steps read the totals first.
		reset();
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
	}
}
