/*
 * Models an axis-aligned rectangle whose corners may be rounded, as a figure that the base class
 * transforms, draws and hit-tests. Drawing fills first and then strokes, using the same paint
 * object for both passes. Hit testing accepts touches in a band around each edge for strokes and
 * inside the rectangle for fills. When both corner radii are zero, both passes draw sharp corners.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.TransformUtils;

/**
 * Rectangle/rounded rectangle
 *
 */
public class RectFigure extends AbstractFigure {
	/**
	 * Geometry in the figure's own coordinates, before the base transform is applied. Drawing, hit
	 * testing and bounds all read it directly.
	 */
	public RectF rect = new RectF();
	public float rx;
	public float ry;
	
	/**
	 * Reused buffer for four line segments of four floats each (x0, y0, x1, y1), so drawing the
	 * stroke allocates nothing per frame.
	 */
	private float[] points = new float[4*4];
	
	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style style) {
		boolean result = false;
		if(style==Paint.Style.STROKE || style==Paint.Style.FILL_AND_STROKE) {
			// The tolerance is the larger of touch precision and stroke width, divided by the view
			// scale and then by the transform's scale on each axis, so the band stays the same
			// size on screen. Example: precision 20, stroke 4 and view scale 2 give 10; a
			// transform x-scale of 0.5 then gives precX 20.
			float precision = Math.max(ControlsConfig.touchPrecision, this.getStrokeWidthPx())/State.current.scale;
			float precX = precision/TransformUtils.getScaleX(transform);
			float precY = precision/TransformUtils.getScaleY(transform);
			// Checks the top and bottom edges: x must lie within the widened horizontal span and y
			// within precY of either edge.
			if(x>rect.left-precX && x<rect.right+precX) {
				if(y>rect.top-precY && y<rect.top+precY) {
					result = true;
				} else if(y>rect.bottom-precY && y<rect.bottom+precY) {
					result = true;
				}
			}
			// Vertical line check will execute only if horizontal test failed
			if(!result && y>rect.top-precY && y<rect.bottom+precY) {
				if(x>rect.left-precX && x<rect.left+precX) {
					result = true;
				} else if(x>rect.right-precX && x<rect.right+precX) {
					result = true;
				}
			}
		}
		if(!result && (style==Paint.Style.FILL || style==Paint.Style.FILL_AND_STROKE)) {
			// A fill hit counts only when something is painted, meaning a non-transparent color or
			// a gradient.
			if(this.getFillColor()!=Color.TRANSPARENT || this.getFillGradient()!=null) {
				result = rect.contains(x, y);
			}
		}
		return result;
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		prepareFillPaint();
		// Both radii must be zero to take the sharp path, so a radius on just one axis still goes
		// through drawRoundRect.
		if(rx==0 && ry==0) {
			canvas.drawRect(rect, paint);
		} else {
			canvas.drawRoundRect(rect, rx, ry, paint);
		}
		prepareStrokePaint();
		if(rx==0 && ry==0) {
			// Draw rect stroke as four separate lines
			points[0*4 + 0] = rect.left;
			points[0*4 + 1] = rect.top;
			points[0*4 + 2] = rect.right;
			points[0*4 + 3] = rect.top;
			points[1*4 + 0] = rect.right;
			points[1*4 + 1] = rect.top;
			points[1*4 + 2] = rect.right;
			points[1*4 + 3] = rect.bottom;
			points[2*4 + 0] = rect.right;
			points[2*4 + 1] = rect.bottom;
			points[2*4 + 2] = rect.left;
			points[2*4 + 3] = rect.bottom;
			points[3*4 + 0] = rect.left;
			points[3*4 + 1] = rect.bottom;
			points[3*4 + 2] = rect.left;
			points[3*4 + 3] = rect.top;
			// Square caps extend each segment by half the stroke width past its ends, so the
			// corners meet without notches.
			paint.setStrokeCap(Paint.Cap.SQUARE);
			canvas.drawLines(points, paint);
		} else {
			canvas.drawRoundRect(rect, rx, ry, paint);
		}
	}

	@Override
	public void calculateBoundsUntransformed() {
		bounds.set(rect);
	}

	@Override
	public AbstractFigure clone() {
		RectFigure clone = new RectFigure();
		copyMainParams(clone);
		// set copies the four values, so the clone gets its own RectF instead of sharing this one.
		clone.rect.set(rect);
		clone.rx = rx;
		clone.ry = ry;
		return clone;
	}
}
