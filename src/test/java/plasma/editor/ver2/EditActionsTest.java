/*
 * Drives the editor's editing commands through its menus on a test activity held by the Sheet rule
 * d, which draws rectangles, taps at view coordinates, clicks buttons by menu and button id and
 * exposes the live figure list. Each test builds figures, presses buttons, and then checks the
 * figure list, the selection and fields of State.current. Figures that should survive an action
 * are compared by identity, and newly created ones by their bounds. select and selectAll reach the
 * left select menu; openLayers and row work on the layers dialog; openAlignMenu prepares every
 * align test.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Copy and paste, undo and redo, groups, the layers dialog, align and distribute. */
@RunWith(RobolectricTestRunner.class)
public class EditActionsTest {

	/**
	 * JUnit creates a new test instance for every test method, so each test starts from its own
	 * Sheet.
	 */
	@Rule
	public final Sheet d = new Sheet();

	/**
	 * Returns the button without pressing it, so a caller can click it, long-click it, or keep it
	 * for a later check.
	 */
	private View select(int id) {
		return d.button(R.id.mi_menu_left_select, id);
	}

	/**
	 * groupAndUngroup and openAlignMenu rely on every figure being selected after this double
	 * click.
	 */
	private void selectAll() throws Exception {
		d.doubleClick(R.id.mi_menu_left_select, R.id.mi_select_add);
	}

	/**
	 * The copy of the 100 by 50 rectangle is appended at index 1 and becomes the only selection.
	 * It is centred on the screen centre c, so its bounds are c plus or minus 50 across and 25
	 * down, while the original keeps its place.
	 */
	@Test
	public void copyAndPasteToCentre() throws Exception {
		RectFigure a = d.rect(150, 100, 250, 150);
		d.tap(200, 125);
		EditorApp.click(select(R.id.mi_select_copy));
		EditorApp.click(select(R.id.mi_select_paste));
		assertEquals(2, d.figures().size());
		AbstractFigure copy = d.figures().get(1);
		assertEquals(Arrays.asList(copy), State.current.getSelection().getFigures());
		float[] c = d.screenCentre();
		assertEquals(new RectF(c[0] - 50, c[1] - 25, c[0] + 50, c[1] + 25), Sheet.bounds(copy));
		assertEquals(new RectF(150, 100, 250, 150), Sheet.bounds(a));
	}

	@Test
	public void pasteOptionMirrorsToTheLeft() throws Exception {
		d.rect(200, 100, 300, 150);
		d.tap(250, 125);
		EditorApp.click(select(R.id.mi_select_copy));
		// A long click opens the list of paste options instead of pasting at once; settle lets the
		// dialog appear before it is looked up.
		select(R.id.mi_select_paste).performLongClick();
		EditorApp.settle();
		ListView options = (ListView) EditorApp.latestDialog().findViewById(R.id.mi_paste_list);
		// Option 2 places the copy one width to the left: the original 200..300 gives 100..200, so
		// the copy's right edge meets the original's left edge.
		options.performItemClick(null, 2, 2);
		EditorApp.settle();
		assertEquals(2, d.figures().size());
		assertEquals(new RectF(100, 100, 200, 150), Sheet.bounds(d.figures().get(1)));
	}

