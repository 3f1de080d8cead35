/*
 * Cubic segment in SVG smooth form: the first control point is not stored but is derived in
 * appendPath from the segment before it, while x2, y2 and the end point are kept.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class SmoothCubicToAction extends CubicToAction
{
    @Override
    public int getPointColor(int flag) {
        int c = super.getPointColor(flag);
        if(flag == 2) {
            c = -2147467009;
        }
        return c;
    }

    @Override
    public int elementType() {
        return ELEMENT_SCUBE;
    }

    @Override
    public String svgSymbol() {
        return "S";
    }

    @Override
    public void move(float x, float y, int pointFlag) {
        super.move(x, y, pointFlag);
        if(checkPointAgainstTouchedFlag(pointFlag, 2)) {
            // Dragging the derived first control point moves the previous cubic's second control
            // point to its mirror image about that cubic's end point, e.g. end (10,10) and a drag
            // to (14,12) give x2, y2 = (6,8).
            if(prev != null && prev instanceof CubicToAction) {
                CubicToAction ca = (CubicToAction)prev;
                ca.x2 = 2 * ca.x - x;
                ca.y2 = 2 * ca.y - y;
            }
        }
    }

    @Override
    public void appendPath(Path path, PathFigure fig) {
        // Mirrors the previous cubic's second control point about its end, e.g. end (10,10) and
        // x2, y2 (6,8) give x1, y1 (14,12); any other predecessor's end point is used as is, and
        // with no predecessor the origin.
        if(prev != null) {
            if(prev instanceof CubicToAction) {
                CubicToAction pa = (CubicToAction)prev;
                x1 = 2 * pa.x - pa.x2;
                y1 = 2 * pa.y - pa.y2;
            } else {
                x1 = prev.x;
                y1 = prev.y;
            }
        } else {
            x1 = 0;
            y1 = 0;
        }
        super.appendPath(path, fig);
    }

    @Override
    public PathAction clone() {
        SmoothCubicToAction a = new SmoothCubicToAction();
        a.x = this.x;
        a.y = this.y;
        a.x2 = this.x2;
        a.y2 = this.y2;
        return a;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = baseEquals(o);
        if(result == true) {
            SmoothCubicToAction a = (SmoothCubicToAction)o;
            result = this.x2 == a.x2 && this.y2 == a.y2;
        }
        return result;
    }
}
