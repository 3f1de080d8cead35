/*
 * Emits an SVG skew animation from 0 degrees to the angle whose tangent is the origin's k, plus a
 * motion animation that makes up for the shift the skew causes. getAnimationComponents fills
 * oldMatrix with a copy of the figure's transformation, and newMatrix with that copy skewed about
 * the center of the untransformed bounds. The difference between their translations becomes the
 * Move. skewType and postSkew are the hooks a subclass overrides to skew along the other axis.
 */
package plasma.editor.svg.anim;

import android.graphics.Matrix;

import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewAbstract;
import plasma.graphics.utils.TransformUtils;

public class SVGAnimateTransformSkewX extends SVGAnimationBase {

    /**
     * Both matrices are null until getAnimationComponents sets them, so the compensation methods
     * work only after that call.
     */
    Matrix oldMatrix;
    Matrix newMatrix;

    @Override
    public String svgTagName() {
        return "animateTransform";
    }

    /**
     * Converts a skew factor to degrees; for example, k = 1 gives atan(1) = 45 degrees.
     */
    protected float getGrad(float tan) {
        return (float) Math.toDegrees(Math.atan(tan));
    }

    protected String skewType() {
        return "skewX";
    }

    protected float getCurrentSkew() {
        return TransformUtils.getSkewX(getFigure().getTransformation());
    }

    /**
     * The shift equals how far the skew moved the translation. For example, with an identity
     * matrix, k = 1 and a pivot of (0, 50), skewing about the pivot adds x translation -k*cy =
     * -50, so the result is Move(-50, 0).
     */
    protected Move getMoveCompensation() {
        float oldDx = TransformUtils.getTranslationX(oldMatrix);
        float oldDy = TransformUtils.getTranslationY(oldMatrix);

        float dx = TransformUtils.getTranslationX(newMatrix);
        float dy = TransformUtils.getTranslationY(newMatrix);

        Move m = new Move(dx - oldDx, dy - oldDy);
        return m;
    }

    protected Scale getScaleCompensation() {
        float oldSx = TransformUtils.getScaleXSimple(oldMatrix);
        float oldSy = TransformUtils.getScaleYSimple(oldMatrix);

        float sx = TransformUtils.getScaleXSimple(newMatrix);
        float sy = TransformUtils.getScaleYSimple(newMatrix);

        Scale s = new Scale(sx / oldSx, sy / oldSy);
        return s;
    }


    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        SkewAbstract s = (SkewAbstract) getOrigin();
        list.add("attributeName=\"transform\"");
        list.add("attributeType=\"XML\"");
        list.add("type=\"" + skewType() + "\"");
        list.add("additive=\"sum\"");
        list.add("from=\"0\"");
        // SVG skew values are angles in degrees, while the origin stores a shear factor, so k is
        // converted.
        list.add("to=\""+ getGrad(s.k) +"\"");
        return list;
    }


    /**
     * Post-concatenates a horizontal shear of factor k about (cx, cy), so it applies after the
     * figure's existing transform.
     */
    protected void postSkew(float k, float cx, float cy) {
        newMatrix.postSkew(k, 0, cx, cy);
    }

    @Override
    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> list = super.getAnimationComponents();

        getFigure().calculateBoundsUntransformed();
        float cx = getFigure().getBounds().centerX();
        float cy = getFigure().getBounds().centerY();
        float k = ((SkewAbstract)getOrigin()).k;


        // Copied so that skewing newMatrix never changes the figure's own transformation.
        oldMatrix = new Matrix(getFigure().getTransformation());

        newMatrix = new Matrix(oldMatrix);
        postSkew(k, cx, cy);

        // This depends on both matrices having been set just above.
        Move m = getMoveCompensation();

        SVGAnimateMotion am = new SVGAnimateMotion();
        copyBaseParams(am);
        am.setOrigin(m);
        list.add(am);

        return list;
    }
}
