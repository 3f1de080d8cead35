/*
 * Two-color axial gradient. setStart and setEnd fill points as x0, y0, x1, y1 and store the
 * matching colors; shading type 2 is the PDF axial type.
 */
package net.fenrino.pdfwriter.shaders;

public class SimpleLinearGradient extends Shader {

    @Override
    protected void init() {
        points = new float[4];
        colors = new int[2];
    }

    public void setStart(float x, float y, int color) {
        points[0] = x;
        points[1] = y;
        colors[0] = color;
    }

    public void setEnd(float x, float y, int color) {
        points[2] = x;
        points[3] = y;
        colors[1] = color;
    }

    @Override
    protected int shaderType() {
        return 2;
    }
}
