/*
 * Two-color radial gradient (shading type 3) that keeps the same setters. points holds two circles
 * as x0, y0, r0, x1, y1, r1: the start circle has radius 0 and the end circle shares its center.
 */
package net.fenrino.pdfwriter.shaders;

public class SimpleRadialGradient extends SimpleLinearGradient {

    @Override
    protected void init() {
        points = new float[6];
        colors = new int[2];
    }

    @Override
    public void setStart(float x, float y, int color) {
        points[0] = x;
        points[1] = y;
        points[2] = 0;
        colors[0] = color;
    }

    @Override
    public void setEnd(float x, float y, int color) {
        // Call setStart first, because the center is copied from points[0] and points[1]. The end
        // point only sets the radius; for example, start (0,0) and end (3,4) give radius 5.
        points[3] = points[0];
        points[4] = points[1];
        float dx = x - points[0];
        float dy = y - points[1];
        points[5] = (float) Math.sqrt(dx * dx + dy * dy);
        colors[1] = color;
    }

    @Override
    protected int shaderType() {
        return 3;
    }
}
