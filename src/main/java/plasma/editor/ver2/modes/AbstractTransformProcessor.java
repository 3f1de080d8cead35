/*
 * Lets the user drag a whole selection (a GroupFigure) around the canvas. A subclass supplies the
 * control point positions from the selection bounds. Touch events flow through processTouchEvent:
 * a down inside the bounds snapshots the selection's transformations in startChanges, each drag
 * recomputes the offset in updateMove, and the up applies it and commits. A fling can delete the
 * selection, and a single tap inside the bounds can switch mode. In simple edit mode a translucent
 * proxy rectangle moves instead, and the real selection only changes on commit. reset must run
 * before drawing or touch handling, because it sets the selection that all of them read.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.DrawablePointer;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.TransformUtils;
import plasma.graphics.utils.TransformationTree;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.common.R;

/**
 * As a pointer provider it also reports which control points lie under a touch and supplies the
 * bitmap drawn for each one.
 */
public abstract class AbstractTransformProcessor extends ModeProcessor implements Pointer.PointerProvider, DrawablePointer.Object2PointerWithBitmap {
    @Override
    public String name() {
        return "abstract-transform-processor";
    }

    /**
     * Bit mask of touched control points; 0 means no control point is touched, which is treated as
     * a drag of the body.
     */
    protected int touchedPoint;
    /**
     * Holds one entry per control point bitmap, and drawModeView draws point i only while entry i
     * is true. It therefore needs at least as many entries as controlPointBitmaps.
     */
    protected boolean[] pointsToShow;

    /**
     * Scratch arrays of x,y pairs filled by setControlPointsCoordinates. The draw copy is later
     * mapped to screen space, while the touch copy stays in the bounds' coordinates. None of these
     * three arrays is allocated in this class.
     */
    protected float[] controlPointsDrawTmp;
    protected float[] controlPointsTouchTmp;
    protected Bitmap[] controlPointBitmaps;
    /**
     * moveStarted is set by a down inside the bounds and moveInProgress by the first drag after
     * it. The up branch requires moveInProgress, so a down followed straight by an up commits no
     * move.
     */
    private boolean moveInProgress;
    private boolean moveStarted;

    /**
     * Toggled by the instruction_to_processor_tap_ignore message; while it is true, a single tap
     * never switches mode.
     */
    protected boolean ignoreTap;

    /**
     * Writes the control point pairs for the given bounds into coords, in the same space as the
     * bounds; callers map the result to screen space themselves when they need to.
     */
    public abstract void setControlPointsCoordinates(RectF bounds, float[] coords);

    /**
     * Places tooltip textNum beside control point cooridx (an x index, with y following it) and
     * anchors it on the point itself. It reads screen positions from controlPointsDrawTmp, which
     * setToolTipsInfo fills. Example: a point at (100, 40) with deltaX 10 and deltaY -20 gives
     * left 110, top 20 and anchor (100, 40).
     */
    protected void setCoordsForTooltips(float[] lefts, float[] tops, float[] anchorX, float[] anchorY, int textNum, int cooridx, float deltaX, float deltaY) {
        lefts[textNum] = controlPointsDrawTmp[cooridx] + deltaX;
        anchorX[textNum] = controlPointsDrawTmp[cooridx];

        tops[textNum] = controlPointsDrawTmp[cooridx + 1] + deltaY;
        anchorY[textNum] = controlPointsDrawTmp[cooridx + 1];
    }

    @Override
    public int setToolTipsInfo(int startTooltipsBufferPos, int[] buf, float[] left, float[] top, float[] anchorX, float[] anchorY) {
        // Fills controlPointsDrawTmp with screen positions for subclasses, then writes two string
        // resources from the given buffer position and returns how many it added.
        selection.calculateBounds();
        RectF bounds = selection.getBounds();

        setControlPointsCoordinates(bounds, controlPointsDrawTmp);
        State.current.matrix_transform.mapPoints(controlPointsDrawTmp);

        buf[startTooltipsBufferPos++] = R.string.ht_edit_switch_mode;
        buf[startTooltipsBufferPos++] = R.string.ht_edit_move;

        return 2;
    }

