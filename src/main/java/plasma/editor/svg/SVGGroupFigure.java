/*
 * Converts a GroupFigure to and from an SVG g element; SVGFigure writes only the id for groups. On
 * write, each member figure is wrapped through the writer's element factory, in member order. On
 * read, each child whose origin is an AbstractFigure is appended to the group's figure list, and
 * other children such as gradients or descriptions are not added.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

/**
 * Implementation of a SVGAbstract for GroupFigure
 */
public class SVGGroupFigure extends SVGFigure {

    @Override
    public String svgTagName() {
        return "g";
    }

    @Override
    public List<SVGAbstract> getChildren(Map<Object, String> defs) {
        List<SVGAbstract> children = super.getChildren(defs);
        GroupFigure group = (GroupFigure) origin;
        for (AbstractFigure af : group.getFigures()) {
            children.add(writer.getElementFactory().getSVGAbstractByObject(af, writer));
        }
        return children;
    }

    @Override
    protected void createNewOrigin() {
        origin = new GroupFigure();
    }

    @Override
    public void addChild(SVGAbstract child, Map<String, Object> defs) {
        super.addChild(child, defs);
        GroupFigure group = (GroupFigure) origin;
        Object childOrigin = child.getOrigin();
        if (childOrigin instanceof AbstractFigure) {
            group.getFigures().add((AbstractFigure) childOrigin);
        }

    }
}
