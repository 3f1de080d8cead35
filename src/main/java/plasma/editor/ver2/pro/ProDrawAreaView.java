/*
 * Extends the base drawing view with a snap point editing mode and a set of video modes for
 * animation. Each constructor runs proInit, which creates the animation figure and selection
 * providers and registers message listeners that fill render time fields and figure snapshots from
 * AnimationState. createModes fills the modes table with processor arrays for the new modes, and
 * switchMode swaps State.current between the animation and base providers, depending on whether
 * the target is a video or a normal mode, before the superclass switch runs.
 */
package plasma.editor.ver2.pro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import plasma.editor.ver2.DrawAreaView;
import plasma.editor.ver2.FiguresProvider;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SelectionProvider;
import plasma.editor.ver2.State;
import plasma.editor.ver2.modes.ModeProcessor;
import plasma.editor.ver2.pro.animation.AnimFiguresProvider;
import plasma.editor.ver2.pro.animation.AnimSelectionProvider;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.modes.AnimBLineProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimGradientProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimImgProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimMoveProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimOvalProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimPathFigureProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimRectProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimScaleTransformProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimSimpleMoveProcessor;
import plasma.editor.ver2.pro.animation.modes.AnimSkewRotateProcessor;
import plasma.editor.ver2.pro.snap.SnapEditPointsProcessor;
import plasma.editor.ver2.pro.snap.SnapToFigureFilter;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;

public class ProDrawAreaView extends DrawAreaView {

	/**
	 * Providers used while a video mode is active; switchMode installs them into State.current in
	 * place of the base providers.
	 */
	private FiguresProvider animFigureProvider;
	private SelectionProvider animSelectionProvider;
	/**
	 * Processors for the snap and video modes, built in createModes; each instance is shared by
	 * both arrays of its mode.
	 */
	private ModeProcessor SNAP_EDIT_MODE;
	private ModeProcessor VIDEO_SIMPLE_MOVE;
	private ModeProcessor VIDEO_SCALE;
	private ModeProcessor VIDEO_SKEW_ROTATE;
	private ModeProcessor VIDEO_MOVE;
	private ModeProcessor VIDEO_GRAD;
	private ModeProcessor VIDEO_BLINE;
	private ModeProcessor VIDEO_RECT;
	private ModeProcessor VIDEO_ELLIPSE;
	private ModeProcessor VIDEO_PATH;
	private ModeProcessor VIDEO_IMG;

