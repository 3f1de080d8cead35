/*
 * Edits a possibly rounded rectangle through four handles: left-top, right-bottom and the two
 * corner-radius handles on the top and left edges. Handles are stored as x,y pairs at the LTX..RYY
 * indexes. When a subclass allocates only four floats, setControlPoints and setToolTipsInfo skip
 * the radius handles. Handle flags are bits tested against currentlyTouchedPoint. Instructions
 * select free or proportional dragging, or square the rectangle.
 */
package plasma.editor.ver2.modes;

import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.common.R;

public class ModifyRectProcessor extends BaseModifyFigureProcessor {

    private int mode;

    private static final int MODE_FREE = 0;
    private static final int MODE_PROP = 1;

    /**
     * Buffer indexes: two floats per handle, in the order left-top, right-bottom, x radius, y
     * radius.
     */
    protected static final int LTX = 0;
    protected static final int LTY = 1;
    protected static final int RBX = 2;
    protected static final int RBY = 3;
    protected static final int RXX = 4;
    protected static final int RXY = 5;
    protected static final int RYX = 6;
    protected static final int RYY = 7;

    /**
     * Single-bit flags matching the four handles.
     */
    protected static final int P_LEFT_TOP = 1;
    protected static final int P_RIGHT_BOTTOM = 2;
    protected static final int P_RX = 4;
    protected static final int P_RY = 8;

