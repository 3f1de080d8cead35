/*
 * Reuses the skew-X animation, swapping in the SVG type skewY and a vertical shear of newMatrix
 * about the same center.
 */
package plasma.editor.svg.anim;

public class SVGAnimateTransformSkewY extends SVGAnimateTransformSkewX {
    @Override
    protected String skewType() {
        return "skewY";
    }

    @Override
    protected void postSkew(float k, float cx, float cy) {
        newMatrix.postSkew(0, k, cx, cy);
    }
}
