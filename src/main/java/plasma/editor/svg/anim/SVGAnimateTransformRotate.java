/*
 * Builds the SVG attributes of an animateTransform that turns a figure from 0 to the Rotate
 * origin's degrees. The pivot is the center of the figure's untransformed bounds, shifted by the
 * Rotate's cx and cy offset. These attributes are appended after the timing attributes from
 * SVGAnimationBase.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.graphics.vectors.AbstractFigure;

public class SVGAnimateTransformRotate extends SVGAnimationBase {

    @Override
    public String svgTagName() {
        return "animateTransform";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Rotate r = (Rotate)getOrigin();
        AbstractFigure af = getFigure();
        // Recalculates the bounds before getBounds() is read, so the pivot below comes from the
        // untransformed bounds.
        af.calculateBoundsUntransformed();
        float cx = af.getBounds().centerX();
        float cy = af.getBounds().centerY();
        // For example, a bounds center of (50, 40) with r.cx = 10 and r.cy = -5 gives the pivot
        // (60, 35), written as from="0 60.0 35.0".
        cx += r.cx;
        cy += r.cy;
        list.add("attributeName=\"transform\"");
        list.add("attributeType=\"XML\"");
        list.add("type=\"rotate\"");
        // additive="sum" stacks the rotation on the element's own transform instead of replacing
        // it.
        list.add("additive=\"sum\"");
        list.add("from=\"0 "+cx+" "+cy+"\"");
        list.add("to=\""+r.degrees+" "+cx+" "+cy+"\"");
        return list;
    }
}
