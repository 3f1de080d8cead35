/*
 * Writes figures as an SVG file by packing options into a keyed map for the current State's
 * svgWriter. Hidden figures and internal elements are always skipped, and animation is skipped
 * unless requested. With exportFiguresBounds, the page and viewBox are set to the figures' px size
 * from the origin.
 */
package plasma.graphics.utils.export;

import android.graphics.RectF;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.graphics.vectors.AbstractFigure;

public class SVGExport {
	public static void export(
			File file,
			List<AbstractFigure> figures, 
			boolean animated,
			boolean exportFiguresBounds,
			float figuresWidthPx,
			float figuresHeightPx) {
		Map<String, Object> dataToSave = new HashMap<String, Object>();
		dataToSave.put("key_figures", figures);
		// The description gets an extra suffix when Config.isPro is set.
		dataToSave.put("key_desc", "Exported from Simplector" + (Config.isPro ? " Pro" : ""));
		dataToSave.put("key_skip_internal_elements", true);
		dataToSave.put("key_skip_invisible", true);
		dataToSave.put("key_skip_animation", !animated);
		if(exportFiguresBounds) {
			dataToSave.put("key_width", figuresWidthPx);
			dataToSave.put("key_height", figuresHeightPx);
			dataToSave.put("key_dimension", Dimensions.px);
			dataToSave.put("key_page_size", PageSize.Custom);
			dataToSave.put("key_page_orientation", PageOrientation.Portrait);
			dataToSave.put("key_viewbox", new RectF(0, 0, figuresWidthPx, figuresHeightPx));
		}
		// The file is passed by absolute path, so a relative File resolves against the process's
		// working directory.
		State.current.svgWriter.write(file.getAbsolutePath(), dataToSave);
	}
}
