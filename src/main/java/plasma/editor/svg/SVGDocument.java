/*
 * Reads the root svg element: parseOpenTag derives width, height, unit and a dpi correction from
 * the size and viewBox attributes, demands sb:version, and reads page size and orientation;
 * addChild then collects child figures and the description. parseOpenTag must come first, since
 * the base call creates the figure list that addChild fills.
 */
package plasma.editor.svg;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.AbstractFigure;

public class SVGDocument extends SVGAbstract {
	
	private PageSize pageSize;
	private PageOrientation pageOrientation;
	private float dpiCorrection;
	private float width, height;
	private String description;

	private List<AbstractFigure> figures;

	public PageSize getPageSize() {
		return pageSize;
	}

	public PageOrientation getPageOrientation() {
		return pageOrientation;
	}

	public float getDpiCorrection() {
		return dpiCorrection;
	}

	/**
	 * The unit found on the width attribute, or the configured default.
	 */
	public Dimensions getDimension() {
		return preferredDimension;
	}

	public String getDescription() {
		return description;
	}

	public List<AbstractFigure> getFigures() {
		return figures;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Preferred dimension, taken from the unit of the width attribute.
	 */
	private Dimensions preferredDimension;


	@Override
	public String svgTagName() {
		return "svg";
	}

	@Override
	protected void createNewOrigin() {
		figures = new ArrayList<AbstractFigure>();
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
		super.parseOpenTag(attributes, defs);

		// Defaults apply when the attributes below are missing.
		preferredDimension = GraphicsConfig.defaultDimension;
		pageSize = PageSize.Custom;
		pageOrientation = GraphicsConfig.defaultOrientation;

		String widthStr = attributes.getValue("width");
		if(widthStr != null) {
			for(Dimensions dim: Dimensions.values()) {
				// A matching unit suffix becomes the preferred unit and the last two characters
				// are dropped, e.g. 500px gives px and 500; without a suffix the whole string is
				// parsed.
				if(widthStr.endsWith(dim.name())) {
					preferredDimension = dim;
					//Set width
					widthStr = widthStr.substring(0, widthStr.length() - 2);
					break;
				}
			}
			width = Float.parseFloat(widthStr);
		}
		else width = 500;

		String heightStr = attributes.getValue("height");
		if(heightStr != null) {
			// Height's unit is stripped but ignored; only width sets the preferred unit.
			for(Dimensions dim: Dimensions.values()) {
				if(heightStr.endsWith(dim.name())) {
					//Set height
					heightStr = heightStr.substring(0, heightStr.length() - 2);
					break;
				}
			}
			height = Float.parseFloat(heightStr);
		}
		else height = 500;

		String viewPort = attributes.getValue("viewBox");
		if(viewPort != null) {
			String[] parts = viewPort.split("\\s");
			// RectF takes left, top, right, bottom, so width() is the third value minus the first.
			RectF rect = new RectF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
					Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));

			float pxWidth = Dimensions.convert(width, preferredDimension, Dimensions.px);

			// The correction scales viewBox units to pixels: a width converting to 500 px over a
			// viewBox of 0 0 250 250 gives 500 / 250 = 2; differences under 0.001 count as none.
			float d = Math.abs(rect.width() - pxWidth);

			if(d < 0.001) {
				//svg has correct dpi
				dpiCorrection = 1;
			}
			else {
				dpiCorrection = pxWidth / rect.width();
			}
		}
		else dpiCorrection = 1;

		if(Config.fileLog) {
			FileLog.d("preferred dim ["+preferredDimension+"] document dpi correction ["+dpiCorrection+"]");
		}

		String ver = attributes.getValue("sb:version");
		if(ver == null) {
			throw new NotKnownFormatException();
		}
		String pageSizeStr = attributes.getValue("sb:fontSize");
		if(pageSizeStr != null) {
			// Page size is read from sb:fontSize; Enum.valueOf throws IllegalArgumentException on
			// an unknown name.
			pageSize = PageSize.valueOf(pageSizeStr);
		}

		String pageOrientStr = attributes.getValue("sb:pageOrientation");
		if(pageOrientStr != null) {
			pageOrientation = PageOrientation.valueOf(pageOrientStr);
		}

	}

	@Override
	public void addChild(SVGAbstract child, Map<String, Object> defs) {
		// Only figure origins join the list; a later desc child replaces an earlier description.
		if(child.origin != null) {
			if(child.origin instanceof AbstractFigure) {
				AbstractFigure af = (AbstractFigure)child.origin;
				figures.add(af);
				if(Config.fileLog) {
					FileLog.d("added figure ["+af.getId()+"], ["+af.getName()+"]");
				}				
			}
		}
		
		if(child instanceof SVGDesc && child.origin != null) {
			description = child.origin.toString();
		}

	}



}
