/*
 * Drives animation mode through its menus and the film tape, then checks the static AnimationState
 * and the current mode after each UI action. The tests cover the mode switch, picking a frame by
 * tap, adding a key frame by double tap, playback, stepping between key frames, the film
 * properties dialog and the layers dialog. Frame indexes on the tape turn into times as index
 * times the time step, which is 100 ms unless a test changes it.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Switching to the film, picking frames on its tape, playing it, stepping between key frames, film properties and layers. */
@RunWith(RobolectricTestRunner.class)
public class AnimationModeTest {

	@Rule
	public final Film f = new Film();

	@Test
	public void switchesBetweenImageAndAnimation() throws Exception {
		f.toAnimation();
		assertEquals(Modes.VIDEO_BASE, State.current.currentMode);
		// The tape is shown only in animation mode; switching back hides it and brings back the
		// image mode select menu.
		assertTrue(f.tape().isShown());
		assertTrue(State.current.activeFigureProvider instanceof AnimFiguresProvider);
		f.click(R.id.mi_menu_video_left_select, R.id.pro_mi_switch_to_image);
		assertEquals(Modes.BASE, State.current.currentMode);
		assertFalse(f.tape().isShown());
		assertTrue(f.activity.findViewById(R.id.mi_menu_left_select).isShown());
	}

	@Test
	public void tapPicksAFrameAndDoubleTapAddsAKeyFrame() throws Exception {
		f.toAnimation();
		// Frame 5 at the default 100 ms step is 500 ms. A single tap only moves the current time:
		// no key frame is selected, and the list still holds just the one at 0.
		f.tapFrame(5);
		assertEquals(500, AnimationState.selectedFrameTime);
		assertNull(AnimationState.selectedKeyFrame);
		assertEquals(1, AnimationState.keyFrames.size());
		// A double tap adds a key frame at the tapped time and selects it.
		f.doubleTapFrame(7);
		assertEquals(700, AnimationState.selectedFrameTime);
		assertEquals(2, AnimationState.keyFrames.size());
		assertEquals(700, AnimationState.selectedKeyFrame.getTime());
	}

	@Test
	public void playsAndPauses() throws Exception {
		f.toAnimation();
		f.click(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_play);
		assertEquals(Modes.VIDEO_PLAY, State.current.currentMode);
		assertTrue(AnimationState.isPlaying());
		// Waiting for the time to move past 0 proves playback advances before it is paused.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AnimationState.selectedFrameTime > 0;
			}
		});
		f.click(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_pause);
		assertEquals(Modes.VIDEO_BASE, State.current.currentMode);
		assertFalse(AnimationState.isPlaying());
		int stopped = AnimationState.selectedFrameTime;
		assertTrue(stopped > 0);
		// No change after sleeping 300 ms shows pausing stopped the clock, not just the mode.
		Thread.sleep(300);
		assertEquals(stopped, AnimationState.selectedFrameTime);
	}

	@Test
	public void stepsToPreviousAndNextKeyFrames() throws Exception {
		f.toAnimation();
		f.doubleTapFrame(5);
		f.doubleTapFrame(10);
		// Key frames at 0, 500 and 1000, with the current time 700 between them, so next and
		// previous each land on a neighbour.
		f.tapFrame(7);
		f.click(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_next);
		assertEquals(1000, AnimationState.selectedFrameTime);
		f.click(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_prev);
		assertEquals(500, AnimationState.selectedFrameTime);
		// Double clicks reach 1000 and then 0, the outermost key frames here.
		f.doubleClick(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_next);
		assertEquals(1000, AnimationState.selectedFrameTime);
		f.doubleClick(R.id.pro_mi_menu_bottom_video_play, R.id.mi_video_prev);
		assertEquals(0, AnimationState.selectedFrameTime);
	}

	@Test
	public void filmDurationAndStepCutLaterKeyFrames() throws Exception {
		f.toAnimation();
		// A key frame at 3000 lies beyond the 2000 ms duration set below.
		AnimationState.addNewKeyFrame(3000);
		f.click(R.id.pro_mi_menu_top_tape, R.id.pro_mi_film_props);
		Dialog d = EditorApp.latestDialog();
		// The default duration is 10000 ms.
		assertEquals("10000", ((TextView) d.findViewById(R.id.filmPropsDur)).getText().toString());
		((TextView) d.findViewById(R.id.filmPropsDur)).setText("2000");
		((TextView) d.findViewById(R.id.filmPropsStep)).setText("50");
		Film.ok(d);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Shortening the film below an existing key frame asks first; the message is formatted
		// with the new duration.
		assertEquals(f.activity.getString(R.string.filmPropsDelKeyframes, 2000), shadowOf(confirm).getMessage().toString());
		EditorApp.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2000, AnimationState.maxTime);
		assertEquals(50, AnimationState.timeStep);
		// After confirming, only the key frame at 0 remains; the one at 3000 is gone.
		assertEquals(1, AnimationState.keyFrames.size());
		f.tapFrame(7);
		// With a 50 ms step, frame 7 is 350 ms, and the tape now has 2000 / 50 + 1 = 41 frames.
		assertEquals(350, AnimationState.selectedFrameTime);
	}

	@Test
	public void deleteAllKeyFrames() throws Exception {
		f.toAnimation();
		f.doubleTapFrame(5);
		f.doubleTapFrame(10);
		f.click(R.id.pro_mi_menu_top_tape, R.id.pro_mi_film_props);
		// Delete keeps the key frame at 0 and moves the current time back to it.
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.filmPropsDelete));
		assertEquals(1, AnimationState.keyFrames.size());
		assertEquals(0, AnimationState.keyFrames.get(0).getTime());
		assertEquals(0, AnimationState.selectedFrameTime);
	}

	@Test
	public void layersDialogSelects() throws Exception {
		RectFigure a = f.rect(100, 100, 300, 200);
		RectFigure b = f.rect(100, 250, 300, 350);
		f.toAnimation();
		f.click(R.id.mi_menu_video_left_select, R.id.mi_select_layers);
		ViewGroup rows = (ViewGroup) EditorApp.latestDialog().findViewById(R.id.layerList);
		assertEquals(2, rows.getChildCount());
		// Rows list the figures with the later-added one, b, first; in each row child 0 is the
		// checkbox and child 1 the name.
		assertEquals(b.getName(), ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
		((CheckBox) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).setChecked(true);
		Film.ok(Film.dialog());
		assertEquals(1, AnimationState.selection.size());
		assertTrue(AnimationState.selection.getFigureIDs().contains(a.getId()));
		// OK selects exactly the checked figure in the animation selection and goes to scale mode.
		assertEquals(Modes.VIDEO_EDIT_SCALE, State.current.currentMode);
	}
}