    /**
     * Adds two tooltips, or four when the buffer also holds the radius handles, each shifted right
     * of its screen point by twice the point radius.
     */
    @Override
    public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY) {
        setControlPoints(pointsBufDraw);
        tmpMatrix.set(getObjectTransformation());
        tmpMatrix.postConcat(State.current.matrix_transform);
        tmpMatrix.mapPoints(pointsBufDraw);

        int added = 0;
        float nonscaledOffset = ControlsConfig.pointRadius * 2;
        float fontSize = 2 * GraphicsConfig.toolTipsFontSize;

        anchorX[startPosition] = pointsBufDraw[0];
        leftCoord[startPosition] = pointsBufDraw[0] + nonscaledOffset;
        anchorY[startPosition] = pointsBufDraw[1];
        topCoord[startPosition] = pointsBufDraw[1];
        stringResourceId[startPosition] = R.string.ht_edit_figure_rect_lt;
        startPosition++;
        added++;

        anchorX[startPosition] = pointsBufDraw[2];
        leftCoord[startPosition] = pointsBufDraw[2] + nonscaledOffset;
        anchorY[startPosition] = pointsBufDraw[3];
        topCoord[startPosition] = pointsBufDraw[3];
        stringResourceId[startPosition] = R.string.ht_edit_figure_rect_rb;
        startPosition++;
        added++;

        if (pointsBufDraw.length > 4) {
            anchorX[startPosition] = pointsBufDraw[4];
            leftCoord[startPosition] = pointsBufDraw[4] + nonscaledOffset;
            anchorY[startPosition] = pointsBufDraw[5];
            topCoord[startPosition] = pointsBufDraw[5];
            stringResourceId[startPosition] = R.string.ht_edit_figure_rect_rx;
            startPosition++;
            added++;

            anchorX[startPosition] = pointsBufDraw[6];
            leftCoord[startPosition] = pointsBufDraw[6] + nonscaledOffset;
            anchorY[startPosition] = pointsBufDraw[7];
            topCoord[startPosition] = pointsBufDraw[7];
            stringResourceId[startPosition] = R.string.ht_edit_figure_rect_ry;

            startPosition++;
            added++;
        }

        return added;
    }

    @Override
    public void init() {
        super.init();
        initBuff();
    }

    /**
     * Subclasses override this to size the buffers; eight floats fit all four handles.
     */
    protected void initBuff() {
        pointsBufTouch = new float[8];
        pointsBufDraw = new float[8];
    }


    @Override
    public String name() {
        return "edit_rect";
    }

    @Override
    protected void processInstructions(Object... params) {
        super.processInstructions(params);
        String code = (String) params[0];
        // Any other code returns to free mode. square keeps the center and uses the shorter side:
        // 100x60 centered at (50,30) becomes left 20, top 0, right 80, bottom 60.
        if ("prop".equals(code)) {
            mode = MODE_PROP;
        } else if ("square".equals(code)) {
            //make rectangle square
            startChanges();
            RectFigure figure = (RectFigure) object;
            float size = Math.min(figure.rect.width(), figure.rect.height()) / 2;
            float cx = figure.rect.centerX();
            float cy = figure.rect.centerY();
            figure.rect.set(cx - size, cy - size, cx + size, cy + size);
            Message.sync("pointers_invalidated");
            commit();
        } else
            mode = MODE_FREE;
    }

    protected boolean isLTPoint() {
        return (currentlyTouchedPoint & P_LEFT_TOP) != 0;
    }

    protected boolean isRBPoint() {
        return (currentlyTouchedPoint & P_RIGHT_BOTTOM) != 0;
    }

    protected boolean isRXPoint() {
        return (currentlyTouchedPoint & P_RX) != 0;
    }

    protected boolean isRYPoint() {
        return (currentlyTouchedPoint & P_RY) != 0;
    }

    /**
     * Proportional mode keeps the width/height ratio and derives the moved corner from the new
     * width alone, ignoring y: rect (0,0,200,100), ratio 2, dragging right-bottom to x=150 sets
     * the corner to (150,75). In proportional mode a zero width or height means no update at all,
     * and radius handles move freely.
     */
    @Override
    protected void updateObject(float x, float y) {
        RectFigure figure = (RectFigure) object;
        RectF r = figure.rect;
        if (mode == MODE_PROP && r.height() != 0 && r.width() != 0) {
            float symmK = r.width() / r.height();
            //symmetrical
            if (isLTPoint()) {
                float newW = r.right - x;
                if (newW > 0) {
                    moveTouchedPoint(figure, r.right - newW, r.bottom - newW / symmK);
                }
            } else if (isRBPoint()) {
                float newW = x - r.left;
                if (newW > 0) {
                    moveTouchedPoint(figure, r.left + newW, r.top + newW / symmK);
                }
            } else
                moveTouchedPoint(figure, x, y);
        } else if (mode == MODE_FREE) {
            moveTouchedPoint(figure, x, y);
        }
    }

    /**
     * Each coordinate is applied only if it keeps left below right and top below bottom; a
     * rejected x does not block y. A radius is clamped to between zero and half the matching side:
     * width 80 with the handle at left+50 gives 40.
     */
    private void moveTouchedPoint(RectFigure figure, float x, float y) {
        RectF r = figure.rect;
        if (isLTPoint()) {
            //restrict non-inversion
            if (x < r.right)
                r.left = x;
            if (y < r.bottom)
                r.top = y;
        } else if (isRBPoint()) {
            //restrict non-inversion
            if (x > r.left)
                r.right = x;
            if (y > r.top)
                r.bottom = y;
        } else if (isRXPoint()) {
            figure.rx = x - r.left;
            if (figure.rx < 0)
                figure.rx = 0;
            if (figure.rx > r.width() / 2)
                figure.rx = r.width() / 2;
        } else if (isRYPoint()) {
            figure.ry = y - r.top;
            if (figure.ry < 0)
                figure.ry = 0;
            if (figure.ry > r.height() / 2)
                figure.ry = r.height() / 2;
        }
    }


    @Override
    public int getColor(int pointFlags) {
        // Each single handle gets its own color; a value that is not exactly one flag falls back
        // to the default.
        int result = 0xFFFF0000;
        if (pointFlags == P_RIGHT_BOTTOM)
            result = 0xFF0000FF;
        if (pointFlags == P_RX)
            result = 0xFF00FF00;
        if (pointFlags == P_RY)
            result = 0xFFFF00FF;
        return result;
    }

    /**
     * Only the four exact flag values write to buf; any other value leaves it unchanged.
     */
    @Override
    public void putRealCoordsXY(int pointFlags, float[] buf) {
        RectFigure figure = (RectFigure) object;
        RectF r = figure.rect;
        if (pointFlags == P_LEFT_TOP) {
            buf[0] = r.left;
            buf[1] = r.top;
        }
        if (pointFlags == P_RIGHT_BOTTOM) {
            buf[0] = r.right;
            buf[1] = r.bottom;
        }
        if (pointFlags == P_RX) {
            buf[0] = r.left + figure.rx;
            buf[1] = r.top;
        }
        if (pointFlags == P_RY) {
            buf[0] = r.left;
            buf[1] = r.top + figure.ry;
        }
    }


    @Override
    protected void setControlPoints(float[] pointsBuf) {
        RectFigure figure = (RectFigure) object;
        RectF r = figure.rect;
        pointsBuf[LTX] = r.left;
        pointsBuf[LTY] = r.top;
        pointsBuf[RBX] = r.right;
        pointsBuf[RBY] = r.bottom;
        // Four-float buffers stop after the two corners.
        if (pointsBuf.length > 4) {
            pointsBuf[RXX] = r.left + figure.rx;
            pointsBuf[RXY] = r.top;
            pointsBuf[RYX] = r.left;
            pointsBuf[RYY] = r.top + figure.ry;
        }
    }

}
