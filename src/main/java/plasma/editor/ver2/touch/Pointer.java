/*
 * A draggable handle bound to one point of an object, drawn as a translucent wedge from the point
 * to a ball offset from it. initAt must run first: it stores the offset from the point to the
 * initial touch and builds the wedge path along the positive x axis. Each draw maps the point to
 * screen, rotates the wedge toward the offset and places the ball there; touched tests whether the
 * current touch lies near the ball and notifies the object.
 */
package plasma.editor.ver2.touch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.FileLog;

public class Pointer {
    /**
     * Offset from the bound point to the ball and its angle, all set in initAt.
     */
    public float dy;
    public float dx;
    public float degrees;
    protected Matrix tmpMatrix;
    protected Paint paint, paintCircle;
    protected float cx, cy;
    protected Object2Pointer object;
    protected int pointId;
    protected Path path;
    protected RectF pathOval;
    /**
     * Two-slot scratch array that receives the point coordinates in each method.
     */
    protected float[] tmp;
    protected String uniqueId;

    /**
     * @param pointId - index of point to bind to
     * @param object  - object to bind with
     */
    public Pointer(int pointId, Object2Pointer object) {
        this.object = object;
        this.pointId = pointId;
        // Joins object id and point index, e.g. object id 7 and point 2 give 7-2.
        this.uniqueId = object.getId() + "-" + pointId;
        tmpMatrix = new Matrix();
        tmp = new float[2];

        paint = new Paint();
        paint.setColor(Color.argb(96, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Copies paint's style and antialiasing; its color is replaced from the object on every
        // draw.
        paintCircle = new Paint(paint);

        path = new Path();
        pathOval = new RectF();
    }

    /**
     * Sets pointer style
     */
    public void setCurrentlyTouchedStatus(boolean touched) {
        // Only the wedge color changes; the ball color comes from the object.
        if (touched) {
            paint.setColor(Color.argb(96, 128, 128, 128));
        } else {
            paint.setColor(Color.argb(96, 255, 255, 255));
        }
    }

    public void initAt(float initX, float initY) {
        object.putRealCoordsXY(pointId, tmp);
        // Only the object transform is applied here, so the offset is measured from the point in
        // that space.
        object.getObjectTransformation().mapPoints(tmp);

        dx = initX - tmp[0];
        dy = initY - tmp[1];

        float l = PointF.length(dx, dy);
        // Example: dx 30 and dy 40 give length 50 and about 53.13 degrees.
        degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        float r = 2 + ControlsConfig.touchPrecision;
        // Oval of radius r centered at (l, 0), the far end of the wedge.
        pathOval.set(l - r, -r, l + r, r);

        if (Config.fileLog) {
            FileLog.d("initX [" + initX + "], initY [" + initY + "], dx [" + dx + "], dy [" + dy
                    + "], l [" + l + "], r [" + r + "], oval [" + pathOval + "], degrees ["
                    + degrees + "]");
        }

        // The wedge runs from the origin to the top of the oval, arcs 180 degrees round its far
        // side to (l, r) and closes back to the origin.
        path.moveTo(0, 0);
        path.lineTo(l, -r);
        path.arcTo(pathOval, -90, 180);
        path.close();
    }

    public void draw(Canvas canvas) {
        object.putRealCoordsXY(pointId, tmp);
        tmpMatrix.set(object.getObjectTransformation());
        tmpMatrix.postConcat(State.current.matrix_transform);
        tmpMatrix.mapPoints(tmp);

        // dx and dy are added unscaled, so the ball keeps the same screen offset at any zoom.
        cx = tmp[0] + dx;
        cy = tmp[1] + dy;

        tmpMatrix.reset();
        // Rotating by degrees turns the path's x axis toward the ball, and translating moves its
        // origin to the point.
        tmpMatrix.setRotate(degrees);
        tmpMatrix.postTranslate(tmp[0], tmp[1]);

        // draw pointer
        canvas.setMatrix(tmpMatrix);
        canvas.drawPath(path, paint);
        // Resets the canvas so the ball below is drawn in plain screen coordinates.
        canvas.setMatrix(State.current.matrix_reset);
        // draw ball
        paintCircle.setColor(object.getColor(pointId));
        canvas.drawCircle(cx, cy, ControlsConfig.touchPrecision, paintCircle);

        if (Config.debugInfo) {
            object.drawDebugInfo(canvas, cx, cy);
        }
    }

    protected float getPrecision() {
        // The hit radius shrinks as scale grows, e.g. 20 at scale 2 is 10.
        return ControlsConfig.touchPrecision / State.current.scale;
    }

    public boolean touched(TouchEvent e) {
        boolean result = false;

        object.putRealCoordsXY(pointId, tmp);
        object.getObjectTransformation().mapPoints(tmp);
        // The offset is divided by scale like the precision, e.g. dx 30 at scale 2 adds 15.
        float testX = tmp[0] + dx / State.current.scale;
        float testY = tmp[1] + dy / State.current.scale;

        float distance = PointF.length(testX - State.current.touchPoint[0], testY
                - State.current.touchPoint[1]);
        float precision = getPrecision();
        // A hit also reports the touch-down to the object, so this test has a side effect.
        if (distance < precision) {
            result = true;
            object.onTouchDownAction(pointId);
        }

        return result;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public interface PointerProvider {
        public List<Pointer> touchObjectAndGetPointers(float x, float y);
    }

    public interface Object2Pointer {
        public void putRealCoordsXY(int pointId, float[] dst);

        public int getColor(int pointId);

        public String getId();

        public Matrix getObjectTransformation();

        public void onTouchDownAction(int pointId);

        public void drawDebugInfo(Canvas canvas, float x, float y);

    }

}
