/*
 * Converts a radial gradient to and from an SVG radialGradient element. The centre is pointStart,
 * and the radius is written as the distance to pointEnd. Because SVG keeps only the radius, the
 * exact end point is also stored in sb:rx and sb:ry, and reading takes the end point from those
 * rather than from r.
 */
package plasma.editor.svg;

import android.graphics.PointF;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.Gradient;

public class SVGRadialGradient extends SVGGradient {


    @Override
    public String svgTagName() {
        return SVG_RADGRAD;
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Gradient gradient = (Gradient) origin;
        list.add("cx=\"" + gradient.pointStart.x + "\"");
        list.add("cy=\"" + gradient.pointStart.y + "\"");
        // Radius is the Euclidean distance from start to end, e.g. start (0,0) and end (3,4) give
        // r=5.0.
        list.add("r=\"" + PointF.length(gradient.pointEnd.x - gradient.pointStart.x, gradient.pointEnd.y - gradient.pointStart.y) + "\"");
        return list;
    }

    @Override
    public List<String> getInternalAttributes(Map<Object, String> defs) {
        List<String> list = super.getInternalAttributes(defs);
        Gradient gradient = (Gradient) origin;
        // When the writer skips internal attributes, the end point is written only as the radius.
        if (!writer.isSkipInternal()) {
            list.add(SB_RADGRAD_RX + "=\"" + gradient.pointEnd.x + "\"");
            list.add(SB_RADGRAD_RY + "=\"" + gradient.pointEnd.y + "\"");
        }
        return list;
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        Gradient gradient = (Gradient) origin;
        // 1 = radial gradient
        gradient.type = 1;
        String cx = attributes.getValue("cx");
        String cy = attributes.getValue("cy");
        // The r attribute is never read, so a file without sb:rx and sb:ry, such as one written
        // with internal attributes skipped, makes Float.parseFloat(null) throw.
        String rx = attributes.getValue(SB_RADGRAD_RX);
        String ry = attributes.getValue(SB_RADGRAD_RY);
        gradient.pointStart.x = Float.parseFloat(cx);
        gradient.pointStart.y = Float.parseFloat(cy);
        gradient.pointEnd.x = Float.parseFloat(rx);
        gradient.pointEnd.y = Float.parseFloat(ry);
    }
}
