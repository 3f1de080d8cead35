/*
 * Converts a linear gradient to and from an SVG linearGradient element, with the start and end
 * points carried in x1, y1, x2 and y2. Everything else comes from SVGGradient through the super
 * calls.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.Gradient;

public class SVGLinearGradient extends SVGGradient {


    @Override
    public String svgTagName() {
        return SVG_LINGRAD;
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Gradient gradient = (Gradient) origin;
        list.add("x1=\"" + gradient.pointStart.x + "\"");
        list.add("y1=\"" + gradient.pointStart.y + "\"");
        list.add("x2=\"" + gradient.pointEnd.x + "\"");
        list.add("y2=\"" + gradient.pointEnd.y + "\"");
        return list;
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        Gradient gradient = (Gradient) origin;
        // 0 = linear gradient
        gradient.type = 0;
        // All four coordinates are required, because Float.parseFloat(null) throws a
        // NullPointerException and stops the parse.
        String x1 = attributes.getValue("x1");
        String x2 = attributes.getValue("x2");
        String y1 = attributes.getValue("y1");
        String y2 = attributes.getValue("y2");
        gradient.pointStart.x = Float.parseFloat(x1);
        gradient.pointStart.y = Float.parseFloat(y1);
        gradient.pointEnd.x = Float.parseFloat(x2);
        gradient.pointEnd.y = Float.parseFloat(y2);
    }
}
