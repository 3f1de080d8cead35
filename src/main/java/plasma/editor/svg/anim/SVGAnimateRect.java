/*
 * Builds the morph animation for a rectangle as six animate elements covering x, y, width, height,
 * rx and ry, each going from the old figure's value to the new one. getAnimationComponents casts
 * the old and new figures to RectFigure and stores them in fields read by the inner components. It
 * must therefore run before their attributes are built. Position comes from the rectangle's left
 * and top edges, size from its width() and height() calls, and corner radii from the figure's own
 * rx and ry fields.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.graphics.vectors.RectFigure;

public class SVGAnimateRect extends SVGAnimateShape {
    /**
     * rect is the to state and old the from state; rect.rect is that figure's own rectangle. Both
     * stay null until getAnimationComponents runs.
     */
    RectFigure rect, old;

    @Override
    public String svgTagName() {
        return "animate";
    }

    @Override
    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> components = new ArrayList<SVGAbstract>();

        // Casting throws ClassCastException unless both figures are RectFigure instances.
        old = (RectFigure) oldFigure;
        rect = (RectFigure) newFigure;
        // This object itself is not in the list, so the handler writes only the six component
        // tags.
        components.add(new AnimateX());
        components.add(new AnimateY());
        components.add(new AnimateWidth());
        components.add(new AnimateHeight());
        components.add(new AnimateRx());
        components.add(new AnimateRy());
        return components;
    }

    class AnimateX extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"x\"");
            // SVG x is the left edge; a rectangle whose left moves from 10 to 30 animates x from
            // 10 to 30.
            list.add("from=\"" + old.rect.left + "\"");
            list.add("to=\"" + rect.rect.left + "\"");
            return list;
        }
    }

    class AnimateY extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"y\"");
            // SVG y is the top edge, read the same way from both states.
            list.add("from=\"" + old.rect.top + "\"");
            list.add("to=\"" + rect.rect.top + "\"");
            return list;
        }
    }

    /**
     * Width is computed from each state's rectangle at write time rather than kept in a field.
     */
    class AnimateWidth extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"width\"");
            list.add("from=\"" + old.rect.width() + "\"");
            list.add("to=\"" + rect.rect.width() + "\"");
            return list;
        }
    }

    /**
     * Height is computed the same way as width, from each state's rectangle.
     */
    class AnimateHeight extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"height\"");
            list.add("from=\"" + old.rect.height() + "\"");
            list.add("to=\"" + rect.rect.height()+ "\"");
            return list;
        }
    }

    /**
     * Corner radii come from the figure's rx and ry fields, not from its rectangle.
     */
    class AnimateRx extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"rx\"");
            list.add("from=\"" + old.rx + "\"");
            list.add("to=\"" + rect.rx+ "\"");
            return list;
        }
    }

    class AnimateRy extends SVGAnimationBase.Component {
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            List<String> list = super.getSvgAttributes(defs);
            list.add("attributeType=\"XML\"");
            list.add("attributeName=\"ry\"");
            list.add("from=\"" + old.ry + "\"");
            list.add("to=\"" + rect.ry + "\"");
            return list;
        }
    }
}
