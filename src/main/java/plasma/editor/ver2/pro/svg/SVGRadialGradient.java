/*
 * Maps a radial gradient's centre and radius onto the two-point layout of the shared gradient
 * fields.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

public class SVGRadialGradient extends SVGGradient {
    @Override
    public String tagName() {
        return "radialGradient";
    }

    @Override
    protected void build(Attributes attrs) {
        super.build(attrs);
        String cx = attrs.getValue("cx");
        // The 50% defaults apply only when an attribute is absent, not when it is empty.
        if (cx == null) cx = "50%";
        x1 = getNumber(cx);
        this.percentageUsed |= cx.endsWith("%");

        String cy = attrs.getValue("cy");
        if (cy == null) cy = "50%";
        y1 = getNumber(cy);
        this.percentageUsed |= cy.endsWith("%");

        String r = attrs.getValue("r");
        if (r == null) r = "50%";
        float rad = getNumber(r);
        this.percentageUsed |= r.endsWith("%");
        // The radius is stored as a second point lying that far to the right of the centre, on the
        // same y.
        x2 = x1 + rad;
        y2 = y1;
    }
}
