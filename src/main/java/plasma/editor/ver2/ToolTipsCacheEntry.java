/*
 * Holds one tooltip's measured text box and draws it. init splits the text on newlines, sizes a
 * rectangle around the lines and records each line's offset from the rectangle's top-left. draw
 * paints a filled rounded box, the centered lines, then a rounded border, wherever the rectangle
 * has been moved to.
 */
package plasma.editor.ver2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import plasma.editor.ver2.config.GraphicsConfig;

public class ToolTipsCacheEntry {
	/**
	 * Null unless ToolTipsCache copied an anchor into it while placing the tooltip at a given
	 * position.
	 */
	public PointF anchor;
	public boolean attached;
	public RectF rect;
	public String[] textPortions;
	/**
	 * Per-line text origins relative to rect.left and rect.top, so moving rect moves the text with
	 * it.
	 */
	public float[] x;
	public float[] y;
	
	public void draw(Canvas canvas, Paint toolTipsPaint) {
		// Leaves the Paint in STROKE style with the edge color, so other users of the same Paint
		// must set what they need.
		float dr = 5 * GraphicsConfig.scaleFactor;
		toolTipsPaint.setStyle(Paint.Style.FILL);
		toolTipsPaint.setColor(GraphicsConfig.toolTipsBgColor);
		canvas.drawRoundRect(rect, dr, dr, toolTipsPaint);
		toolTipsPaint.setColor(GraphicsConfig.toolTipsTxtColor);
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		for (int i = 0; i < textPortions.length; i++) {
			canvas.drawText(textPortions[i], x[i] + rect.left, y[i] + rect.top, toolTipsPaint);
		}
		toolTipsPaint.setColor(GraphicsConfig.toolTipsEdgeColor);
		toolTipsPaint.setStyle(Paint.Style.STROKE);
		toolTipsPaint.setStrokeWidth(GraphicsConfig.toolTipsEdgeStroke);
		canvas.drawRoundRect(rect, dr, dr, toolTipsPaint);
	}

	public void init(String text, Paint toolTipsPaint) {
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		// split text
		textPortions = text.split("\\n");
		// measure string portions
		float left = 0, top = 0, right = 0, bottom, width, dy;
		float[] portionWidth = new float[textPortions.length];
		for (int i = 0; i < textPortions.length; i++) {
			portionWidth[i] = toolTipsPaint.measureText(textPortions[i]);
			if (portionWidth[i] > right) {
				right = portionWidth[i];
			}
		}
		bottom = textPortions.length * (GraphicsConfig.toolTipsFontSize + GraphicsConfig.toolTipsFontBaseLine);
		// build bounds
		rect = new RectF(left, top, right, bottom);
		rect.inset(-4 * GraphicsConfig.toolTipsEdgeStroke, -4 * GraphicsConfig.toolTipsEdgeStroke);
		// build offsets
		x = new float[textPortions.length];
		y = new float[textPortions.length];
		dy = GraphicsConfig.toolTipsFontSize + 4 * GraphicsConfig.toolTipsEdgeStroke;
		width = rect.width();
		for (int i = 0; i < textPortions.length; i++) {
			// In that example x is 4 and 24, which centers each line. y is 24 for the first line
			// (one font size plus four strokes down) and 49 for the second, one line height
			// further.
			x[i] = (width - portionWidth[i]) / 2;
			y[i] = dy;
			dy += GraphicsConfig.toolTipsFontBaseLine + GraphicsConfig.toolTipsFontSize;
		}
	}
}
