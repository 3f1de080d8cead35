/*
 * Snaps the current touch to nearby snap points of figures outside the active selection, and draws
 * those points, while ControlsConfig.objectSnap is on. For each unselected figure with non-empty
 * bounds, every snap point's fraction is turned into a position on the untransformed bounds and
 * mapped through the figure's transformation. processTouchEvent keeps the closest point within
 * snapDistance and writes the touch point, shifted onto that snap point, into
 * State.current.touchPointSnapped. It always returns false.
 */
package plasma.editor.ver2.pro.snap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.modes.ModeProcessor;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.vectors.AbstractFigure;

public class SnapToFigureFilter extends ModeProcessor {
	
	/**
	 * The paint and the two coordinate buffers are created once and reused on every draw and
	 * touch.
	 */
	private Paint paint;
	private float drawBuff[];
	private float touchBuff[];
	
	public SnapToFigureFilter() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		drawBuff = new float[2];
		touchBuff = new float[2];
	}
	
	private void setSnapPointXY(RectF bounds, PointF snap, float[] buff) {
		float w = bounds.width();
		float h = bounds.height();
		float cx = bounds.left + (snap.x * w);
		float cy = bounds.top + (snap.y * h);
		buff[0] = cx;
		buff[1] = cy;
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if(ControlsConfig.objectSnap) {
			canvas.setMatrix(State.current.matrix_transform);
			
			paint.setStrokeWidth(ControlsConfig.editLineWidth / State.current.scale);
			paint.setColor(ControlsConfig.objectSnapColor);
			
			float markerSize = ControlsConfig.pointRadius / State.current.scale;
			
			
			for(AbstractFigure af : State.current.activeFigureProvider.getFigures()) {
				if(!State.current.activeSelectionProvider.isFigureSelected(af)) {
					af.calculateBoundsUntransformed();
					// Figures with empty bounds are skipped, so a zero width or height never
					// reaches the fraction mapping.
					if(!af.getBounds().isEmpty()) {
						for(PointF snap : af.getSnapPointsProvider().getSnapPoints().values()) {
							setSnapPointXY(af.getBounds(), snap, drawBuff);
							af.getTransformation().mapPoints(drawBuff);
							canvas.drawRect(
									drawBuff[0] - markerSize, 
									drawBuff[1] - markerSize, 
									drawBuff[0] + markerSize, 
									drawBuff[1] + markerSize, 
									paint);
						}
					}
					
				}
			}
		}
	}
	
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {

		if(ControlsConfig.objectSnap) {
			//apply only for figures that is currently not in active selection
			
			float resDx = 0;
			float resDy = 0;
			// The trigger distance is scaled by 1/scale, so snapDistance 30 at scale 2 gives 15.
			float triggerDistance = ControlsConfig.snapDistance / State.current.scale;
			float resD = Float.MAX_VALUE;
			for(AbstractFigure af : State.current.activeFigureProvider.getFigures()) {
				if(!State.current.activeSelectionProvider.isFigureSelected(af)) {
					af.calculateBoundsUntransformed();
					RectF bounds = af.getBounds();
					if(!bounds.isEmpty()) {
						for(PointF snap : af.getSnapPointsProvider().getSnapPoints().values()) {
							setSnapPointXY(bounds, snap, touchBuff);
							float cx = bounds.left + (snap.x * bounds.width());
							float cy = bounds.top + (snap.y * bounds.height());
							touchBuff[0] = cx;
							touchBuff[1] = cy;
							af.getTransformation().mapPoints(touchBuff);
							cx = touchBuff[0];
							cy = touchBuff[1];
							float x = State.current.touchPoint[0];
							float y = State.current.touchPoint[1];
							float d = PointF.length(cx - x, cy - y);
							// Only points inside triggerDistance count, and among them the
							// smallest d wins. For example, with points at distances 12 and 7
							// inside a limit of 15, the offset to the point at 7 is kept.
							if(d < triggerDistance) {
								if(d < resD) {
									resD = d;
									resDx = cx - x;
									resDy = cy - y;
								}
							}
						}
					}
					
				}
			}
			if(resDx != 0 || resDy != 0) {
				Log.d(name(), "resDx: " + resDx + ", resDy: " + resDy);
				// The snapped point is the raw touch plus the winning offset, which equals the
				// snap point's mapped position; touchPoint itself is not changed.
				State.current.touchPointSnapped[0] = State.current.touchPoint[0] + resDx;
				State.current.touchPointSnapped[1] = State.current.touchPoint[1] + resDy;
			}
		}
		return false;
	}

}