	public ProDrawAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		proInit();
	}

	public ProDrawAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		proInit();
	}

	public ProDrawAreaView(Context context) {
		super(context);
		proInit();
	}

	/**
	 * Runs after the superclass constructor in every constructor, so each instance creates its own
	 * animation providers and registers its own pair of message listeners.
	 */
	private void proInit() {
		animFigureProvider = new AnimFiguresProvider();
		animSelectionProvider = new AnimSelectionProvider();

		Message.addEventListener("video_set_render_params",
				new Message.EventListener() {

					@Override
					public void event(Object... params) {
						// Expects two TextViews, the render end time and the step. The end time is
						// the time of the last key frame, so keyFrames must not be empty when this
						// event fires.
						TextView timeTo = (TextView) params[0];
						TextView timeStep = (TextView) params[1];
						int time = AnimationState.keyFrames.get(
								AnimationState.keyFrames.size() - 1).getTime();

						// Milliseconds are shown as seconds with three decimals: 2500 gives 2.500
						// and 61005 gives 61.005; Locale.US keeps the output independent of the
						// device locale.
						timeTo.setText(String.format(Locale.US, "%d.%03d", time / 1000, time % 1000));
						timeStep.setText(String.format(Locale.US, "%d.%03d", AnimationState.timeStep / 1000,
								AnimationState.timeStep % 1000));

					}
				});

		Message.addEventListener("video_set_figures_for_time",
				new Message.EventListener() {

					@Override
					public void event(Object... params) {
						// params[0] may be any Number; intValue truncates, so 1500.9 becomes 1500
						// ms.
						int time = ((Number) params[0]).intValue();
						@SuppressWarnings("unchecked")
						List<AbstractFigure> snapshot = (List<AbstractFigure>) params[1];

						// The caller's list is filled in place; clearing first makes it hold only
						// the snapshot for this time and not figures left from an earlier call.
						snapshot.clear();
						snapshot.addAll(AnimationState.getSnapshotForTime(time));
					}
				});

	}

	@Override
	protected ModeProcessor snapToObjectsFilter() {
		// A new filter is built on every call.
		return new SnapToFigureFilter();
	}

	@Override
	protected void createModes() {
		// Base modes are set up first; the rows assigned below then replace or add the entries for
		// snap point editing and the video modes.
		super.createModes();

		SNAP_EDIT_MODE = new SnapEditPointsProcessor();
		VIDEO_SIMPLE_MOVE = new AnimSimpleMoveProcessor();
		VIDEO_SCALE = new AnimScaleTransformProcessor();
		VIDEO_SKEW_ROTATE = new AnimSkewRotateProcessor();
		VIDEO_MOVE = new AnimMoveProcessor();
		VIDEO_GRAD = new AnimGradientProcessor();
		VIDEO_BLINE = new AnimBLineProcessor();
		VIDEO_RECT = new AnimRectProcessor();
		VIDEO_ELLIPSE = new AnimOvalProcessor();
		VIDEO_PATH = new AnimPathFigureProcessor();
		VIDEO_IMG = new AnimImgProcessor();

		// Each mode gets two processor arrays; in every row here array 0 starts with DRAWFIGURES
		// and array 1 with ZOOMPAN, and the same processor objects appear in both, so state held
		// in one is seen through the other.
		modes[Modes.EDIT_SNAP_POINTS.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, SNAP_EDIT_MODE, POINTERS, SELECTFIGURES, GRID };

		modes[Modes.EDIT_SNAP_POINTS.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				GRID, POINTERS, SNAP_EDIT_MODE, SELECTFIGURES };

		modes[Modes.VIDEO_BASE.ordinal()][0] = new ModeProcessor[] { DRAWFIGURES,
				SELECTFIGURES, GRID };
		modes[Modes.VIDEO_BASE.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_SIMPLE_MOVE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_SIMPLE_MOVE, SELECTFIGURES, GRID };
		modes[Modes.VIDEO_EDIT_SIMPLE_MOVE.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, GRID, VIDEO_SIMPLE_MOVE, SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_SCALE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_SCALE, POINTERS, SELECTFIGURES, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_SCALE.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				POINTERS, GRID, SNAP, VIDEO_SCALE, SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_SKEW_ROTATE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_SKEW_ROTATE, POINTERS, SELECTFIGURES, GRID };
		modes[Modes.VIDEO_EDIT_SKEW_ROTATE.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, POINTERS, VIDEO_SKEW_ROTATE, SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_MOVE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_MOVE, POINTERS, SELECTFIGURES, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_MOVE.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				POINTERS, GRID, SNAP, VIDEO_MOVE, SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_COLORS.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_GRAD, POINTERS, SELECTFIGURES, GRID };
		modes[Modes.VIDEO_EDIT_COLORS.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				POINTERS, VIDEO_GRAD, SELECTFIGURES };

		// Playback has no editing processors, only drawing in array 0 and zoom and pan in array 1.
		modes[Modes.VIDEO_PLAY.ordinal()][0] = new ModeProcessor[] { DRAWFIGURES };
		modes[Modes.VIDEO_PLAY.ordinal()][1] = new ModeProcessor[] { ZOOMPAN };

		// For the shape modes from here down, SELECTFIGURES appears only in array 1.
		modes[Modes.VIDEO_EDIT_ELLIPSE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_ELLIPSE, POINTERS, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_ELLIPSE.ordinal()][1] = new ModeProcessor[] { ZOOMPAN,
				POINTERS, GRID, SNAP, VIDEO_ELLIPSE, SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_RECT.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_RECT, POINTERS, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_RECT.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, POINTERS, GRID, SNAP, VIDEO_RECT,
				SELECTFIGURES};
		
		modes[Modes.VIDEO_EDIT_IMAGE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_IMG, POINTERS, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_IMAGE.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, POINTERS, GRID, SNAP, VIDEO_IMG,
				SELECTFIGURES};

		modes[Modes.VIDEO_EDIT_BLINE.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_BLINE, POINTERS, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_BLINE.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, POINTERS, GRID, SNAP, VIDEO_BLINE,
				SELECTFIGURES };

		modes[Modes.VIDEO_EDIT_PATH.ordinal()][0] = new ModeProcessor[] {
				DRAWFIGURES, VIDEO_PATH, POINTERS, GRID, SNAP };
		modes[Modes.VIDEO_EDIT_PATH.ordinal()][1] = new ModeProcessor[] {
				ZOOMPAN, POINTERS, GRID, SNAP, VIDEO_PATH,
				SELECTFIGURES };
	}

	@Override
	public void switchMode(Modes newMode) {
		// ONE_FINGER_PAN leaves the active providers as they are, so it can be entered from a
		// video or a normal mode without swapping data sources.
		if (newMode != Modes.ONE_FINGER_PAN) {
			if (newMode.isVideoMode()) {
				// group_exit_top is sent only when crossing between normal and video modes, and
				// before the providers change, so its listeners still see the old ones. From a
				// normal mode into VIDEO_BASE sends it once; VIDEO_BASE to VIDEO_EDIT_MOVE sends
				// nothing, and a null currentMode on the first switch sends nothing.
				if (currentMode != null && !currentMode.isVideoMode()) {
					Message.sync("group_exit_top");
				}

				State.current.activeFigureProvider = animFigureProvider;
				State.current.activeSelectionProvider = animSelectionProvider;
			} else {
				if (currentMode != null && currentMode.isVideoMode()) {
					Message.sync("group_exit_top");
				}

				State.current.activeFigureProvider = State.current.baseFigureProvider;
				State.current.activeSelectionProvider = State.current.baseSelectionProvider;
			}
		}

		// The superclass switch runs only after the providers are in place.
		super.switchMode(newMode);
	}

}
