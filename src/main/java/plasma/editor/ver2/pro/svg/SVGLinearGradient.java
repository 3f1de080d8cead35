/*
 * Reads a linear gradient's start and end points, filling in SVG's defaults for absent or empty
 * attributes, on top of the shared gradient setup.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

public class SVGLinearGradient extends SVGGradient {
    @Override
    public String tagName() {
        return "linearGradient";
    }

    @Override
    protected void build(Attributes attrs) {
        super.build(attrs);
        String x1 = attrs.getValue("x1");
        // The defaults 0%,0% to 100%,0% give a horizontal gradient across the full width.
        if (x1 == null || x1.length() == 0) x1 = "0%";
        this.x1 = getNumber(x1);
        // The flag is ORed, so it ends up true if any of the four coordinates, or the base setup,
        // used a percentage.
        this.percentageUsed |= x1.endsWith("%");

        String y1 = attrs.getValue("y1");
        if (y1 == null || y1.length() == 0) y1 = "0%";
        this.y1 = getNumber(y1);
        this.percentageUsed |= y1.endsWith("%");

        String x2 = attrs.getValue("x2");
        if (x2 == null || x2.length() == 0) x2 = "100%";
        this.x2 = getNumber(x2);
        this.percentageUsed |= x2.endsWith("%");

        String y2 = attrs.getValue("y2");
        if (y2 == null || y2.length() == 0) y2 = "0%";
        this.y2 = getNumber(y2);
        this.percentageUsed |= y2.endsWith("%");
    }
}
