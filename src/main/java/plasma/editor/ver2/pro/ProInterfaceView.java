/*
 * Extends the base editor interface with extra menus, shape and transform dialogs, and an
 * animation ("video") mode. Extra menu slots take ids from the inherited static counter,
 * registerMenus binds a handler to each slot's layout group, and setMenus fills the tmpM slot
 * array for each mode. Each dialog command follows one pattern: read the selection, seed the
 * dialog's static fields, and show it with a callback. When the dialog reports a change, the
 * callback saves state. In video mode it then records the difference as a transformation on the
 * current keyframe; otherwise it edits the figure directly. It then broadcasts "mode_changed".
 */
package plasma.editor.ver2.pro;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.AnimationUtils;
import plasma.editor.ver2.pro.animation.menus.AnimBlineMenuHandler;
import plasma.editor.ver2.pro.animation.menus.AnimColorsMenuHandler;
import plasma.editor.ver2.pro.animation.menus.AnimPathMenuHandler;
import plasma.editor.ver2.pro.animation.menus.AnimSelectMenuHandler;
import plasma.editor.ver2.pro.animation.menus.FilmTapeHandler;
import plasma.editor.ver2.pro.animation.menus.PlayerMenuHandler;
import plasma.editor.ver2.pro.animation.menus.VideoTransMenuHandler;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewAbstract;
import plasma.editor.ver2.pro.animation.transform.SkewX;
import plasma.editor.ver2.pro.animation.transform.SkewY;
import plasma.editor.ver2.pro.dialogs.FileImportDialog;
import plasma.editor.ver2.pro.dialogs.ScaleDialog;
import plasma.editor.ver2.pro.dialogs.ShapeBlineDialog;
import plasma.editor.ver2.pro.dialogs.ShapeEllipseDialog;
import plasma.editor.ver2.pro.dialogs.ShapeImgDialog;
import plasma.editor.ver2.pro.dialogs.ShapePathDialog;
import plasma.editor.ver2.pro.dialogs.ShapeRectDialog;
import plasma.editor.ver2.pro.dialogs.SkewRotateDialog;
import plasma.editor.ver2.pro.dialogs.TransformationMatrixDialog;
import plasma.editor.ver2.pro.dialogs.TranslateDialog;
import plasma.editor.ver2.pro.fonts.TTF2SVGPath;
import plasma.editor.ver2.pro.menus.PathOpsMenuHandler;
import plasma.editor.ver2.pro.menus.SnapPointsEditMenuHandler;
import plasma.graphics.utils.FigureUtils;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.vector.editor.app.pro.R;

public class ProInterfaceView extends InterfaceView {

	/**
	 * Each id is the next free index from the shared menuId counter. A superclass is initialized
	 * before its subclass, so these ids come after any the base class claims in its own static
	 * fields.
	 */
	protected static int pro_bottom_path_ops = menuId++;
	protected static int pro_bottom_snap_points = menuId++;

	/**
	 * Animation-mode menu slots, one per handler registered in registerMenus and chosen in
	 * setMenus.
	 */
	protected static int video_top_tape = menuId++;
	protected static int video_left_select = menuId++;
	protected static int video_bottom_edit = menuId++;
	protected static int video_bottom_colors = menuId++;
	protected static int video_bottom_bline = menuId++;
	protected static int video_bottom_path = menuId++;
	protected static int video_bottom_play = menuId++;
	
	public ProInterfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProInterfaceView(Context context) {
		super(context);
	}

	@Override
	protected int interfaceId() {
		// Points the base class at the pro layout, which must hold every view id looked up in
		// registerMenus.
		return R.layout.main_interface_pro;
	}