	@Test
	public void undoAndRedoADelete() throws Exception {
		d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_delete);
		assertTrue(d.figures().isEmpty());
		// Undo brings the deleted figure back with its old bounds, and redo deletes it again.
		d.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		assertEquals(1, d.figures().size());
		assertEquals(new RectF(150, 100, 350, 200), Sheet.bounds(d.figures().get(0)));
		d.click(R.id.mi_menu_right_main, R.id.mi_main_redo);
		assertTrue(d.figures().isEmpty());
	}

	/**
	 * Deletes the upper and then the lower rectangle, and undoes both. Deleting the lower one
	 * again is a new edit, so the redo that follows has nothing to replay and only the upper
	 * rectangle (150,100..350,200) is left.
	 */
	@Test
	public void aNewEditAfterUndoLeavesNothingToRedo() throws Exception {
		d.rect(150, 100, 350, 200);
		d.rect(150, 250, 350, 350);
		for (int y : new int[] {150, 300}) {
			d.tap(250, y);
			d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_delete);
		}
		d.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		d.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		assertEquals(2, d.figures().size());
		d.tap(250, 300);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_delete);
		d.click(R.id.mi_menu_right_main, R.id.mi_main_redo);
		assertEquals(1, d.figures().size());
		assertEquals(new RectF(150, 100, 350, 200), Sheet.bounds(d.figures().get(0)));
	}

	@Test
	public void groupAndUngroup() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		selectAll();
		// The same button groups and ungroups, so the view is kept and clicked twice.
		View group = d.button(R.id.mi_menu_bottom_edit, R.id.mi_edit_transform_group);
		EditorApp.click(group);
		assertEquals(1, d.figures().size());
		// The group keeps the children in drawing order a, b and is selected in their place;
		// ungrouping puts them back at top level in that order.
		GroupFigure g = (GroupFigure) d.figures().get(0);
		assertEquals(Arrays.asList(a, b), g.getFigures());
		assertEquals(Arrays.asList((AbstractFigure) g), State.current.getSelection().getFigures());
		EditorApp.click(group);
		assertEquals(Arrays.asList(a, b), d.figures());
	}

	@Test
	public void enterAndLeaveGroup() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		// The group is built by hand and swapped in for the two rectangles, so the figure list
		// holds only g.
		GroupFigure g = new GroupFigure();
		g.addFigure(a);
		g.addFigure(b);
		d.figures().clear();
		d.figures().add(g);
		// The point 190,150 lies inside a (160..220 by 120..180). A double tap enters g, and a
		// single tap there then selects a alone.
		d.doubleTap(190, 150);
		assertSame(g, State.current.enteredGroup);
		d.tap(190, 150);
		assertEquals(Arrays.asList((AbstractFigure) a), State.current.getSelection().getFigures());
		// The exit area lives in the activity's content view, and pressing it both leaves the
		// group and returns to BASE mode.
		d.click(android.R.id.content, R.id.exitGroupArea);
		assertNull(State.current.enteredGroup);
		assertEquals(Modes.BASE, State.current.currentMode);
	}

	/** Row i of the layers dialog, top layer first: selected, visible and locked boxes, then the name and its edit button. */
	private static ViewGroup row(Dialog layers, int i) {
		// The cast assumes that every child of layerList is a row ViewGroup.
		return (ViewGroup) ((ViewGroup) layers.findViewById(R.id.layerList)).getChildAt(i);
	}

	/**
	 * Returns the dialog that the layers button has just shown.
	 */
	private Dialog openLayers() throws Exception {
		EditorApp.click(select(R.id.mi_select_layers));
		return EditorApp.latestDialog();
	}

	/**
	 * Rows list the top layer first, so row 0 is c and row 2 is a. Moving a to the top reorders
	 * the rows to a, c, b, so the later row 2 is b and the rename goes to b. The result is the
	 * order b, c, a with b named "Bee".
	 */
	@Test
	public void layersOrderAndRename() throws Exception {
		RectFigure a = d.rect(100, 100, 150, 150);
		RectFigure b = d.rect(200, 100, 250, 150);
		RectFigure c = d.rect(300, 100, 350, 150);
		Dialog layers = openLayers();
		((CheckBox) row(layers, 2).getChildAt(0)).setChecked(true);
		EditorApp.click(layers.findViewById(R.id.layersTopBtn));
		// Child 4 of a row is its edit button, which opens a separate name dialog on top of the
		// layers dialog.
		EditorApp.click(row(layers, 2).getChildAt(4));
		Dialog name = EditorApp.latestDialog();
		((EditText) name.findViewById(R.id.editNameField)).setText("Bee");
		Sheet.ok(name);
		Sheet.ok(layers);
		assertEquals(Arrays.asList(b, c, a), d.figures());
		assertEquals("Bee", b.getName());
	}

	/**
	 * Row 2 is a (made invisible), row 1 is b (locked) and row 0 is c (selected and then deleted),
	 * which leaves a and b.
	 */
	@Test
	public void layersVisibilityLockDelete() throws Exception {
		RectFigure a = d.rect(100, 100, 150, 150);
		RectFigure b = d.rect(200, 100, 250, 150);
		d.rect(300, 100, 350, 150);
		Dialog layers = openLayers();
		((CheckBox) row(layers, 2).getChildAt(1)).setChecked(false);
		((CheckBox) row(layers, 1).getChildAt(2)).setChecked(true);
		((CheckBox) row(layers, 0).getChildAt(0)).setChecked(true);
		EditorApp.click(layers.findViewById(R.id.layersDelete));
		Sheet.ok(layers);
		assertEquals(Arrays.asList(a, b), d.figures());
		assertFalse(a.isVisible());
		assertTrue(b.isLocked());
	}

	/**
	 * Align and distribute act on the selection, so everything is selected first.
	 */
	private void openAlignMenu() throws Exception {
		selectAll();
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_align_distribute);
	}

	/**
	 * a's left edge of 160 is the smaller one, so b moves from 260 to 160 and keeps its width of
	 * 80 and its vertical place, while a stays put. The align button shows a dialog that must be
	 * confirmed.
	 */
	@Test
	public void alignLeft() throws Exception {
		RectFigure a = d.rect(160, 120, 220, 180);
		RectFigure b = d.rect(260, 260, 340, 340);
		openAlignMenu();
		d.click(R.id.mi_menu_bottom_align_distribute, R.id.mi_align_left);
		Sheet.ok(Sheet.dialog());
		assertEquals(new RectF(160, 120, 220, 180), Sheet.bounds(a));
		assertEquals(new RectF(160, 260, 240, 340), Sheet.bounds(b));
	}

	/**
	 * The three 50-wide squares are spread over the viewport. a's left edge goes to page.left and
	 * c's right edge to page.right, and the two gaps are equal: step = (page width - 150) / 2,
	 * where 150 is their total width. For a 450-wide page, step is 150 and b's left edge is
	 * page.left + 200.
	 */
	@Test
	public void distributeHorizontallyOverThePage() throws Exception {
		RectFigure a = d.rect(120, 120, 170, 170);
		RectFigure b = d.rect(180, 200, 230, 250);
		RectFigure c = d.rect(240, 280, 290, 330);
		openAlignMenu();
		d.click(R.id.mi_menu_bottom_align_distribute, R.id.mi_distribute_hor);
		Sheet.ok(Sheet.dialog());
		RectF page = State.current.viewport;
		float step = (page.width() - 150) / 2;
		assertEquals(page.left, Sheet.bounds(a).left, 0.01);
		assertEquals(page.left + 50 + step, Sheet.bounds(b).left, 0.01);
		assertEquals(page.right, Sheet.bounds(c).right, 0.01);
	}

	/**
	 * The shape button pressed when the selection has gone before the menus switch (a tap on empty space clears it on
	 * the touch thread): the editor goes back to its base mode without an error report.
	 */
	@Test
	public void shapeButtonWithNothingSelectedReturnsToBase() throws Exception {
		d.rect(150, 100, 350, 200);
		d.tap(250, 150);
		d.click(R.id.mi_menu_bottom_edit, R.id.mi_edit_object_properties);
		View shape = d.button(R.id.mi_menu_bottom_edit_object_properties, R.id.mi_edit_shape);
		// The selection is cleared after the menu has switched to the shape button but before it
		// is pressed.
		State.current.activeSelectionProvider.clearSelection();
		shape.performClick();
		EditorApp.settle();
		assertEquals(Modes.BASE, State.current.currentMode);
		assertFalse(shape.isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The NoSelectionException still reaches the sheet's errors list without a report dialog;
		// the test checks it and takes it out of the list.
		assertEquals(1, d.errors.size());
		assertTrue(d.errors.remove(0) instanceof NoSelectionException);
	}
}
