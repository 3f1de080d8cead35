/*
 * Turns an SVG points list into an open multi-vertex line figure, one vertex per coordinate pair.
 */
package plasma.editor.ver2.pro.svg;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;

public class SVGPolyline extends SVGShape {
    BLineFigure figure;

    @Override
    public String tagName() {
        return "polyline";
    }

    @Override
    public AbstractFigure toAbstractFigure() {
        return this.figure;
    }

    @Override
    protected void build(Attributes attrs) {
        figure = new BLineFigure();
        // Splits on commas and on single whitespace characters; runs of separators leave empty
        // tokens, which are dropped below.
        String[] cmds = attrs.getValue("points").split(",|\\s");
        List<String> points = new ArrayList<String>();
        for (String s : cmds) {
            s = s.trim();
            if (s.length() > 0) {
                points.add(s);
            }
        }
        BLineFigure.Vertex vertex = null;
        // Tokens are read two at a time, so "10,20 30,40" yields vertices (10,20) and (30,40),
        // appended in order.
        for (int idx = 0; idx < points.size(); ) {
            vertex = this.figure.addVertexAfter(vertex, 0, 0, 0, 0);
            vertex.x = getNumber(points.get(idx++));
            vertex.y = getNumber(points.get(idx++));
        }
    }
}