	@Override
	protected void registerMenus() {
		// The base handlers are registered first; the lines below only fill the extra slots
		// claimed above, each bound to its own view group in the layout.
		super.registerMenus();
		menus[pro_bottom_path_ops] = new PathOpsMenuHandler();
		menus[pro_bottom_path_ops].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_path_ops), this);
		menus[pro_bottom_snap_points] = new SnapPointsEditMenuHandler();
		menus[pro_bottom_snap_points].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_snap_points), this);
		
		menus[video_top_tape] = new FilmTapeHandler();
		menus[video_top_tape].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_top_tape), this);
		menus[video_left_select] = new AnimSelectMenuHandler();
		menus[video_left_select].registerButtons((ViewGroup) view.findViewById(R.id.mi_menu_video_left_select), this);
		menus[video_bottom_play] = new PlayerMenuHandler();
		menus[video_bottom_play].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_video_play), this);		
		menus[video_bottom_edit] = new VideoTransMenuHandler();
		menus[video_bottom_edit].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_video_transform), this);
		menus[video_bottom_colors] = new AnimColorsMenuHandler();
		menus[video_bottom_colors].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_video_colors), this);
		menus[video_bottom_bline] = new AnimBlineMenuHandler();
		menus[video_bottom_bline].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_video_bline), this);
		menus[video_bottom_path] = new AnimPathMenuHandler();
		menus[video_bottom_path].registerButtons((ViewGroup) view.findViewById(R.id.pro_mi_menu_bottom_video_path), this);
		
		/** adjust widths **/
		HorizontalScrollView tapeHolder = (HorizontalScrollView) view.findViewById(R.id.pro_mi_tape_holder);
		// The film tape holder gets 60% of the screen width, rounded, so a 1080 px screen gives
		// 648 px; its height wraps its content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(GraphicsConfig.screenWidth * 0.6f), LinearLayout.LayoutParams.WRAP_CONTENT);
		tapeHolder.setLayoutParams(lp);
	}

	@Override
	protected int getBottomMenuId(Object menu) {
		// The base lookup wins; only when it returns a negative id is "path_ops" mapped to the pro
		// slot. Any other unknown name stays negative.
		int menuId = super.getBottomMenuId(menu);
		if (menuId < 0) {
			if ("path_ops".equals(menu)) {
				menuId = pro_bottom_path_ops;
			}
		}
		return menuId;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processMenuManagerCommands(Object... params) {
		// The base class handles its own commands first. Here params[0] selects the command group,
		// and for "show_pro_dialog", params[1] names the dialog.
		super.processMenuManagerCommands(params);		
		if ("show_pro_dialog".equals(params[0])) {
			if ("import".equals(params[1])) {
				// The third parameter is optional content shared from outside; when it is absent
				// the import dialog gets null.
				Uri sharedContent = null;
				if (params.length > 2) {
					sharedContent = (Uri) params[2];
				}
				FileImportDialog.showDialog(sharedContent);
			}
			if ("shape_bline".equals(params[1])) {
				// Assumes the selection holds one figure and that it is a BLineFigure; the final
				// local is used later by the dialog callback.
				final BLineFigure bline = (BLineFigure) State.current.activeSelectionProvider.getSelection().getOneFigure();
				ShapeBlineDialog.setInitValues(bline);
				ShapeBlineDialog.showDialog(new Runnable() {
					public void run() {
						if (ShapeBlineDialog.change) {
							Message.sync("save_state");
							// Walks the figure's vertex chain and the dialog's vertex list in step
							// by index. For each vertex that differs, it adds a BLineShape with
							// that index and the deltas of position and both control offsets.
							// Example: vertex 2 moved from x 10 to 15 gives BLineShape(2, 5, ...).
							if (currentMode.isVideoMode()) {
								BLineFigure.Vertex v = bline.first;
								BLineFigure.Vertex n;
								int i = 0;
								while (v != null) {
									n = ShapeBlineDialog.vertexes.get(i);
									if (!v.equals(n)) {
										BLineShape shape = new BLineShape(i, n.x - v.x, n.y - v.y, n.cdx
												- v.cdx, n.cdy - v.cdy, n.c2dx - v.c2dx, n.c2dy - v.c2dy);
										AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
									}
									i++;
									v = v.next;
								}
								// Refreshes the keyframe once, after every per-vertex shape has
								// been added.
								AnimationState.refreshSelectedKeyframe();
							} else {
								// Outside video mode the edited vertexes are written straight into
								// the figure.
								FigureUtils.applyVertexesToBlineFigure(ShapeBlineDialog.vertexes, bline);
							}
							// Re-announcing the unchanged mode lets listeners redraw with the
							// edited figure.
							Message.sync("mode_changed", currentMode);
						}
					};
				});
			}
			if ("shape_path".equals(params[1])) {
				final PathFigure path = (PathFigure) State.current.activeSelectionProvider.getSelection()
						.getOneFigure();
				ShapePathDialog.setInitValues(path);
				// Conversion to a bline is offered only outside video mode, since a figure swap
				// cannot be recorded as a keyframe transformation.
				ShapePathDialog.enableToBline = currentMode.isVideoMode() ? false : true;
				ShapePathDialog.showDialog(new Runnable() {
					public void run() {
						if (ShapePathDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								// fixActions runs on the dialog's copy before createPathShape
								// compares it with the original path. Each returned PathShape is
								// then added to the current keyframe.
								ShapePathDialog.figure.fixActions();
								List<PathShape> list = AnimationUtils.createPathShape(path,
										ShapePathDialog.figure);
								for (PathShape ps : list) {
									AnimationState.addTransformationForSelectionToCurrentKeyFrame(ps);
								}
								AnimationState.refreshSelectedKeyframe();
							} else {
								// The edited actions are copied into the original figure, which is
								// then told to invalidate its path.
								ShapePathDialog.figure.copyActionsTo(path);
								path.invalidatePath();
							}
							Message.sync("mode_changed", currentMode);
						} else if (ShapePathDialog.converted) {
							Message.sync("save_state");
							replaceFigureBy(path, PathUtils.convertPathToBline(path));
							Message.sync("mode_changed", Modes.EDIT_BLINE);
						}
					}
				});
			}
			if ("shape_rect".equals(params[1])) {
				final RectFigure old = (RectFigure) State.current.activeSelectionProvider.getSelection()
						.getOneFigure();
				ShapeRectDialog.setInitValues(old);
				ShapeRectDialog.enableToPath = currentMode.isVideoMode() ? false : true;
				ShapeRectDialog.showDialog(new Runnable() {
					public void run() {
						if (ShapeRectDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								// Records the deltas of each rect edge and of both corner radii.
								// Example: left 10 edited to 20 gives a left delta of 10.
								RectShape shape = new RectShape(ShapeRectDialog.rect.left - old.rect.left,
										ShapeRectDialog.rect.top - old.rect.top,
										ShapeRectDialog.rect.right - old.rect.right,
										ShapeRectDialog.rect.bottom - old.rect.bottom, ShapeRectDialog.rx - old.rx,
										ShapeRectDialog.ry - old.ry);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
								AnimationState.refreshSelectedKeyframe();
							} else {
								// set copies the values into the figure's existing RectF rather
								// than sharing the dialog's rect.
								old.rect.set(ShapeRectDialog.rect);
								old.rx = ShapeRectDialog.rx;
								old.ry = ShapeRectDialog.ry;
							}
							Message.sync("mode_changed", currentMode);
						} else if (ShapeRectDialog.converted) {
							Message.sync("save_state");
							// The rectangle is swapped for its path form, and the editor moves to
							// path editing.
							replaceFigureBy(old, PathUtils.convertToPath(old));
							Message.sync("mode_changed", Modes.EDIT_PATH);
						}
					}
				});
			}
			if ("shape_ellipse".equals(params[1])) {
				final OvalFigure old = (OvalFigure) State.current.activeSelectionProvider.getSelection()
						.getOneFigure();
				ShapeEllipseDialog.setInitValues(old);
				ShapeEllipseDialog.enableToPath = currentMode.isVideoMode() ? false : true;
				ShapeEllipseDialog.showDialog(new Runnable() {
					public void run() {
						if (ShapeEllipseDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								// Records the deltas of centre and radii. Example: cx 50 edited to
								// 60 gives 10.
								OvalShape shape = new OvalShape(ShapeEllipseDialog.cx - old.cx,
										ShapeEllipseDialog.cy - old.cy, ShapeEllipseDialog.rx - old.rx,
										ShapeEllipseDialog.ry - old.ry);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
								AnimationState.refreshSelectedKeyframe();
							} else {
								old.cx = ShapeEllipseDialog.cx;
								old.cy = ShapeEllipseDialog.cy;
								old.rx = ShapeEllipseDialog.rx;
								old.ry = ShapeEllipseDialog.ry;
							}
							Message.sync("mode_changed", currentMode);
						} else if (ShapeEllipseDialog.converted) {
							Message.sync("save_state");
							replaceFigureBy(old, PathUtils.convertToPath(old));
							Message.sync("mode_changed", Modes.EDIT_PATH);
						}
					}
				});
			}
			if ("shape_img".equals(params[1])) {
				final ImageFigure old = (ImageFigure) State.current.activeSelectionProvider.getSelection()
						.getOneFigure();
				ShapeImgDialog.setInitValues(old);
				// Aspect options are disabled in video mode, where only the rect deltas are
				// recorded, with both radii set to 0.
				ShapeImgDialog.enableAspect = currentMode.isVideoMode() ? false : true;
				ShapeImgDialog.showDialog(new Runnable() {
					public void run() {
						if (ShapeImgDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								RectShape shape = new RectShape(ShapeImgDialog.rect.left - old.rect.left,
										ShapeImgDialog.rect.top - old.rect.top, ShapeImgDialog.rect.right
												- old.rect.right, ShapeImgDialog.rect.bottom - old.rect.bottom,
										0, 0);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(shape);
								AnimationState.refreshSelectedKeyframe();
							} else {
								// Outside video mode, aspect ratio and alignment are copied along
								// with the rect.
								old.rect.set(ShapeImgDialog.rect);
								old.aspectRatio = ShapeImgDialog.aspectRatio;
								old.xAlign = ShapeImgDialog.alignX;
								old.yAlign = ShapeImgDialog.alignY;
							}
							Message.sync("mode_changed", currentMode);
						}
					}
				});
			}
			if ("matrix".equals(params[1])) {
				AbstractFigure figure = State.current.activeSelectionProvider.getSelection().getOneFigure();
				// Groups get no matrix dialog; the command does nothing for them.
				if (!(figure instanceof GroupFigure)) {
					TransformationMatrixDialog.showDialog(figure);
				}
			}
			if ("trans_scale".equals(params[1])) {
				// Takes the whole selection as one figure rather than getOneFigure, so the scale
				// applies to everything selected.
				final AbstractFigure figure = State.current.activeSelectionProvider.getSelection();
				ScaleDialog.showDialog(new Runnable() {
					public void run() {
						if (ScaleDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								// The dialog's factors become the keyframe transformation
								// unchanged.
								Scale scale = new Scale(ScaleDialog.x, ScaleDialog.y);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(scale);
								AnimationState.refreshSelectedKeyframe();
							} else {
								figure.scale(ScaleDialog.x, ScaleDialog.y);
							}
							Message.sync("mode_changed", currentMode);
						}
					}
				});
			}
			if ("trans_move".equals(params[1])) {
				// As with scale, the move acts on the whole selection.
				final AbstractFigure figure = State.current.activeSelectionProvider.getSelection();
				TranslateDialog.showDialog(new Runnable() {
					public void run() {
						if (TranslateDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								Move move = new Move(TranslateDialog.x, TranslateDialog.y);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(move);
								AnimationState.refreshSelectedKeyframe();
							} else {
								figure.move(TranslateDialog.x, TranslateDialog.y);
							}
							Message.sync("mode_changed", currentMode);
						}
					}
				});
			}
			if ("trans_skew_rotate".equals(params[1])) {
				final AbstractFigure figure = State.current.activeSelectionProvider.getSelection();
				SkewRotateDialog.showDialog(new Runnable() {
					public void run() {
						if (SkewRotateDialog.change) {
							Message.sync("save_state");
							if (currentMode.isVideoMode()) {
								// Video mode adds three transformations in order: rotate, skew on
								// X, skew on Y. All three use the dialog's dx and dy offsets.
								Rotate rotate = new Rotate(SkewRotateDialog.rotateDx,
										SkewRotateDialog.rotateDy, SkewRotateDialog.rotateAngle);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(rotate);

								SkewAbstract skew = new SkewX(SkewRotateDialog.skewKx,
										SkewRotateDialog.rotateDx, SkewRotateDialog.rotateDy);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(skew);

								SkewAbstract skew1 = new SkewY(SkewRotateDialog.skewKy,
										SkewRotateDialog.rotateDx, SkewRotateDialog.rotateDy);
								AnimationState.addTransformationForSelectionToCurrentKeyFrame(skew1);
								AnimationState.refreshSelectedKeyframe();
							} else {
								// Rotation pivots on the bounds centre shifted by rotateDx and
								// rotateDy. Example: centre (50, 50) with dx 10 gives pivot (60,
								// 50). Bounds are recomputed before the skew because the rotation
								// changes them.
								figure.calculateBounds();
								RectF bounds = figure.getBounds();
								figure.rotate(SkewRotateDialog.rotateAngle, SkewRotateDialog.rotateDx
										+ bounds.centerX(), SkewRotateDialog.rotateDy + bounds.centerY());

								figure.calculateBounds();
								bounds = figure.getBounds();
								figure.skew(SkewRotateDialog.skewKx, SkewRotateDialog.skewKy,
										SkewRotateDialog.rotateDx + bounds.centerX(), SkewRotateDialog.rotateDy
												+ bounds.centerY());
							}
							Message.sync("mode_changed", currentMode);
						}
					}
				});
			}
		}
		if ("text_to_path".equals(params[0])) {
			// params[1] must be a TextFigure; the conversion itself is left to TTF2SVGPath.
			TextFigure tf = (TextFigure) params[1];
			TTF2SVGPath.doConvertTextToPath(tf);
		}
	}

	/**
	 * Puts the new figure where the old one stood in the base figure list, keeping its drawing
	 * order, and makes it the only selection. A null replacement leaves the list and selection
	 * untouched. The old figure must be in the list, since its index is used for the insert.
	 */
	private void replaceFigureBy(AbstractFigure figureToReplace, AbstractFigure replaceBy) {
		if (replaceBy != null) {
			State.current.baseSelectionProvider.getSelection().clear();
			State.current.baseSelectionProvider.getSelection().addFigure(replaceBy);
			List<AbstractFigure> figures = State.current.baseFigureProvider.getFigures();
			int pos = figures.indexOf(figureToReplace);

			// Inserting at the old index pushes the old figure to pos + 1; remove then deletes it
			// by identity, leaving the new one at pos.
			figures.add(pos, replaceBy);
			figures.remove(figureToReplace);
		}
	}

	@Override
	protected void setMenus(Modes newMode) {
		// The base class fills tmpM first; this code only overrides slots for pro and video modes.
		// Slot -1 hides a slot.
		super.setMenus(newMode);
		if (newMode == Modes.EDIT_SNAP_POINTS) {
			// Snap point editing uses the pro bottom menu in slot 3.
			tmpM[3] = pro_bottom_snap_points;
		}
		if (newMode.isVideoMode()) {
			// These checks treat currentMode as the mode being left. Entry into any video mode
			// from a non-video mode other than ONE_FINGER_PAN validates the animation, refreshes
			// the frame, clears the animation selection and rebuilds the tape.
			if (!currentMode.isVideoMode() && currentMode != Modes.ONE_FINGER_PAN) {
				if (Config.fileLog) FileLog.d("Switch to video mode");
				AnimationState.validateConsistency();
				AnimationState.refreshSelectedFrame();
				AnimationState.selection.clear();
				Message.sync("film_rebuild_tape");
			}
			// Default video layout: tape in slot 1, selection menu in slot 0, player in slot 3;
			// the modes below may override these.
			tmpM[1] = video_top_tape;
			tmpM[0] = video_left_select;
			tmpM[3] = video_bottom_play;
			
			// Playback starts only on the transition into VIDEO_PLAY and stops only on the
			// transition out, so setting VIDEO_PLAY again does not restart it.
			if (currentMode != Modes.VIDEO_PLAY && newMode == Modes.VIDEO_PLAY) {
				AnimationState.resumePlayback();
			}
			if (currentMode == Modes.VIDEO_PLAY && newMode != Modes.VIDEO_PLAY) {
				AnimationState.stopPlayback();
			}
			if (newMode == Modes.VIDEO_PLAY) {
				// During playback, slots 0 and 2 are hidden.
				tmpM[0] = -1;
				tmpM[2] = -1;
			}
			// Move, scale and skew-rotate share one bottom transform menu.
			if (newMode == Modes.VIDEO_EDIT_MOVE || newMode == Modes.VIDEO_EDIT_SCALE
					|| newMode == Modes.VIDEO_EDIT_SKEW_ROTATE) {
				tmpM[3] = video_bottom_edit;
			}
			if (newMode == Modes.VIDEO_EDIT_COLORS) {
				tmpM[3] = video_bottom_colors;
				// The colours menu is told to reset each time this mode is entered.
				Message.sync("instruction_to_processor_anim-colors-menu", "reset");
			}
			if (newMode == Modes.VIDEO_EDIT_BLINE) {
				tmpM[3] = video_bottom_bline;
			}
			if (newMode == Modes.VIDEO_EDIT_PATH) {
				tmpM[3] = video_bottom_path;
			}
			if (newMode == Modes.VIDEO_EDIT_RECT) {
				// Rect, image and ellipse animation reuse the base class's bottom edit menus.
				tmpM[3] = bottom_edit_rect;
			}
			if (newMode == Modes.VIDEO_EDIT_IMAGE) {
				tmpM[3] = bottom_edit_img;
			}
			if (newMode == Modes.VIDEO_EDIT_ELLIPSE) {
				tmpM[3] = bottom_edit_ellipse;
			}
		} else {
			if (currentMode != null && currentMode.isVideoMode()) {
			}
		}
	}
}
