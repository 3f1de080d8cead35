/*
 * Builds a polygon as a polyline whose figure is closed back to its first vertex.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

public class SVGPolygon extends SVGPolyline {
    @Override
    public String tagName() {
        return "polygon";
    }

    @Override
    protected void build(Attributes attrs) {
        super.build(attrs);
        this.figure.loop = true;
    }
}
