/*
 * Builds a two-vertex line figure from the x1, y1, x2 and y2 attributes of an SVG line element.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;

public class SVGLine extends SVGShape {
    BLineFigure figure;

    @Override
    public String tagName() {
        return "line";
    }

    @Override
    public AbstractFigure toAbstractFigure() {
        return figure;
    }

    @Override
    protected void build(Attributes attrs) {
        figure = new BLineFigure();
        // Each vertex starts at 0,0, so a missing or empty coordinate attribute leaves that
        // coordinate at zero.
        BLineFigure.Vertex vertex = figure.addVertexAfter(null, 0, 0, 0, 0);
        String v = attrs.getValue("x1");
        if (v != null && v.length() > 0) {
            vertex.x = getNumber(v);
        }
        v = attrs.getValue("y1");
        if (v != null && v.length() > 0) {
            vertex.y = getNumber(v);
        }
        vertex = figure.addVertexAfter(vertex, 0, 0, 0, 0);
        v = attrs.getValue("x2");
        if (v != null && v.length() > 0) {
            vertex.x = getNumber(v);
        }
        v = attrs.getValue("y2");
        if (v != null && v.length() > 0) {
            vertex.y = getNumber(v);
        }
    }
}
