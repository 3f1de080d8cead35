/*
 * Holds the editor's shared document and view state in one instance: the figure list and
 * selection, a model-to-screen matrix with its inverse and cached scale and translation, the touch
 * point in model coordinates, page size, the current mode, and a static undo history. Most
 * behaviour is wired in init as Message listeners for panning, zooming, undo, redo, mode changes,
 * new file and imports, so other code changes this state by sending messages. After any direct
 * change to matrix_transform, refreshCurrentMatrix must run so the inverse and the cached values
 * stay in step. SVG loading and saving run on worker threads and report through progress dialogs
 * and toasts.
 */
package plasma.editor.ver2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.SettingsDialog;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.editor.ver2.dialogs.SimpleProgressDialog;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.svg.SVGReader;
import plasma.graphics.vectors.svg.SVGWriter;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.common.VectorEditorActivity;

public class State {

    // USUAL VARIABLES

    public static VectorEditorActivity context;
    // singleton
    public static State current = new State();

    /**
     * Maps model coordinates to screen pixels; panning and zooming post their changes onto it.
     */
    public Matrix matrix_transform;
    /**
     * Inverse of matrix_transform, mapping screen pixels back to model coordinates; it is only
     * correct after invert runs following each change.
     */
    public Matrix matrix_untransform;
    public Matrix matrix_reset;
    /**
     * transX, transY and scale are copied from matrix_transform by refreshCurrentMatrix; scale is
     * the MSCALE_X entry only.
     */
    public float transX;
    public float transY;
    public float scale;
    /**
     * Touch position in model units; setTouchPoint makes all three arrays equal, and
     * isSnappingApplied compares touchPoint with touchPointSnapped afterwards.
     */
    public float[] touchPoint;
    public float[] touchPointNoFilter;
    public float[] touchPointSnapped;

    /**
     * Figures and selection are read through these; init points both active providers at the base
     * ones.
     */
    public FiguresProvider activeFigureProvider;
    public SelectionProvider activeSelectionProvider;
    public FiguresProvider baseFigureProvider;
    public SelectionProvider baseSelectionProvider;

    public GroupFigure enteredGroup;

    public boolean debugMode;
    /**
     * init leaves svgReader and svgWriter null, so they must be assigned before
     * processLoadSharedContent or proceedWithSave runs.
     */
    public SVGReader svgReader;
    public SVGWriter svgWriter;
    /**
     * setPage and setCustomPage always place its origin at 0,0; showViewPortCenter depends on
     * that.
     */
    public RectF viewport;// Page area to draw on [px]
    public PageSize pageSize;// base page size
    public float pageWidth;// Page width in user size, to fit into viewPort in current Orientation
    public float pageHeight;// Page height in user size, to fit into viewPort in current Orientation
    public Dimensions pageDimension;// real units of defined page Size
    public PageOrientation pageOrientation;// Current orientation. Pagesize always has portarate orientation
    /**
     * Both are set to BASE in init and then changed only by the mode_changed listener.
     */
    public Modes previousMode;
    public Modes currentMode;

    // END USUAL VARIABLES

    // INTERNAL VARIABLES

    private float[] tmp;// temp array of 9 elements for short usage
    private RectF tmpRF;// Temp
    /**
     * Static history shared by all instances; undoPosition is the index the next saveState writes
     * to, and entries after the restored one are redo states.
     */
    private static List<UndoEntry> undoCache;
    private static int undoPosition;

    // END INTERNAL VARIABLES

    List<AbstractFigure> figures;
    /**
     * restoreStateAt refills this group from the figure IDs stored in an undo entry.
     */
    GroupFigure selection;

    /**
     * Creates the history list with capacity maxUndoSize on first use and empties it otherwise;
     * resetting the position to 0 makes canUndo and canRedo both false.
     */
    private void clearUndoCache() {
        if (undoCache == null) {
            undoCache = new ArrayList<UndoEntry>(ControlsConfig.maxUndoSize);
        } else {
            undoCache.clear();
        }
        undoPosition = 0;
        System.gc();
    }

