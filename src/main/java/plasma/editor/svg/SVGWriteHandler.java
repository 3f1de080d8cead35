/*
 * Writes the figure list from a data map as an indented SVG document: header with size, viewBox
 * and optional internal sb attributes, then a defs block of gradients, then each figure, then the
 * closing tag. Gradients are gathered before any figure is written, so the map of gradient ids is
 * complete when figures look up their fill and stroke references. Each element is written
 * recursively as an open tag with attributes, then its children, its text and its end tag, and the
 * indent field tracks the nesting depth.
 */
package plasma.editor.svg;

import android.graphics.RectF;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;

/**
 * <b>Writes SVG file</b>.
 * 
 */
public class SVGWriteHandler implements SVGInternalFormatConstants {
    protected SVGWriter writer;
    protected int indent;
    protected PrintStream ps;
    /**
     * Maps each gradient object to its generated id; insertion order is kept so defs are written
     * in id order.
     */
    protected Map<Object, String> defs;
    /**
     * Counter for gradient ids; it starts at 0 for each new handler, and SVGWriter makes a new one
     * for every write.
     */
    protected int defsId;
    protected List<AbstractFigure> figures;
    protected Map<String, Object> dataToSave;

    /**
     * Definitions must be written before figures, because writeDefinitions fills defs and figure
     * attributes look their gradients up in it.
     */
    public void writeAll(PrintStream ps, Map<String, Object> dataToSave, SVGWriter writer) {
        this.writer = writer;
        this.ps = ps;
        this.dataToSave = dataToSave;
        defs = new LinkedHashMap<Object, String>();
        figures = (List<AbstractFigure>) dataToSave.get("key_figures");
        writeHeader();
        indent++;
        writeDefinitions();
        writeFigures();
        indent--;
        writeFooter();
    }

