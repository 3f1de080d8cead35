/*
 * Starts the pro activity in each test and checks the editor's failure and warning dialogs. An
 * exception thrown while a touch is processed brings up a report dialog whose positive button
 * sends a mail with the details. A single draw with a lowered threshold brings up the slow-drawing
 * or low-memory warning, whose check box turns off the grid or memory monitoring. The thresholds
 * are static Config fields shared across tests, so each test restores the one it changed in
 * finally.
 */
package plasma.editor.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.LowMemoryWarningDialog;
import plasma.editor.ver2.dialogs.SlowWarningDialog;
import plasma.editor.ver2.modes.ModeProcessor;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndWarningsTest {

	private ProVectorEditorActivity activity;

	/**
	 * Finds the drawing view anew on each call, from the activity set by the current test.
	 */
	private DrawAreaView drawArea() {
		return EditorApp.find(activity, DrawAreaView.class);
	}

	private void drawOnce() throws InterruptedException {
		// Draws once into an offscreen 100 by 100 bitmap; settle lets any dialog posted by the
		// draw appear.
		drawArea().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		EditorApp.settle();
	}

	@Test
	public void crashInTheTouchThreadShowsTheReportAndMailsIt() throws Exception {
		activity = EditorApp.start();
		// The processors at modes[BASE][1] are replaced by one that always throws, so the next tap
		// in BASE mode fails on the touch thread.
		drawArea().modes[Modes.BASE.ordinal()][1] = new ModeProcessor[] { new ModeProcessor() {
			@Override
			public boolean processTouchEvent(TouchEvent event) {
				throw new IllegalStateException("touch crash");
			}
		} };
		EditorApp.tap(drawArea(), 100, 100);
		// The exception is raised on the touch thread, so the test polls until the report dialog
		// is showing.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.generic_error), shadowOf(report).getMessage().toString());

		// The positive button starts an ACTION_SEND intent whose text holds the thread name and
		// the exception message.
		EditorApp.click(report.getButton(Dialog.BUTTON_POSITIVE));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Thread name:touch-queue"));
		assertTrue(text, text.contains("touch crash"));
	}

	@Test
	public void slowDrawingOffersToHideTheGrid() throws Exception {
		activity = EditorApp.start();
		// The grid is switched on so that turning it off through the warning can be observed.
		ControlsConfig.gridShow = true;
		long threshold = plasma.editor.ver2.config.Config.tooSlowWarningTimeThreshold;
		// At -1 any measured drawing time is over the limit, so one draw is enough to show the
		// warning.
		plasma.editor.ver2.config.Config.tooSlowWarningTimeThreshold = -1;
		try {
			drawOnce();
		} finally {
			plasma.editor.ver2.config.Config.tooSlowWarningTimeThreshold = threshold;
		}
		Dialog warning = EditorApp.latestDialog();
		assertTrue(warning instanceof SlowWarningDialog);
		// Ticking the grid box and confirming closes the warning and clears
		// ControlsConfig.gridShow.
		EditorApp.click(warning.findViewById(R.id.slowWarnChkGrid));
		EditorApp.click(warning.findViewById(R.id.dialogOkBtn));
		assertFalse(warning.isShowing());
		assertFalse(ControlsConfig.gridShow);
	}

	@Test
	public void lowMemoryWarningOffersToStopMonitoring() throws Exception {
		activity = EditorApp.start();
		float threshold = plasma.editor.ver2.config.Config.lowMemoryWarningThreshold;
		// Lowered to -1 so that the single draw shows the low-memory warning.
		plasma.editor.ver2.config.Config.lowMemoryWarningThreshold = -1;
		try {
			drawOnce();
		} finally {
			plasma.editor.ver2.config.Config.lowMemoryWarningThreshold = threshold;
		}
		Dialog warning = EditorApp.latestDialog();
		assertTrue(warning instanceof LowMemoryWarningDialog);
		View stop = warning.findViewById(R.id.lowMemDisableMonitoring);
		// The stop-monitoring option must be visible before it is clicked; confirming then clears
		// Config.monitorMemUsage.
		assertEquals(View.VISIBLE, stop.getVisibility());
		EditorApp.click(stop);
		EditorApp.click(warning.findViewById(R.id.dialogOkBtn));
		assertFalse(plasma.editor.ver2.config.Config.monitorMemUsage);
	}
}