    /**
     * Active selection captured in reset and shared by every drawing and touch method here.
     */
    protected GroupFigure selection;

    protected void initBuffersVars() {
        pointsXY = new float[2];
    }

    public void init() {
        super.init();
        initBuffersVars();

        // Any first argument other than the two known strings leaves ignoreTap unchanged.
        Message.addEventListener("instruction_to_processor_tap_ignore", new Message.EventListener() {
            @Override
            public void event(Object... objects) {
                if ("tap_ignore".equals(objects[0]))
                    ignoreTap = true;

                if ("tap_process".equals(objects[0]))
                    ignoreTap = false;
            }
        });
    }

    /**
     * Snapshot taken in startChanges. Every move reapplies it before offsetting, so offsets are
     * always measured from the down position and never pile up.
     */
    protected TransformationTree initialState;
    protected RectFigure simpleObject;

    /**
     * Resyncs the proxy to the selection's current bounds with an identity transformation, so
     * later moves are measured from there; outside simple edit mode it does nothing.
     */
    protected void resetSimpleObject() {
        if (GraphicsConfig.simpleEditMode) {
            if (simpleObject == null) {
                simpleObject = new RectFigure();
                simpleObject.setFillColor(0x20000000);
                simpleObject.setColor(Color.WHITE);
                simpleObject.setStrokeWidthPx(ControlsConfig.editLineWidth);
            }

            selection.calculateBounds();
            simpleObject.rect.set(selection.getBounds());
            simpleObject.getTransformation().reset();
        }
    }


    /**
     * Makes this object the pointer provider, clears the touch and move state, shows every control
     * point and takes the current selection.
     */
    public void reset() {
        Message.sync("pointer_provider_changed", this);

        touchedPoint = 0;

        moveStarted = false;
        moveInProgress = false;

        showAllPoints();

        selection = State.current.activeSelectionProvider.getSelection();

        resetSimpleObject();
    }

    protected void showAllPoints() {
        Arrays.fill(pointsToShow, true);
    }

    protected void hideAllPoints() {
        for (int i = 0; i < pointsToShow.length; i++)
            pointsToShow[i] = false;
    }

    /**
     * Offset from the down point to the latest touch point, written by updateMove and read when
     * the move is applied or logged.
     */
    protected float totalDx, totalDy;


    /**
     * Draws the proxy in document space, then switches the canvas to the reset matrix so the
     * control point bitmaps keep their pixel size. Each bitmap is centred on its mapped point.
     */
    public void drawModeView(Canvas canvas) {
        if (!selection.isEmpty()) {

            if (GraphicsConfig.simpleEditMode)
                simpleObject.draw(canvas, State.current.matrix_transform);

            canvas.setMatrix(State.current.matrix_reset);

            setControlPointsCoordinates(getSelectionBounds(), controlPointsDrawTmp);
            State.current.matrix_transform.mapPoints(controlPointsDrawTmp);

            int indexMask = 0;
            // Bitmap i belongs to coordinate pair i, so indexMask advances by two for each bitmap.
            for (int i = 0; i < controlPointBitmaps.length; i++, indexMask += 2) {
                if (pointsToShow[i]) {
                    Bitmap b = controlPointBitmaps[i];
                    canvas.drawBitmap(b,
                            controlPointsDrawTmp[indexMask] - b.getWidth() / 2,
                            controlPointsDrawTmp[indexMask + 1] - b.getHeight() / 2, null);
                }
            }
        }

    }

    /**
     * Saves state before anything changes, then records the initial transformations and zeros the
     * offset.
     */
    public void startChanges() {
        Message.sync("save_state");

        initialState = TransformUtils.getTransformationTree(selection);
        resetSimpleObject();

        totalDx = 0;
        totalDy = 0;
    }