    /**
     * Returns the live list itself, so changes made through it affect the document.
     */
    public List<AbstractFigure> getFiguresToSave() {
        return figures;
    }

    public GroupFigure getSelection() {
        return selection;
    }

    /**
     * Private, so State.current is the only instance.
     */
    private State() {
        init();
    }

    /**
     * Stores the activity only; the instance state built by init() is not rebuilt.
     */
    public static void init(VectorEditorActivity context) {
        if (Config.fileLog) {FileLog.d("init (" + context + ")");}
        State.context = context;
    }

    /**
     * Empties the selection and the figure list; the undo history is left as it is.
     */
    public void clearAll() {
        selection.clear();
        figures.clear();
    }

    /**
     * Maps the raw event position through the inverse matrix; with scale 2 and translation (100,
     * 0), a touch at (300, 50) becomes model (100, 25), and that value is copied into the
     * unfiltered and snapped arrays.
     */
    public void setTouchPoint(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        State.current.matrix_untransform.mapPoints(touchPoint);// View to model conversion
        touchPointNoFilter[0] = touchPoint[0];
        touchPointNoFilter[1] = touchPoint[1];
        touchPointSnapped[0] = touchPoint[0];
        touchPointSnapped[1] = touchPoint[1];
    }

    /**
     * Moves the view so model point (cx, cy) lands at screen center: with scale 2, no translation
     * and an 800x600 screen, the center maps to model (200, 150); the offset to (100, 50) is (100,
     * 100) in model units, which becomes (200, 200) pixels, and posting it sends (100, 50) to
     * (400, 300).
     */
    public void showAtCenter(float cx, float cy) {
        tmp[0] = GraphicsConfig.screenWidth / 2.0f;
        tmp[1] = GraphicsConfig.screenHeight / 2.0f;
        State.current.matrix_untransform.mapPoints(tmp);// get middle of screen in model coordinates
        tmp[0] -= cx;
        tmp[1] -= cy;
        // mapRadius yields a scaled length without sign, so signum restores the direction of each
        // offset.
        tmp[0] = Math.signum(tmp[0]) * matrix_transform.mapRadius(tmp[0]);// map to view coordinates ...
        tmp[1] = Math.signum(tmp[1]) * matrix_transform.mapRadius(tmp[1]);
        matrix_transform.postTranslate(tmp[0], tmp[1]);
        matrix_transform.invert(matrix_untransform);
        Message.sync("view_invalidated");
    }

    /**
     * Maps the top-left and bottom-right screen corners into model space, so bounds receives the
     * visible model area and its old contents are overwritten.
     */
    public void transformScreenBounds(RectF bounds) {
        float[] tmp = {0f, 0f, GraphicsConfig.screenWidth, GraphicsConfig.screenHeight};// a rectangle
        State.current.matrix_untransform.mapPoints(tmp);
        bounds.set(tmp[0], tmp[1], tmp[2], tmp[3]);
    }

    /**
     * Bounds are recalculated first so the shift uses the figure's current extent; the rectangle
     * from getBounds is passed on and overwritten with the visible area.
     */
    public float[] calculatePositionShiftToPlaceFigureToCenter(AbstractFigure f) {
        f.calculateBounds();
        tmpRF = f.getBounds();
        float[] result = calculatePositionShiftToPlaceFigureToCenter(tmpRF);
        return result;
    }

    /**
     * Reads the figure center before transformScreenBounds overwrites the argument; the result is
     * visible center minus figure center, e.g. visible center (500, 400) and figure center (100,
     * 100) give a shift of (400, 300).
     */
    public float[] calculatePositionShiftToPlaceFigureToCenter(RectF f_bounds) {
        float fcx = f_bounds.centerX();
        float fcy = f_bounds.centerY();
        transformScreenBounds(f_bounds);
        float dx = f_bounds.centerX() - fcx;
        float dy = f_bounds.centerY() - fcy;
        return new float[]{dx, dy};
    }

