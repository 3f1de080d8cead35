/*
 * Hosts the editor's drawing surface and hands both painting and touch handling to a table of
 * ModeProcessor objects, chosen by the current editing mode. init registers Message listeners,
 * builds the table via createModes, initializes each distinct processor once and starts a
 * TouchEventWorker by firing app_resume. onDraw paints the current mode's draw list in order.
 * Touches go from onTouchEvent into the worker queue and come back to processTouch, which offers
 * them to the mode's touch list until one consumes them. switchMode resets the new mode's draw
 * processors and clears queued touches, and optional monitoring of draw time and heap use can
 * raise warning dialogs.
 */
package plasma.editor.ver2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.LowMemoryWarningDialog;
import plasma.editor.ver2.dialogs.SlowWarningDialog;
import plasma.editor.ver2.modes.CornersMoveTransformProcessor;
import plasma.editor.ver2.modes.CreateBlineProcessor;
import plasma.editor.ver2.modes.CreateBlineProcessor2;
import plasma.editor.ver2.modes.CreateEllipseProcessor;
import plasma.editor.ver2.modes.CreateImgProcessor;
import plasma.editor.ver2.modes.CreateRectProcessor;
import plasma.editor.ver2.modes.CreateTextProcessor;
import plasma.editor.ver2.modes.DrawFiguresProcessor;
import plasma.editor.ver2.modes.GridFilterProcessor;
import plasma.editor.ver2.modes.ModeProcessor;
import plasma.editor.ver2.modes.ModifyBLineProcessor;
import plasma.editor.ver2.modes.ModifyGradientProcessor;
import plasma.editor.ver2.modes.ModifyImgProcessor;
import plasma.editor.ver2.modes.ModifyOvalProcessor;
import plasma.editor.ver2.modes.ModifyPathFigureProcessor;
import plasma.editor.ver2.modes.ModifyRectProcessor;
import plasma.editor.ver2.modes.OneFingerPanoramaProcessor;
import plasma.editor.ver2.modes.PointerFilterProcessor;
import plasma.editor.ver2.modes.ScaleTransformProcessor;
import plasma.editor.ver2.modes.SelectFigureProcessor;
import plasma.editor.ver2.modes.SimpleMoveTransformProcessor;
import plasma.editor.ver2.modes.SkewAndRotateTransformProcessor;
import plasma.editor.ver2.modes.ZoomAndPanProcessor;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.editor.ver2.touch.TouchEventWorker;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;

/**
 * Custom canvas additionally 
 * supplied with a few data buffers 
 * and touch processing ability
 */
public class DrawAreaView extends View
{
	
	/**
	 * Selects the row of modes used for both drawing and touch dispatch; it is assigned by
	 * switchMode, which the mode_changed message triggers.
	 */
	protected Modes currentMode;
	/**first index - mode, second - 0 draw 1 touch processor*/
	protected ModeProcessor[][][] modes;
	
	/**
	 * Replaced on every app_resume and stopped on app_pause; it queues MotionEvents and calls
	 * processTouch back with TouchEvent objects.
	 */
	private TouchEventWorker touchWorker;
	
	//modes
	protected ModeProcessor
			ONEFINGERPAN,
			DRAWFIGURES,
			SELECTFIGURES,
			SIMPLE_MOVE,
			SCALE,
			SKEW_ROTATE,
			PRECISE_MOVE,
			ZOOMPAN,
			OVAL,
			RECT,
			IMAGE,
			BLINE,
			PATH,
			POINTERS,
			GRID,
			GRAD,
			SNAP;
	
	/**
	 * Creation processors, each listed only in the rows of its own CREATE_* mode.
	 */
	private ModeProcessor
			CREATE_RECT,
			CREATE_ELLIPSE,
			CREATE_BLINE,
			CREATE_BLINE2,
			CREATE_IMG,
			CREATE_TXT;
	
	/**constructors*/
	
