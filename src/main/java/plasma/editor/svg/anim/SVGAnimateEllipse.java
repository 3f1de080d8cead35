/*
 * Builds the morph animation for an ellipse as four separate animate elements, one each for cx,
 * cy, rx and ry, going from the old figure's value to the new one. getAnimationComponents casts
 * the old and new figures to ovals and stores them in fields that the inner components read. It
 * must therefore run before any component's attributes are built.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.graphics.vectors.OvalFigure;

public class SVGAnimateEllipse extends SVGAnimateShape {
    /**
     * oldOval is the from state and oval the to state. Both stay null until getAnimationComponents
     * runs.
     */
    OvalFigure oldOval, oval;

    @Override
    public String svgTagName() {
        return "animate";
    }

    @Override
    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> components = new ArrayList<SVGAbstract>();

        // Casting throws ClassCastException unless both figures are OvalFigure instances.
        oldOval = (OvalFigure) oldFigure;
        oval = (OvalFigure) newFigure;
        // Only these four components are returned; this object itself is not in the list, so the
        // handler's loop never writes its own tag.
        components.add(new AnimateCx());
        components.add(new AnimateCy());
        components.add(new AnimateRx());
        components.add(new AnimateRy());
        return components;
    }

    /**
     * Starts from Component's attribute list and appends the XML attribute name and the from/to
     * values; a centre x going from 40 to 90 yields attributeName cx, from 40 and to 90.
     */
    class AnimateCx extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"cx\"");
            list.add("from=\"" + oldOval.cx + "\"");
            list.add("to=\"" + oval.cx + "\"");
            return list;
        }
    }

    /**
     * Same pattern for the vertical centre.
     */
    class AnimateCy extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"cy\"");
            list.add("from=\"" + oldOval.cy + "\"");
            list.add("to=\"" + oval.cy + "\"");
            return list;
        }
    }

    /**
     * Horizontal radius; a circle growing from radius 5 to 20 animates rx from 5 to 20 while ry is
     * handled separately below.
     */
    class AnimateRx extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"rx\"");
            list.add("from=\"" + oldOval.rx + "\"");
            list.add("to=\"" + oval.rx+ "\"");
            return list;
        }
    }

    class AnimateRy extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"ry\"");
            list.add("from=\"" + oldOval.ry + "\"");
            list.add("to=\"" + oval.ry + "\"");
            return list;
        }
    }
}
