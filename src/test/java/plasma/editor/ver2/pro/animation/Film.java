/*
 * Extends the Sheet test rule with the animation controls. It enters animation mode, taps frames
 * on the tape by index, and reads figures from the film's snapshot for a given time. Tape taps are
 * computed from the current maxTime and timeStep, so they stay correct after a test changes the
 * film properties.
 */
package plasma.editor.ver2.pro.animation;

import android.graphics.RectF;
import android.view.View;

import plasma.editor.ver2.Sheet;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** The started editor for the animation tests: the switch to animation mode, the film tape and the figures as the film shows them. */
class Film extends Sheet {

	/** Image mode's switch to animation mode. */
	void toAnimation() throws InterruptedException {
		click(R.id.mi_menu_left_select, R.id.pro_mi_switch_to_video);
	}

	/** Animation mode, the frame at 1 s picked on the tape, and the figure at (x, y) selected by a tap. */
	void selectAt1s(float x, float y) throws InterruptedException {
		// Frame 10 is 1000 ms at the default 100 ms step.
		toAnimation();
		tapFrame(10);
		tap(x, y);
	}

	View tape() {
		return activity.findViewById(R.id.pro_mi_film_tape);
	}

	private float frameX(int idx) {
		// The tape holds maxTime / timeStep + 1 equal cells, the extra one for time 0; the integer
		// division drops a partial last step.
		int frames = AnimationState.maxTime / AnimationState.timeStep + 1;
		float w = tape().getLayoutParams().width / (float) frames;
		// Taps the middle of a cell: with 10000 / 100 + 1 = 101 cells, index 5 lands 5.5 cell
		// widths from the left.
		return idx * w + w / 2;
	}

	void tapFrame(int idx) throws InterruptedException {
		// The tape width comes from its layout params, not from a measured size.
		EditorApp.tap(tape(), frameX(idx), 40);
	}

	void doubleTapFrame(int idx) throws InterruptedException {
		EditorApp.doubleTap(tape(), frameX(idx), 40);
	}

	/** The figure with this id as the film shows it at a time. */
	static AbstractFigure at(int time, long id) {
		return AbstractFigure.findFigureById(AnimationState.getSnapshotForTime(time), id);
	}

	static RectF bounds(int time, long id) {
		return bounds(at(time, id));
	}
}
