package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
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

	private Drawing d;

	@Before
	public void start() throws Exception {
		d = new Drawing(EditorApp.start());
	}

	@After
	public void noErrors() {
		d.assertNoErrors();
	}

	private void assertSelected(AbstractFigure... figures) {
		assertEquals(Arrays.asList(figures), State.current.getSelection().getFigures());
	}

	private static void assertBounds(RectF expected, AbstractFigure f) {
		RectF b = Drawing.bounds(f);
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
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
	}

	@Test
	public void selectByRegion() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		d.rect(260, 260, 340, 340);
		d.drag(150, 110, 240, 200);
		assertSelected(a);
	}

	@Test
	public void selectAllByDoubleTapOnAdd() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		View add = d.button(R.id.mi_menu_left_select, R.id.mi_select_add);
		add.performClick();
		EditorApp.click(add);
		assertSelected(a, b);
		assertEquals(Modes.EDIT_SCALE, State.current.currentMode);
	}

	@Test
	public void addAndRemoveByTap() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		d.tap(190, 150);
		EditorApp.click(d.button(R.id.mi_menu_left_select, R.id.mi_select_add));
		d.tap(300, 300);
		assertSelected(a, b);
		EditorApp.click(d.button(R.id.mi_menu_left_select, R.id.mi_select_remove));
		d.tap(190, 150);
		assertSelected(b);
	}

	@Test
	public void moveByTouch() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.drag(250, 150, 300, 200);
		assertBounds(new RectF(200, 150, 400, 250), r);
	}

	@Test
	public void scaleByTouch() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.drag(350, 150, 300, 150);
		assertBounds(new RectF(150, 100, 300, 200), r);
	}

	@Test
	public void rotateByTouch() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.tap(250, 150);
		assertEquals(Modes.EDIT_SKEW_ROTATE, State.current.currentMode);
		d.drag(350, 100, 300, 250);
		assertBounds(new RectF(200, 50, 300, 250), r);
	}

	@Test
	public void skewByTouch() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.tap(250, 150);
		d.drag(250, 100, 300, 100);
		assertBounds(new RectF(100, 100, 400, 200), r);
	}

	@Test
	public void nudgeButtons() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform));
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_move));
		assertEquals(Modes.EDIT_MOVE, State.current.currentMode);
		d.tap(150, 100);
		EditorApp.click(d.button(R.id.mi_menu_bottom_move, R.id.mi_edit_move_r_5));
		EditorApp.click(d.button(R.id.mi_menu_bottom_move, R.id.mi_edit_move_d_1));
		assertBounds(new RectF(155, 101, 355, 201), r);
	}

	@Test
	public void angleButtons() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform));
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_skew));
		assertEquals(Modes.EDIT_SKEW_ROTATE, State.current.currentMode);
		d.tap(350, 100);
		EditorApp.click(d.button(R.id.mi_menu_bottom_rotate, R.id.mi_edit_rotate_p_45));
		EditorApp.click(d.button(R.id.mi_menu_bottom_rotate, R.id.mi_edit_rotate_p_45));
		assertBounds(new RectF(200, 50, 300, 250), r);
	}

	/** Selects the rectangle and opens a numeric dialog by a double tap on its transform button. */
	private Dialog transformDialog(int button) throws Exception {
		d.tap(250, 150);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform));
		View b = d.button(R.id.mi_menu_bottom_edit_transform, button);
		b.performClick();
		EditorApp.click(b);
		Dialog dialog = EditorApp.latestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void scaleDialog() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		Dialog dialog = transformDialog(R.id.mi_edit_transform_scale);
		type(dialog, R.id.advScaleX, "2");
		type(dialog, R.id.advScaleY, "0.5");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		assertBounds(new RectF(50, 125, 450, 175), r);
	}

	@Test
	public void moveDialog() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		Dialog dialog = transformDialog(R.id.mi_edit_transform_move);
		type(dialog, R.id.advTranslateX, "10");
		type(dialog, R.id.advTranslateY, "-20");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		assertBounds(new RectF(160, 80, 360, 180), r);
	}

	@Test
	public void skewRotateDialog() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		Dialog dialog = transformDialog(R.id.mi_edit_transform_skew);
		type(dialog, R.id.advRotateAngle, "90");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		assertBounds(new RectF(200, 50, 300, 250), r);
	}

	/** The dialog sets a figure's matrix from itself, which only the native graphics copy as Android does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void matrixDialog() throws Exception {
		RectFigure r = d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_object_properties));
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit_object_properties, R.id.mi_edit_transform_matrix));
		Dialog dialog = EditorApp.latestDialog();
		type(dialog, R.id.advMatrix2, "30");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		float[] m = new float[9];
		r.getTransformation().getValues(m);
		assertEquals(30, m[Matrix.MTRANS_X], 0.001);
		assertBounds(new RectF(180, 100, 380, 200), r);
	}

	@Test
	public void flipHorizontally() throws Exception {
		RectFigure a = d.rect(160, 120, 210, 170);
		d.rect(250, 100, 350, 200);
		d.drag(150, 90, 360, 210);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform));
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit_transform, R.id.mi_edit_transform_flip_h));
		assertBounds(new RectF(300, 120, 350, 170), a);
	}

	@Test
	public void deleteButton() throws Exception {
		d.rect(150, 100, 350, 200);
		RectFigure b = d.rect(250, 250, 350, 350);
		d.tap(250, 150);
		EditorApp.click(d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_delete));
		assertEquals(Arrays.asList(b), d.figures());
		assertEquals(Modes.BASE, State.current.currentMode);
	}

	@Test
	public void deleteByFling() throws Exception {
		d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		float[] a = d.toWindow(250, 150);
		EditorApp.drag(d.screen(), a[0], a[1], a[0] + 150, a[1], 3);
		assertTrue(d.figures().isEmpty());
		assertEquals(Modes.BASE, State.current.currentMode);
	}
}
