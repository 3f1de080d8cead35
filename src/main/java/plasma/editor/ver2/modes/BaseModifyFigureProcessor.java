/*
 * Edits a single figure by dragging one of its control points, whose positions a subclass supplies
 * in the figure's own coordinates. touchObjectAndGetPointers and onTouchDownAction record the
 * points under the touch as a bit mask. A down event then starts an edit only if one of those
 * recorded points is within precision. Each drag maps the touch back into figure coordinates
 * through the inverted figure transformation and hands it to updateObject, and the up event
 * optionally reapplies the snapped point before committing. Drawing tints the figure and circles
 * each control point in screen space.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;

public abstract class BaseModifyFigureProcessor extends ModeProcessor implements Pointer.PointerProvider, Pointer.Object2Pointer {
    /**
     * Figure taken in reset; while it is null, nothing is drawn and no touches are handled.
     */
    protected AbstractFigure object;

    protected Paint pointsPaint;
    protected float radius;
    /**
     * Bit mask of picked control points, where bit 1 is the first x,y pair, bit 2 the second, and
     * so on.
     */
    protected int currentlyTouchedPoint;

    /**
     * Scratch matrix shared by drawing and touch mapping; each user overwrites it fully before
     * use.
     */
    protected Matrix tmpMatrix;
    protected ColorFilter editColorFilter;

    /**
     * Buffers that must hold every control point pair, one for hit testing and one for drawing;
     * they are not allocated in this class.
     */
    protected float[] pointsBufTouch;
    protected float[] pointsBufDraw;

    /**
     * Snapped coordinates replace the filtered ones when requested, and the result is left in
     * tmp2forTouch in figure-local coordinates.
     */
    protected void setupTmpTouchPoints(boolean snap) {
        tmp2forTouch[0] = State.current.touchPoint[0];
        tmp2forTouch[1] = State.current.touchPoint[1];

        if (snap) {
            tmp2forTouch[0] = State.current.touchPointSnapped[0];
            tmp2forTouch[1] = State.current.touchPointSnapped[1];
        }

        object.getTransformation().invert(tmpMatrix);
        tmpMatrix.mapPoints(tmp2forTouch);
    }

    @Override
    public void init() {
        super.init();

        pointsPaint = new Paint();
        pointsPaint.setAntiAlias(true);
        pointsPaint.setStrokeWidth(ControlsConfig.editLineWidth);
        radius = ControlsConfig.pointRadius;

        tmpMatrix = new Matrix();
        tmp2forTouch = new float[2];

        // Multiplies by a mostly transparent black to tint the figure while it is being edited.
        editColorFilter = new PorterDuffColorFilter(0x20000000, PorterDuff.Mode.MULTIPLY);
    }


    @Override
    public void reset() {
        object = State.current.activeSelectionProvider.getSelection().getOneFigure();

        Message.sync("pointer_provider_changed", this);
        pointTouched = false;
        currentlyTouchedPoint = 0;
    }

    protected abstract void setControlPoints(float[] coords);

    @Override
    public void drawModeView(Canvas c) {
        if (object != null) {
            object.draw(c, State.current.matrix_transform, editColorFilter);

            // The figure transformation followed by the view transformation takes local control
            // points straight to screen pixels, which are drawn after the canvas matrix is reset.
            tmpMatrix.set(object.getTransformation());
            tmpMatrix.postConcat(State.current.matrix_transform);
            c.setMatrix(State.current.matrix_reset);

            float[] c1 = pointsBufDraw;

            setControlPoints(c1);
            tmpMatrix.mapPoints(c1);

            // i advances by two inside the drawCircle arguments and bit doubles for each point, so
            // point n is coloured by getColor(1 << n).
            for (int i = 0, bit2 = 1; i < c1.length; bit2 <<= 1) {
                pointsPaint.setColor(getColor(bit2));
                c.drawCircle(c1[i++], c1[i++], radius, pointsPaint);
            }
        }
    }

    protected boolean inDistance(float[] c1, int index, float x, float y, float precision) {
        return PointF.length(c1[index] - x, c1[index + 1] - y) < precision;
    }

    /**
     * On a hit it fills tooltip slot startTooltipsBufferPos: anchored on the point's draw
     * position, shifted right by w2 and showing resource. It returns whether the point is within
     * precision and leaves the slot untouched on a miss.
     */
    protected boolean checkInDistanceAndSetResource(
                                                    float[] c1,
                                                    int[] buf,
                                                    float[] anchorX, float[] anchorY,
                                                    float[] left, float[] top,
                                                    int startTooltipsBufferPos,
                                                    int index,
                                                    float x, float y,
                                                    float precision,
                                                    float w2,
                                                    int resource) {

        boolean inDistance = inDistance(c1, index, x, y, precision);
        if (inDistance) {
            anchorX[startTooltipsBufferPos] = pointsBufDraw[index];
            anchorY[startTooltipsBufferPos] = pointsBufDraw[index + 1];
            left[startTooltipsBufferPos] = pointsBufDraw[index] + w2;
            top[startTooltipsBufferPos] = pointsBufDraw[index + 1];
            buf[startTooltipsBufferPos] = resource;
        }

        return inDistance;
    }

    protected float[] tmp2forTouch;

    protected boolean pointTouched;

    // event types: 0 = down, 2 = drag, 1 = up
    @Override
    public boolean processTouchEvent(TouchEvent e) {
        boolean result = false;

        if (object != null) {
            // Hit testing runs only on a down while no point is held.
            if (!pointTouched && e.type == 0)
                pointTouched = isPointTouchedAt(State.current.touchPoint[0], State.current.touchPoint[1]);

            if (pointTouched) {
                if (e.type == 0) {
                    startChanges();
                    result = true;
                }

                if (e.type == 2) {
                    setupTmpTouchPoints(false);
                    updateObject(tmp2forTouch[0], tmp2forTouch[1]);
                    result = true;
                }

                // The snapped position is applied only when snapping applies; otherwise the last
                // drag position stands.
                if (e.type == 1) {
                    if (State.current.isSnappingApplied()) {
                        setupTmpTouchPoints(true);
                        updateObject(tmp2forTouch[0], tmp2forTouch[1]);
                    }

                    pointTouched = false;
                    commit();
                    result = true;
                }
            }
        }

        return result;
    }

    protected abstract void updateObject(float ox, float oy);

    protected void startChanges() {
        Message.sync("save_state");
    }

    protected void commit() {
        Message.sync("view_invalidated");
        Message.sync("imagecache_invalidated");
    }

    public void drawDebugInfo(Canvas canvas, float screenTouchX, float screenTouchY) {
    }

    /**
     * Returns true only for a point within precision whose bit is also set in
     * currentlyTouchedPoint, so the point must already have been picked. For example, with mask 2
     * the first point is ignored even if the touch is right on it.
     */
    public boolean isPointTouchedAt(float x, float y) {
        boolean result = false;

        float pointTouchPrecision = ControlsConfig.touchPrecision / State.current.scale;

        float[] tmp = pointsBufTouch;
        setControlPoints(tmp);
        mapPoints(tmp);

        for (int i = 0, bit = 1; i < tmp.length; bit <<= 1) {
            float len = PointF.length(x - tmp[i++], y - tmp[i++]);
            if (len < pointTouchPrecision && (currentlyTouchedPoint & bit) != 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Maps local control points through the figure transformation only, matching the space of
     * touchPoint.
     */
    protected void mapPoints(float[] c1) {
        object.getTransformation().mapPoints(c1);
    }

    /**
     * Rebuilds the mask from zero and returns one pointer per point within precision, so
     * overlapping points each get a pointer.
     */
    @Override
    public List<Pointer> touchObjectAndGetPointers(float sx, float sy) {
        List<Pointer> result = new ArrayList<Pointer>();

        if (object != null) {
            currentlyTouchedPoint = 0;

            float[] tmp = pointsBufTouch;
            setControlPoints(tmp);
            mapPoints(tmp);

            float pointTouchPrecision = ControlsConfig.touchPrecision / State.current.scale;

            for (int i = 0, bit = 1; i < tmp.length; bit <<= 1) {
                float len = PointF.length(sx - tmp[i++], sy - tmp[i++]);

                if (len < pointTouchPrecision) {
                    currentlyTouchedPoint |= bit;
                    result.add(pointerInstance(bit));
                }
            }
        }

        return result;
    }

    protected Pointer pointerInstance(int bit) {
        return new Pointer(bit, this);
    }

    /**
     * Falls back to the reset view matrix when no figure is selected.
     */
    @Override
    public Matrix getObjectTransformation() {
        return object != null ? object.getTransformation() : State.current.matrix_reset;
    }

    @Override
    public void onTouchDownAction(int touchedPoint) {
        currentlyTouchedPoint = touchedPoint;
    }

    @Override
    public String getId() {
        return Long.toString(object.getId());
    }
}
