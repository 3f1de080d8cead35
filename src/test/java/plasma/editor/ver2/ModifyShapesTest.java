/*
 * Each test adds one figure and double-taps inside it to open its point editor. It then drags a
 * handle with Sheet.dragPoint, presses a button of that editor's bottom menu, or fills in and
 * confirms the editor's numeric dialog, and afterwards reads the figure's own fields. Conversions
 * to a path or a B-line replace the figure with a new one, so those tests fetch it through only()
 * and also check that the mode and the selection moved to it. Tolerances of 1 are used where a
 * value comes from a drag and 0 where it is typed.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/**
 * Shape editing: a double tap on a figure opens its point editor; the "edit values" button opens its numeric dialog.
 * Taps hit B-lines and paths by drawing them (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyShapesTest {

	@Rule
	public final Sheet s = new Sheet();

	/** Adds the figure and opens its point editor by a double tap on it. */
	private <T extends AbstractFigure> T edit(T f, float x, float y, Modes mode) throws Exception {
		s.add(f);
		s.doubleTap(x, y);
		// The mode check makes sure the double tap hit the figure and opened the right editor
		// before any step that depends on it.
		assertEquals(mode, State.current.currentMode);
		return f;
	}

	private RectFigure editRect() throws Exception {
		return edit(Sheet.newRect(100, 100, 200, 160), 150, 130, Modes.EDIT_RECT);
	}

	/**
	 * The ellipse spans 140..260 by 160..240, so the tap at 170,210 falls inside it.
	 */
	private OvalFigure editOval() throws Exception {
		OvalFigure f = new OvalFigure();
		f.cx = 200;
		f.cy = 200;
		f.rx = 60;
		f.ry = 40;
		return edit(f, 170, 210, Modes.EDIT_ELLIPSE);
	}

	private ImageFigure editImage() throws Exception {
		ImageFigure f = new ImageFigure();
		// A 40 by 20 bitmap is shown in an 80 by 40 rectangle, so resetting it to its own size
		// visibly shrinks it.
		f.bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		f.rect.set(150, 150, 230, 190);
		return edit(f, 190, 170, Modes.EDIT_IMAGE);
	}

	private BLineFigure editBline() throws Exception {
		// The vertices are chained first (150,150), middle (260,170), last (230,260); the tap at
		// 213,193 is roughly their centroid.
		BLineFigure f = new BLineFigure();
		BLineFigure.Vertex v = f.addVertexAfter(null, 150, 150);
		v = f.addVertexAfter(v, 260, 170);
		f.addVertexAfter(v, 230, 260);
		return edit(f, 213, 193, Modes.EDIT_BLINE);
	}

	private PathFigure editPath() throws Exception {
		// The rectangle 150..230 by 150..220 becomes a 5-action path, and 190,185 is its centre.
		// Action 1 is the corner (230,150) and action 2 is (230,220), as the later tests use them.
		return edit(PathUtils.convertToPath(Sheet.newRect(150, 150, 230, 220)), 190, 185, Modes.EDIT_PATH);
	}

	/** The numeric dialog of the point editor's menu. */
	private Dialog shapeDialog(int menu, int button) throws Exception {
		s.click(menu, button);
		return Sheet.dialog();
	}

	/**
	 * Fails unless exactly one figure is left, which shows the conversion replaced the figure
	 * rather than adding one.
	 */
	private static AbstractFigure only() {
		assertEquals(1, State.current.getFiguresToSave().size());
		return State.current.getFiguresToSave().get(0);
	}

	@Test
	public void rectangleCornerByTouch() throws Exception {
		// Dragging the corner 200,160 to 240,200 moves the right and bottom edges only, and left
		// stays exactly 100.
		RectFigure r = editRect();
		s.dragPoint(200, 160, 240, 200);
		assertEquals(240, r.rect.right, 1);
		assertEquals(200, r.rect.bottom, 1);
		assertEquals(100, r.rect.left, 0);
	}

	/**
	 * The 100 by 60 rectangle becomes 60 by 60, the shorter side, and keeps its centre x of 150,
	 * so it spans 120..180.
	 */
	@Test
	public void rectangleMadeSquare() throws Exception {
		RectFigure r = editRect();
		s.click(R.id.mi_menu_bottom_edit_rect, R.id.mi_edit_rect_square);
		assertEquals(60, r.rect.width(), 0.01);
		assertEquals(60, r.rect.height(), 0.01);
		assertEquals(150, r.rect.centerX(), 0.01);
	}

	@Test
	public void rectangleByDialog() throws Exception {
		RectFigure r = editRect();
		Dialog d = shapeDialog(R.id.mi_menu_bottom_edit_rect, R.id.mi_edit_rect_shape);
		// The dialog is filled from the figure, so width shows "100.0". LTX 120 moves the
		// rectangle and keeps its width, so right becomes 220; height 80 from top 100 gives bottom
		// 180; round X sets rx. The editor stays in rectangle mode.
		assertEquals("100.0", ((TextView) d.findViewById(R.id.advRectWidth)).getText().toString());
		Sheet.type(d, R.id.advRectLTX, 120);
		Sheet.type(d, R.id.advRectHeight, 80);
		Sheet.type(d, R.id.advRectRoundX, 10);
		Sheet.ok(d);
		assertEquals(120, r.rect.left, 0);
		assertEquals(220, r.rect.right, 0);
		assertEquals(180, r.rect.bottom, 0);
		assertEquals(10, r.rx, 0);
		assertEquals(Modes.EDIT_RECT, State.current.currentMode);
	}

	@Test
	public void rectangleToPath() throws Exception {
		editRect();
		EditorApp.click(shapeDialog(R.id.mi_menu_bottom_edit_rect, R.id.mi_edit_rect_shape).findViewById(R.id.advRectToPath));
		PathFigure p = (PathFigure) only();
		assertEquals(5, p.getActionCount());
		assertSame(p, State.current.getSelection().getOneFigure());
		assertEquals(Modes.EDIT_PATH, State.current.currentMode);
	}

	@Test
	public void ellipseRadiusByTouch() throws Exception {
		// The radius handle sits at (cx + rx, cy) = (260,200). Dragging it to 290 makes rx 90 and
		// leaves ry at 40.
		OvalFigure o = editOval();
		s.dragPoint(260, 200, 290, 200);
		assertEquals(90, o.rx, 1);
		assertEquals(40, o.ry, 0);
	}

	@Test
	public void ellipseByDialog() throws Exception {
		OvalFigure o = editOval();
		Dialog d = shapeDialog(R.id.mi_menu_bottom_edit_ellipse, R.id.mi_edit_ellipse_shape);
		Sheet.type(d, R.id.advEllipseCx, 210);
		Sheet.type(d, R.id.advEllipseRy, 25);
		Sheet.ok(d);
		// Only the typed fields change: cx and ry take the new values and rx keeps 60.
		assertEquals(210, o.cx, 0);
		assertEquals(25, o.ry, 0);
		assertEquals(60, o.rx, 0);
	}

	@Test
	public void ellipseToPath() throws Exception {
		editOval();
		EditorApp.click(shapeDialog(R.id.mi_menu_bottom_edit_ellipse, R.id.mi_edit_ellipse_shape).findViewById(R.id.advOvalToPath));
		PathFigure p = (PathFigure) only();
		// calculateBounds must run before getBounds is read. The path spans cx - rx = 140 to cy +
		// ry = 240, like the ellipse it replaced.
		assertEquals(6, p.getActionCount());
		p.calculateBounds();
		assertEquals(140, p.getBounds().left, 1);
		assertEquals(240, p.getBounds().bottom, 1);
		assertEquals(Modes.EDIT_PATH, State.current.currentMode);
	}

	@Test
	public void imageCornerByTouch() throws Exception {
		// The corner 230,190 dragged to 260,230 sets the right and bottom edges.
		ImageFigure img = editImage();
		s.dragPoint(230, 190, 260, 230);
		assertEquals(260, img.rect.right, 1);
		assertEquals(230, img.rect.bottom, 1);
	}

	@Test
	public void imageByDialog() throws Exception {
		ImageFigure img = editImage();
		Dialog d = shapeDialog(R.id.mi_menu_bottom_edit_img, R.id.mi_edit_img_shape);
		// The original-size button sets the rectangle to the bitmap's 40 by 20 and keeps the
		// centre x of 190.
		EditorApp.click(d.findViewById(R.id.advImgOrig));
		Sheet.ok(d);
		assertEquals(40, img.rect.width(), 0);
		assertEquals(20, img.rect.height(), 0);
		assertEquals(190, img.rect.centerX(), 0);
	}

	@Test
	public void blinePointByTouch() throws Exception {
		// first.next is the middle vertex, the one at 260,170 that is dragged here.
		BLineFigure b = editBline();
		s.dragPoint(260, 170, 280, 120);
		assertEquals(280, b.first.next.x, 1);
		assertEquals(120, b.first.next.y, 1);
	}

	@Test
	public void blinePointAdded() throws Exception {
		// In add mode, a tap at 150,300 appends a vertex at the end, so the count goes from 3 to
		// 4.
		BLineFigure b = editBline();
		s.click(R.id.mi_menu_bottom_edit_bline, R.id.mi_edit_bline_add);
		s.tap(150, 300);
		assertEquals(4, b.vertexCount());
		assertEquals(150, b.last.x, 1);
		assertEquals(300, b.last.y, 1);
	}

	@Test
	public void blinePointDeleted() throws Exception {
		// tapPoint hits the last vertex, 230,260, so after the delete the middle vertex 260,170 is
		// last.
		BLineFigure b = editBline();
		s.click(R.id.mi_menu_bottom_edit_bline, R.id.mi_edit_bline_del);
		s.tapPoint(230, 260);
		assertEquals(2, b.vertexCount());
		assertEquals(260, b.last.x, 0);
		assertEquals(170, b.last.y, 0);
	}

	@Test
	public void blinePointMadeSmooth() throws Exception {
		// Making the vertex smooth sets its type and gives it a non-zero control offset cdx.
		BLineFigure b = editBline();
		s.click(R.id.mi_menu_bottom_edit_bline, R.id.mi_edit_bline_smooth);
		s.tapPoint(260, 170);
		assertEquals(BLineFigure.Vertex.SMOOTH, b.first.next.type);
		assertTrue(b.first.next.cdx != 0);
	}

	@Test
	public void blineLoopClosed() throws Exception {
		BLineFigure b = editBline();
		// The loop button closes the line directly, with no tap on the sheet.
		s.click(R.id.mi_menu_bottom_edit_bline, R.id.mi_edit_bline_loop);
		assertTrue(b.loop);
	}

	@Test
	public void blineByDialog() throws Exception {
		BLineFigure b = editBline();
		Dialog d = shapeDialog(R.id.mi_menu_bottom_edit_bline, R.id.mi_edit_bline_shape);
		// Row 2 is the last vertex; column 2 is its x and column 6 its cdx.
		Sheet.field(d, R.id.advBlinePoints, 2, 2).setText("300");
		Sheet.field(d, R.id.advBlinePoints, 2, 6).setText("10");
		Sheet.ok(d);
		assertEquals(300, b.last.x, 0);
		assertEquals(10, b.last.cdx, 0);
		assertEquals(Modes.EDIT_BLINE, State.current.currentMode);
	}

	@Test
	public void pathPointByTouch() throws Exception {
		PathFigure p = editPath();
		s.dragPoint(230, 220, 280, 290);
		assertEquals(280, p.getActionAt(2).x, 1);
		assertEquals(290, p.getActionAt(2).y, 1);
	}

	@Test
	public void pathCurveAdded() throws Exception {
		PathFigure p = editPath();
		// Choosing the cubic element type shows the add button. The tap at 300,300 then appends a
		// CubicToAction ending there, and the count goes from 5 to 6.
		s.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_element);
		s.click(R.id.mi_menu_bottom_path, R.id.mi_path_cube);
		assertTrue(s.button(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_add).isShown());
		s.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_add);
		s.tap(300, 300);
		assertEquals(6, p.getActionCount());
		assertTrue(p.getLastAction() instanceof CubicToAction);
		assertEquals(300, p.getLastAction().x, 1);
	}

	@Test
	public void pathPointDeleted() throws Exception {
		// Deleting the corner 230,220 leaves 4 actions, and the next corner, 150,220, moves into
		// index 2.
		PathFigure p = editPath();
		s.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_del);
		s.tapPoint(230, 220);
		assertEquals(4, p.getActionCount());
		assertEquals(150, p.getActionAt(2).x, 0);
		assertEquals(220, p.getActionAt(2).y, 0);
	}

	@Test
	public void pathByDialog() throws Exception {
		PathFigure p = editPath();
		Dialog d = shapeDialog(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_shape);
		// Row 1, column 3 is action 1's x: 230 becomes 270 and y stays 150.
		Sheet.field(d, R.id.advPathPoints, 1, 3).setText("270");
		Sheet.ok(d);
		assertEquals(270, p.getActionAt(1).x, 0);
		assertEquals(150, p.getActionAt(1).y, 0);
	}

	@Test
	public void pathToBline() throws Exception {
		editPath();
		EditorApp.click(shapeDialog(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_shape).findViewById(R.id.advPathToBline));
		// The 5-action path becomes a B-line with 5 vertices, which is selected and opened in its
		// own editor.
		BLineFigure b = (BLineFigure) only();
		assertEquals(5, b.vertexCount());
		assertEquals(Modes.EDIT_BLINE, State.current.currentMode);
		assertFalse(b.isEmpty());
		assertTrue(State.current.getSelection().contains(b));
	}
}
