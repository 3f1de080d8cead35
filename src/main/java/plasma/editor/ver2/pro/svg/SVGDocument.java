/*
 * Reads the root svg element's page size and viewBox and derives dpiCorrection. dpiCorrection is
 * the ratio of the page width in px to the viewBox width. A missing width or height defaults to
 * 500, and a missing viewBox is set to the page size in px. Percent sizes are taken as fractions
 * of the viewBox size.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.RectF;

import java.util.List;

import org.xml.sax.Attributes;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.config.GraphicsConfig;

public class SVGDocument extends SVGGroup {
	float pageWidth;
	Dimensions pageDimension;
	float pageHeight;
	RectF viewBox;

	public float dpiCorrection = 1;
	
	@Override
	public String tagName() {
		return "svg";
	}
	
	@Override
	protected void build(Attributes attrs) {
		super.build(attrs);
		
		viewBox = new RectF();
		pageDimension = GraphicsConfig.defaultDimension;
		boolean hPercents = false;
		boolean wPercents = false;
		// 1. get pageWidth and pageHeight
		String widthStr = attrs.getValue("width");
		if (widthStr != null) {
			// A matching unit suffix sets pageDimension. The last two characters are cut, whatever
			// the length of the matched name.
			for (Dimensions dim: Dimensions.values()) {
				if (widthStr.endsWith(dim.name())) {
					pageDimension = dim;					
					widthStr = widthStr.substring(0, widthStr.length()-2);
					break;
				}
			}
			pageWidth = getNumber(widthStr);
			wPercents = widthStr.endsWith("%");
		} else {
			pageWidth = 500;
		}
		String heightStr = attrs.getValue("height");
		if (heightStr != null) {
			// The height's unit is stripped but not stored, so the height is interpreted in the
			// width's unit.
			for (Dimensions dim: Dimensions.values()) {
				if (heightStr.endsWith(dim.name())) {
					heightStr = heightStr.substring(0, heightStr.length()-2);
					break;
				}
			}
			pageHeight = getNumber(heightStr);
			hPercents = heightStr.endsWith("%");
		} else {
			pageHeight = 500;
		}
		// 2. get viewbox or init with pagesize
		String viewBoxStr = attrs.getValue("viewBox");
		if (viewBoxStr != null) {
			List<String> coords = parseCoords(viewBoxStr);
			viewBox.set(getNumber(coords.get(0)), getNumber(coords.get(1)),
					getNumber(coords.get(0)) + getNumber(coords.get(2)), getNumber(coords.get(1)) + getNumber(coords.get(3)));
			if (wPercents) {
				// getNumber returned a fraction for a percent. For example, "50%" with a viewBox
				// width of 800 gives a page width of 400.
				pageWidth *= viewBox.width();
			}
			if (hPercents) {
				pageHeight *= viewBox.height();
			}
			float pxWidth = Dimensions.convert(pageWidth, pageDimension, Dimensions.px);
			float d = Math.abs(viewBox.width()-pxWidth);
			// Sizes within 0.001 count as equal. Otherwise, for example, a 1000 px page with a
			// 500-wide viewBox gives a dpiCorrection of 2.
			if (d < 0.001) {
				dpiCorrection = 1;
			}
			else {
				dpiCorrection = pxWidth/viewBox.width();
			}
		} else {
			viewBox.set(0, 0, Dimensions.convert(pageWidth, pageDimension, Dimensions.px),
					Dimensions.convert(pageHeight, pageDimension, Dimensions.px));
			dpiCorrection = 1;
		}
	}
}
