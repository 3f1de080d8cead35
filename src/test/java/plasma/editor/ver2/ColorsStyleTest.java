/*
 * Robolectric tests that drive the editor UI through the Sheet rule s. Each test draws a
 * rectangle, selects it and opens the colours menu, then works menus and dialogs and checks the
 * rectangle's fill, stroke, line and gradient properties. Native graphics mode gives bitmaps real
 * pixels, which fillFromPalette reads back.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.graphics.utils.RenderUtils;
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

	/**
	 * Menu id passed with each colours item id to s.click.
	 */
	private static final int COLORS = R.id.mi_menu_bottom_edit_colors;
	@Rule
	public final Sheet s = new Sheet();

	/** A rectangle, selected by a tap, with the colours menu open. */
	private RectFigure selectedRect() throws Exception {
		RectFigure r = s.rect(100, 100, 200, 160);
		// Tapping the rectangle's centre selects it before the menu opens.
		s.tap(150, 130);
		s.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_colors);
		assertEquals(Modes.EDIT_COLORS, State.current.currentMode);
		return r;
	}

	@Test
	public void fillFromPalette() throws Exception {
		RectFigure r = selectedRect();
		int before = r.getFillColor();
		s.click(COLORS, R.id.mi_edit_colors_fill);
		Dialog d = Sheet.dialog();
		ColorPalette palette = (ColorPalette) d.findViewById(R.id.colorPickerPalette);
		// The test taps at 30% across and 60% down and reads the expected colour from the palette
		// bitmap at that point scaled to bitmap pixels. With a 300-px view and a 150-px bitmap, x
		// 90 reads pixel 45.
		float x = palette.getWidth() * 0.3f, y = palette.getHeight() * 0.6f;
		int expected = palette.getBitmap().getPixel((int) (x * palette.getBitmap().getWidth() / palette.getWidth()),
				(int) (y * palette.getBitmap().getHeight() / palette.getHeight()));
		EditorApp.tap(palette, x, y);
		Sheet.ok(d);
		assertEquals(expected, r.getFillColor());
		// Guards against the picked colour already being the fill before the tap.
		assertNotEquals(before, r.getFillColor());
	}

	@Test
	public void strokeFromUserPalette() throws Exception {
		RectFigure r = selectedRect();
		s.click(COLORS, R.id.mi_edit_colors_strokecolor);
		Dialog d = Sheet.dialog();
		// The value is typed, applied and added to the user palette before the other palette
		// controls are used; after OK the stroke must still be the typed colour.
		Sheet.type(d, R.id.colorArgbValue, "ff123456");
		EditorApp.click(d.findViewById(R.id.colorArgbApplyButton));
		EditorApp.click(d.findViewById(R.id.colorPickerAddColorButton));
		ColorPalette user = (ColorPalette) Sheet.dialog().findViewById(R.id.colorPickerUserPalette);
		EditorApp.tap(user, user.getWidth() * 0.1f, user.getHeight() * 0.1f);
		EditorApp.click(d.findViewById(R.id.colorPickerNoColor));
		EditorApp.click(d.findViewById(R.id.colorPrevPalette));
		ColorPalette palette = (ColorPalette) d.findViewById(R.id.colorPickerPalette);
		EditorApp.tap(palette, palette.getWidth() * 0.1f, palette.getHeight() * 0.1f);
		Sheet.ok(d);
		assertEquals(0xff123456, r.getColor());
	}

	@Test
	public void noFillNoStroke() throws Exception {
		RectFigure r = selectedRect();
		s.click(COLORS, R.id.mi_edit_colors_nofill);
		s.click(COLORS, R.id.mi_edit_colors_nostroke);
		// 0 is the colour both menu items leave on the figure.
		assertEquals(0, r.getFillColor());
		assertEquals(0, r.getColor());
	}

	@Test
	public void strokeProperties() throws Exception {
		RectFigure r = selectedRect();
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
		RectFigure r = selectedRect();
		s.click(COLORS, R.id.mi_edit_colors_grad);
		Gradient g = r.getFillGradient();
		assertNotNull(g);
		// The new gradient ends at the right edge, half way down: x 100 to 200 and y 100 to 160
		// give (200, 130).
		assertEquals(200, g.pointEnd.x, 0);
		assertEquals(130, g.pointEnd.y, 0);
		// Dragging the end handle moves only the end point, within 1 px; the start stays at the
		// left edge, x 100.
		s.dragPoint(200, 130, 180, 150);
		assertEquals(180, g.pointEnd.x, 1);
		assertEquals(150, g.pointEnd.y, 1);
		assertEquals(100, g.pointStart.x, 0);
	}

	@Test
	public void gradientDialog() throws Exception {
		RectFigure r = selectedRect();
		s.click(COLORS, R.id.mi_edit_colors_grad_stroke);
		// A single click creates a stroke gradient, and the double click opens its properties
		// dialog.
		s.doubleClick(COLORS, R.id.mi_edit_colors_grad_stroke);
		Dialog d = Sheet.dialog();
		// After one stop is added to the first row, the stroke gradient has 3 stops, with the new
		// one at index 1 and position 0.5.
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
		RectFigure r = selectedRect();
		s.click(COLORS, R.id.mi_edit_colors_nofill);
		s.click(COLORS, R.id.mi_edit_colors_exit);
		s.doubleClick(R.id.mi_menu_bottom_edit, R.id.mi_edit_colors);
		Dialog d = Sheet.dialog();
		// Clicking the preview and then preset slot 2 stores the current no-fill style there; the
		// steps below read it back and apply it.
		EditorApp.click(d.findViewById(R.id.stylePreview));
		EditorApp.click(((ViewGroup) d.findViewById(R.id.styleSet)).getChildAt(2));
		Sheet.ok(d);
		RectFigure other = s.rect(250, 250, 300, 300);
		// A new rectangle still gets a fill, so a zero fill at the end can only come from the
		// preset.
		assertNotEquals(0, other.getFillColor());
		s.tap(275, 275);
		s.doubleClick(R.id.mi_menu_bottom_edit, R.id.mi_edit_colors);
		d = Sheet.dialog();
		View preset = ((ViewGroup) d.findViewById(R.id.styleSet)).getChildAt(2);
		// Double-clicking the preset opens its edit dialog, which must show the stored no-fill and
		// r's stroke colour.
		Sheet.doubleClick(preset);
		Dialog edit = Sheet.dialog();
		assertEquals("00000000", ((TextView) edit.findViewById(R.id.imgPropsFillText)).getText().toString());
		assertEquals(RenderUtils.getArgbString(r.getColor()), ((TextView) edit.findViewById(R.id.imgPropsColorText)).getText().toString());
		Sheet.ok(edit);
		// Choosing the preset and clicking the preview applies it to the selected rectangle.
		EditorApp.click(preset);
		EditorApp.click(d.findViewById(R.id.stylePreview));
		Sheet.ok(d);
		assertEquals(0, other.getFillColor());
		assertEquals(r.getColor(), other.getColor());
	}
}
