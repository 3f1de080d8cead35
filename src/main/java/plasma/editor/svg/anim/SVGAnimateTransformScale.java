/*
 * Builds an SVG scale animation from 1,1 to the Scale origin's factors. SVG scale works about the
 * coordinate origin, so a companion motion animation is added that moves the figure's bounds
 * center back to where it started. getAnimationComponents returns this element followed by that
 * motion, and copyBaseParams gives the motion the same timing and figure.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.Scale;

public class SVGAnimateTransformScale extends SVGAnimationBase {

    @Override
    public String svgTagName() {
        return "animateTransform";
    }


    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Scale s = (Scale)getOrigin();
        list.add("attributeName=\"transform\"");
        list.add("attributeType=\"XML\"");
        list.add("type=\"scale\"");
        // Scaling starts from identity, and additive="sum" stacks it on the element's existing
        // transform.
        list.add("additive=\"sum\"");
        list.add("from=\"1, 1\"");
        list.add("to=\""+s.scaleX+", "+s.scaleY+"\"");
        return list;
    }

    @Override
    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> list = super.getAnimationComponents();
        Scale s = (Scale)getOrigin();

        getFigure().calculateBoundsUntransformed();
        float cx = getFigure().getBounds().centerX();
        float cy = getFigure().getBounds().centerY();

        // For example, a center of (100, 50) scaled by 2 and 0.5 moves to (200, 25), so Move(-100,
        // 25) brings it back.
        float newCx = cx * s.scaleX;
        float newCy = cy * s.scaleY;
        Move m = new Move(cx - newCx, cy - newCy);
        SVGAnimateMotion cmp = new SVGAnimateMotion();
        // The motion must share begin, duration and figure, or it would drift out of step with the
        // scale.
        copyBaseParams(cmp);
        cmp.setOrigin(m);
        list.add(cmp);

        return list;
    }
}
