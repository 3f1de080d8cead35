/*
 * Draws a grid of points or lines over the visible document area and snaps the touch point to the
 * nearest grid node. Drawing starts from the visible bounds rounded down to a multiple of the grid
 * step, so lines stay on the same document positions while panning. Snapping writes
 * touchPointSnapped only within snapDistance screen pixels, converted to document units.
 * processTouchEvent always returns false, so the event continues to later processors.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.TouchEvent;

/**
 * Отвечает за рисование сетки и привязку к ней точки касания
 */
public class GridFilterProcessor extends ModeProcessor {
	private RectF temp = new RectF();
	private Paint paint = new Paint();
	
	public GridFilterProcessor() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	private void drawGridLines(Canvas canvas, float x0, float y0) {
		// TODO ограничение минимального размера обводки
		float strokeWidth = 1f / State.current.scale;
		if (strokeWidth > 1) strokeWidth = 1;
		paint.setStrokeWidth(strokeWidth);
		
		for (float x = x0; x < temp.right; x += ControlsConfig.gridStepPx) {
			canvas.drawLine(x, temp.top, x, temp.bottom, paint);
		}
		
		for (float y = y0; y < temp.bottom; y += ControlsConfig.gridStepPx) {
			canvas.drawLine(temp.left, y, temp.right, y, paint);
		}
	}
	
	private void drawGridPoints(Canvas canvas, float x0, float y0) {
		// TODO ограничение минимального размера обводки
		float strokeWidth = 2f / State.current.scale;
		if (strokeWidth > 2) strokeWidth = 2;
		paint.setStrokeWidth(strokeWidth);
		
		// One point per grid node, so the count grows with (width/step) times (height/step).
		for (float x = x0; x < temp.right; x += ControlsConfig.gridStepPx) {
			for (float y = y0; y < temp.bottom; y += ControlsConfig.gridStepPx) {
				canvas.drawPoint(x, y, paint);				
			}
		}
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if (ControlsConfig.gridShow) {
			paint.setColor(ControlsConfig.gridColor);
			canvas.setMatrix(State.current.matrix_transform);
			
			State.current.transformScreenBounds(temp);
			
			// эти значения максимально близки к Bounds, но уменьшены с точностью до шага сетки.
			float x0 = (float) Math.floor(temp.left/ControlsConfig.gridStepPx) * ControlsConfig.gridStepPx;
			float y0 = (float) Math.floor(temp.top/ControlsConfig.gridStepPx) * ControlsConfig.gridStepPx;
			
			// gridType 0 draws points and 1 draws lines; any other value draws nothing.
			switch (ControlsConfig.gridType) {
			case 0:
				drawGridPoints(canvas, x0, y0);
				break;
			case 1:
				drawGridLines(canvas, x0, y0);
				break;
			}
		}
	}
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		if (ControlsConfig.gridShow && ControlsConfig.gridSnap) {
			float x = State.current.touchPoint[0];
			float y = State.current.touchPoint[1];
			
			// Example: x 47 with step 20 rounds 2.35 to 2, so xx is 40. With snapDistance 15 and
			// scale 2, the node must lie within 7.5 document units.
			int cx = Math.round(x/ControlsConfig.gridStepPx); 
			int cy = Math.round(y/ControlsConfig.gridStepPx);
			
			float xx = cx * ControlsConfig.gridStepPx;
			float yy = cy * ControlsConfig.gridStepPx;
			float distance = PointF.length(x - xx, y - yy);
			if (distance < ControlsConfig.snapDistance/State.current.scale) {
				State.current.touchPointSnapped[0] = xx;
				State.current.touchPointSnapped[1] = yy;
			}
		}
		
		return false;
	}

}
