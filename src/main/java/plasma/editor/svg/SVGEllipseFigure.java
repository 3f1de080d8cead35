/*
 * Converts an OvalFigure to and from an SVG ellipse element. When writing, it adds the centre and
 * radii after the shared figure attributes from SVGFigure. When reading, SVGFigure applies the
 * common attributes first, and then any centre and radius values present are copied onto the oval.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.OvalFigure;

/**
 * Implementation of a SVGAbstract for OvalFigure
 */
public class SVGEllipseFigure extends SVGFigure {

    @Override
    public String svgTagName() {
        return "ellipse";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        OvalFigure oval = (OvalFigure) origin;
        list.add("cx=\"" + oval.cx + "\"");
        list.add("cy=\"" + oval.cy + "\"");
        // Radii are written as absolute values, so an oval with rx of -5 is saved as rx="5", and
        // reading gives back +5.
        list.add("rx=\"" + Math.abs(oval.rx) + "\"");
        list.add("ry=\"" + Math.abs(oval.ry) + "\"");
        return list;
    }

    @Override
    protected void createNewOrigin() {
        origin = new OvalFigure();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        OvalFigure oval = (OvalFigure) origin;
        String value;
        // Each attribute that is absent leaves the oval's current value unchanged; a non-numeric
        // value makes Float.parseFloat throw NumberFormatException.
        value = attributes.getValue("cx");
        if (value != null) {
            oval.cx = Float.parseFloat(value);
        }
        value = attributes.getValue("cy");
        if (value != null) {
            oval.cy = Float.parseFloat(value);
        }
        value = attributes.getValue("rx");
        if (value != null) {
            oval.rx = Float.parseFloat(value);
        }
        value = attributes.getValue("ry");
        if (value != null) {
            oval.ry = Float.parseFloat(value);
        }
    }
}
