/*
 * Robolectric tests that each create one figure through the top create menu and touch gestures on
 * the Sheet rule d, then check the figure in d.figures(). The asserted geometry shows that gesture
 * coordinates map one to one onto figure coordinates. Two tests set ControlsConfig statics to
 * switch text and image creation to box mode. The image tests first write a PNG into the folder
 * the file dialog lists.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.files.FileEntry;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.vector.editor.app.pro.R;

/** Creating each kind of figure from the top menu, by touch. */
@RunWith(RobolectricTestRunner.class)
public class CreateFiguresTest {

	@Rule
	public final Sheet d = new Sheet();

	@Test
	public void rectangleByDrag() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_rect);
		assertEquals(Modes.CREATE_RECT, State.current.currentMode);
		// The drag corners become the rectangle exactly.
		d.drag(150, 150, 350, 250);
		assertEquals(1, d.figures().size());
		assertEquals(new RectF(150, 150, 350, 250), ((RectFigure) d.figures().get(0)).rect);
	}

	@Test
	public void ellipseByDrag() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_ellipse);
		// The ellipse fills the dragged box: 150..350 by 150..250 gives centre (250, 200) and
		// radii 100 and 50.
		d.drag(150, 150, 350, 250);
		OvalFigure o = (OvalFigure) d.figures().get(0);
		assertEquals(250, o.cx, 0.01);
		assertEquals(200, o.cy, 0.01);
		assertEquals(100, o.rx, 0.01);
		assertEquals(50, o.ry, 0.01);
	}

	@Test
	public void freehandBline() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_bline);
		assertEquals(Modes.CREATE_BLINE, State.current.currentMode);
		// A freehand drag gives an open line whose first and last vertices sit at the drag ends.
		d.drag(150, 300, 350, 300);
		BLineFigure b = (BLineFigure) d.figures().get(0);
		assertEquals(150, b.first.x, 0.01);
		assertEquals(350, b.last.x, 0.01);
		assertFalse(b.loop);
	}

	@Test
	public void pointByPointLoopSmooth() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_bline);
		// The add item switches to point-by-point mode, where each tap adds a vertex.
		d.click(R.id.mi_menu_bottom_create_bline, R.id.mi_create_bline_add);
		assertEquals(Modes.CREATE_BLINE2, State.current.currentMode);
		d.tap(150, 150);
		d.tap(350, 150);
		d.tap(250, 350);
		d.click(R.id.mi_menu_bottom_create_bline2, R.id.mi_create_bline_loop);
		// Loop closes the three taps into a ring, and smooth is checked on the second vertex.
		d.click(R.id.mi_menu_bottom_create_bline2, R.id.mi_create_bline_smooth);
		BLineFigure b = (BLineFigure) d.figures().get(0);
		assertEquals(3, b.vertexCount());
		assertTrue(b.loop);
		assertEquals(BLineFigure.Vertex.SMOOTH, b.first.next.type);
	}

	@Test
	public void pointByPointClearThenSharp() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_bline);
		d.click(R.id.mi_menu_bottom_create_bline, R.id.mi_create_bline_add);
		d.tap(150, 150);
		// Clear drops the first tapped point, so the two later taps build the only figure; sharp
		// then makes its vertices the POINT type.
		d.click(R.id.mi_menu_bottom_create_bline2, R.id.mi_create_bline_clear);
		d.tap(200, 200);
		d.tap(300, 200);
		d.click(R.id.mi_menu_bottom_create_bline2, R.id.mi_create_bline_sharp);
		BLineFigure b = (BLineFigure) d.figures().get(0);
		assertEquals(1, d.figures().size());
		assertEquals(2, b.vertexCount());
		assertEquals(200, b.first.x, 0.01);
		assertEquals(BLineFigure.Vertex.POINT, b.first.type);
	}

	@Test
	public void pathFromElementButtons() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_path);
		assertEquals(Modes.CREATE_PATH, State.current.currentMode);
		d.tap(150, 150);
		d.tap(350, 150);
		// The first two taps gave the move and line actions; the cube item makes the next tap a
		// cubic segment, and close adds the fourth action.
		d.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_element);
		d.click(R.id.mi_menu_bottom_path, R.id.mi_path_cube);
		d.tap(250, 350);
		d.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_close);
		PathFigure p = (PathFigure) d.figures().get(0);
		assertEquals(4, p.getActionCount());
		assertTrue(p.getActionAt(0) instanceof MoveToAction);
		assertTrue(p.getActionAt(1) instanceof LineToAction);
		assertTrue(p.getActionAt(2) instanceof CubicToAction);
		assertTrue(p.getActionAt(3) instanceof CloseAction);
	}

	@Test
	public void pathShapeDialogWhileCreating() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_path);
		d.tap(150, 150);
		d.tap(350, 150);
		d.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_shape);
		Dialog shape = Sheet.dialog();
		// The field at (1, 3) of the point table is set to 270, which the assertion reads as the x
		// of action 1.
		Sheet.field(shape, R.id.advPathPoints, 1, 3).setText("270");
		Sheet.ok(shape);
		PathFigure p = (PathFigure) d.figures().get(0);
		assertEquals(270, p.getActionAt(1).x, 0);
		// Creation goes on after the dialog: another tap adds a third action.
		d.tap(250, 350);
		assertEquals(3, p.getActionCount());
		d.click(R.id.mi_menu_bottom_edit_path, R.id.mi_edit_path_exit);
		assertEquals(Modes.BASE, State.current.currentMode);
	}

	@Test
	public void textAtCentre() throws Exception {
		d.click(R.id.mi_menu_top_create, R.id.mi_create_text);
		typeTextAndOk("Hello");
		TextFigure t = (TextFigure) d.figures().get(0);
		assertEquals("Hello", t.text);
		// getBounds is read after calculateBounds so that it reflects the new text.
		t.calculateBounds();
		float[] c = d.screenCentre();
		// The centre must match within 1 px.
		assertEquals(c[0], t.getBounds().centerX(), 1);
		assertEquals(c[1], t.getBounds().centerY(), 1);
	}

	@Test
	public void textInDraggedBox() throws Exception {
		// Type 1 waits for a dragged box: the text starts at its left edge with the baseline at
		// its bottom, and the font size is the box height, 140 - 100 = 40.
		ControlsConfig.modeCreateTextType = 1;
		d.click(R.id.mi_menu_top_create, R.id.mi_create_text);
		assertEquals(Modes.CREATE_TEXT, State.current.currentMode);
		d.drag(150, 100, 350, 140);
		typeTextAndOk("Box");
		TextFigure t = (TextFigure) d.figures().get(0);
		assertEquals("Box", t.text);
		assertEquals(150, t.x, 0.01);
		assertEquals(140, t.y, 0.01);
		assertEquals(40, t.fontSize, 0.5);
	}

	@Test
	public void imageAtCentre() throws Exception {
		writeImage();
		d.click(R.id.mi_menu_top_create, R.id.mi_create_raster);
		chooseImage();
		ImageFigure img = (ImageFigure) d.figures().get(0);
		assertEquals(40, img.bitmap.getWidth());
		float[] c = d.screenCentre();
		img.calculateBounds();
		// A 40x20 image centred on screen spans 20 px on each side horizontally and 10 px
		// vertically.
		assertEquals(new RectF(c[0] - 20, c[1] - 10, c[0] + 20, c[1] + 10), img.getBounds());
	}

	@Test
	public void imageInDraggedBox() throws Exception {
		writeImage();
		// Type 1 fits the image into the dragged box, whatever its own size.
		ControlsConfig.modeCreateImgType = 1;
		d.click(R.id.mi_menu_top_create, R.id.mi_create_raster);
		assertEquals(Modes.CREATE_IMAGE, State.current.currentMode);
		d.drag(150, 100, 350, 200);
		chooseImage();
		assertEquals(new RectF(150, 100, 350, 200), ((ImageFigure) d.figures().get(0)).rect);
	}

	private void typeTextAndOk(String text) throws Exception {
		Dialog dialog = Sheet.dialog();
		Sheet.type(dialog, R.id.textEdit, text);
		Sheet.ok(dialog);
	}

	/** A 40x20 PNG in the folder the file dialog opens. */
	private void writeImage() throws Exception {
		File png = new File(Config.fileSaveCurrentFolder, "pic.png");
		// mkdirs creates the folder in a fresh test environment.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// An empty 40x20 bitmap is enough, since the tests check only its size and placement.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Picks the PNG from the folder list of the file dialog the image button opened. */
	private void chooseImage() throws Exception {
		Dialog dialog = Sheet.dialog();
		ListView files = (ListView) dialog.findViewById(R.id.fileCurrentFolder);
		for (int i = 0; i < files.getCount(); i++) {
			// Entries are matched by file name because the folder can hold other files;
			// performItemClick selects the match before OK.
			if (((FileEntry) files.getItemAtPosition(i)).file.getName().equals("pic.png")) {
				files.performItemClick(null, i, i);
			}
		}
		Sheet.ok(dialog);
	}
}