    protected void writeHeader() {
        ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        ps.println("<svg");
        // The attributes of the svg tag are indented one level deeper than the tag; the level is
        // restored once the tag is closed.
        indent++;
        writeXmlIntend();
        ps.println("xmlns=\"http://www.w3.org/2000/svg\"");
        writeXmlIntend();
        ps.println("xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
        writeXmlIntend();
        if (!writer.isSkipInternal()) {
	        ps.println("xmlns:sb=\"http://simplector.fenrino.net/base/2.0\"");
	        writeXmlIntend();
	        ps.println("xmlns:sp=\"http://simplector.fenrino.net/pro/2.0\"");
	        writeXmlIntend();
        }
        // Width, height and viewBox must be present: unboxing a missing Float or reading a missing
        // RectF throws, and the write then fails.
        Dimensions pref = (Dimensions) dataToSave.get("key_dimension");
        if (pref == null) {
            pref = Dimensions.px;
        }
        float width = (Float) dataToSave.get("key_width");
        float height = (Float) dataToSave.get("key_height");
        RectF viewbox = (RectF) dataToSave.get("key_viewbox");
        ps.println("width=\"" + width + pref.name() + "\"");
        writeXmlIntend();
        ps.println("height=\"" + height + pref.name() + "\"");
        writeXmlIntend();
        // The viewBox always starts at 0 0 and uses the rectangle's right and bottom as its size.
        ps.println("viewBox=\"0 0 " + viewbox.right + " " + viewbox.bottom + "\"");
        writeXmlIntend();
        if (!writer.isSkipInternal()) {
	        ps.println("sb:fontSize=\"" + ((PageSize) dataToSave.get("key_page_size")).name() + "\"");
	        writeXmlIntend();
	        ps.println("sb:pageOrientation=\""
	                + ((PageOrientation) dataToSave.get("key_page_orientation")).name() + "\"");
	        writeXmlIntend();
        }
        ps.println("version=\"1.1\"");
        writeXmlIntend();
        if (!writer.isSkipInternal()) {
        	ps.println("sb:version=\"" + dataToSave.get("key_version") + "\"");
        	writeXmlIntend();
        }
        ps.println(">");
        indent--;
        // The description is inserted as is, without XML escaping.
        if (dataToSave.containsKey("key_desc")) {
            indent++;
            writeXmlIntend();
            ps.println("<desc>" + dataToSave.get("key_desc") + "</desc>");
            indent--;
        }
    }

    protected void writeFooter() {
        ps.println("</svg>");
    }

    protected void writeFigures() {
        for (AbstractFigure af : figures) {
            SVGAbstract svg = writer.getElementFactory().getSVGAbstractByObject(af, writer);
            writeAbstract(svg);
        }
    }

    /**
     * Only elements whose origin is a figure can be skipped as invisible; gradients and other
     * elements are always written. Skipping a group also skips all of its children.
     */
    protected void writeAbstract(SVGAbstract svg) {
        if (writer.isSkipInvisible() && svg.origin instanceof AbstractFigure) {
            AbstractFigure af = (AbstractFigure)svg.origin;
            if (!af.isVisible()) {
                return;
            }
        }
        writeOpenTag(svg);
        List<SVGAbstract> children = svg.getChildren(defs);
        if (children.size() > 0) {
            indent++;
            for (SVGAbstract child : children) {
                writeAbstract(child);
            }
            indent--;
        }
        writeTextTag(svg);
        writeEndTag(svg);
    }

    /**
     * The defs block is written only when at least one gradient was found, and only Gradient keys
     * produce an element.
     */
    protected void writeDefinitions() {
        for (AbstractFigure af : figures) {
            extractGradientDef(af, defs);
        }
        if (defs.size() > 0) {
            writeXmlIntend();
            ps.println("<defs>");
            indent++;
            for (Map.Entry<Object, String> entry : defs.entrySet()) {
                SVGAbstract def = null;
                if (entry.getKey() instanceof Gradient) {
                    def = writer.getElementFactory().getSVGAbstractByObject((Gradient) entry.getKey(),
                            writer);
                }
                if (def != null) {
                    writeAbstract(def);
                }
            }
            indent--;
            writeXmlIntend();
            ps.println("</defs>");
        }
    }

    /**
     * Each attribute goes on its own line. Internal attributes follow after a blank line, only
     * when not skipped and not empty, and ">" goes on a line of its own.
     */
    protected void writeOpenTag(SVGAbstract figure) {
        writeXmlIntend();
        ps.println("<" + figure.svgTagName());
        indent++;
        List<String> attrs = figure.getSvgAttributes(defs);
        for (String attr : attrs) {
            writeXmlIntend();
            ps.println(attr);
        }
        if (!writer.isSkipInternal()) {
        	attrs = figure.getInternalAttributes(defs);
        	if (!attrs.isEmpty()) {
        		ps.println();
	            for (String attr : attrs) {
	                writeXmlIntend();
	                ps.println(attr);
	            }
        	}
        }
        writeXmlIntend();
        ps.println(">");
        indent--;
    }

    protected void writeTextTag(SVGAbstract figure) {
        String contents = figure.getTextNode();
        // getTextNode must not return null; an empty string means the element has no text.
        if (contents.length() > 0) {
            indent++;
            writeXmlIntend();
            ps.println(contents);
            indent--;
        }
    }

    protected void writeEndTag(SVGAbstract figure) {
        writeXmlIntend();
        ps.println("</" + figure.svgTagName() + ">");
    }

    protected void writeXmlIntend() {
        for (int i = 0; i < indent; i++) {
            ps.print("   ");
        }
    }

    /**
     * Groups are searched recursively, and each leaf figure adds its stroke gradient, then its
     * fill gradient. A gradient already in the map, by equals, keeps its first id, so a stroke, a
     * fill and a second stroke give gradient-0, gradient-1 and no third id if the second stroke
     * repeats the first.
     */
    private void extractGradientDef(AbstractFigure figure, Map<Object, String> defs) {
        if (figure instanceof GroupFigure) {
            for (AbstractFigure subFigure: ((GroupFigure)figure).getFigures()) {
                extractGradientDef(subFigure, defs);
            }
        }
        else {
            if (figure.getStrokeGradient() != null && !defs.containsKey(figure.getStrokeGradient())) {
                defs.put(figure.getStrokeGradient(), "gradient-" + defsId++);
            }
            if (figure.getFillGradient() != null && !defs.containsKey(figure.getFillGradient())) {
                defs.put(figure.getFillGradient(), "gradient-" + defsId++);
            }
        }
    }

}