    /**
     * Outside simple mode the drags have already moved the selection, so only the caches and the
     * view need invalidating.
     */
    public void commitChanges() {
        if (Config.fileLog)
            FileLog.d("Move dx=[" + totalDx + "], dy=" + totalDy + "]");

        if (GraphicsConfig.simpleEditMode) {
            applyTransformationToSelection();
            resetSimpleObject();
        }

        Message.sync("imagecache_invalidated");
        Message.sync("view_invalidated");
    }

    /**
     * Restores the snapshot and then translates. For example, a drag from (10, 10) to (25, 5)
     * moves the selection by (15, -5) from where it started.
     */
    protected void applyTransformationToSelection() {
        TransformUtils.applyTransformationTree(initialState, selection);
        selection.move(totalDx, totalDy);
    }

    /**
     * isSnapped only matters when a control point is touched; a body drag always uses the
     * unfiltered touch point.
     */
    public void updateMove(boolean isSnapped) {
        float x = State.current.touchPointNoFilter[0];
        float y = State.current.touchPointNoFilter[1];

        if (touchedPoint != 0) {
            if (isSnapped) {
                x = State.current.touchPointSnapped[0];
                y = State.current.touchPointSnapped[1];
            } else {
                x = State.current.touchPoint[0];
                y = State.current.touchPoint[1];
            }
        }

        totalDx = x - initialX;
        totalDy = y - initialY;

        // In simple mode only the proxy moves, and it starts from identity each time, so its
        // offset is absolute as well.
        if (GraphicsConfig.simpleEditMode) {
            simpleObject.getTransformation().reset();
            simpleObject.move(totalDx, totalDy);
        } else {
            applyTransformationToSelection();
        }
    }

    /**
     * Passes unmapped control point coordinates to putTouchedPointCoords, which picks the ones
     * matching touchFlag.
     */
    @Override
    public void putRealCoordsXY(int touchFlag, float[] coords) {
        if (!selection.isEmpty()) {
            setControlPointsCoordinates(getSelectionBounds(), controlPointsDrawTmp);
            putTouchedPointCoords(controlPointsDrawTmp, touchFlag, coords);
        }
    }

    public void onTouchDownAction(int touchedPoint) {
        this.touchedPoint = touchedPoint;
    }

    public Matrix getObjectTransformation() {
        return State.current.matrix_reset;
    }

    public int getColor(int forPoint) {
        return Color.WHITE;
    }

    public Bitmap getBitmap(int forPoint) {
        // Takes the index of the highest set bit. For example, flag 4 gives 31 - 29 = 2, while
        // flag 0 gives -1, which returns null just as an index past the array does.
        int idx = 31 - Integer.numberOfLeadingZeros(forPoint);
        Bitmap bitmap = null;
        if (idx >= 0 && idx < controlPointBitmaps.length)
            bitmap = controlPointBitmaps[idx];

        return bitmap;
    }


    public void drawDebugInfo(Canvas canvas, float screenTouchX, float screenTouchY) {
    }

    protected float initialX, initialY;

    /**
     * In simple mode the proxy's bounds are used, so the handles and hit tests follow the preview
     * rather than the unmoved selection.
     */
    protected RectF getSelectionBounds() {
        RectF bounds;

        if (GraphicsConfig.simpleEditMode) {
            simpleObject.calculateBounds();
            bounds = simpleObject.getBounds();
        } else {
            selection.calculateBounds();
            bounds = selection.getBounds();
        }
        return bounds;
    }

    /**
     * This value is sent with mode_changed on a single tap inside the bounds.
     */
    protected Modes switchToMode() {
        return null;
    }

