/*
 * Writes a linear animateMotion whose path runs from the origin to the Move's offset, so dx 10 and
 * dy -5 give M 0 0 L 10 -5. additive sum adds this shift onto the figure's existing placement.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import plasma.editor.ver2.pro.animation.transform.Move;

public class SVGAnimateMotion extends SVGAnimationBase {
    @Override
    public String svgTagName() {
        return "animateMotion";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Move m = (Move)getOrigin();
        list.add("calcMode=\"linear\"");
        list.add("additive=\"sum\"");
        list.add("path=\"M 0 0 L "+m.dx+" "+m.dy+"\"");
        return list;
    }
}
