package plasma.editor.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;

/**
 * A factory class for {@link SVGAbstract} instances.
 */
public class SVGElementFactory implements SVGInternalFormatConstants {

    /**
     * The wrapper may be null when the origin or tag has no matching type, so this and setReader
     * do nothing in that case instead of failing.
     */
    protected void setOriginWriter(SVGAbstract svg, Object origin,
            SVGWriter writer) {
        if (svg != null) {
            svg.origin = origin;
            svg.writer = writer;
        }
    }

    protected void setReader(SVGAbstract svg, SVGReader reader) {
        if (svg != null) {
            svg.reader = reader;
        }
    }

    /**
     * @param {@link Object} origin - an object for which a {@link SVGAbstract}
     *        wrapper is created
     * @param {@link SVGWriter} writer
     * @return a proper {@link SVGAbstract} for an origin
     */
    public SVGAbstract getSVGAbstractByObject(Object origin, SVGWriter writer) {
        SVGAbstract svg = null;
        /*
         * type of objects to wrap
         */
        if (origin instanceof GroupFigure) {
            svg = new SVGGroupFigure();
        } else if (origin instanceof PathFigure) {
            svg = new SVGPathFigure();
        } else if (origin instanceof BLineFigure) {
            svg = new SVGBLineFigure();
        } else if (origin instanceof TextFigure) {
            svg = new SVGTextFigure();
        } else if (origin instanceof OvalFigure) {
            svg = new SVGEllipseFigure();
        } else if (origin instanceof ImageFigure) {
            svg = new SVGImageFigure();
        } else if (origin instanceof RectFigure) {
            svg = new SVGRectFigure();
        } else if (origin instanceof Gradient) {
            // type 1 is a radial gradient
            if (((Gradient) origin).type == 1) {
                svg = new SVGRadialGradient();
            } else {
                svg = new SVGLinearGradient();
            }
        }
        // Origins of a type not listed above give null.
        setOriginWriter(svg, origin, writer);
        return svg;
    }

    /**
     * Creates a proper {@link SVGAbstract} object for a SVG specific tag
     * 
     * @param tag - a name of a tag
     * @param attributes - attributes of the tag as SAX Attributes object
     * @param reader - {@link SVGReader}
     */
    public SVGAbstract getSvgAbstractByTag(String tag,
            Attributes attributes,
            SVGReader reader) {
        SVGAbstract svg = null;
        // Read for every tag, but only used to tell the two kinds of path apart.
        String pathType = attributes.getValue("sb:pathType");

        /*
         * tags of different types of figures
         */

        if ("g".equals(tag)) {
            svg = new SVGGroupFigure();
        } else if ("path".equals(tag)
                && "path".equals(pathType)) {
            svg = new SVGPathFigure();
        } else if ("path".equals(tag)) {
            svg = new SVGBLineFigure();
        } else if ("text".equals(tag)) {
            svg = new SVGTextFigure();
        } else if ("ellipse".equals(tag)) {
            svg = new SVGEllipseFigure();
        } else if ("image".equals(tag)) {
            svg = new SVGImageFigure();
        } else if ("rect".equals(tag)) {
            svg = new SVGRectFigure();
        }

        /*
         * tags of gradients
         */

        else if ("linearGradient".equals(tag)) {
            svg = new SVGLinearGradient();
        } else if ("radialGradient".equals(tag)) {
            svg = new SVGRadialGradient();
        } else if ("stop".equals(tag)) {
            svg = new SVGStop();
        }

        /*
         * tags of auxiliary containers
         */

        else if ("defs".equals(tag)) {
            svg = new SVGDefs();
        } else if ("desc".equals(tag)) {
            svg = new SVGDesc();
        } else if ("svg".equals(tag)) {
            svg = new SVGDocument();
        }
        // Unrecognised tags give null.
        setReader(svg, reader);
        return svg;
    }
}
