/*
 * Holds the timing and target figure shared by every SVG animation element, and adds begin, dur
 * and fill="freeze" to the attributes from SVGAbstract. getAnimationComponents lists the elements
 * to emit for one animation: by default only this one, while subclasses append companions that
 * copy these settings through copyBaseParams. The inner Component passes its tag, attributes and
 * origin on to the enclosing animation.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGAbstract;
import plasma.graphics.vectors.AbstractFigure;

public abstract class SVGAnimationBase extends SVGAbstract {

    /**
     * Times are in seconds and are written with an "s" suffix; for example, 1.5 becomes
     * begin="1.5s".
     */
    private float beginTimeS;
    private float durationTimeS;
    private float filmDurationS;
    private AbstractFigure figure;

    /**
     * Copies timing and figure but not the origin, so each companion is given its own origin
     * through setOrigin.
     */
    public void copyBaseParams(SVGAnimationBase target) {
        target.beginTimeS = beginTimeS;
        target.durationTimeS = durationTimeS;
        target.filmDurationS = filmDurationS;
        target.figure = figure;
    }

    public void setFilmDurationS(float filmDurationS) {
        this.filmDurationS = filmDurationS;
    }

    public float getFilmDurationS() {
        return filmDurationS;
    }

    /**
     * The origin is the model object a subclass casts in its attribute methods, such as a Rotate
     * or Scale.
     */
    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public void setBeginTimeS(float beginTimeS) {
        this.beginTimeS = beginTimeS;
    }

    public void setDurationTimeS(float durationTimeS) {
        this.durationTimeS = durationTimeS;
    }

    public void setFigure(AbstractFigure figure) {
        this.figure = figure;
    }

    public float getBeginTimeS() {
        return beginTimeS;
    }

    public float getDurationTimeS() {
        return durationTimeS;
    }

    public AbstractFigure getFigure() {
        return figure;
    }

    /**
     * Left empty because the origin is supplied from outside through setOrigin.
     */
    @Override
    protected void createNewOrigin() {

    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);

        list.add("begin=\""+getBeginTimeS()+"s\"");
        list.add("dur=\""+getDurationTimeS()+"s\"");
        // freeze keeps the final value after the animation ends instead of snapping back.
        list.add("fill=\"freeze\"");
        return list;
    }

    public List<SVGAbstract> getAnimationComponents() {
        List<SVGAbstract> components = new ArrayList<>();
        // This element comes first; subclasses call super and append their companions after it.
        components.add(this);
        return components;
    }


    /**
     * Lets the enclosing animation's output appear as a separate SVGAbstract with the same tag,
     * attributes and origin.
     */
    protected class Component extends SVGAbstract {
        @Override
        public String svgTagName() {
            return SVGAnimationBase.this.svgTagName();
        }

        @Override
        protected void createNewOrigin() {
            // the origin is taken from the enclosing animation
        }

        @Override
        public List<String> getSvgAttributes(Map<Object, String> defs) {
            return SVGAnimationBase.this.getSvgAttributes(defs);
        }

        @Override
        public Object getOrigin() {
            return SVGAnimationBase.this.getOrigin();
        }
    }

}
