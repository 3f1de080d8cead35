/*
 * Base for shape morph animations. It holds the before and after figures set by the writer, from
 * which subclasses build from and to values, and defaults to an animate tag.
 */
package plasma.editor.svg.anim;

import plasma.graphics.vectors.AbstractFigure;

public class SVGAnimateShape extends SVGAnimationBase {
    protected AbstractFigure oldFigure, newFigure;

    public void setOldFigure(AbstractFigure oldFigure) {
        this.oldFigure = oldFigure;
    }

    public void setNewFigure(AbstractFigure newFigure) {
        this.newFigure = newFigure;
    }

    @Override
    public String svgTagName() {
        return "animate";
    }
}
