/*
 * Builds a rectangle figure from an SVG rect element, resolving x, width and rx against the page
 * width and y, height and ry against the page height. The figure stores edges, so width and height
 * are turned into right and bottom edges; absent attributes keep the figure's initial values.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;

public class SVGRect extends SVGShape {
    private RectFigure figure;

    @Override
    public String tagName() {
        return "rect";
    }

    @Override
    protected void build(Attributes attrs) {
        figure = new RectFigure();
        String v = attrs.getValue("x");
        if (v != null) {
            // x and y must be read before width and height, because the right and bottom edges are
            // computed from them.
            figure.rect.left = getPercentOrNumber(v, pageWidth());
        }
        v = attrs.getValue("y");
        if (v != null) {
            figure.rect.top = getPercentOrNumber(v, pageHeight());
        }
        v = attrs.getValue("width");
        if (v != null) {
            // Example: x=10 and width=50 give left 10 and right 60.
            figure.rect.right = getPercentOrNumber(v, pageWidth()) + figure.rect.left;
        }
        v = attrs.getValue("height");
        if (v != null) {
            figure.rect.bottom = getPercentOrNumber(v, pageHeight()) + figure.rect.top;
        }
        v = attrs.getValue("rx");
        if (v != null) {
            figure.rx = getPercentOrNumber(v, pageWidth());
        }
        v = attrs.getValue("ry");
        if (v != null) {
            figure.ry = getPercentOrNumber(v, pageHeight());
        }
    }

    @Override
    public AbstractFigure toAbstractFigure() {
        return figure;
    }

}
