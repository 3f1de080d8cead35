/*
 * Works on the key frame properties dialog, the transformation list it opens, and the copy key
 * frame dialog. start gives a red rectangle (100,100)-(300,200) a Move(100, 0) at 500 ms. So the
 * film has key frames at 0 and 500, and the left edge goes from 100 to 200. Each test edits
 * through the dialogs, then reads the left edge, and sometimes the top or fill, from film
 * snapshots. That shows how the change is spread over time.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** The key frame properties dialog (time, delete, transformation list) and copying a key frame, on a rectangle moved 100 px right by 0.5 s. */
@RunWith(RobolectricTestRunner.class)
public class KeyFramesTest {

	/**
	 * Menu above the tape that holds the frame and film property items.
	 */
	private static final int TAPE = R.id.pro_mi_menu_top_tape;
	@Rule
	public final Film f = new Film();
	private long id;

	@Before
	public void start() throws Exception {
		RectFigure rect = f.rect(100, 100, 300, 200);
		rect.setFillColor(0xFFFF0000);
		id = rect.getId();
		f.toAnimation();
		AnimationState.selectFrame(500);
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new Move(100, 0));
	}

	private float left(int time) {
		return Film.bounds(time, id).left;
	}

	private Dialog frameProps() throws InterruptedException {
		// Frame 5 is the key frame at 500, which the properties dialog then edits.
		f.tapFrame(5);
		f.click(TAPE, R.id.pro_mi_frame_props);
		return EditorApp.latestDialog();
	}

	@Test
	public void keyFrameTimeChanged() throws Exception {
		Dialog d = frameProps();
		assertEquals("500", ((TextView) d.findViewById(R.id.filmFramePropsTime)).getText().toString());
		((TextView) d.findViewById(R.id.filmFramePropsTime)).setText("800");
		Film.ok(d);
		// Index 1 is the key frame after the one at 0.
		assertEquals(800, AnimationState.keyFrames.get(1).getTime());
		assertEquals(800, AnimationState.selectedFrameTime);
		// Moving the key frame to 800 stretches the move: at 400, halfway, left is 100 + 50.
		assertEquals(150, left(400), 0.5);
		assertEquals(200, left(800), 0.5);
	}

	@Test
	public void keyFrameTimePastTheEndIsRefused() throws Exception {
		Dialog d = frameProps();
		((TextView) d.findViewById(R.id.filmFramePropsTime)).setText("");
		// An empty time is not applied; the key frame stays at 500.
		Film.ok(d);
		assertEquals(500, AnimationState.keyFrames.get(1).getTime());
		((TextView) d.findViewById(R.id.filmFramePropsTime)).setText("20000");
		Film.ok(d);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The time is refused with an alert, again leaving 500.
		assertEquals(f.activity.getString(R.string.filmFramePropsWrongTimeTooLong), shadowOf(alert).getMessage().toString());
		assertEquals(500, AnimationState.keyFrames.get(1).getTime());
	}

	@Test
	public void keyFrameDeletedHandsItsChangeToTheNext() throws Exception {
		AnimationState.selectFrame(1000);
		// Adds a third key frame at 1000 that moves the rectangle 50 down.
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new Move(0, 50));
		Dialog d = frameProps();
		EditorApp.click(d.findViewById(R.id.filmFramePropsDelete));
		assertEquals(2, AnimationState.keyFrames.size());
		assertNull(AnimationState.selectedKeyFrame);
		// The deleted key frame's 100 px move now ends at 1000, so 500 is halfway at 150; 1000
		// carries both moves, left 200 and top 150.
		assertEquals(150, left(500), 0.5);
		assertEquals(200, left(1000), 0.5);
		assertEquals(150, Film.bounds(1000, id).top, 0.5);
	}

	@Test
	public void transformationDeletedFromTheList() throws Exception {
		// A second transformation, fill red to blue, joins the move on the key frame at 500.
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new ChangeFillColor(0xFFFF0000, 0xFF0000FF));
		Dialog d = frameProps();
		ViewGroup row = (ViewGroup) ((ViewGroup) d.findViewById(R.id.filmFramePropsTransList)).getChildAt(0);
		// The first row of the frame's transformation list; its first cell reads 1.
		assertEquals("1", ((TextView) row.getChildAt(0)).getText().toString());
		// Its third child opens the list of the row's transformations: the move, then the colour
		// change.
		EditorApp.click(row.getChildAt(2));
		ViewGroup list = (ViewGroup) EditorApp.latestDialog().findViewById(R.id.filmFrameTransList);
		assertEquals(2, list.getChildCount());
		assertEquals("Move: 100.0, 0.0", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
		// Child 1 of a row deletes that transformation, and the list shrinks at once.
		EditorApp.click(((ViewGroup) list.getChildAt(0)).getChildAt(1));
		assertEquals(1, list.getChildCount());
		// Without the move the rectangle stays at 100 at 500 ms, while the colour change still
		// applies.
		assertEquals(100, left(500), 0.5);
		assertEquals(0xFF0000FF, Film.at(500, id).getFillColor());
	}

	@Test
	public void keyFrameCopiedFromAnEarlierOne() throws Exception {
		f.tapFrame(10);
		f.click(R.id.mi_menu_video_left_select, R.id.mi_select_copy);
		Dialog d = EditorApp.latestDialog();
		Spinner from = (Spinner) d.findViewById(R.id.filmFrameCopySourceSpinner);
		// The source list holds the two existing key frames, 0 and 500.
		assertEquals(2, from.getCount());
		from.setSelection(0);
		Film.ok(d);
		assertEquals(3, AnimationState.keyFrames.size());
		assertEquals(1000, AnimationState.selectedKeyFrame.getTime());
		// Copying frame 0 to 1000 sends the rectangle back: 200 at 500, 100 at 1000, and 150
		// halfway between at 750.
		assertEquals(200, left(500), 0.5);
		assertEquals(100, left(1000), 0.5);
		assertEquals(150, left(750), 0.5);
	}

	@Test
	public void keyFrameCopiedFromALaterOne() throws Exception {
		AnimationState.selectFrame(1000);
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new Move(0, 50));
		f.tapFrame(2);
		f.click(R.id.mi_menu_video_left_select, R.id.mi_select_copy);
		Dialog d = EditorApp.latestDialog();
		Spinner from = (Spinner) d.findViewById(R.id.filmFrameCopySourceSpinner);
		for (int i = 0; i < from.getCount(); i++) {
			// Spinner items are key frame times as Integers; the loop picks the one equal to 500
			// wherever it sits.
			if (Integer.valueOf(500).equals(from.getItemAtPosition(i))) from.setSelection(i);
		}
		Film.ok(d);
		// The new key frame at 200 takes the 500 ms state, left 200, and the key frame at 1000
		// keeps its own downward move.
		assertEquals(200, left(200), 0.5);
		assertEquals(200, left(1000), 0.5);
		assertEquals(150, Film.bounds(1000, id).top, 0.5);
	}
}