    /**
     * Unions the bounds of all listed figures into the scratch rectangle and centers that union.
     */
    public float[] calculatePositionShiftToPlaceFigureToCenter(List<AbstractFigure> list) {
        AbstractFigure.computeUnitedBounds(list, tmpRF);
        float[] result = calculatePositionShiftToPlaceFigureToCenter(tmpRF);
        return result;
    }

    /**
     * Same approach as showAtCenter but targets the viewport's middle, using half the viewport
     * size because its origin is 0,0; the display size is halved with integer division.
     */
    public void showViewPortCenter() {
        Display d = context.getWindowManager().getDefaultDisplay();
        tmp[0] = d.getWidth() / 2;// get middle of screen/view
        tmp[1] = d.getHeight() / 2;
        State.current.matrix_untransform.mapPoints(tmp);// get middle of device screen in model coordinates
        tmp[0] -= viewport.width() / 2;
        tmp[1] -= viewport.height() / 2;
        tmp[0] = Math.signum(tmp[0]) * matrix_transform.mapRadius(tmp[0]);// map to view coordinates ...
        tmp[1] = Math.signum(tmp[1]) * matrix_transform.mapRadius(tmp[1]);
        matrix_transform.postTranslate(tmp[0], tmp[1]);
        matrix_transform.invert(matrix_untransform);
        Message.sync("view_invalidated");
    }

    /**
     * Compares the model-space distance with a pixel tolerance divided by scale: touchPrecision 20
     * plus touchRadius 10 at scale 2 allows up to 15 model units.
     */
    public static boolean isPointTouched(PointF point, float touchRadius) {
        float d = PointF.length(
                current.touchPoint[0] - point.x,
                current.touchPoint[1] - point.y);
        float precision = (ControlsConfig.touchPrecision + touchRadius) / (current.scale);
        return d
                < precision;
    }

    /**
     * Landscape swaps the stored portrait width and height; the viewport is then sized in pixels
     * from the page units.
     */
    public void setPage(PageSize pageSize_arg, PageOrientation orient) {
        pageSize = pageSize_arg;
        pageDimension = pageSize.dimension();
        pageOrientation = orient;
        if (pageOrientation == PageOrientation.Landscape) {
            pageWidth = pageSize.height();
            pageHeight = pageSize.width();
        } else {
            pageWidth = pageSize.width();
            pageHeight = pageSize.height();
        }
        viewport.set(
                0,
                0,
                Dimensions.convert(pageWidth, pageDimension, Dimensions.px),
                Dimensions.convert(pageHeight, pageDimension, Dimensions.px));
    }

    /**
     * A custom page is always recorded as portrait with its given width and height.
     */
    public void setCustomPage(float w, float h, Dimensions dim) {
        pageDimension = dim;
        pageWidth = w;
        pageHeight = h;
        pageOrientation = PageOrientation.Portrait;
        pageSize = PageSize.Custom;
        viewport.set(
                0,
                0,
                Dimensions.convert(pageWidth, pageDimension, Dimensions.px),
                Dimensions.convert(pageHeight, pageDimension, Dimensions.px));
    }

    /**
     * True once other code has moved touchPointSnapped away from touchPoint after the last
     * setTouchPoint.
     */
    public boolean isSnappingApplied() {
        return
                (touchPoint[0] != touchPointSnapped[0]) ||
                        (touchPoint[1] != touchPointSnapped[1]);
    }

