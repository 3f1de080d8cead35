/*
 * Runs the editor activity under Robolectric and imitates a user on it. start resets the app's
 * static state, builds the activity, waits until the interface view is in place, and records the
 * draw area that busy watches. Every user action ends in settle, which alternates short real
 * sleeps, a wait for the touch queue and the worker threads to empty, and a move of the paused
 * main looper's clock, so the next action sees the results of the last. The dialog helpers chain
 * clicks and pick each new dialog with latestDialog, so they must run in the order the menus open.
 */
package plasma.vector.editor.app.ver2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import plasma.editor.ver2.DrawAreaView;
import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.touch.TouchEventWorker;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

/**
 * Starts the editor as the app does and drives it as a user would: taps, drags and waits for the
 * worker threads (start-up, touch queue, loaders) and the main looper to settle.
 */
public final class EditorApp {

	private EditorApp() {
	}

	public static ProVectorEditorActivity start() throws Exception {
		// A launcher intent, as the system uses to open the app.
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * The process-wide bus, drawing and film settings outlive a test in one sandbox: start each
	 * from scratch, as a new process would (a 10 s film in 0.1 s steps).
	 */
	public static ProVectorEditorActivity start(Intent intent) throws Exception {
		Message.clearAll();
		// init is looked up as a declared method and made accessible because the test cannot call
		// it directly; it runs on the existing State.current object.
		Method init = State.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(State.current);
		AnimationState.maxTime = 10000;
		AnimationState.timeStep = 100;
		// setup takes the activity through create, start, resume and visible; start-up work
		// carries on in worker threads after it returns.
		final ProVectorEditorActivity activity = Robolectric.buildActivity(ProVectorEditorActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The content view's first child is an InterfaceView only once start-up has set
				// the editor's layout.
				return activity.findViewById(android.R.id.content) != null
						&& ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof InterfaceView;
			}
		});
		// Set before settle so that busy also waits on this draw area's touch queue; a later start
		// replaces it.
		area = find(activity, DrawAreaView.class);
		settle();
		return activity;
	}

	/** Quits as the app does on exit (autosave, config saved, process killed), then starts again. */
	public static ProVectorEditorActivity restart() throws Exception {
		// Clears kills recorded earlier, so the wait below sees only this exit.
		org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
		Message.sync("app_destroy");
		// Robolectric records the kill instead of ending the test process, so the wait can see it
		// and a new activity can start in the same sandbox.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		return start();
	}

	/** Runs the main looper and gives worker threads time, until the condition holds (30 s at most: a busy machine is slow). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs every main-looper task due now, including those that worker threads have posted
			// since the last round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			// The deadline is wall-clock time and is checked after the condition, so a condition
			// that comes true late still passes.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Lets pending work finish: worker threads, delayed messages (taps are confirmed after a delay). */
	public static void settle() throws InterruptedException {
		// Each of the five rounds sleeps 60 ms, waits for workers and moves the looper clock 400
		// ms, so one settle advances looper time by 2000 ms and a delayed confirmation posted in
		// one round runs in a later one.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(60);
			awaitWorkers();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}

	/** The started editor's draw area, whose touch thread a test waits for. */
	private static DrawAreaView area;

	/**
	 * Waits (30 s at most) until the touch thread has handled every queued event and no other worker thread of the
	 * app (unnamed threads, timers) runs: a busy machine may take longer than any fixed pause.
	 */
	private static void awaitWorkers() throws InterruptedException {
		// Polls every 10 ms until busy turns false or the 30 s deadline passes.
		for (long end = System.currentTimeMillis() + 30000; busy(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("worker threads still busy");
		}
	}

	private static boolean busy() {
		if (area != null) {
			Object worker = field(area, DrawAreaView.class, "touchWorker");
			// The read and write positions come back boxed, so equals compares their values; equal
			// positions mean the touch worker has handled every queued event.
			if (!field(worker, TouchEventWorker.class, "bufferReadPos").equals(field(worker, TouchEventWorker.class, "bufferWritePos"))) return true;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Thread.State s = t.getState();
			// Only running or blocked threads count, so waiting pool threads and sleeping timers
			// don't hold the test up. The names are the JDK defaults for unnamed threads and for
			// java.util.Timer, plus the touch queue, and the test's own thread is skipped.
			if (t != Thread.currentThread() && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED)
					&& t.getName().matches("Thread-\\d+|Timer-\\d+|touch-queue")) return true;
		}
		return false;
	}

	private static Object field(Object owner, Class<?> type, String name) {
		try {
			// getDeclaredField looks only at the given class, not its superclasses, so the type is
			// passed apart from the owner; a missing field fails the test with an AssertionError.
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(View v) throws InterruptedException {
		// performClick runs the click listener at once; settle then lets any dialog it opens show.
		v.performClick();
		settle();
	}

	public static Dialog latestDialog() {
		// The dialog Robolectric last recorded as shown; the helpers below take it right after the
		// click that opens it.
		return ShadowDialog.getLatestDialog();
	}

	/** The view of this type beside the menus in the editor's layout (the draw area, the help tips). */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		// The right menu's parent is the layout that holds the draw area. Only its direct children
		// are searched, and null means no child of that type.
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.mi_menu_right_main).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
		}
		return null;
	}

	/** The name field of a file browser; the rows of its file lists share its id. */
	public static EditText nameField(Dialog browser) {
		return nameField(browser.getWindow().getDecorView());
	}

	private static EditText nameField(View v) {
		// The search is depth-first; the EditText check is what sets the name field apart from
		// list rows with the same id.
		if (v instanceof EditText && v.getId() == R.id.fileName) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = nameField(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** File menu, Export, the file named in the browser of the folder, the type chosen: the export dialog, for further choices. */
	public static Dialog exportDialog(Activity activity, File folder, String name, int type) throws InterruptedException {
		click(activity.findViewById(R.id.mi_main_sysmenu));
		click(latestDialog().findViewById(R.id.fileExportBtn));
		Dialog dialog = latestDialog();
		// The folder is set in Config directly, not browsed to, before the file browser is opened.
		Config.fileRenderCurrentFolder = folder.getAbsolutePath();
		click(dialog.findViewById(R.id.fileExportChooseFile));
		Dialog browse = latestDialog();
		// Types the name as a user would; the browser's OK then takes it.
		nameField(browse).setText(name);
		click(browse.findViewById(R.id.dialogOkBtn));
		// The file type is chosen last, after the browser has closed.
		click(dialog.findViewById(type));
		return dialog;
	}

	/** The export dialog's animation choice: its kind and the times in seconds. */
	public static void exportFrames(Dialog dialog, int animType, String from, String to, String step) throws InterruptedException {
		// The animation box is ticked before its kind is chosen; the time fields are plain text in
		// seconds and are read only when the dialog is confirmed.
		click(dialog.findViewById(R.id.fileExportAnimChk));
		click(dialog.findViewById(animType));
		((EditText) dialog.findViewById(R.id.fileExportTimeStart)).setText(from);
		((EditText) dialog.findViewById(R.id.fileExportTimeEnd)).setText(to);
		((EditText) dialog.findViewById(R.id.fileExportTimeStep)).setText(step);
	}

	/** Confirms the export dialog and waits until the progress dialog tells that the export has ended. */
	public static void export(Dialog dialog) throws Exception {
		click(dialog.findViewById(R.id.dialogOkBtn));
		// Confirming opens the progress dialog, which is now the latest one.
		final Dialog progress = latestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.findViewById(R.id.dialogOkBtn).getVisibility() == View.VISIBLE;
			}
		});
		// The progress text must read as a finished export, so an export that ended any other way
		// fails here.
		assertEquals(progress.getContext().getString(R.string.fileExportProgressStop),
				((TextView) progress.findViewById(R.id.progressText)).getText().toString());
	}

	/** A tap at view coordinates (x, y). */
	public static void tap(View v, float x, float y) throws InterruptedException {
		// A drag with no moves: DOWN, then UP 100 ms later at the same point.
		drag(v, x, y, x, y, 0);
	}

	/** Two taps 100 ms apart, as the gesture detector takes a double tap. */
	public static void doubleTap(View v, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// Event times relative to t: DOWN at 0, UP at 50, DOWN at 150, UP at 200.
		touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
		touch(v, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** A one-finger drag from (x1, y1) to (x2, y2) in the given number of moves, 100 ms apart: a finger's pace, no fling. */
	public static void drag(View v, float x1, float y1, float x2, float y2, int moves) throws InterruptedException {
		stroke(v, x1, y1, x2, y2, moves, 100);
	}

	/** A quick drag, a move each 20 ms, that the gesture detector takes as a fling. */
	public static void fling(View v, float x1, float y1, float x2, float y2) throws InterruptedException {
		stroke(v, x1, y1, x2, y2, 3, 20);
	}

	private static void stroke(View v, float x1, float y1, float x2, float y2, int moves, long step) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		touch(v, down, down, MotionEvent.ACTION_DOWN, x1, y1);
		// Move i lies i/moves of the way along, i steps after DOWN: a two-move drag from (0, 0) to
		// (100, 50) sends (50, 25) at 100 ms and (100, 50) at 200 ms, then UP at 300 ms.
		for (int i = 1; i <= moves; i++) {
			touch(v, down, down + i * step, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
		}
		touch(v, down, down + (moves + 1) * step, MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	/**
	 * One event at a finger's pace: the touch thread reads the touch point the view sets for an event, so the next
	 * event waits until it has handled this one.
	 */
	private static void touch(View v, long down, long time, int action, float x, float y) throws InterruptedException {
		// Each event carries its gesture's DOWN time, so the view reads the events as one gesture.
		dispatch(v, MotionEvent.obtain(down, time, action, x, y, 0));
	}

	public static void dispatch(View v, MotionEvent event) throws InterruptedException {
		v.dispatchTouchEvent(event);
		// 70 ms of real time lets the touch thread pick the event up before awaitWorkers checks
		// that its queue is empty.
		Thread.sleep(70);
		awaitWorkers();
	}
}
