/*
 * Exercises grid and object snapping while points are dragged, editing of snap points by touch and
 * by dialog, and moving the view with the zoom dialog, pinch and two-finger gestures, one-finger
 * pan mode and D-pad keys. Settings are entered through the settings dialog and then read back
 * from static ControlsConfig fields. Drawing points are converted to view points with
 * Sheet.toView, and back through State.current.matrix_untransform, so view checks are measured
 * against the shift taken before the action rather than fixed positions. twoFingers and
 * twoFingerGesture build the multi-touch sequences that are fed into the sheet's area.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.views.DimensionsView;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Grid and snapping while editing, snap point editing, and moving the view: zoom dialog, two fingers, one-finger pan, D-pad. */
@RunWith(RobolectricTestRunner.class)
public class GridSnapZoomTest {

	/**
	 * JUnit creates a new instance, and so a new Sheet, for every test.
	 */
	@Rule
	public final Sheet s = new Sheet();

	/** Opens the settings from the main menu and ticks the given check boxes. */
	private Dialog settings(int... checks) throws Exception {
		s.click(R.id.mi_menu_right_main, R.id.mi_main_imgprops);
		Dialog d = Sheet.dialog();
		for (int id : checks) {
			((CheckBox) d.findViewById(id)).setChecked(true);
		}
		return d;
	}

	/** The view's shift: where drawing point (0, 0) is shown. */
	private static float[] shift() {
		return view(0, 0);
	}

	/** The view point that shows drawing point (x, y). */
	private static float[] view(float x, float y) {
		return Sheet.toView(x, y);
	}

