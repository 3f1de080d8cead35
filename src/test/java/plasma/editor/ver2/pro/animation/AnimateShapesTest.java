/*
 * Animates shape changes at the 1 s mark for a rectangle, an ellipse, a B-line and a path, and
 * reads each figure back at 0, 500 and 1000 ms through Film. Each case adds the figure, selects it
 * by a tap at 1 s and opens the shape editor, whose mode depends on the figure type. The change is
 * made either by dragging a point or through the figure's numeric dialog, and the values at 500 ms
 * show linear interpolation.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/**
 * Shape changes at 1 s: the figure is tapped, the shape button opens its point editor, and a point is dragged or
 * the numeric dialog is used. Taps hit B-lines and paths by drawing them (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimateShapesTest {

	@Rule
	public final Film f = new Film();

	/** Adds the figure, goes to 1 s in animation mode, selects it by a tap and opens its shape editor. */
	private long shapeEdit(AbstractFigure figure, float x, float y, Modes mode) throws Exception {
		f.add(figure);
		f.selectAt1s(x, y);
		// The same shape button leads to a different editing mode per figure type, checked against
		// the expected one.
		f.click(R.id.pro_mi_menu_bottom_video_transform, R.id.mi_video_edit_transform_shape);
		assertEquals(mode, State.current.currentMode);
		return figure.getId();
	}

	@Test
	public void rectangleCornerByTouch() throws Exception {
		long id = shapeEdit(Film.newRect(100, 100, 300, 200), 200, 150, Modes.VIDEO_EDIT_RECT);
		// Dragging the corner (300,200) to (340,240) moves right to 340 at 1 s, and bottom is 220
		// at 500 ms, halfway from 200 to 240.
		f.dragPoint(300, 200, 340, 240);
		assertEquals(340, ((RectFigure) Film.at(1000, id)).rect.right, 1);
		assertEquals(220, ((RectFigure) Film.at(500, id)).rect.bottom, 1);
		assertEquals(300, ((RectFigure) Film.at(0, id)).rect.right, 0);
	}

	@Test
	public void ellipseByDialog() throws Exception {
		OvalFigure o = new OvalFigure();
		o.cx = 200;
		o.cy = 200;
		o.rx = 60;
		o.ry = 40;
		long id = shapeEdit(o, 200, 200, Modes.VIDEO_EDIT_ELLIPSE);
		f.click(R.id.mi_menu_bottom_edit_ellipse, R.id.mi_edit_ellipse_shape);
		Dialog d = EditorApp.latestDialog();
		((TextView) d.findViewById(R.id.advEllipseRy)).setText("20");
		Film.ok(d);
		assertEquals(20, ((OvalFigure) Film.at(1000, id)).ry, 0.01);
		assertEquals(30, ((OvalFigure) Film.at(500, id)).ry, 0.01);
		assertEquals(60, ((OvalFigure) Film.at(1000, id)).rx, 0);
	}

	@Test
	public void blinePointByTouch() throws Exception {
		BLineFigure b = new BLineFigure();
		// Each vertex is added after the one returned before it, so first.next is the second
		// vertex at (250,150).
		BLineFigure.Vertex v = b.addVertexAfter(null, 150, 150);
		v = b.addVertexAfter(v, 250, 150);
		b.addVertexAfter(v, 250, 250);
		long id = shapeEdit(b, 200, 150, Modes.VIDEO_EDIT_BLINE);
		// That vertex goes to (290,110), so at 500 ms its y is 130, halfway from 150.
		f.dragPoint(250, 150, 290, 110);
		assertEquals(290, ((BLineFigure) Film.at(1000, id)).first.next.x, 1);
		assertEquals(130, ((BLineFigure) Film.at(500, id)).first.next.y, 1);
		assertEquals(250, ((BLineFigure) Film.at(0, id)).first.next.x, 0);
	}

	@Test
	public void pathByDialog() throws Exception {
		// The rectangle becomes a path, and the tap at x 250 lands on its right edge.
		long id = shapeEdit(PathUtils.convertToPath(Film.newRect(150, 150, 250, 250)), 250, 200, Modes.VIDEO_EDIT_PATH);
		f.click(R.id.pro_mi_menu_bottom_video_path, R.id.mi_video_path_shape);
		Dialog d = EditorApp.latestDialog();
		// The edited field moves action 1's x from 250 to 290, giving 270 at 500 ms.
		Film.field(d, R.id.advPathPoints, 1, 3).setText("290");
		Film.ok(d);
		assertEquals(290, ((PathFigure) Film.at(1000, id)).getActionAt(1).x, 0.01);
		assertEquals(270, ((PathFigure) Film.at(500, id)).getActionAt(1).x, 0.01);
		assertEquals(250, ((PathFigure) Film.at(0, id)).getActionAt(1).x, 0);
	}
}
