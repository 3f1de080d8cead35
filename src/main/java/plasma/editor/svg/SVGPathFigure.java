/*
 * Converts a path figure to and from the SVG d attribute. d walks the figure's linked list of path
 * actions, emits absolute command letters (M, L, C, S, Q, T, A, Z), and splits long output into
 * several list entries. parseOpenTag reverses this, but only for space-separated, upper-case
 * tokens in the same layout that d produces.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.graphics.vectors.path.QuadraticToAction;
import plasma.graphics.vectors.path.SmoothCubicToAction;
import plasma.graphics.vectors.path.SmoothQuadraticToAction;

public class SVGPathFigure extends SVGFigure implements SVGFigure.PathProvider {


    @Override
    public String svgTagName() {
        return SVG_PATH;
    }

    @Override
    public void d(List<String> lines, AbstractFigure fig) {
        // The action list is walked from getFirstAction through each action's next field until
        // null, so a figure with no actions yields a single empty string.
        PathFigure path = (PathFigure) fig;
        StringBuilder svg = new StringBuilder();
        PathAction pa;
        pa = path.getFirstAction();
        while (pa != null) {
            if (pa instanceof MoveToAction) {
                svg.append("M ").append(pa.x).append(' ').append(pa.y).append(' ');
            } else if (pa instanceof LineToAction) {
                svg.append("L ").append(pa.x).append(' ').append(pa.y).append(' ');
            } else if (pa instanceof SmoothCubicToAction) {
                SmoothCubicToAction sca = (SmoothCubicToAction) pa;
                svg.append("S ").append(sca.x2).append(' ').append(sca.y2).append(' ').append(sca.x).append(' ').append(sca.y).append(' ');
            } else if (pa instanceof CubicToAction) {
                CubicToAction ca = (CubicToAction) pa;
                svg.append("C ").append(ca.x1).append(' ').append(ca.y1).append(' ').append(ca.x2).append(' ').append(ca.y2).append(' ').append(ca.x).append(' ').append(ca.y).append(' ');
            } else if (pa instanceof SmoothQuadraticToAction) {
                svg.append("T ").append(pa.x).append(' ').append(pa.y).append(' ');
            } else if (pa instanceof QuadraticToAction) {
                QuadraticToAction qa = (QuadraticToAction) pa;
                svg.append("Q ").append(qa.x1).append(' ').append(qa.y1).append(' ').append(qa.x).append(' ').append(qa.y).append(' ');
            } else if (pa instanceof ArcToAction) {
                ArcToAction aa = (ArcToAction) pa;
                // Arcs are stored as an oval with angles, so they are converted into SVG endpoint
                // form (radii, rotation, large-arc and sweep flags, end point) before writing.
                PathUtils.SVGArcStruct arcStruct = PathUtils.convertToStruct(aa.oval, aa.xRotateAngle, aa.startAngle, aa.sweepAngle);
                svg.append("A ").
                        append(arcStruct.rx).append(' ').
                        append(arcStruct.ry).append(' ').
                        append(arcStruct.xAngle).append(' ').
                        append(arcStruct.largeArc).append(' ').
                        append(arcStruct.sweep).append(' ').
                        append(arcStruct.x2).append(' ').
                        append(arcStruct.y2).append(' ');
            } else if (pa instanceof CloseAction) {
                svg.append("Z ");
            }
            pa = pa.next;
            // Flushing happens after a whole command is appended, so a command is never split
            // across list entries.
            if (svg.length() > MAX_LINE_LEN) {
                lines.add(svg.toString());
                svg = new StringBuilder();
            }
        }
        // The remainder is always added, even when it is empty right after a flush.
        lines.add(svg.toString());
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        // The opening `d="`, the path chunks and the closing quote go into the list as separate
        // entries, so the list's consumer is what joins them into one attribute value.
        list.add("d=\"");
        d(list, (AbstractFigure) origin);
        list.add("\"");
        return list;
    }

    @Override
    public List<String> getInternalAttributes(Map<Object, String> defs) {
        List<String> list = super.getInternalAttributes(defs);
        // Distinguishes plain paths from the other element that also uses the "path" tag name.
        list.add(SB_PATH_TYPE + "=\"path\"");
        return list;
    }

    @Override
    protected void createNewOrigin() {
        origin = new PathFigure();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        PathFigure pf = (PathFigure) origin;
        String d = attributes.getValue("d");
        // A path with no d attribute throws here. Splitting on single whitespace characters turns
        // runs of spaces into empty tokens. These, lower-case relative commands and letters joined
        // to numbers ("M10") match no branch and are skipped silently, while trailing empty tokens
        // are dropped by split.
        String ts[] = d.split("\\s");
        String t;
        int idx = 0;
        float x2,y2;
        // Each command consumes a fixed count of following tokens, e.g. "M 0 0 L 10 5 Z" gives
        // moveTo(0,0), lineTo(10,5) and a close. Too few tokens raise
        // ArrayIndexOutOfBoundsException.
        while (idx < ts.length) {
            t = ts[idx++].trim();
            if ("M".equals(t)) {
                pf.addMoveTo(Float.parseFloat(ts[idx++].trim()),Float.parseFloat(ts[idx++].trim()));
            } else if ("L".equals(t)) {
                pf.addLineTo(Float.parseFloat(ts[idx++].trim()),Float.parseFloat(ts[idx++].trim()));
            } else if ("C".equals(t)) {
                pf.addCubicTo(
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim())
                );
            } else if ("S".equals(t)) {
                pf.addSmoothCubicTo(
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim())
                );
            } else if ("Q".equals(t)) {
                pf.addQuadTo(
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim())
                );
            } else if ("T".equals(t)) {
                pf.addSmoothQuadTo(
                        Float.parseFloat(ts[idx++].trim()),
                        Float.parseFloat(ts[idx++].trim())
                );
            } else if ("A".equals(t)) {
                float rx,ry,xa;
                boolean la,sw;
                rx = Float.parseFloat(ts[idx++].trim());
                ry = Float.parseFloat(ts[idx++].trim());
                xa = Float.parseFloat(ts[idx++].trim());
                // An arc flag counts as true only when its token is exactly "1", and any other
                // text is false.
                la = "1".equals(ts[idx++].trim());
                sw = "1".equals(ts[idx++].trim());
                x2 = Float.parseFloat(ts[idx++].trim());
                y2 = Float.parseFloat(ts[idx++].trim());

                pf.addArcTo(rx, ry, xa, la, sw, x2, y2);

            } else if ("Z".equals(t)) {
                pf.addCloseAction();
            }
        }
    }
}
