/*
 * Animates a figure's line colour as an animateColor on stroke plus a companion animate for
 * stroke-opacity, emitting alpha as a separate 0 to 1 value. getAnimationComponents computes the
 * target state by applying the transformation to a clone of the figure. It must therefore run
 * before either attribute list is built.
 */
package plasma.editor.svg.anim;

import android.graphics.Color;

import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;

public class SVGAnimateStrokeColor extends SVGAnimationBase {
    /**
     * Figure state after the transformation, null until getAnimationComponents runs.
     */
    AbstractFigure changed;
    @Override
    public String svgTagName() {
        return "animateColor";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        list.add("attributeName=\"stroke\"");
        // Uses getColor, the line colour; from is the figure as set by the writer before the
        // transformation was applied.
        list.add("from=\"" + getColorAttr(getFigure().getColor()) + "\"");
        list.add("to=\"" + getColorAttr(changed.getColor()) + "\"");
        return list;
    }

    @Override
    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> components = super.getAnimationComponents();
        // Applied with factor 1f to a clone, so the figure returned by getFigure keeps its before
        // state.
        changed = getFigure().clone();
        ((Transformation)getOrigin()).transform(changed, 1f);
        components.add(new AnimateStrokeOpacity());
        return components;
    }

    class AnimateStrokeOpacity extends SVGAbstract {
        @Override
        protected void createNewOrigin() {
            // not use
        }

        @Override
        public String svgTagName() {
            return "animate";
        }

        /**
         * Calling SVGAnimateStrokeColor.super skips the outer class's override, so the stroke
         * colour attributes are not repeated; only SVGAnimationBase's list is used.
         */
        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            // timing attributes come from the enclosing animation
            List<String> list = SVGAnimateStrokeColor.super.getSvgAttributes(defs);
            list.add("attributeType=\"CSS\"");
            list.add("attributeName=\"stroke-opacity\"");
            // Alpha in 0..255 scales to 0..1: 51 gives 0.2 and 255 gives 1.0.
            list.add("from=\"" + (Color.alpha(SVGAnimateStrokeColor.this.getFigure().getColor()) / 255F)+"\"");
            list.add("to=\"" + (Color.alpha(changed.getColor()) / 255F)+"\"");
            return list;
        }
    }
}
