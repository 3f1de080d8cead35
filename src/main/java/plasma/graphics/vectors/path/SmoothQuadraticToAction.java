/*
 * Quadratic segment in SVG smooth form whose control point is derived from the previous quadratic
 * segment rather than stored, so clone copies only the end point and equals compares only the end
 * point.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class SmoothQuadraticToAction extends QuadraticToAction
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
        return ELEMENT_SQUAD;
    }

    @Override
    public String svgSymbol() {
        return "T";
    }

    @Override
    void appendPath(Path path, PathFigure fig) {
        if(prev != null) {
            if(prev instanceof QuadraticToAction) {
                QuadraticToAction pa = (QuadraticToAction)prev;
                // A smooth predecessor's x1 is itself set only in its own appendPath, so segments
                // must be appended in path order for the reflection to chain correctly.
                x1 = 2 * pa.x - pa.x1;
                y1 = 2 * pa.y - pa.y1;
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
    protected void moveControlPoint1(float x, float y) {
        // Nothing is stored here; a drag moves the previous quadratic's control point to the
        // mirror image, and if that one is smooth too the call repeats further back. Without a
        // quadratic predecessor the drag has no effect.
        if(prev != null && prev instanceof QuadraticToAction) {
            QuadraticToAction qa = (QuadraticToAction)prev;
            qa.moveControlPoint1(2 * qa.x - x, 2 * qa.y - y);
        }
    }

    @Override
    public PathAction clone() {
        SmoothQuadraticToAction a = new SmoothQuadraticToAction();
        a.x = this.x;
        a.y = this.y;
        return a;
    }

    @Override
    public boolean equals(Object o) {
        return baseEquals(o);
    }
}