    @Override
    public boolean processTouchEvent(TouchEvent e) {
        boolean handled = false;

        RectF bounds = getSelectionBounds();

        if (!selection.isEmpty()) {
            float x = State.current.touchPointNoFilter[0];
            float y = State.current.touchPointNoFilter[1];

            // A down starts a move only when it lands inside the bounds, and it also arms the long
            // press.
            if (e.isDown()) {
                if (bounds.contains(x, y)) {
                    initialX = x;
                    initialY = y;

                    moveStarted = true;
                    handled = true;

                    startChanges();

                    if (Config.fileLog)
                        FileLog.d("move started");

                    processLongPressStart(e);
                }
            } else if (moveStarted && e.isDrag()) {
                processLongPressCheck(e);

                moveInProgress = true;

                updateMove(false);

                handled = true;
            } else if (moveInProgress && e.isUp()) {
                updateMove(State.current.isSnappingApplied());

                moveInProgress = false;
                moveStarted = false;
                handled = true;

                longPressActive = false;
                commitChanges();

                if (Config.fileLog)
                    FileLog.d("move finished");
            } else if (e.isFling() && ControlsConfig.deleteOnFlingEnabled) {
                if (Config.fileLog)
                    FileLog.d("remove figure");

                longPressActive = false;

                startChanges();

                State.current.activeFigureProvider.removeFigures(selection.getFigures());
                State.current.activeSelectionProvider.clearSelectionAndBaseMode();

                commitChanges();

                handled = true;
            }

            // A tap is considered only when no branch above has consumed the event.
            if (!ignoreTap && !handled && e.isSingleTap()) {
                if (bounds.contains(x, y)) {
                    longPressActive = false;
                    Message.sync("mode_changed", switchToMode());
                    handled = true;
                }
            }
        }

        return handled;
    }


    protected float longPressStartScreenX, longPressStartScreenY;
    protected boolean longPressActive;

    /**
     * Acts only when bit value 2 of figureStyleDialogOpenFlag is set. It posts a check 500 ms
     * later that opens the properties menus if the press is still active, and that check clears
     * the flag in either case. An up after a drag, a fling or a mode-switching tap clears the flag
     * earlier and so cancels it.
     */
    protected void processLongPressStart(TouchEvent e) {
        if ((FiguresConfig.figureStyleDialogOpenFlag & 2) != 0) {

            Message.sync("post_runnable", new Runnable() {
                @Override
                public void run() {
                    if (longPressActive) {
                        Message.sync("block_taps");

                        Message.sync("instruction_to_processor_edit-colors-menu", "show-properties");
                        Message.sync("instruction_to_processor_anim-colors-menu", "show-properties");
                    }

                    longPressActive = false;
                }
            }, 500L);


            longPressStartScreenX = e.points[0];
            longPressStartScreenY = e.points[1];
            longPressActive = true;
        }
    }

    protected void processLongPressCheck(TouchEvent e) {
        if (longPressActive)
            longPressActive = PointF.length(e.points[0] - longPressStartScreenX, e.points[1] - longPressStartScreenY) < ControlsConfig.touchPrecision;
    }

    protected float[] pointsXY;


    @Override
    public List<Pointer> touchObjectAndGetPointers(float screenX, float screenY) {
        List<Pointer> result = new ArrayList<Pointer>();

        if (!selection.isEmpty()) {
            // Precision is given in screen pixels; dividing by the view scale keeps the hit area
            // the same size on screen at any zoom.
            float pointTouchPrecision = ControlsConfig.touchPrecision / State.current.scale;
            float tx = State.current.touchPoint[0];
            float ty = State.current.touchPoint[1];

            setControlPointsCoordinates(getSelectionBounds(), controlPointsTouchTmp);

            touchedPoint = getTouchFlagForPoints(controlPointsTouchTmp, tx, ty, pointTouchPrecision);

            if (touchedPoint != 0) {
                // Adds one DrawablePointer per set bit, lowest bit first; for example, flag 6
                // yields pointers 2 and 4.
                for (int i = 1; i <= touchedPoint; i <<= 1) {
                    if ((touchedPoint & i) != 0)
                        result.add(new DrawablePointer(i, this));
                }
            }
            // A single hit yields no pointer and clears touchedPoint, so pointers are only offered
            // when several control points overlap the touch.
            if (result.size() == 1) {
                result.clear();
                touchedPoint = 0;
                if (Config.fileLog)
                    FileLog.d("only one pointer found. We clear it explicitly even for 'always use pointer flag'");

            }
        }

        return result;
    }

    /**
     * Identifies this provider by the selection object's hash code.
     */
    public String getId() {
        return "" + selection.hashCode();
    }

}
