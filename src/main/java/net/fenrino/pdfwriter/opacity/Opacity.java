/*
 * Value object for one pair of alpha values, compared field by field, so equal pairs hash alike
 * and can serve as map keys.
 */
package net.fenrino.pdfwriter.opacity;

/**
 * Alpha pair of one graphics state; equal values share one alias in OpacityManager.
 * CanvasStreamData.setOpacity passes (fill alpha, stroke alpha) and PdfDocument writes getFill()
 * as /CA (stroking) and getStroke() as /ca (non-stroking), hence the (stroke, fill) order here.
 */
public class Opacity {
    private float stroke;
    private float fill;

    public Opacity(float stroke, float fill) {
        this.stroke = stroke;
        this.fill = fill;
    }

    public float getFill() {
        return fill;
    }

    public float getStroke() {
        return stroke;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Opacity)) {
            return false;
        }
        Opacity other = (Opacity) o;
        // Float.compare tells 0.0 from -0.0 and treats NaN as equal to itself, which matches the
        // floatToIntBits values hashCode uses.
        return Float.compare(fill, other.fill) == 0 && Float.compare(stroke, other.stroke) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(fill) + Float.floatToIntBits(stroke);
    }
}
