package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

/** The started editor in animation mode as the tests drive it: menus, the film tape, the draw area in drawing coordinates. */
class Film {

	final ProVectorEditorActivity activity;
	final View area;
	final List<Throwable> errors = new ArrayList<Throwable>();

	Film() throws Exception {
		activity = EditorApp.start();
		area = find(activity.findViewById(android.R.id.content));
		Message.addEventListener("instruction_to_processor_activity", new Message.EventListener() {
			public void event(Object... params) {
				if ("error".equals(params[0])) errors.add((Throwable) params[1]);
			}
		});
	}

	private static View find(View v) {
		if (v instanceof ProDrawAreaView) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i));
			if (r != null) return r;
		}
		return null;
	}

	/** The file name field; the rows of the file lists share its id. */
	static EditText nameField(View v) {
		if (v instanceof EditText && v.getId() == R.id.fileName) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = nameField(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	void assertNoErrors() {
		for (Throwable t : errors) t.printStackTrace();
		assertTrue(errors.isEmpty());
	}

	View button(int menu, int id) {
		return activity.findViewById(menu).findViewById(id);
	}

	void click(int menu, int id) throws InterruptedException {
		EditorApp.click(button(menu, id));
	}

	/** Two taps before the double-tap timeout. */
	void doubleClick(int menu, int id) throws InterruptedException {
		button(menu, id).performClick();
		button(menu, id).performClick();
		EditorApp.settle();
	}

	<T extends AbstractFigure> T add(T f) throws InterruptedException {
		State.current.addNewFigure(f);
		EditorApp.settle();
		return f;
	}

	/** Image mode's switch to animation mode. */
	void toAnimation() throws InterruptedException {
		click(R.id.mi_menu_left_select, R.id.pro_mi_switch_to_video);
	}

	View tape() {
		return activity.findViewById(R.id.pro_mi_film_tape);
	}

	private float frameX(int idx) {
		int frames = AnimationState.maxTime / AnimationState.timeStep + 1;
		float w = tape().getLayoutParams().width / (float) frames;
		return idx * w + w / 2;
	}

	void tapFrame(int idx) throws InterruptedException {
		EditorApp.tap(tape(), frameX(idx), 40);
	}

	void doubleTapFrame(int idx) throws InterruptedException {
		float x = frameX(idx);
		long t = SystemClock.uptimeMillis();
		tape().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
		tape().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 40, 0));
		tape().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, 40, 0));
		tape().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, 40, 0));
		EditorApp.settle();
	}

	/** The figure with this id as the film shows it at a time. */
	static AbstractFigure at(int time, long id) {
		return AbstractFigure.findFigureById(AnimationState.getSnapshotForTime(time), id);
	}

	static RectF bounds(int time, long id) {
		AbstractFigure af = at(time, id);
		af.calculateBounds();
		return new RectF(af.getBounds());
	}

	static float[] toView(float x, float y) {
		float[] p = {x, y};
		State.current.matrix_transform.mapPoints(p);
		return p;
	}

	void tap(float x, float y) throws InterruptedException {
		float[] p = toView(x, y);
		EditorApp.tap(area, p[0], p[1]);
	}

	void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		float[] a = toView(x1, y1);
		float[] b = toView(x2, y2);
		EditorApp.slowDrag(area, a[0], a[1], b[0], b[1], 4);
	}

	/** Moves a control point as a user does: a touch on the point brings up its pointer (straight above it), then the pointer is dragged. */
	void dragPoint(float x, float y, float x2, float y2) throws InterruptedException {
		ControlsConfig.pointersOrientation = 0;
		tap(x, y);
		float d = ControlsConfig.pointerDistance / State.current.scale;
		drag(x, y - d, x2, y2 - d);
	}
}