	/**
	 * Pointer ids 0 and 1 match the pointer indexes. The remaining obtain arguments set meta state
	 * 0, button state 0, x and y precision 1, and device, edge flags, source and flags to 0.
	 */
	private static MotionEvent twoFingers(long down, long t, int action, float ax, float ay, float bx, float by) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = ax;
		coords[0].y = ay;
		coords[1].x = bx;
		coords[1].y = by;
		return MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers put down at a1 and b1, moved to a2 and b2, lifted. */
	private static void twoFingerGesture(View v, float[] a1, float[] b1, float[] a2, float[] b2) throws InterruptedException {
		// Every event shares the same down time t, which ties them into one gesture; the later
		// timestamps are 10, 100, 150 and 200 ms after t.
		long t = SystemClock.uptimeMillis();
		EditorApp.dispatch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a1[0], a1[1], 0));
		// Index 1 shifted into the action marks the second finger going down. The pointer-up at
		// the end lifts that finger, so finger 0 ends the gesture with ACTION_UP.
		EditorApp.dispatch(v, twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a1[0], a1[1], b1[0], b1[1]));
		EditorApp.dispatch(v, twoFingers(t, t + 100, MotionEvent.ACTION_MOVE, a2[0], a2[1], b2[0], b2[1]));
		EditorApp.dispatch(v, twoFingers(t, t + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a2[0], a2[1], b2[0], b2[1]));
		EditorApp.dispatch(v, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, a2[0], a2[1], 0));
		// Lets the editor finish handling the queued events before the test reads the view.
		EditorApp.settle();
	}

	/**
	 * With a grid step of 20, dragging the corner from 200,160 to 243,177 lands on the nearest
	 * grid point, so 243 becomes 240 and 177 becomes 180. The double tap at the centre opens the
	 * rectangle's point editor first.
	 */
	@Test
	public void gridSnapsEditedPoint() throws Exception {
		RectFigure r = s.rect(100, 100, 200, 160);
		Dialog d = settings(R.id.imgPropsChkShowGrid, R.id.imgPropsChkSnapGrid);
		((DimensionsView) d.findViewById(R.id.imgPropsGridStep)).getText().setText("20");
		Sheet.ok(d);
		assertEquals(true, ControlsConfig.gridSnap);
		assertEquals(20, ControlsConfig.gridStepPx, 0);
		s.doubleTap(150, 130);
		s.dragPoint(200, 160, 243, 177);
		assertEquals(240, r.rect.right, 0);
		assertEquals(180, r.rect.bottom, 0);
	}

	/**
	 * Only a gets its default snap points. b's top-left corner is dragged to 206,165, which is 6
	 * and 5 px from a's corner 200,160, and it is pulled exactly onto that corner.
	 */
	@Test
	public void snapToObject() throws Exception {
		RectFigure a = s.rect(100, 100, 200, 160);
		a.getSnapPointsProvider().initDefaultPoints();
		RectFigure b = s.rect(250, 250, 300, 300);
		Sheet.ok(settings(R.id.imgPropsChkSnapObject));
		assertEquals(true, ControlsConfig.objectSnap);
		s.doubleTap(275, 275);
		assertEquals(Modes.EDIT_RECT, State.current.currentMode);
		s.dragPoint(250, 250, 206, 165);
		assertEquals(200, b.rect.left, 0);
		assertEquals(160, b.rect.top, 0);
	}

	/** Snap points of the selected figure: edit menu, object properties, snap points. */
	private RectFigure snapEditing() throws Exception {
		RectFigure r = s.rect(100, 100, 200, 160);
		s.tap(150, 130);
		s.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_object_properties);
		s.click(R.id.mi_menu_bottom_edit_object_properties, R.id.mi_edit_snap_points);
		assertEquals(Modes.EDIT_SNAP_POINTS, State.current.currentMode);
		return r;
	}

	/**
	 * Snap points are stored relative to the figure's bounds: the tap at 125,145 in 100..200 by
	 * 100..160 gives (25/100, 45/60) = (0.25, 0.75).
	 */
	@Test
	public void snapPointAddedByTouch() throws Exception {
		RectFigure r = snapEditing();
		s.click(R.id.pro_mi_menu_bottom_snap_points, R.id.mi_snap_edit_add);
		s.tap(125, 145);
		assertEquals(1, r.getSnapPointsProvider().getSnapPoints().size());
		PointF p = r.getSnapPointsProvider().getSnapPoints().values().iterator().next();
		assertEquals(0.25f, p.x, 0.01);
		assertEquals(0.75f, p.y, 0.01);
	}

	/** The snap points dialog of the figure, its Default button pressed. */
	private Dialog defaultSnapPoints() throws Exception {
		s.click(R.id.pro_mi_menu_bottom_snap_points, R.id.mi_snap_edit_details);
		Dialog d = Sheet.dialog();
		EditorApp.click(d.findViewById(R.id.advSnapPointsDefaultBtn));
		return d;
	}

	/**
	 * Values are typed as percentages, so X 20 and Y 40 are stored as 0.2 and 0.4. The total of 10
	 * after OK is the default points plus the one added.
	 */
	@Test
	public void snapPointsDialog() throws Exception {
		RectFigure r = snapEditing();
		Dialog d = defaultSnapPoints();
		Sheet.type(d, R.id.advSnapPointsAddX, 20);
		Sheet.type(d, R.id.advSnapPointsAddY, 40);
		EditorApp.click(d.findViewById(R.id.advSnapPointsAddBtn));
		Sheet.ok(d);
		assertEquals(10, r.getSnapPointsProvider().getSnapPoints().size());
		PointF added = null;
		for (PointF p : r.getSnapPointsProvider().getSnapPoints().values()) {
			// The points are searched by tolerance because the divided values need not be exactly
			// 0.2 and 0.4.
			if (Math.abs(p.x - 0.2f) < 0.001 && Math.abs(p.y - 0.4f) < 0.001) added = p;
		}
		assertNotNull(added);
	}

	/**
	 * The figure starts with no snap points, so Cancel discards the defaults that were filled into
	 * the dialog.
	 */
	@Test
	public void snapPointsDialogCancelKeepsThePoints() throws Exception {
		RectFigure r = snapEditing();
		EditorApp.click(defaultSnapPoints().findViewById(R.id.dialogCancelBtn));
		assertEquals(0, r.getSnapPointsProvider().getSnapPoints().size());
	}

	@Test
	public void zoomDialog() throws Exception {
		s.click(R.id.mi_menu_right_main, R.id.mi_main_zoompan);
		Dialog d = Sheet.dialog();
		Spinner zoom = (Spinner) d.findViewById(R.id.zoomSpinner);
		// The 200 % entry is found by its label; settle lets the spinner's selection callback run
		// before OK.
		for (int i = 0; i < zoom.getCount(); i++) {
			if ("200 %".equals(zoom.getItemAtPosition(i).toString())) zoom.setSelection(i);
		}
		EditorApp.settle();
		Sheet.ok(d);
		// After zooming to scale 2, the viewport centre still maps to the screen centre, within 1
		// px.
		assertEquals(2, State.current.scale, 0);
		float[] c = view(State.current.viewport.centerX(), State.current.viewport.centerY());
		assertEquals(GraphicsConfig.screenWidth / 2f, c[0], 1);
		assertEquals(GraphicsConfig.screenHeight / 2f, c[1], 1);
	}

	/**
	 * The fingers' midpoint 150,200 is turned into a drawing point before the gesture. Spreading
	 * the fingers from 100 apart to 200 apart doubles the scale, and that drawing point stays
	 * under 150,200.
	 */
	@Test
	public void pinchZooms() throws Exception {
		float[] mid = {150, 200};
		State.current.matrix_untransform.mapPoints(mid);
		twoFingerGesture(s.area, new float[] {100, 200}, new float[] {200, 200}, new float[] {50, 200}, new float[] {250, 200});
		assertEquals(2, State.current.scale, 0.01);
		float[] m = view(mid[0], mid[1]);
		assertEquals(150, m[0], 1);
		assertEquals(200, m[1], 1);
	}

	/**
	 * Both fingers move by (30, 40) and stay 100 apart, so the scale stays at 1 and the shift
	 * grows by exactly that offset.
	 */
	@Test
	public void twoFingersPan() throws Exception {
		float[] before = shift();
		twoFingerGesture(s.area, new float[] {100, 200}, new float[] {200, 200}, new float[] {130, 240}, new float[] {230, 240});
		assertEquals(1, State.current.scale, 0.01);
		assertEquals(before[0] + 30, shift()[0], 1);
		assertEquals(before[1] + 40, shift()[1], 1);
	}

	@Test
	public void oneFingerPan() throws Exception {
		// The double click enters the one-finger pan mode. The drag from 100,100 to 160,180 in 4
		// steps shifts the view by 60,80, and a tap then returns to BASE.
		s.doubleClick(R.id.mi_menu_right_main, R.id.mi_main_zoompan);
		assertEquals(Modes.ONE_FINGER_PAN, State.current.currentMode);
		float[] before = shift();
		EditorApp.drag(s.area, 100, 100, 160, 180, 4);
		assertEquals(before[0] + 60, shift()[0], 1);
		assertEquals(before[1] + 80, shift()[1], 1);
		EditorApp.tap(s.area, 100, 100);
		assertEquals(Modes.BASE, State.current.currentMode);
	}

	@Test
	public void dpadKeysMoveAndZoom() throws Exception {
		float[] before = shift();
		// Left once and up twice add translate_step to the x shift and twice that to the y shift.
		// R1 then zooms by zoom_step around the screen centre c, so shift = c + (panned shift - c)
		// * zoom_step. For example, c.x 240, a panned x shift of 10 and a zoom_step of 2 give 240
		// + (10 - 240) * 2 = -220. The expected scale assumes the view starts at scale 1.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_R1}) {
			s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		EditorApp.settle();
		assertEquals(ControlsConfig.zoom_step, State.current.scale, 0.001);
		float[] c = {GraphicsConfig.screenWidth / 2f, GraphicsConfig.screenHeight / 2f};
		assertEquals(c[0] + (before[0] + ControlsConfig.translate_step - c[0]) * ControlsConfig.zoom_step, shift()[0], 0.01);
		assertEquals(c[1] + (before[1] + 2 * ControlsConfig.translate_step - c[1]) * ControlsConfig.zoom_step, shift()[1], 0.01);
	}
}
