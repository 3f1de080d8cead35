/*
 * Records gradient edits as one ChangeGradient step on the current keyframe. startChanges copies
 * the gradient, and commit subtracts that copy from the edited gradient. The result is the offsets
 * of both end points and the ARGB channel deltas for each color, and commit then reloads the
 * gradient with initGrad.
 */
package plasma.editor.ver2.pro.animation.modes;

import android.graphics.Color;

import plasma.editor.ver2.modes.ModifyGradientProcessor;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.ChangeGradient;
import plasma.graphics.vectors.Gradient;

public class AnimGradientProcessor extends ModifyGradientProcessor {

	private Gradient old;
	
	@Override
	public String name() {
		return "anim_grad";
	}

	@Override
	protected void createNewGradient(boolean stroke) {
	}

	@Override
	protected void startChanges() {
		super.startChanges();
		// commit reads this copy without a null check, so startChanges must run before it.
		old = new Gradient(gradient);
	}

	@Override
	protected void commit() {
		super.commit();
		ChangeGradient cg = new ChangeGradient();
		
		cg.dx1 = gradient.pointStart.x - old.pointStart.x;
		cg.dy1 = gradient.pointStart.y - old.pointStart.y;
		cg.dx2 = gradient.pointEnd.x - old.pointEnd.x;
		cg.dy2 = gradient.pointEnd.y - old.pointEnd.y;
		
		cg.dAlpha = new int[old.colors.length];
		cg.dRed = new int[old.colors.length];
		cg.dGreen = new int[old.colors.length];
		cg.dBlue = new int[old.colors.length];
		
		// Each channel is diffed on its own, so deltas can be negative. Example: red going from
		// 200 to 150 gives dRed -50.
		for (int i=0; i<old.colors.length; i++) {
			cg.dAlpha[i] = Color.alpha(gradient.colors[i]) - Color.alpha(old.colors[i]);
			cg.dRed[i] = Color.red(gradient.colors[i]) - Color.red(old.colors[i]);
			cg.dGreen[i] = Color.green(gradient.colors[i]) - Color.green(old.colors[i]);
			cg.dBlue[i] = Color.blue(gradient.colors[i]) - Color.blue(old.colors[i]);
		}
		
		cg.stroke = isStrokeGradient;
		
		AnimationState.addTransformationForSelectionToCurrentKeyFrame(cg);
		AnimationState.refreshSelectedKeyframe();
		
		initGrad(isStrokeGradient);
	}
}
