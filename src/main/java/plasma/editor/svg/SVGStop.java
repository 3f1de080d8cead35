/*
 * Holds one gradient colour stop: an offset, an ARGB colour and an opacity, read from and written
 * as a stop element. The stop has no drawable figure behind it, so creating an origin does
 * nothing.
 */
package plasma.editor.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

class SVGStop extends SVGAbstract {
    /**
     * offset 0..1
     */
    private float offset;
    /**
     * color
     */
    private int color;
    /**
     * opacity 0..1
     */
    private float opacity;

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    protected void createNewOrigin() {
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        // All three attributes are required; a missing one makes parseFloat or the colour parse
        // fail on null.
        String offsetStr = attributes.getValue("offset");
        String colorStr = attributes.getValue("stop-color");
        String opacityStr = attributes.getValue("stop-opacity");
        offset = Float.parseFloat(offsetStr);
        int gradColor = parseRgbAttribute(colorStr);
        // Opacity 0.5 gives round(127.5) = 128, i.e. alpha 0x80, so an RGB of 0xff0000 becomes
        // colour 0x80ff0000; any alpha in the parsed colour is dropped.
        int alpha = Math.round(Float.parseFloat(opacityStr)*255f) << 24;
        color = (gradColor & 0xffffff) | alpha;
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        list.add("offset=\"" + offset + "\"");
        list.add("stop-color=\"" + getColorAttr(color) + "\"");
        list.add("stop-opacity=\"" + opacity + "\"");
        return list;
    }

    @Override
    public String svgTagName() {
        return "stop";
    }

}
