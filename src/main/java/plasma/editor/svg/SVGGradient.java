/*
 * Handles the reading and writing that linear and radial gradients share. On write it emits the id
 * taken from defs, user-space units and the spread method, plus one SVGStop child per stop
 * position. On read, parseOpenTag finds or creates the Gradient registered under the element id,
 * addChild collects each stop's colour and offset in document order, and parseCloseTag turns those
 * lists into arrays on the Gradient. createNewOrigin only prepares the lists; origin itself is
 * assigned in parseOpenTag.
 */
package plasma.editor.svg;

import android.graphics.Color;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.Gradient;

public abstract class SVGGradient extends SVGAbstract {

    /**
     * Filled in stop order and kept parallel to gradientPoints, so index i of each list describes
     * the same stop.
     */
    protected List<Integer> gradientColors;

    protected List<Float> gradientPoints;

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        Gradient gradient = (Gradient) origin;

        list.add("id=\"" + defs.get(gradient) + "\"");
        list.add("gradientUnits" + "=\"" + "userSpaceOnUse" + "\"");
        // The mapping is CLAMP to pad, MIRROR to reflect and REPEAT to repeat; any other mode
        // writes no spreadMethod.
        if (gradient.mode == Shader.TileMode.CLAMP) {
            list.add("spreadMethod" + "=\"" + "pad" + "\"");
        }
        if (gradient.mode == Shader.TileMode.MIRROR) {
            list.add("spreadMethod" + "=\"" + "reflect"
                    + "\"");
        }
        if (gradient.mode == Shader.TileMode.REPEAT) {
            list.add("spreadMethod" + "=\"" + "repeat"
                    + "\"");
        }
        return list;
    }

    @Override
    public List<SVGAbstract> getChildren(Map<Object, String> defs) {
        List<SVGAbstract> list = super.getChildren(defs);
        Gradient gradient = (Gradient) origin;
        // The number of stops follows pointsPositions, so colors must be at least as long. Each
        // stop's opacity is alpha/255; for example, alpha 255 gives 1.0.
        for (int i = 0; i < gradient.pointsPositions.length; i++) {
            SVGStop stop = new SVGStop();
            stop.setColor(gradient.colors[i]);
            stop.setOffset(gradient.pointsPositions[i]);
            stop.setOpacity(Color.alpha(gradient.colors[i]) / 255f);
            list.add(stop);
        }
        return list;
    }

    @Override
    protected void createNewOrigin() {
        gradientColors = new ArrayList<Integer>();
        gradientPoints = new ArrayList<Float>();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        String gradientId = attributes.getValue("id");
        // A Gradient already stored under this id is reused and filled in, not replaced, so
        // objects in defs that point to it see the parsed values. A missing or unrecognised
        // spreadMethod leaves the mode as it was.
        Gradient gradient = (Gradient) defs.get(gradientId);
        if (gradient == null) {
            gradient = new Gradient();
            defs.put(gradientId, gradient);
        }
        origin = gradient;
        String mode = attributes.getValue("spreadMethod");
        if ("pad".equals(mode)) {
            gradient.mode = Shader.TileMode.CLAMP;
        }
        if ("reflect".equals(mode)) {
            gradient.mode = Shader.TileMode.MIRROR;
        }
        if ("repeat".equals(mode)) {
            gradient.mode = Shader.TileMode.REPEAT;
        }
    }

    @Override
    public void addChild(SVGAbstract child, Map<String, Object> defs) {
        super.addChild(child, defs);
        if (child instanceof SVGStop) {
            SVGStop stop = (SVGStop) child;
            gradientColors.add(stop.getColor());
            gradientPoints.add(stop.getOffset());
        }
    }

    @Override
    public void parseCloseTag(Map<String, Object> defs) {
        super.parseCloseTag(defs);
        // Overwrites the gradient's colours and positions with the collected stops; an element
        // with no stops gives two empty arrays.
        float[] points = new float[gradientPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = gradientPoints.get(i);
        }
        int[] colors = new int[gradientColors.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = gradientColors.get(i);
        }
        Gradient gradient = (Gradient) origin;
        gradient.colors = colors;
        gradient.pointsPositions = points;
    }

}
