/*
 * Represents one quadratic Bézier segment of a path: the inherited x, y is the end point and x1,
 * y1 the single control point, and appendPath emits it with Path.quadTo from the path's current
 * point. Point flag 2 selects the control point for colouring, reading into arrays and dragging,
 * and a drag goes through the overridable moveControlPoint1. The previous segment, reached through
 * prev, supplies the start of the first control line.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class QuadraticToAction extends PathAction
{
    /**
     * Control point; translate shifts it along with the end point, and clone and equals include
     * it.
     */
    public float x1;
    public float y1;

    @Override
    public int getPointColor(int flag) {
        int c = super.getPointColor(flag);
        if(flag > 1) {
            c = -16776961;
        }
        return c;
    }

    @Override
    public int elementType() {
        return ELEMENT_QUAD;
    }

    @Override
    public int controlPointsNumber() {
        return 2;
    }

    @Override
    public String svgSymbol() {
        return "Q";
    }

    @Override
    public void setControlPoints(float[] pts) {
        super.setControlPoints(pts);
        // The control point goes into slots 2 and 3 after the superclass call, so pts needs at
        // least four floats.
        pts[2] = x1;
        pts[3] =  y1;
    }

    @Override
    public void setControlPoint(float[] pt, int flag) {
        super.setControlPoint(pt, flag);
        if(flag == 2) {
            pt[0] = x1;
            pt[1] = y1;
        }
    }

    @Override
    public int controlPointLines() {
        return 2;
    }

    @Override
    public void setPointsForControlLines(float[] pts) {
        // Fills two lines of four floats each: previous end point to control point, then control
        // point to end point; with no prev, slots 0 and 1 keep whatever the caller left there.
        if(prev != null) {
            prev.getEndPoint(pts);
        }
        pts[2] = x1;
        pts[3] =  y1;
        pts[4] = x1;
        pts[5] = y1;
        pts[6] = x;
        pts[7] = y;
    }

    protected void moveControlPoint1(float x, float y) {
        x1 = x;
        y1 = y;
    }

    @Override
    public void move(float x, float y, int pointFlag) {
        super.move(x, y, pointFlag);
        if(checkPointAgainstTouchedFlag(pointFlag, 2)) {
            moveControlPoint1(x, y);
        }
    }

    @Override
    void appendPath(Path path, PathFigure fig) {
        path.quadTo(x1, y1, x, y);
    }

    @Override
    public void translate(float dx, float dy) {
        baseTranslate(dx, dy);
        x1 = x1 + dx;
        y1 = y1 + dy;
    }

    @Override
    public PathAction clone() {
        QuadraticToAction a = new QuadraticToAction();
        a.x = this.x;
        a.y = this.y;
        a.x1 = this.x1;
        a.y1 = this.y1;
        return a;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        if(result == true) {
            QuadraticToAction a = (QuadraticToAction)o;
            result = this.x1 == a.x1 && this.y1 == a.y1;
        }
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + "[x1=" + x1 + ", y1=" + y1 + "]";
    }
}
