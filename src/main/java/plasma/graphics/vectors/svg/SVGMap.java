/*
 * Translates between figure classes and SVG tag names in both directions, for writing and for
 * reading figure XML. BLineFigure and PathFigure share the tag "path", so on reading the presence
 * of an svgpath attribute decides which one is built. An unrecognised figure or tag gives null.
 */
package plasma.graphics.vectors.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;

/**
 * mapping between xml element and figure classes.
 * Needed mainly for loading Figure classes from xml.
 */
public class SVGMap
{
    private final static String GROUP = "g";
    /**
     * Same value as PATH; the two names keep the figure kinds apart in code only.
     */
    private final static String BLINE = "path";
    private final static String OVAL  = "ellipse";
    private final static String RECT  = "rect";
    private final static String PATH = "path";
    private final static String IMG  = "image";
    private final static String TEXT  = "text";
    /**
     * helper method used in writing svg xml.
     */
    public static String getTagName(AbstractFigure fig) {
        // Checks run top to bottom and the first matching instanceof wins, so a figure class that
        // extends another listed class gets whichever tag is tested first.
        String tagName = null;
        if(fig instanceof BLineFigure) {
            tagName = BLINE;
        } else if(fig instanceof GroupFigure) {
            tagName = GROUP;
        }else if(fig instanceof OvalFigure) {
            tagName = OVAL;
        } else if(fig instanceof ImageFigure) {
            tagName = IMG;
        } else if(fig instanceof  RectFigure) {
            tagName = RECT;
        } else if(fig instanceof TextFigure) {
            tagName = TEXT;
        } else if(fig instanceof PathFigure) {
            tagName = PATH;
        }
        return tagName;
    }

    /**
     * helper method used in reading from xml file
     */
    public static AbstractFigure createFigureByTagName(String tagName, Attributes att) {
        AbstractFigure fig = null;
        // att is read only when the tag is "path", because && stops early; a path without svgpath
        // falls through to the BLineFigure branch.
        if(PATH.equals(tagName) && att.getValue("svgpath") != null) { // the "svgpath" attribute tells a PathFigure from a BLineFigure
            fig = new PathFigure();
        } else if(BLINE.equals(tagName)) {
            fig = new BLineFigure();
        }else if(GROUP.equals(tagName)) {
            fig = new GroupFigure();
        } else if(OVAL.equals(tagName)) {
            fig = new OvalFigure();
        } else if(RECT.equals(tagName)) {
            fig = new RectFigure();
        } else if(TEXT.equals(tagName)) {
            fig = new TextFigure();
        } else if(IMG.equals(tagName)) {
            fig = new ImageFigure();
        }
        return fig;
    }
}
