package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.views.ColorPalette;
import plasma.graphics.views.DimensionsView;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Colours, line properties, gradients and style presets of the selected figure, from the colours menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorsStyleTest {

	private static final int COLORS = R.id.mi_menu_bottom_edit_colors;

	/** A rectangle, selected by a tap, with the colours menu open. */
	private static RectFigure selectedRect(Sheet s) throws Exception {
		RectFigure r = new RectFigure();
		r.rect.set(100, 100, 200, 160);
		s.add(r);
		s.tap(150, 130);
		s.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_colors);
		assertEquals(Modes.EDIT_COLORS, State.current.currentMode);
		return r;
	}

	private static void touch(View v, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		EditorApp.settle();
	}

	@Test
	public void fillFromPalette() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		int before = r.getFillColor();
		s.click(COLORS, R.id.mi_edit_colors_fill);
		Dialog d = Sheet.dialog();
		ColorPalette palette = (ColorPalette) d.findViewById(R.id.colorPickerPalette);
		float x = palette.getWidth() * 0.3f, y = palette.getHeight() * 0.6f;
		int expected = palette.getBitmap().getPixel((int) (x * palette.getBitmap().getWidth() / palette.getWidth()),
				(int) (y * palette.getBitmap().getHeight() / palette.getHeight()));
		touch(palette, x, y);
		Sheet.ok(d);
		assertEquals(expected, r.getFillColor());
		assertNotEquals(before, r.getFillColor());
	}

	@Test
	public void strokeFromUserPalette() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_strokecolor);
		Dialog d = Sheet.dialog();
		Sheet.type(d, R.id.colorArgbValue, "ff123456");
		EditorApp.click(d.findViewById(R.id.colorArgbApplyButton));
		EditorApp.click(d.findViewById(R.id.colorPickerAddColorButton));
		ColorPalette user = (ColorPalette) Sheet.dialog().findViewById(R.id.colorPickerUserPalette);
		touch(user, user.getWidth() * 0.1f, user.getHeight() * 0.1f);
		EditorApp.click(d.findViewById(R.id.colorPickerNoColor));
		EditorApp.click(d.findViewById(R.id.colorPrevPalette));
		ColorPalette palette = (ColorPalette) d.findViewById(R.id.colorPickerPalette);
		touch(palette, palette.getWidth() * 0.1f, palette.getHeight() * 0.1f);
		Sheet.ok(d);
		assertEquals(0xff123456, r.getColor());
	}

	@Test
	public void noFillNoStroke() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_nofill);
		s.click(COLORS, R.id.mi_edit_colors_nostroke);
		assertEquals(0, r.getFillColor());
		assertEquals(0, r.getColor());
	}

	@Test
	public void strokeProperties() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_strokeprops);
		Dialog d = Sheet.dialog();
		((DimensionsView) d.findViewById(R.id.objPropsLineWidthValue)).getText().setText("7");
		((Spinner) d.findViewById(R.id.objPropsStrokeCap)).setSelection(Paint.Cap.ROUND.ordinal());
		Sheet.ok(d);
		assertEquals(7, r.getStrokeWidthPx(), 0.01);
		assertEquals(Paint.Cap.ROUND, r.getStrokeCap());
	}

	@Test
	public void gradientOnCanvas() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_grad);
		Gradient g = r.getFillGradient();
		assertNotNull(g);
		assertEquals(200, g.pointEnd.x, 0);
		assertEquals(130, g.pointEnd.y, 0);
		s.dragPoint(200, 130, 180, 150);
		assertEquals(180, g.pointEnd.x, 1);
		assertEquals(150, g.pointEnd.y, 1);
		assertEquals(100, g.pointStart.x, 0);
	}

	@Test
	public void gradientDialog() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_grad_stroke);
		View grad = s.button(COLORS, R.id.mi_edit_colors_grad_stroke);
		Sheet.doubleClick(grad);
		Dialog d = Sheet.dialog();
		EditorApp.click(((ViewGroup) d.findViewById(R.id.gradStops)).getChildAt(0).findViewById(R.id.gradStopAddBtnId));
		((Spinner) d.findViewById(R.id.gradPropsType)).setSelection(Gradient.RADIAL);
		Sheet.ok(d);
		Gradient g = r.getStrokeGradient();
		assertEquals(Gradient.RADIAL, g.type);
		assertEquals(3, g.pointsPositions.length);
		assertEquals(0.5f, g.pointsPositions[1], 0);
	}

	@Test
	public void stylePresetSavedAndApplied() throws Exception {
		Sheet s = new Sheet();
		RectFigure r = selectedRect(s);
		s.click(COLORS, R.id.mi_edit_colors_nofill);
		s.click(COLORS, R.id.mi_edit_colors_exit);
		View colors = s.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_colors);
		Sheet.doubleClick(colors);
		Dialog d = Sheet.dialog();
		EditorApp.click(d.findViewById(R.id.stylePreview));
		EditorApp.click(((ViewGroup) d.findViewById(R.id.styleSet)).getChildAt(2));
		Sheet.ok(d);
		RectFigure other = new RectFigure();
		other.rect.set(250, 250, 300, 300);
		s.add(other);
		assertNotEquals(0, other.getFillColor());
		s.tap(275, 275);
		Sheet.doubleClick(colors);
		d = Sheet.dialog();
		EditorApp.click(((ViewGroup) d.findViewById(R.id.styleSet)).getChildAt(2));
		EditorApp.click(d.findViewById(R.id.stylePreview));
		Sheet.ok(d);
		assertEquals(0, other.getFillColor());
		assertEquals(r.getColor(), other.getColor());
	}
}
