/*
 * Each test draws the two squares, selects both, opens the path operations menu and presses one
 * operation; operate then checks that a single BLineFigure remains and that the editor is back in
 * BASE. Results are judged by their bounds and by whether (150,150) is a vertex: it is the upper
 * square's corner and lies inside the lower one.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.graphics.vectors.BLineFigure;
import plasma.vector.editor.app.pro.R;

/**
 * Path operations (Pro) on two overlapping squares, the lower at 100..200 and the upper at 150..250: the two are
 * replaced by one outline.
 */
@RunWith(RobolectricTestRunner.class)
public class PathOpsTest {

	@Rule
	public final Sheet d = new Sheet();

	private BLineFigure operate(int button) throws Exception {
		d.rect(100, 100, 200, 200);
		d.rect(150, 150, 250, 250);
		d.doubleClick(R.id.mi_menu_left_select, R.id.mi_select_add);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_path_ops);
		d.click(R.id.pro_mi_menu_bottom_path_ops, button);
		assertEquals(1, d.figures().size());
		assertEquals(Modes.BASE, State.current.currentMode);
		return (BLineFigure) d.figures().get(0);
	}

	private static void assertBounds(float l, float t, float r, float b, BLineFigure f) {
		RectF bounds = Sheet.bounds(f);
		assertEquals(l, bounds.left, 0.01);
		assertEquals(t, bounds.top, 0.01);
		assertEquals(r, bounds.right, 0.01);
		assertEquals(b, bounds.bottom, 0.01);
	}

	/**
	 * Vertices are compared within 0.01, so results that land very near the corner still count.
	 */
	private static boolean hasVertex(BLineFigure f, float x, float y) {
		for (Iterator<BLineFigure.Vertex> i = f.getVertexes(); i.hasNext();) {
			BLineFigure.Vertex v = i.next();
			if (Math.abs(v.x - x) < 0.01 && Math.abs(v.y - y) < 0.01) return true;
		}
		return false;
	}

	/**
	 * The outline covers 100..250, and (150,150) lies inside it, so it is not one of the outline's
	 * vertices.
	 */
	@Test
	public void union() throws Exception {
		BLineFigure b = operate(R.id.mi_path_op_union);
		assertBounds(100, 100, 250, 250, b);
		assertFalse(hasVertex(b, 150, 150));
	}

	/**
	 * The lower square minus the overlap is an L shape within 100..200 whose inner corner is
	 * (150,150).
	 */
	@Test
	public void difference() throws Exception {
		BLineFigure b = operate(R.id.mi_path_op_diff);
		assertBounds(100, 100, 200, 200, b);
		assertTrue(hasVertex(b, 150, 150));
	}

	/**
	 * Only the overlap, 150..200, is left.
	 */
	@Test
	public void intersection() throws Exception {
		BLineFigure b = operate(R.id.mi_path_op_intersec);
		assertBounds(150, 150, 200, 200, b);
	}

	/**
	 * Removing the overlap from both squares keeps the 100..250 extent and gives an outline with a
	 * corner at (150,150).
	 */
	@Test
	public void exclusion() throws Exception {
		BLineFigure b = operate(R.id.mi_path_op_exclude);
		assertBounds(100, 100, 250, 250, b);
		assertTrue(hasVertex(b, 150, 150));
	}
}
