/*
 * Maps the SVG text element onto a TextFigure: position, font size, bold, italic, underline,
 * strike-through, font family and the text content. Unless internal elements are skipped, the
 * writer also stores the font size in the user's chosen unit as sb:fontSize, and the parser
 * restores it. Text content may arrive in several pieces while the element is open; it is joined
 * and then trimmed when the element closes.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.TextFigure;

public class SVGTextFigure extends SVGFigure {

    @Override
    public String svgTagName() {
        return "text";
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        TextFigure txt = (TextFigure) origin;
        list.add("x=\"" + txt.x + "\"");
        list.add("y=\"" + txt.y + "\"");
        list.add("font-size=\"" + txt.fontSize + "\"");
        if (!writer.isSkipInternal()) {
            // Value and unit are run together, e.g. "12.0px", which parseOpenTag splits at the
            // last two characters.
            list.add("sb:fontSize=\"" + txt.dimSize + txt.dim.name() + "\"");
        }
        if (txt.isBold) {
            list.add("font-weight = \"bold\"");
        }
        if (txt.isItalic) {
            list.add("font-style = \"italic\"");
        }
        if (txt.font != null) {
            list.add("font-family = \"" + txt.font + "\"");
        }
        // Both flags give "underline,line-through,"; parsing checks with contains, so the trailing
        // comma does no harm.
        String s = "";
        if (txt.isUnderline) {
            s += "underline,";
        }
        if (txt.isStrike) {
        	s += "line-through,";
        }
        if (s.length()>0) {
        	list.add("text-decoration = \"" + s + "\"");
        }
        return list;
    }

    @Override
    public String getTextNode() {
        TextFigure txt = (TextFigure) origin;
        return escapeXml(txt.text);
    }

    @Override
    protected void createNewOrigin() {
        origin = new TextFigure();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        TextFigure tf = (TextFigure) origin;
        String s = attributes.getValue("font-size");
        if (s != null) {
            tf.setFontSizeInPx(Float.parseFloat(s));
        }
        s = attributes.getValue("font-weight");
        if ( s != null) {
        	// Matching uses contains on the lowercased value, so "Bold" and "bolder" both set
        	// bold.
        	tf.isBold = s.toLowerCase().contains("bold");
        }
        s = attributes.getValue("font-style");
        if ( s != null) {
        	tf.isItalic = s.toLowerCase().contains("italic");
        }
        s = attributes.getValue("text-decoration");
        if ( s != null) {
        	s = s.toLowerCase();
        	tf.isUnderline = s.contains("underline");
        	tf.isStrike = s.contains("line-through");
        }
        s = attributes.getValue("x");
        if (s != null) {
            tf.x = Float.parseFloat(s);
        }
        s = attributes.getValue("y");
        if (s != null) {
            tf.y = Float.parseFloat(s);
        }
        s = attributes.getValue("font-family");
        if (s != null) {
        	// Only fonts known to FontManager's persistent map are applied; any other family
        	// leaves the figure's font unchanged.
        	s = s.trim();
            if (FontManager.getPersitentFontMap().containsKey(s)) {
                tf.font = s;
                FontManager.setTypeface(tf);
            }
        }
        // Reset to px first so a text without sb:fontSize does not keep a unit from an earlier
        // value.
        tf.dim = Dimensions.px;
        s = attributes.getValue("sb:fontSize");
        if (s != null) {
            // The last two characters are the unit name, so "12.0px" gives unit px and size 12.0.
            String dimName = s.substring(s.length()-2);
            String value = s.substring(0, s.length()-2);
            tf.dim = Dimensions.valueOf(dimName);
            tf.dimSize = Float.parseFloat(value);
        }
    }

    /**
     * Text is appended, so text delivered in several callbacks ends up joined into one string,
     * and trimmed when the tag closes.
     */
    @Override
    public void parseTextNode(String textNode, Map<String, Object> defs) {
        super.parseTextNode(textNode, defs);
        if (textNode!=null) {
            TextFigure tf = (TextFigure)origin;
            tf.text = tf.text + textNode;
            if (Config.fileLog) FileLog.d("["+ textNode +"]");
        }
    }

    @Override
    public void parseCloseTag(Map<String, Object> defs) {
        TextFigure tf = (TextFigure)origin;
        // Trimming before the superclass closes the tag removes the whitespace and line breaks
        // added around the text when it is written.
        tf.text = tf.text.trim();
        super.parseCloseTag(defs);
    }
}
