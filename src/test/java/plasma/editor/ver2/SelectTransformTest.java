/*
 * Tests for selecting figures and transforming the selection by touch, by the nudge and angle
 * buttons, by the numeric dialogs and by the flip, delete and fling actions. Each test builds its
 * figures through the rule field, then drives taps, drags and menu clicks. It reads the outcome
 * from the shared State.current: the selection list, the current mode and the figure bounds. The
 * two assert helpers hide the setup that several transforms share. Every expected rectangle is
 * worked out from the 150,100 to 350,200 rectangle, or from the figures the test lists.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Selecting figures and transforming the selection by touch, by the nudge and angle buttons and by the numeric dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SelectTransformTest {

	@Rule
	public final Sheet d = new Sheet();

	/**
	 * Compares lists, so the selection must hold exactly these figures in this order; selecting a
	 * and then b is checked as (a, b).
	 */
	private void assertSelected(AbstractFigure... figures) {
		assertEquals(Arrays.asList(figures), State.current.getSelection().getFigures());
	}

	/**
	 * Each edge may be off by up to 0.5 so that float rounding after a transform does not fail the
	 * test. The message prints both rectangles so one failure shows every edge.
	 */
	private static void assertBounds(RectF expected, AbstractFigure f) {
		RectF b = Sheet.bounds(f);
		String msg = expected + " but was " + b;
		assertEquals(msg, expected.left, b.left, 0.5);
		assertEquals(msg, expected.top, b.top, 0.5);
		assertEquals(msg, expected.right, b.right, 0.5);
		assertEquals(msg, expected.bottom, b.bottom, 0.5);
	}

	@Test
	public void selectByTap() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		assertSelected(r);
		// One tap on an unselected figure selects it and enters scale mode.
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
	}

	@Test
	public void selectByRegion() throws Exception {
		// The dragged region 150,110 to 240,200 encloses all of a (160..220 by 120..180) but none
		// of the second rectangle, which starts at 260.
		RectFigure a = d.rect(160, 120, 220, 180);
		d.rect(260, 260, 340, 340);
		d.drag(150, 110, 240, 200);
		assertSelected(a);
	}

	@Test
	public void selectAllByDoubleTapOnAdd() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		// A double click on the add button selects every figure in drawing order, not only the one
		// under a tap.
		d.doubleClick(R.id.mi_menu_left_select, R.id.mi_select_add);
		assertSelected(a, b);
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
	}

	@Test
	public void addAndRemoveByTap() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		d.tap(190, 150);
		// Switching to add mode makes the next tap add b to the selection rather than replace it,
		// and remove mode makes the tap on a take it out again.
		d.click(R.id.mi_menu_left_select, R.id.mi_select_add);
		d.tap(300, 300);
		assertSelected(a, b);
		d.click(R.id.mi_menu_left_select, R.id.mi_select_remove);
		d.tap(190, 150);
		assertSelected(b);
	}

	/** The rectangle tapped once (scale mode) or twice (skew and rotate mode), then dragged from (x1, y1) to (x2, y2). */
	private void assertTouchTransform(int taps, float x1, float y1, float x2, float y2, RectF expected) throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		for (int i = 0; i < taps; i++) d.tap(250, 150);
		// The tap count picks the mode: a second tap on the selected rectangle switches from scale
		// to skew and rotate.
		assertEquals(taps == 1 ? Modes.EDIT_SCALE : Modes.EDIT_SKEW_ROTATE, State.current.currentMode);
		d.drag(x1, y1, x2, y2);
		assertBounds(expected, r);
	}

	@Test
	public void moveByTouch() throws Exception {
		// Dragging from the centre moves the rectangle by the drag delta of (50, 50), so
		// 150,100,350,200 becomes 200,150,400,250.
		assertTouchTransform(1, 250, 150, 300, 200, new RectF(200, 150, 400, 250));
	}

	@Test
	public void scaleByTouch() throws Exception {
		// Dragging the right edge midpoint 50 to the left keeps the left edge at 150 and narrows
		// the width from 200 to 150.
		assertTouchTransform(1, 350, 150, 300, 150, new RectF(150, 100, 300, 200));
	}

	@Test
	public void rotateByTouch() throws Exception {
		// The corner drag turns the 200 by 100 rectangle a quarter turn about its centre (250,
		// 150), which gives a 100 by 200 box spanning 200..300 and 50..250.
		assertTouchTransform(2, 350, 100, 300, 250, new RectF(200, 50, 300, 250));
	}

	@Test
	public void skewByTouch() throws Exception {
		// Dragging the top edge midpoint 50 to the right leaves top and bottom at 100 and 200 but
		// widens the bounds by 50 on each side, from 150..350 to 100..400.
		assertTouchTransform(2, 250, 100, 300, 100, new RectF(100, 100, 400, 200));
	}

	@Test
	public void nudgeButtons() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform);
		d.click(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_move);
		assertEquals(Modes.EDIT_MOVE, State.current.currentMode);
		d.tap(150, 100);
		d.click(R.id.mi_menu_bottom_move, R.id.mi_edit_move_r_5);
		d.click(R.id.mi_menu_bottom_move, R.id.mi_edit_move_d_1);
		// The r_5 and d_1 buttons shift the figure 5 to the right and 1 down, so each edge moves
		// by (5, 1).
		assertBounds(new RectF(155, 101, 355, 201), r);
	}

	@Test
	public void angleButtons() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform);
		d.click(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_skew);
		assertEquals(Modes.EDIT_SKEW_ROTATE, State.current.currentMode);
		d.tap(350, 100);
		d.click(R.id.mi_menu_bottom_rotate, R.id.mi_edit_rotate_p_45);
		d.click(R.id.mi_menu_bottom_rotate, R.id.mi_edit_rotate_p_45);
		// Two +45 clicks add up to 90 degrees, so the bounds match the quarter turn in
		// rotateByTouch.
		assertBounds(new RectF(200, 50, 300, 250), r);
	}

	/** The rectangle selected, the numeric dialog of a transform button opened by a double tap, the values typed and confirmed. */
	private void assertDialogTransform(int button, int[] fields, String[] values, RectF expected) throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform);
		d.doubleClick(R.id.mi_menu_bottom_edit_transform, button);
		Dialog dialog = Sheet.dialog();
		// The fields and values arrays are parallel; values must be at least as long as fields, or
		// the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i++) Sheet.type(dialog, fields[i], values[i]);
		Sheet.ok(dialog);
		assertBounds(expected, r);
	}

	@Test
	public void scaleDialog() throws Exception {
		// Scaling about the centre (250, 150) by 2 and 0.5 makes the width 400 (50..450) and the
		// height 50 (125..175).
		assertDialogTransform(R.id.mi_edit_transform_scale, new int[] {R.id.advScaleX, R.id.advScaleY}, new String[] {"2", "0.5"}, new RectF(50, 125, 450, 175));
	}

	@Test
	public void moveDialog() throws Exception {
		// A translate of (10, -20) moves every edge by that amount.
		assertDialogTransform(R.id.mi_edit_transform_move, new int[] {R.id.advTranslateX, R.id.advTranslateY}, new String[] {"10", "-20"}, new RectF(160, 80, 360, 180));
	}

	@Test
	public void skewRotateDialog() throws Exception {
		assertDialogTransform(R.id.mi_edit_transform_skew, new int[] {R.id.advRotateAngle}, new String[] {"90"}, new RectF(200, 50, 300, 250));
	}

	/** The dialog sets a figure's matrix from itself, which only the native graphics copy as Android does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void matrixDialog() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_object_properties);
		d.click(R.id.mi_menu_bottom_edit_object_properties, R.id.mi_edit_transform_matrix);
		Dialog dialog = Sheet.dialog();
		// The field advMatrix2 is checked below against MTRANS_X, the x translation in Android's
		// 9-value matrix, so typing 30 moves the rectangle 30 to the right.
		Sheet.type(dialog, R.id.advMatrix2, "30");
		Sheet.ok(dialog);
		float[] m = new float[9];
		r.getTransformation().getValues(m);
		assertEquals(30, m[Matrix.MTRANS_X], 0.001);
		assertBounds(new RectF(180, 100, 380, 200), r);
		d.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		// Undo must restore the first figure in the drawing to its first bounds; the check reads
		// it from the figure list instead of through r.
		assertBounds(new RectF(150, 100, 350, 200), d.figures().get(0));
	}

	@Test
	public void flipHorizontally() throws Exception {
		RectFigure a = d.rect(160, 120, 210, 170);
		d.rect(250, 100, 350, 200);
		// The region encloses both rectangles, so the flip works on their union 160..350, whose
		// centre is x = 255. Mirroring a gives 2*255-210 = 300 and 2*255-160 = 350.
		d.drag(150, 90, 360, 210);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform);
		d.click(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_flip_h);
		assertBounds(new RectF(300, 120, 350, 170), a);
	}

	@Test
	public void deleteButton() throws Exception {
		d.rect(150, 100, 350, 200);
		RectFigure b = d.rect(250, 250, 350, 350);
		// The tap at y = 150 lies only inside the first rectangle, because b starts at y = 250, so
		// deleting leaves just b and returns to base mode.
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_delete);
		assertEquals(Arrays.asList(b), d.figures());
		assertEquals(Modes.BASE, State.current.currentMode);
	}

	@Test
	public void deleteByFling() throws Exception {
		d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		// The fling starts at the point returned for (250, 150), inside the selected rectangle,
		// and runs 150 along x. Deleting the only figure empties the drawing.
		float[] a = Sheet.toView(250, 150);
		EditorApp.fling(d.area, a[0], a[1], a[0] + 150, a[1]);
		assertTrue(d.figures().isEmpty());
		assertEquals(Modes.BASE, State.current.currentMode);
	}
}
