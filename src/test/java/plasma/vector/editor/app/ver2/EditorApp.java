package plasma.vector.editor.app.ver2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.State;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.graphics.utils.Message;

/**
 * Starts the editor as the app does and drives it as a user would: taps, drags and waits for the
 * worker threads (start-up, touch queue, loaders) and the main looper to settle.
 */
public final class EditorApp {

	private EditorApp() {
	}

	public static ProVectorEditorActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * The process-wide bus, drawing and film settings outlive a test in one sandbox: start each
	 * from scratch, as a new process would (a 10 s film in 0.1 s steps).
	 */
	public static ProVectorEditorActivity start(Intent intent) throws Exception {
		Message.clearAll();
		Method init = State.class.getDeclaredMethod("init");
		init.setAccessible(true);
		init.invoke(State.current);
		AnimationState.maxTime = 10000;
		AnimationState.timeStep = 100;
		final ProVectorEditorActivity activity = Robolectric.buildActivity(ProVectorEditorActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(android.R.id.content) != null
						&& ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof InterfaceView;
			}
		});
		settle();
		return activity;
	}

	/** Quits as the app does on exit (autosave, config saved, process killed), then starts again. */
	public static ProVectorEditorActivity restart() throws Exception {
		org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
		Message.sync("app_destroy");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		return start();
	}

	/** Runs the main looper and gives worker threads time, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Lets pending work finish: worker threads, delayed messages (taps are confirmed after a delay). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
	}

	public static void click(View v) throws InterruptedException {
		v.performClick();
		settle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A tap at view coordinates (x, y). */
	public static void tap(View v, float x, float y) throws InterruptedException {
		drag(v, x, y, x, y, 0);
	}

	/** A one-finger drag from (x1, y1) to (x2, y2) in the given number of moves. */
	public static void drag(View v, float x1, float y1, float x2, float y2, int moves) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		long t = down;
		v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= moves; i++) {
			t += 20;
			v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
		}
		t += 20;
		v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/** A drag at a finger's pace: each event waits for the touch thread, so every move reaches the mode processors. */
	public static void slowDrag(View v, float x1, float y1, float x2, float y2, int moves) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		long t = down;
		v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= moves; i++) {
			Thread.sleep(70);
			t += 100;
			v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
		}
		Thread.sleep(70);
		v.dispatchTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}
}
