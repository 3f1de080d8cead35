/*
 * An ellipse with center (cx, cy) and semi-axes rx, ry, drawn as an oval in the box cx±rx, cy±ry
 * with fill first and stroke on top. Hit testing uses the focal property: for points on the curve,
 * the summed distance to both foci equals twice the larger semi-axis, and inside the ellipse it is
 * smaller. calculateFocus writes the foci and that sum into fields before each test.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.TransformUtils;

/**
 * Эллипс с центром cx,cy и полуосями rx,ry.
 *
 */
public class OvalFigure extends AbstractFigure {
	public float cx, cy, rx, ry;
	
	private float f1x, f1y, f2x, f2y;

	private float tmpRadius;
	
	// Вычисляет фокусы эллипса и удвоенную большую полуось (сумму расстояний до фокусов для точек на эллипсе)
	private void calculateFocus() {
		f1x = cx;
		f2x = cx;
		
		f1y = cy;
		f2y = cy;
		
		// Example: rx 5 and ry 3 give dx 4, foci at cx±4 and tmpRadius 10. When rx equals ry, both
		// foci sit at the center.
		if (rx>ry) {
			float dx = (float) Math.sqrt(rx*rx - ry*ry);
			f1x -= dx;
			f2x += dx;
			
			tmpRadius = rx*2;
		} else {
			float dy = (float) Math.sqrt(ry*ry - rx*rx);
			f1y -= dy;
			f2y += dy;
			
			tmpRadius = ry*2;
		}
	}

	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle) {
		calculateFocus();
		
		float distance = PointF.length(x-f1x, y-f1y) + PointF.length(x-f2x, y-f2y);

		// The tolerance is the larger of the touch precision and the stroke width, divided by the
		// current view scale and by the larger scale of the figure's transform.
		float precision = Math.max(ControlsConfig.touchPrecision, getStrokeWidthPx()) / State.current.scale;
		precision /= Math.max(TransformUtils.getScaleX(transform), TransformUtils.getScaleY(transform));

		boolean result = false;

		if (fillStyle==Paint.Style.STROKE || fillStyle==Paint.Style.FILL_AND_STROKE) {
			// Stroke hits lie in a band of ±precision around the summed focal distance.
			result = distance<tmpRadius+precision && distance>tmpRadius-precision;
		}
		
		if (!result) {
			if (fillStyle==Paint.Style.FILL || fillStyle==Paint.Style.FILL_AND_STROKE) {
				// A fill hit counts only when the figure has a non-zero fill color or a fill
				// gradient.
				if (getFillColor()!=0 || getFillGradient()!=null) {
					result = distance<tmpRadius;
				}
			}
		}
		
		return result;
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		// A zero semi-axis skips drawing. Bounds are recomputed just before painting so that the
		// oval matches the current center and radii.
		if (rx!=0 && ry!=0) {
			prepareFillPaint();
			calculateBoundsUntransformed();
			canvas.drawOval(bounds, paint);

			prepareStrokePaint();
			canvas.drawOval(bounds, paint);
		}
	}

	@Override
	public void calculateBoundsUntransformed() {
		bounds.set(cx-rx, cy-ry, cx+rx, cy+ry);
	}

	@Override
	public AbstractFigure clone() {
		OvalFigure clone = new OvalFigure();
		copyMainParams(clone);
		
		clone.cx=cx;
		clone.cy=cy;
		clone.rx=rx;
		clone.ry=ry;
		
		return clone;
	}

}