	public DrawAreaView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// All three constructors run init, so every inflation path registers the listeners and
		// builds the mode table.
		init();
	}
	
	public DrawAreaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	
	public DrawAreaView(Context context)
	{
		super(context);
		init();
	}
	
	/**time and memory measurements, warnings*/
	
	private long startDrawTS;
	/**
	 * Ring buffer of recent draw durations in milliseconds, allocated on first use with
	 * Config.tooSlowWarningRepetitionThreshold slots.
	 */
	private long[] time;
	private int timeIdx;
	/**
	 * While true, onDraw skips all painting; only the slow-warning dialog callback clears it.
	 */
	private boolean tooSlowMode;
	
	/**
	 * Clearing the samples as well as the flag makes later averages start from zero rather than
	 * from the slow samples that raised the warning.
	 */
	private void resetTooSlowMode()
	{
		tooSlowMode = false;
		for (int i = 0; i < time.length; i++)
		{
			time[i] = 0;
		}
	}
		
	protected void startTimeMeasure()
	{
		startDrawTS = System.currentTimeMillis();
	}
	
	/**
	 * Stores the latest duration at timeIdx, wrapping to slot 0 at the end, then averages over
	 * every slot including ones not yet filled. With 4 slots holding 50 and 70 after two draws,
	 * the average is 120/4 = 30 ms, and the dialog appears only when this average exceeds
	 * Config.tooSlowWarningTimeThreshold.
	 */
	protected void endTimeMeasure()
	{
		long drawTime = System.currentTimeMillis() - startDrawTS;
		if (time == null) time = new long[Config.tooSlowWarningRepetitionThreshold];
		if (timeIdx >= time.length) timeIdx = 0;
		time[timeIdx++] = drawTime;
		long sum = 0;
		for (long t: time) sum += t;
		sum /= time.length;
		if (Config.monitorDrawTime && sum > Config.tooSlowWarningTimeThreshold)
		{
			tooSlowMode = true;
			// The dialog gets resetTooSlowMode as its callback, which is the only path here that
			// resumes drawing.
			SlowWarningDialog.showDialog(new Runnable()
			{
				public void run()
				{
					resetTooSlowMode();
				}
			});
		}
		// Reports the running average on the debug channel after every measured draw, whether or
		// not it crossed the threshold.
		Message.sync("debug", "time", sum);
	}
	
	protected void checkMemory()
	{
		// Percentage of the maximum heap in use, computed in long arithmetic before conversion to
		// float: 48 MB used of a 64 MB maximum gives 75.
		float usage = ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) * 100)/Runtime.getRuntime().maxMemory();
		if (Config.monitorMemUsage && usage > Config.lowMemoryWarningThreshold)
			LowMemoryWarningDialog.showDialog();
		Message.sync("debug", "memory", usage);
	}
	
	/**callbacks*/
	
	protected void onDraw(Canvas canvas)
	{
		// Any failure while painting is sent to the activity error channel instead of propagating
		// out of the framework's draw call.
		try
		{
			if (!tooSlowMode)
			{
				if (Config.monitorDrawTime) startTimeMeasure();
				canvas.drawColor(GraphicsConfig.mainBgColor);
				// Draw processors run in array order, so later entries paint over earlier ones;
				// every list starts with DRAWFIGURES, so the figures lie under the overlays.
				if (modes[currentMode.ordinal()][0] != null)
				{
					for(ModeProcessor mp : modes[currentMode.ordinal()][0])
					{
						if (mp != null)
						{
							mp.drawModeView(canvas);
						}
					}
				}
				// The measured time covers only the background fill and processor drawing, not the
				// memory check that follows.
				if (Config.monitorDrawTime) endTimeMeasure();
				if (Config.monitorMemUsage) checkMemory();
			}
		}
		catch (Throwable e)
		{
			Message.sync("instruction_to_processor_activity", "error", e);
		}
	}
	
	/**
	 * Called from the TouchEventWorker listener. It offers the event to the current mode's touch
	 * processors in order and stops at the first that returns true, so earlier entries take
	 * precedence: in BASE a gesture that ZOOMPAN claims never reaches SELECTFIGURES.
	 */
	private void processTouch(TouchEvent tes)
	{
		boolean result = false;
		try
		{
			if (modes[currentMode.ordinal()][1] != null)
			{
				for(ModeProcessor mp : modes[currentMode.ordinal()][1])
				{
					if (mp != null)
					{
						result = mp.processTouchEvent(tes);
						if (result) break;
					}
				}	
			}
			// A redraw is requested only when some processor consumed the event; postInvalidate,
			// unlike invalidate, may be called from a non-UI thread.
			if (result) postInvalidate();
		}
		catch (Throwable e)
		{
			Message.sync("instruction_to_processor_activity", "error", e);
		}
	}

	/**
	 * Hook for subclasses to supply a snapping filter; the null returned here is skipped by every
	 * dispatch and init loop.
	 */
	protected ModeProcessor snapToObjectsFilter()
	{
		return null;
	}
	
	/**
	 * Instantiates every processor and fills the mode table with draw lists at index 0 and touch
	 * lists at index 1. It must run after modes is allocated, as init does.
	 */
	protected void createModes()
	{
		ONEFINGERPAN = new OneFingerPanoramaProcessor();
		DRAWFIGURES = new DrawFiguresProcessor();
		SELECTFIGURES = new SelectFigureProcessor();
		SIMPLE_MOVE = new SimpleMoveTransformProcessor();
		SCALE = new ScaleTransformProcessor();
		SKEW_ROTATE = new SkewAndRotateTransformProcessor();
		PRECISE_MOVE = new CornersMoveTransformProcessor();
		ZOOMPAN = new ZoomAndPanProcessor();
		OVAL = new ModifyOvalProcessor();
		RECT = new ModifyRectProcessor();
		IMAGE = new ModifyImgProcessor();
		BLINE = new ModifyBLineProcessor();
		PATH = new ModifyPathFigureProcessor();
		POINTERS = new PointerFilterProcessor();
		GRID = new GridFilterProcessor();
		GRAD = new ModifyGradientProcessor();
		SNAP = snapToObjectsFilter();
		CREATE_RECT = new CreateRectProcessor();
		CREATE_ELLIPSE = new CreateEllipseProcessor();
		CREATE_BLINE = new CreateBlineProcessor();
		CREATE_BLINE2 = new CreateBlineProcessor2();
		CREATE_IMG = new CreateImgProcessor();
		CREATE_TXT = new CreateTextProcessor();
		// fill matrix
		modes[Modes.BASE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, SELECTFIGURES, GRID};
		modes[Modes.BASE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, SELECTFIGURES};
		modes[Modes.ONE_FINGER_PAN.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, ONEFINGERPAN};
		modes[Modes.ONE_FINGER_PAN.ordinal()][1] = new ModeProcessor[]{ONEFINGERPAN, ZOOMPAN};
		modes[Modes.EDIT_SIMPLE_MOVE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, SIMPLE_MOVE, SELECTFIGURES, GRID};
		modes[Modes.EDIT_SIMPLE_MOVE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SIMPLE_MOVE, SELECTFIGURES};
		modes[Modes.EDIT_SCALE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, SCALE, POINTERS, SELECTFIGURES, GRID, SNAP};
		modes[Modes.EDIT_SCALE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, SCALE, SELECTFIGURES};
		modes[Modes.EDIT_SKEW_ROTATE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, SKEW_ROTATE, POINTERS, SELECTFIGURES, GRID};
		modes[Modes.EDIT_SKEW_ROTATE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, SKEW_ROTATE, SELECTFIGURES};
		modes[Modes.EDIT_MOVE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, PRECISE_MOVE, POINTERS, SELECTFIGURES, GRID, SNAP};
		modes[Modes.EDIT_MOVE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, PRECISE_MOVE, SELECTFIGURES};
		modes[Modes.EDIT_COLORS.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, GRAD, POINTERS, SELECTFIGURES, GRID};
		modes[Modes.EDIT_COLORS.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRAD, SELECTFIGURES};
		modes[Modes.EDIT_ELLIPSE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, OVAL, POINTERS, GRID, SNAP};
		modes[Modes.EDIT_ELLIPSE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, OVAL, SELECTFIGURES};
		modes[Modes.EDIT_RECT.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, RECT, POINTERS, GRID, SNAP};
		modes[Modes.EDIT_RECT.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, RECT, SELECTFIGURES};
		modes[Modes.EDIT_IMAGE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, IMAGE, POINTERS, GRID};
		modes[Modes.EDIT_IMAGE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, IMAGE, SELECTFIGURES};
	    modes[Modes.EDIT_BLINE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, BLINE, POINTERS, GRID, SNAP};
		modes[Modes.EDIT_BLINE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, BLINE, SELECTFIGURES};
		modes[Modes.EDIT_PATH.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, PATH, POINTERS, GRID, SNAP};
		modes[Modes.EDIT_PATH.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, POINTERS, GRID, SNAP, PATH, SELECTFIGURES};
		modes[Modes.CREATE_RECT.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_RECT, GRID, SNAP};
		modes[Modes.CREATE_RECT.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_RECT, SELECTFIGURES};
		modes[Modes.CREATE_ELLIPSE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_ELLIPSE, GRID, SNAP};
		modes[Modes.CREATE_ELLIPSE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_ELLIPSE, SELECTFIGURES};
		modes[Modes.CREATE_BLINE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_BLINE, GRID, SNAP};
		modes[Modes.CREATE_BLINE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_BLINE, SELECTFIGURES};
		modes[Modes.CREATE_BLINE2.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_BLINE2, GRID, SNAP};
		modes[Modes.CREATE_BLINE2.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_BLINE2, SELECTFIGURES};
		modes[Modes.CREATE_IMAGE.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_IMG, GRID, SNAP};
		modes[Modes.CREATE_IMAGE.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_IMG, SELECTFIGURES};
		modes[Modes.CREATE_TEXT.ordinal()][0] = new ModeProcessor[]{DRAWFIGURES, CREATE_TXT, GRID, SNAP};
		modes[Modes.CREATE_TEXT.ordinal()][1] = new ModeProcessor[]{ZOOMPAN, GRID, SNAP, CREATE_TXT, SELECTFIGURES};
		// CREATE_PATH reuses EDIT_PATH's arrays themselves, not copies, so a change to either
		// row's arrays affects both modes.
		modes[Modes.CREATE_PATH.ordinal()][0] = modes[Modes.EDIT_PATH.ordinal()][0];
		modes[Modes.CREATE_PATH.ordinal()][1] = modes[Modes.EDIT_PATH.ordinal()][1];
	}
	
	/**
	 * Receives each distinct processor once, so a processor shared by several modes is initialized
	 * a single time; the order follows set iteration.
	 */
	protected void initModes(Set<ModeProcessor> registeredModes)
	{
		for(ModeProcessor mp: registeredModes)
		{
			if (mp != null)
			{
				mp.init();
			}
		}
	}
	
	private void init()
	{
		setDrawingCacheEnabled(true);
		//listeners
		Message.addEventListener("app_pause", new Message.EventListener()
		{
			public void event(Object... params)
			{
				touchWorker.stop();
			}
		});
		Message.addEventListener("app_resume", new Message.EventListener()
		{
			public void event(Object... params)
			{
				// Stops any previous worker before replacing it with a new one bound to
				// processTouch.
				if (touchWorker != null) touchWorker.stop();
				touchWorker = new TouchEventWorker(getContext(), new TouchEventWorker.Listener()
				{
					public void process(TouchEvent tes)
					{
						processTouch(tes);
					}
				});
				touchWorker.start();
			}
		});
		Message.addEventListener("mode_changed", new Message.EventListener()
		{
			public void event(Object... params)
			{
				switchMode((Modes)params[0]);
			}
		});
		Message.addEventListener("view_invalidated", new Message.EventListener()
		{
			public void event(Object... params)
			{
				postInvalidate();
			}
		});
		Message.addEventListener("post_runnable", new Message.EventListener()
		{
			public void event(Object... params)
			{
				Runnable action = (Runnable)params[0];
				// An optional second parameter is a delay in milliseconds for postDelayed; without
				// it the runnable is posted to the view's message queue with no delay.
				if (params.length > 1)
				{
					 long delay = ((Number)params[1]).longValue();
					 postDelayed(action, delay);
				}
			 	else
				{
					post(action);
				}
			}
		});
		Message.addEventListener("instruction_to_processor_drawareaview", new Message.EventListener()
		{
			public void event(Object... params)
			{
				if (params == null || params.length <= 0)
				{
					return;
				}
				if ("setmodes".equals(params[0]))
				{
					// Sends the current mode's pair of draw and touch lists to the help tips view.
					Message.sync("instruction_to_processor_helptipsview", "modes", modes[currentMode.ordinal()]);
				}
			}
		});
		//processors
		modes = new ModeProcessor[Modes.LAST_PLACEHOLDER.ordinal()][2][];
		createModes();
		// Gathers processors across all rows and both slots into a set, skipping null rows and
		// null entries such as a missing SNAP.
		Set<ModeProcessor> registeredModes = new HashSet<ModeProcessor>();
		for(int i=0;i<modes.length;i++)
		{
			for(int y=0;y<2;y++)
			{
				ModeProcessor[] mps = modes[i][y];
				if (mps != null)
				{
					for (ModeProcessor mp: mps)
					{
						if (mp != null)
						{
							if (!registeredModes.contains(mp))
							{
								registeredModes.add(mp);
							}
						}
					}
				}
			}
		}
		initModes(registeredModes);
		// Fires app_resume so the listener registered above creates and starts the first touch
		// worker; this must come after that registration.
		Message.sync("app_resume");
	}

	/**touch listener*/
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Shared State gets the current matrix and touch point right away, before the event goes
		// to the worker queue. Returning true consumes the event, so the view keeps receiving the
		// rest of the gesture.
		State.current.refreshCurrentMatrix();
		State.current.setTouchPoint(event);
		touchWorker.processMotionEvent(event);
		return true;
	}

	//other

	public void switchMode(Modes newMode)
	{
		if (Config.fileLog)
		{
			FileLog.d("Switch mode from [" + currentMode + "] to [" + newMode + "]");
		}
		Message.sync("pointers_invalidated");
		// Only the incoming mode's draw processors are reset; a processor that appears only in its
		// touch list is left as it is.
		if (modes[newMode.ordinal()][0] != null)
		{
			for(ModeProcessor mp : modes[newMode.ordinal()][0])
			{
				if (mp != null)
				{
					mp.reset();
				}
			}
		}
		// This relies on enum constant names. Any mode named CREATE_* but CREATE_PATH, which edits
		// the selected new path, clears the selection on entry.
		if (newMode.toString().startsWith("CREATE_") && newMode != Modes.CREATE_PATH)
		{
			 State.current.activeSelectionProvider.clearSelection();
		}
		currentMode = newMode;
		postInvalidate();
		// Clearing the worker queue drops touches queued under the previous mode, so the new
		// mode's processors do not handle them.
		touchWorker.clearQueue();
	}
	
}
