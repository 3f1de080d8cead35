/*
 * Wraps one editor activity per test as a JUnit rule. before starts the activity, finds its draw
 * area and starts collecting reported errors, and after fails the test if any were collected.
 * Figures are placed directly through the editor's state. Every touch helper takes drawing
 * coordinates and maps them through State.current.matrix_transform before handing them to
 * EditorApp, so tests keep working whatever the pan and zoom. Menu buttons are looked up inside
 * their menu and must be shown and enabled, so a click on a hidden button fails instead of firing
 * unseen.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

/**
 * The editor, started for each test of a class that holds it as a rule, as the test drives it: the buttons of its
 * menus, its draw area touched in drawing coordinates, its figures, its dialogs and the errors it reports, none of
 * which may be left after the test.
 */
public class Sheet extends ExternalResource {

	/**
	 * Set in before. Null until then.
	 */
	public ProVectorEditorActivity activity;
	public ProDrawAreaView area;
	/**
	 * JUnit builds a new test object, and so a new Sheet, for every test, so errors from one test
	 * never reach another test's check.
	 */
	public final List<Throwable> errors = new ArrayList<Throwable>();

	@Override
	protected void before() throws Exception {
		activity = EditorApp.start();
		area = EditorApp.find(activity, ProDrawAreaView.class);
		// Only events whose first parameter is "error" are kept, and their second parameter is
		// cast to Throwable.
		Message.addEventListener("instruction_to_processor_activity", new Message.EventListener() {
			public void event(Object... params) {
				if ("error".equals(params[0])) errors.add((Throwable) params[1]);
			}
		});
	}

	@Override
	protected void after() {
		// Stack traces are printed first because the assertion carries no detail of its own.
		for (Throwable t : errors) t.printStackTrace();
		assertTrue(errors.isEmpty());
	}

	/** A button of a menu, as a user finds it: shown and enabled. */
	public View button(int menu, int id) {
		// findViewById on the menu view searches only that menu's subtree, so the id resolves to
		// the button inside this menu.
		View b = activity.findViewById(menu).findViewById(id);
		assertTrue("button hidden", b.isShown());
		assertTrue("button disabled", b.isEnabled());
		return b;
	}

	public void click(int menu, int id) throws InterruptedException {
		EditorApp.click(button(menu, id));
	}

	/** Two clicks within the double-tap time of the menu buttons. */
	public void doubleClick(int menu, int id) throws InterruptedException {
		doubleClick(button(menu, id));
	}

	public static void doubleClick(View v) throws InterruptedException {
		// performClick fires the first click at once. The second one goes through EditorApp.click.
		v.performClick();
		EditorApp.click(v);
	}

	/** Adds a figure as the app's own insert actions do, with the current style. */
	public <T extends AbstractFigure> T add(T f) throws InterruptedException {
		// settle after adding lets the editor handle the new figure before the test goes on. The
		// same figure is returned so the test can keep it for later assertions.
		State.current.addNewFigure(f);
		EditorApp.settle();
		return f;
	}

	public RectFigure rect(float l, float t, float r, float b) throws InterruptedException {
		return add(newRect(l, t, r, b));
	}

	public static RectFigure newRect(float l, float t, float r, float b) {
		RectFigure f = new RectFigure();
		// Only the geometry is set here. The figure is not part of any drawing until add places
		// it.
		f.rect.set(l, t, r, b);
		return f;
	}

	public List<AbstractFigure> figures() {
		return State.current.getFiguresToSave();
	}

	public static RectF bounds(AbstractFigure f) {
		// calculateBounds runs first so the bounds follow the figure's latest change. The copy
		// keeps a result already taken from changing with the figure.
		f.calculateBounds();
		return new RectF(f.getBounds());
	}

	/** The middle of the screen in drawing coordinates. */
	public float[] screenCentre() {
		// The screen centre is mapped through matrix_untransform, whereas toView goes the other
		// way with matrix_transform.
		float[] p = {GraphicsConfig.screenWidth / 2f, GraphicsConfig.screenHeight / 2f};
		State.current.matrix_untransform.mapPoints(p);
		return p;
	}

	/** Drawing coordinates to the draw area's. */
	public static float[] toView(float x, float y) {
		float[] p = {x, y};
		// mapPoints rewrites the array in place, and that same array is returned.
		State.current.matrix_transform.mapPoints(p);
		return p;
	}

	public void tap(float x, float y) throws InterruptedException {
		float[] p = toView(x, y);
		EditorApp.tap(area, p[0], p[1]);
	}

	public void doubleTap(float x, float y) throws InterruptedException {
		float[] p = toView(x, y);
		EditorApp.doubleTap(area, p[0], p[1]);
	}

	public void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		float[] a = toView(x1, y1);
		float[] b = toView(x2, y2);
		EditorApp.drag(area, a[0], a[1], b[0], b[1], 4);
	}

	/** Moves a control point as a user does: through its pointer. */
	public void dragPoint(float x, float y, float x2, float y2) throws InterruptedException {
		float d = pointer(x, y);
		// Both ends are shifted up by the same pointer distance d, so the drag grabs the pointer
		// and drops it where the point belongs. With d of 30, a point at (100, 100) is dragged
		// from (100, 70).
		drag(x, y - d, x2, y2 - d);
	}

	/** Taps a control point as a user does: through its pointer. */
	public void tapPoint(float x, float y) throws InterruptedException {
		// Taps the pointer shown above the point rather than the point itself.
		tap(x, y - pointer(x, y));
	}

	/** Touches a control point, which brings up its pointer straight above it; returns how far above, in drawing coordinates. */
	private float pointer(float x, float y) throws InterruptedException {
		// The orientation is reset before every tap, because the offset below assumes that
		// orientation.
		ControlsConfig.pointersOrientation = 0;
		tap(x, y);
		// Waiting BLOCK_TOUCH_PERIOD keeps the caller's next touch from coming within that period.
		Thread.sleep(ControlsConfig.BLOCK_TOUCH_PERIOD);
		// Dividing by scale turns the pointer distance into drawing units: a distance of 60 at
		// scale 2 gives 30.
		return ControlsConfig.pointerDistance / State.current.scale;
	}

	/** The dialog now on screen. */
	public static Dialog dialog() {
		Dialog d = EditorApp.latestDialog();
		// Fails the test when no dialog was shown, or when the last one has already closed.
		if (d == null || !d.isShowing()) throw new AssertionError("no dialog on screen");
		return d;
	}

	/**
	 * String.valueOf lets a test pass numbers as well as text. The field must be a TextView or the
	 * cast fails.
	 */
	public static void type(Dialog d, int id, Object value) {
		((TextView) d.findViewById(id)).setText(String.valueOf(value));
	}

	/** A field of a dialog's point rows (a row per vertex or path action). */
	public static TextView field(Dialog d, int list, int row, int child) {
		// list is a ViewGroup of rows and each row is a ViewGroup of fields. row and child are
		// zero-based.
		return (TextView) ((ViewGroup) ((ViewGroup) d.findViewById(list)).getChildAt(row)).getChildAt(child);
	}

	public static void ok(Dialog d) throws InterruptedException {
		// Confirms through the dialog's own OK button, as a user would.
		EditorApp.click(d.findViewById(R.id.dialogOkBtn));
	}
}