    /**
     * viewport must exist before setCustomPage calls viewport.set, and tmp before
     * refreshCurrentMatrix fills it.
     */
    private void init() {
        matrix_transform = new Matrix();
        matrix_transform.reset();
        matrix_untransform = new Matrix();
        matrix_untransform.reset();
        matrix_reset = new Matrix();
        matrix_reset.reset();
        figures = Collections.synchronizedList(new ArrayList<AbstractFigure>());
        selection = new GroupFigure();
        touchPoint = new float[2];
        touchPointNoFilter = new float[2];
        touchPointSnapped = new float[2];
        tmp = new float[9];
        tmpRF = new RectF();
        viewport = new RectF(0, 0, 0, 0);
        setCustomPage(GraphicsConfig.defaultWidth, GraphicsConfig.defaultHeight, GraphicsConfig.defaultDimension);
        refreshCurrentMatrix();
        clearUndoCache();
        // params[0] is the zoom factor; params[1] and params[2], when present, are the
        // screen-pixel pivot.
        Message.addEventListener("view_postscale", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                float zoom = ((Number) params[0]).floatValue();
                // A limit blocks only further zoom in the same direction, so one step can pass it:
                // scale 4.5 with zoomMax 5 and factor 1.25 gives 5.625, after which zoom-ins are
                // ignored but zoom-outs still apply.
                if ((State.current.scale < ControlsConfig.zoomMin) && (zoom < 1)) {
                    if (Config.fileLog) {FileLog.d("ignore zoom, it's too low");}
                    return;
                }
                if ((State.current.scale > ControlsConfig.zoomMax) && (zoom > 1)) {
                    if (Config.fileLog) {FileLog.d("ignore zoom, it's too much");}
                    return;
                }
                if (params.length > 1) {
                    float px = ((Number) params[1]).floatValue();
                    float py = ((Number) params[2]).floatValue();
                    State.current.matrix_transform.postScale(zoom, zoom, px, py);
                } else {
                    // Without a pivot the scale is applied about the screen origin.
                    State.current.matrix_transform.postScale(zoom, zoom);
                }
                refreshCurrentMatrix();
            }
        });
        // params[0] and params[1] are pixel offsets posted onto the view matrix.
        Message.addEventListener("view_posttranslate", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                float dx = ((Number) params[0]).floatValue();
                float dy = ((Number) params[1]).floatValue();
                State.current.matrix_transform.postTranslate(dx, dy);
                refreshCurrentMatrix();
            }
        });
        Message.addEventListener("save_state", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // Skip undo save in video mode
                if (State.current.currentMode.isVideoMode()) {
                    if (Config.fileLog) {FileLog.d("Skip save state in video mode");}
                    return;
                }
                // A new edit drops the redo entries after the current position
                if (undoPosition < undoCache.size()) {
                    undoCache.subList(undoPosition, undoCache.size()).clear();
                }
                // After the trim, undoPosition equals the list size, so saveState appends the
                // snapshot.
                saveState();
            }
        });
        Message.addEventListener("undo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // Skip undo in video mode
                if (State.current.currentMode.isVideoMode()) {
                    if (Config.fileLog) {FileLog.d("Skip undo in video mode");}
                    return;
                }
                undo();
            }
        });
        Message.addEventListener("redo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // Skip redo in video mode
                if (State.current.currentMode.isVideoMode()) {
                    if (Config.fileLog) {FileLog.d("Skip redo in video mode");}
                    return;
                }
                redo();
            }
        });
        Message.addEventListener("clear_undo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                clearUndoCache();
            }
        });
        Message.addEventListener("mode_changed", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // previousMode keeps the mode that was active before the switch.
                State.current.previousMode = State.current.currentMode;
                State.current.currentMode = (Modes) params[0];
            }
        });
        // Resets the file name, returns to BASE, clears the figures and recenters; the undo
        // history is not cleared.
        Message.addEventListener("new_file", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                Config.currentFileName=null;
                Message.sync("mode_changed", Modes.BASE);
                State.current.clearAll();
                State.current.showViewPortCenter();
            }
        });
        Message.addEventListener("import_image", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // params[0] is the image Uri; read failures are logged only, and the stream is
                // closed in finally whether or not the insert succeeded.
                Uri content=(Uri)params[0];
                InputStream is = null;
                try {
                    is = State.context.getContentResolver().openInputStream(content);
                    MenuActions.InsertImageAction.readImageAndInsert(is, null);
                } catch (Exception e) {
                    Log.e("State","unable to read image from Uri ["+content+"]",e);
                    if (Config.fileLog) {FileLog.d("unable to read image from Uri ["+content+"]",e);}
                }finally {
                    try{
                        if(is!=null) is.close();
                    }catch (IOException e){}
                }
            }
        });
        Message.addEventListener("import_svg", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                Uri content=(Uri)params[0];
                State.processLoadSharedContent(content);
            }
        });
        baseFigureProvider = new BaseFiguresProvider();
        baseSelectionProvider = new BaseSelectionProvider();
        activeFigureProvider = baseFigureProvider;
        activeSelectionProvider = baseSelectionProvider;
        previousMode = Modes.BASE;
        currentMode = Modes.BASE;
    }

    /**
     * Shows a progress dialog, loads the content on a new thread, then on success resets the file
     * name, leaves any entered group, returns to BASE and recenters; on failure a warning dialog
     * is built inside a post_runnable message.
     */
    public static void processLoadSharedContent(final Uri content) {
        SimpleProgressDialog.showDialog(R.string.fileLoading);
        Thread t = new Thread(new Runnable() {
            public void run() {
                final boolean success = State.current.svgReader.loadSharedContent(State.context,content);
                if (success) {
                    Config.currentFileName = null;
                    Message.sync("group_exit_top");
                    Message.sync("mode_changed", Modes.BASE);
                    State.current.showViewPortCenter();
                    Message.sync("imagecache_invalidated");
                    Message.sync("view_invalidated");
                    SimpleProgressDialog.close();
                    SimpleAlertDialog.showDialog(R.string.fileLoadOk);
                } else {
                    SimpleProgressDialog.close();
                    Message.sync("post_runnable", new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(State.context);
                            builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage(R.string.fileSimplectorLoadError);
                            builder.setPositiveButton(R.string.common_cancel, null);
                            // Pro builds offer importing through the pro dialog; other builds
                            // offer a store link for the pro app.
                            if (Config.isPro) {
                                builder.setNeutralButton(R.string.file_import_title, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message.sync("instruction_to_processor_menu_manager", "show_pro_dialog", "import", content);
                                    }
                                });
                            } else {
                                builder.setNeutralButton(R.string.msgBuySimplectorPro, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message.sync("instruction_to_processor_activity", "external", "market://details?id=plasma.vector.editor.app.pro");
                                    }
                                });
                            }
                            AlertDialog ad = builder.create();
                            ad.show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Recomputes the inverse and copies the scale and translation entries out of the nine matrix
     * values.
     */
    public void refreshCurrentMatrix() {//Must be called manualy due pure matrix operations(postScale(),postTranslate() e.t.c)
        matrix_transform.invert(matrix_untransform);
        matrix_transform.getValues(tmp);
        scale = tmp[Matrix.MSCALE_X];
        transX = tmp[Matrix.MTRANS_X];
        transY = tmp[Matrix.MTRANS_Y];
    }

    /**
     * The entry's figure list becomes the live list as is, and each stored selection ID is looked
     * up in it; every ID that is not found resets the entry's mode to its base mode and sends
     * group_exit_top.
     */
    public void restoreStateAt(int undoPos) {
        UndoEntry ue = undoCache.get(undoPos);
        selection.clear();
        figures = ue.figures;
        for (long figId : ue.selection) {
            AbstractFigure af = AbstractFigure.findFigureById(figures, figId);
            if (af != null) {
                selection.addFigure(af);
            } else {
                if (Config.fileLog) {FileLog.d("Broken reference! Figure with [" + figId + "] doesn't exist");}
                // Fall back to the base mode of the same kind
                if (ue.mode.isVideoMode()) {
                    ue.mode = Modes.VIDEO_BASE;
                } else {
                    ue.mode = Modes.BASE;
                }
                Message.sync("group_exit_top");
            }
        }
        Message.sync("mode_changed", ue.mode);
    }

    /**
     * Stores clones of every figure plus the current mode, and the selection as IDs so
     * restoreStateAt can resolve them against the cloned list.
     */
    private void saveState() {
        UndoEntry save = new UndoEntry();
        save.figures = Collections.synchronizedList(new ArrayList<AbstractFigure>());
        for (AbstractFigure f : figures) {
            save.figures.add(f.clone());
        }
        save.mode = currentMode;
        save.selection = new long[selection.getFigures().size()];
        int i = 0;
        for (AbstractFigure f : selection.getFigures()) {
            save.selection[i++] = f.getId();
        }
        // This overwrite happens on the undo path, where the position can point at an existing
        // entry.
        if (undoPosition < undoCache.size()) {
            undoCache.remove(undoPosition);
        }
        undoCache.add(undoPosition, save);
        undoPosition++;
        // With maxUndoSize 20, a save that brings the position to 21 drops the oldest entry and
        // sets the position back to 20.
        if (undoPosition > ControlsConfig.maxUndoSize) {
            undoCache.remove(0);// Remove one at base
            undoPosition--;
        }
        if (Config.fileLog) {FileLog.d("[Save] Undo cahce pos[" + undoPosition + "], size [" + undoCache.size() + "]");}
    }

    /**
     * With size 4 and position 2, canRedo holds, the position becomes 3 and entry 3 is restored.
     */
    private void redo() {
        if (Config.fileLog) {FileLog.d("[Redo] [Start] Undo cahce size [" + undoPosition + "], size [" + undoCache.size() + "]");}
        if (canRedo()) {
            undoPosition++;
            restoreStateAt(undoPosition);
            Message.sync("imagecache_invalidated");
        }
        if (Config.fileLog) {FileLog.d("[Redo] Undo cahce size [" + undoPosition + "], size [" + undoCache.size() + "]");}
    }

    public static boolean canUndo() {
        return (undoCache.size() > 0) && (undoPosition > 0);
    }

    /**
     * The last entry is the newest state, so redo needs at least one entry after the current
     * position.
     */
    public static boolean canRedo() {
        return (undoPosition < (undoCache.size() - 1)) && (undoCache.size() > 0);
    }

    /**
     * Saves the current state first so it can be redone: with three entries and position 3, the
     * save appends a fourth (position 4), the two decrements give 2, and entry 2 is restored.
     */
    private void undo() {
        if (Config.fileLog) {FileLog.d("[Undo] [Start] Undo cahce position [" + undoPosition + "], size [" + undoCache.size() + "]");}
        if (canUndo()) {
            saveState();// to give ability to redo it
            undoPosition--;
            undoPosition--;
            restoreStateAt(undoPosition);
            Message.sync("imagecache_invalidated");
        }
        if (Config.fileLog) {FileLog.d("[Undo] Undo cahce position [" + undoPosition + "], size [" + undoCache.size() + "]");}
    }

    /**
     * Takes the next ID from the counter (counter 7 gives ID 7 and leaves 8) and applies the
     * current style settings; the name is the simple class name plus "-7". The figure goes into
     * the base provider's list, not the active one.
     */
    public void addNewFigure(AbstractFigure f) {
        f.setId(FiguresConfig.idCounter++);
        f.setFillColor(FiguresConfig.currentFigureFillColor);
        f.setColor(FiguresConfig.currentFigureColor);
        f.setStrokeWidthPx(FiguresConfig.currentFigureLineWidthPx);
        f.setStrokeCap(FiguresConfig.currentFigureStrokeCap);
        f.setStrokeJoin(FiguresConfig.currentFigureStrokeJoin);
        f.setStrokeMitter(FiguresConfig.currentFigureMiter);
        f.setVisible(true);
        String name = f.getClass().getSimpleName() + "-" + f.getId();
        f.setName(name);
        baseFigureProvider.getFigures().add(f);
        Message.sync("imagecache_invalidated");
        Message.sync("view_invalidated");
    }

    /**
     * Acts only on key-down events; it returns true when the key was handled and false to let the
     * system handle it.
     */
    public boolean processKey(int keyCode, KeyEvent event) {
        if (Config.fileLog) {FileLog.d("Keycode [" + keyCode + "], event [" + event + "]");}
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A visible help overlay is hidden first; in BASE mode the key is left to the system;
            // video sub-modes return to VIDEO_BASE and every other mode returns to BASE.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (GraphicsConfig.quickHelpIndicator) {
                    Message.sync("instruction_to_processor_helptipsview", "hide");
                    return true;
                }
                if (State.current.currentMode == Modes.BASE) {
                    return false;
                }
                if (State.current.currentMode.isVideoMode() && (State.current.currentMode != Modes.VIDEO_BASE)) {
                    Message.sync("mode_changed", Modes.VIDEO_BASE);
                    return true;
                }
                Message.sync("mode_changed", Modes.BASE);
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left posts a positive x translation, moving the content right by translate_step
                // pixels; the other arrows mirror this.
                Message.sync("view_posttranslate", ControlsConfig.translate_step, 0);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Message.sync("view_posttranslate", -ControlsConfig.translate_step, 0);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                Message.sync("view_posttranslate", 0, ControlsConfig.translate_step);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                Message.sync("view_posttranslate", 0, -ControlsConfig.translate_step);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                float px = GraphicsConfig.screenWidth / 2.0f;
                float py = GraphicsConfig.screenHeight / 2.0f;
                Message.sync("view_postscale", ControlsConfig.zoom_step, px, py);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                float px = GraphicsConfig.screenWidth / 2.0f;
                float py = GraphicsConfig.screenHeight / 2.0f;
                Message.sync("view_postscale", 1.0f / ControlsConfig.zoom_step, px, py);
                Message.sync("view_invalidated");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                SettingsDialog.showDialog();
                return true;
            }
        }
        return false;
    }

    public void shareFile(String filePath, String mimeType) {
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Uri fileUri = Uri.fromFile(new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType(mimeType);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.shareDrawing)));
    }

    public void shareFiles(Collection<String> filePaths, String mimeType) {
        if (mimeType == null) {
            mimeType = "*/*";
        }
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String imgFile : filePaths) {
            Uri imgUri = Uri.fromFile(new File(imgFile));
            imageUris.add(imgUri);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType(mimeType);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.shareDrawing)));
    }

    /**
     * Writes the SVG on a new thread, then handles the result in a post_runnable message: it
     * closes the progress dialog, shows a toast and runs okHandler only on success.
     */
    public void proceedWithSave(final String file, final Runnable okHandler) {
        SimpleProgressDialog.showDialog(R.string.fileSaving);
        Thread t = new Thread(new Runnable() {
            public void run() {
                final boolean success = State.current.svgWriter.write(file);
                Message.sync("post_runnable", new Runnable() {
                    public void run() {
                        if (success) {
                            SimpleProgressDialog.close();
                            Toast toast = Toast.makeText(State.context, R.string.fileSaveOk, Toast.LENGTH_SHORT);
                            toast.show();
                            if (okHandler != null) {
                                okHandler.run();
                            }
                        } else {
                            SimpleProgressDialog.close();
                            Toast toast = Toast.makeText(State.context, R.string.fileSaveError, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * A snapshot: cloned figures, the selected figure IDs and the mode that was active.
     */
    private static class UndoEntry {
        List<AbstractFigure> figures;
        long[] selection;// selected figure ID
        Modes mode;
    }

}
