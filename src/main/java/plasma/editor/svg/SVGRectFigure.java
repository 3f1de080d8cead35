/*
 * Maps the SVG rect element onto a RectFigure in both directions: parsing turns x, y, width and
 * height into left, top, right and bottom edges, and writing turns the edges back into a position
 * and a size.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.RectFigure;

public class SVGRectFigure extends SVGFigure {

    @Override
    public String svgTagName() {
        return "rect";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        // Radii are written as absolute values, so a negative rx or ry in the figure comes out
        // positive.
        RectFigure rect = (RectFigure) origin;
        list.add("x=\"" + rect.rect.left + "\"");
        list.add("y=\"" + rect.rect.top + "\"");
        list.add("width=\"" + rect.rect.width() + "\"");
        list.add("height=\"" + rect.rect.height() + "\"");
        list.add("rx=\"" + Math.abs(rect.rx) + "\"");
        list.add("ry=\"" + Math.abs(rect.ry) + "\"");
        return list;
    }

    @Override
    protected void createNewOrigin() {
        origin = new RectFigure();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        RectFigure rect = (RectFigure) origin;
        String s = attributes.getValue("x");
        if (s != null) {
            rect.rect.left = Float.parseFloat(s);
        }
        s = attributes.getValue("y");
        if (s != null) {
            rect.rect.top = Float.parseFloat(s);
        }
        // Width becomes an edge relative to left, which must already be read; x=10 and width=30
        // give right=40. A missing x leaves left at its prior value.
        s = attributes.getValue("width");
        if (s != null) {
            rect.rect.right = Float.parseFloat(s) + rect.rect.left;
        }
        s = attributes.getValue("height");
        if (s != null) {
            rect.rect.bottom = Float.parseFloat(s) + rect.rect.top;
        }
        s = attributes.getValue("rx");
        if (s != null) {
            rect.rx = Float.parseFloat(s);
        }
        s = attributes.getValue("ry");
        if (s != null) {
            rect.ry = Float.parseFloat(s);
        }
    }

}
