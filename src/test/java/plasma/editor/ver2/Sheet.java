package plasma.editor.ver2;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

/** The started editor for the shape, colour, grid and zoom tests: its buttons and its draw area, touched in drawing coordinates. */
class Sheet {

	final ProVectorEditorActivity activity;
	final View area;

	Sheet() throws Exception {
		activity = EditorApp.start();
		area = find(activity.findViewById(android.R.id.content));
	}

	private static View find(View v) {
		if (v instanceof ProDrawAreaView) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}

	View button(int menu, int id) {
		return activity.findViewById(menu).findViewById(id);
	}

	void click(int menu, int id) throws InterruptedException {
		EditorApp.click(button(menu, id));
	}

	/** Two clicks within the double-tap time of the menu buttons. */
	static void doubleClick(View v) throws InterruptedException {
		v.performClick();
		EditorApp.click(v);
	}

	/** Adds a figure as the app's own insert actions do, with the current style. */
	<T extends AbstractFigure> T add(T f) throws InterruptedException {
		State.current.addNewFigure(f);
		EditorApp.settle();
		return f;
	}

	static float[] toView(float x, float y) {
		float[] p = {x, y};
		State.current.matrix_transform.mapPoints(p);
		return p;
	}

	/** Touches at a finger's pace: the touch thread reads each event before the next one comes. */
	private void touch(float x, float y, long downTime, long time, int action) throws InterruptedException {
		area.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
		Thread.sleep(50);
	}

	void tap(float x, float y) throws InterruptedException {
		float[] p = toView(x, y);
		tapView(p[0], p[1]);
	}

	private void tapView(float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		touch(x, y, t, t, MotionEvent.ACTION_DOWN);
		touch(x, y, t, t + 50, MotionEvent.ACTION_UP);
		EditorApp.settle();
	}

	void doubleTap(float x, float y) throws InterruptedException {
		float[] p = toView(x, y);
		long t = SystemClock.uptimeMillis();
		touch(p[0], p[1], t, t, MotionEvent.ACTION_DOWN);
		touch(p[0], p[1], t, t + 50, MotionEvent.ACTION_UP);
		touch(p[0], p[1], t + 150, t + 150, MotionEvent.ACTION_DOWN);
		touch(p[0], p[1], t + 150, t + 200, MotionEvent.ACTION_UP);
		EditorApp.settle();
	}

	void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		float[] a = toView(x1, y1);
		float[] b = toView(x2, y2);
		EditorApp.slowDrag(area, a[0], a[1], b[0], b[1], 4);
	}

	/** Touches a control point, which brings up its pointer (straight above it); returns where the pointer's ball is on the view. */
	float[] pointer(float x, float y) throws InterruptedException {
		ControlsConfig.pointersOrientation = 0;
		tap(x, y);
		Thread.sleep(ControlsConfig.BLOCK_TOUCH_PERIOD);
		float[] p = toView(x, y);
		p[1] -= ControlsConfig.pointerDistance;
		return p;
	}

	/** Moves a control point as a user does: through its pointer. */
	void dragPoint(float x, float y, float x2, float y2) throws InterruptedException {
		float[] a = pointer(x, y);
		float[] b = toView(x2, y2);
		EditorApp.slowDrag(area, a[0], a[1], b[0], b[1] - ControlsConfig.pointerDistance, 4);
	}

	/** Taps a control point as a user does: through its pointer. */
	void tapPoint(float x, float y) throws InterruptedException {
		float[] a = pointer(x, y);
		tapView(a[0], a[1]);
	}

	/** The dialog now on screen. */
	static Dialog dialog() {
		Dialog d = EditorApp.latestDialog();
		if (d == null || !d.isShowing()) throw new AssertionError("no dialog on screen");
		return d;
	}

	static void type(Dialog d, int id, Object value) {
		((TextView) d.findViewById(id)).setText(String.valueOf(value));
	}

	static void ok(Dialog d) throws InterruptedException {
		EditorApp.click(d.findViewById(R.id.dialogOkBtn));
	}
}
