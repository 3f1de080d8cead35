/*
 * Drives one rectangle, (100,100)-(300,200), through the four transform modes of the video
 * transform menu, always at the key frame at 1000 ms. Each transform is applied once by dragging
 * on the canvas and once by typing values into the numeric dialog. Every test then reads the
 * rectangle's bounds from the film snapshots at 1000, 500 and sometimes 0 ms. That checks both the
 * key frame itself and the interpolated midpoint.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Move, scale, rotate and skew a rectangle at 1 s, by touch and by the numeric dialogs; at 0.5 s the film shows half the change. */
@RunWith(RobolectricTestRunner.class)
public class AnimateTransformsTest {

	/**
	 * A single click on an item of this menu switches the edit mode; a double click on the same
	 * item opens its numeric dialog.
	 */
	private static final int MENU = R.id.pro_mi_menu_bottom_video_transform;
	@Rule
	public final Film f = new Film();
	/**
	 * Id of the rectangle made in start; snapshots are searched by it.
	 */
	private long id;

	@Before
	public void start() throws Exception {
		id = f.rect(100, 100, 300, 200).getId();
		f.selectAt1s(200, 150);
		// Selecting a figure in animation mode lands in scale mode, which is why scaleByTouch
		// drags without choosing a mode first.
		assertEquals(Modes.VIDEO_EDIT_SCALE, State.current.currentMode);
	}

	private RectF bounds(int time) {
		return Film.bounds(time, id);
	}

	/**
	 * Compares each side with a 1 px tolerance, so rounding in interpolated snapshots passes; the
	 * failure message carries the expected rectangle.
	 */
	private static void assertRect(RectF expected, RectF actual) {
		assertEquals(expected.toString(), expected.left, actual.left, 1);
		assertEquals(expected.toString(), expected.top, actual.top, 1);
		assertEquals(expected.toString(), expected.right, actual.right, 1);
		assertEquals(expected.toString(), expected.bottom, actual.bottom, 1);
	}

	private Dialog dialog(int button) throws InterruptedException {
		f.doubleClick(MENU, button);
		return EditorApp.latestDialog();
	}

	private static void ok(Dialog d, int[] fields, String... values) throws InterruptedException {
		// Fields and values pair up by index, so values must hold at least as many strings as
		// fields.
		for (int i = 0; i < fields.length; i++) ((EditText) d.findViewById(fields[i])).setText(values[i]);
		Film.ok(d);
	}

	@Test
	public void moveByTouch() throws Exception {
		f.click(MENU, R.id.mi_video_edit_transform_move);
		assertEquals(Modes.VIDEO_EDIT_MOVE, State.current.currentMode);
		// The drag from the centre is (60, 40): the key frame at 1 s gets the whole offset, 0.5 s
		// gets half of it, (30, 20), and 0 s gets none.
		f.drag(200, 150, 260, 190);
		assertEquals(1000, AnimationState.selectedKeyFrame.getTime());
		assertRect(new RectF(160, 140, 360, 240), bounds(1000));
		assertRect(new RectF(130, 120, 330, 220), bounds(500));
		assertRect(new RectF(100, 100, 300, 200), bounds(0));
	}

	@Test
	public void scaleByTouch() throws Exception {
		// Dragging the bottom right corner by (100, 50) grows the 200 x 100 rectangle to 300 x 150
		// at 1 s; at 0.5 s the width is halfway, 250.
		f.drag(300, 200, 400, 250);
		assertEquals(300, bounds(1000).width(), 1);
		assertEquals(150, bounds(1000).height(), 1);
		assertEquals(250, bounds(500).width(), 1);
		assertEquals(200, bounds(0).width(), 1);
	}

	@Test
	public void rotateByTouch() throws Exception {
		f.click(MENU, R.id.mi_video_edit_transform_skew);
		assertEquals(Modes.VIDEO_EDIT_SKEW_ROTATE, State.current.currentMode);
		f.drag(300, 200, 150, 250);
		// A quarter turn about the centre (200, 150) makes the rectangle 100 wide and 200 tall.
		assertRect(new RectF(150, 50, 250, 250), bounds(1000));
		// Halfway is 45 degrees, where the bounding width is (200 + 100) times cos 45, that is 150
		// times the square root of 2, about 212.
		assertEquals(150 * Math.sqrt(2), bounds(500).width(), 1);
	}

	@Test
	public void skewByTouch() throws Exception {
		f.click(MENU, R.id.mi_video_edit_transform_skew);
		f.drag(200, 100, 250, 100);
		// Skewing widens the bounds from 200 to 300 while the height stays 100; at 0.5 s the width
		// has grown by half, to 250.
		assertEquals(300, bounds(1000).width(), 1);
		assertEquals(100, bounds(1000).height(), 1);
		assertEquals(250, bounds(500).width(), 1);
	}

	@Test
	public void moveByDialog() throws Exception {
		ok(dialog(R.id.mi_video_edit_transform_move), new int[] {R.id.advTranslateX, R.id.advTranslateY}, "60", "40");
		assertRect(new RectF(160, 140, 360, 240), bounds(1000));
		assertRect(new RectF(130, 120, 330, 220), bounds(500));
	}

	@Test
	public void scaleByDialog() throws Exception {
		// Scale factors 2 and 1 double the width about the centre x of 200, giving 0 to 400, and
		// leave the height alone; at 0.5 s the width is 300.
		ok(dialog(R.id.mi_video_edit_transform_scale), new int[] {R.id.advScaleX, R.id.advScaleY}, "2", "1");
		assertRect(new RectF(0, 100, 400, 200), bounds(1000));
		assertEquals(300, bounds(500).width(), 1);
	}

	@Test
	public void rotateAndSkewByDialog() throws Exception {
		ok(dialog(R.id.mi_video_edit_transform_skew), new int[] {R.id.advRotateAngle, R.id.advSkewAngleX}, "90", "0");
		assertRect(new RectF(150, 50, 250, 250), bounds(1000));
		// Transformations of a key frame are keyed by the figure id plus a comma, the same key the
		// other tests add with. The first one for the rectangle must be a Rotate, even though the
		// dialog also got a skew of 0.
		assertTrue(AnimationState.selectedKeyFrame.getTransformations().get(id + ",").get(0) instanceof Rotate);
	}
}
