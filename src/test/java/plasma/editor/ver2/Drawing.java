package plasma.editor.ver2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.ver2.EditorApp;

/** The started editor seen from a test: its buttons, its draw area in drawing coordinates, its figures and reported errors. */
class Drawing {

	final Activity activity;
	final View area;
	final List<Throwable> errors = new ArrayList<Throwable>();

	Drawing(Activity activity) {
		this.activity = activity;
		this.area = find(activity.findViewById(android.R.id.content));
		Message.addEventListener("instruction_to_processor_activity", new Message.EventListener() {
			public void event(Object... params) {
				if ("error".equals(params[0])) errors.add((Throwable) params[1]);
			}
		});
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

	void assertNoErrors() {
		for (Throwable t : errors) t.printStackTrace();
		assertTrue(errors.isEmpty());
	}

	/** A button of a menu, as a user finds it: shown and enabled. */
	View button(int menu, int id) {
		View b = activity.findViewById(menu).findViewById(id);
		assertTrue("button hidden", b.isShown());
		assertTrue("button disabled", b.isEnabled());
		return b;
	}

	List<AbstractFigure> figures() {
		return State.current.getFiguresToSave();
	}

	/** A rectangle added as a created one is, without touch. */
	RectFigure rect(float l, float t, float r, float b) {
		RectFigure f = new RectFigure();
		f.rect.set(l, t, r, b);
		State.current.addNewFigure(f);
		return f;
	}

	static RectF bounds(AbstractFigure f) {
		f.calculateBounds();
		return new RectF(f.getBounds());
	}

	/** The middle of the screen in drawing coordinates. */
	float[] screenCentre() {
		float[] p = {GraphicsConfig.screenWidth / 2f, GraphicsConfig.screenHeight / 2f};
		State.current.matrix_untransform.mapPoints(p);
		return p;
	}

	/** Drawing coordinates to the window's, where a finger lands. */
	float[] toWindow(float x, float y) {
		float[] p = {x, y};
		State.current.matrix_transform.mapPoints(p);
		int[] at = new int[2];
		area.getLocationInWindow(at);
		p[0] += at[0];
		p[1] += at[1];
		return p;
	}

	/** The window's root view: touches go through the whole layout, menus on top, as a finger's do. */
	View screen() {
		return activity.getWindow().getDecorView();
	}

	void tap(float x, float y) throws InterruptedException {
		float[] p = toWindow(x, y);
		EditorApp.tap(screen(), p[0], p[1]);
	}

	/** Two taps 80 ms apart, as the gesture detector takes a double tap. */
	void doubleTap(float x, float y) throws InterruptedException {
		float[] p = toWindow(x, y);
		long t = SystemClock.uptimeMillis();
		screen().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[0], p[1], 0));
		screen().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen().dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, p[0], p[1], 0));
		EditorApp.settle();
	}

	void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		float[] a = toWindow(x1, y1);
		float[] b = toWindow(x2, y2);
		EditorApp.slowDrag(screen(), a[0], a[1], b[0], b[1], 4);
	}
}
