/*
 * Builds one animate element for the d attribute of path-like figures. The wrapper supplied by the
 * writer produces the path data for both states.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import plasma.editor.svg.SVGFigure;

public class SVGAnimatePath extends SVGAnimateShape {
    private SVGFigure.PathProvider svgWrapper;

    public void setSvgWrapper(SVGFigure.PathProvider svgWrapper) {
        this.svgWrapper = svgWrapper;
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        list.add("attributeType=\"XML\"");
        list.add("attributeName=\"d\"");
        list.add("from=\"");
        // The wrapper appends path data as list entries between the separate opening and closing
        // quote entries, so svgWrapper must be set before this runs.
        svgWrapper.d(list, oldFigure);
        list.add("\"");
        list.add("to=\"");
        svgWrapper.d(list,newFigure);
        list.add("\"");
        return list;
    }
}
