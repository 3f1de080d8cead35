/*
 * Edits the snap points of the figure held in object while the snap-edit mode is active. Each
 * point is stored as a fraction of the figure's untransformed bounds; setSnapPointXY turns that
 * fraction into a position, and mapPoints is applied before drawing or distance checks. The mode
 * field, set by processInstructions from the menu's add, del or move codes, decides what a type 3
 * touch event does. updateObject rewrites the touched point's fractions from a new position. reset
 * returns to move mode and asks the menu to uncheck its buttons.
 */
package plasma.editor.ver2.pro.snap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.modes.BaseModifyFigureProcessor;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class SnapEditPointsProcessor extends BaseModifyFigureProcessor {
	private static final int MODE_MOVE = 0;
	private static final int MODE_ADD = 1;
	private static final int MODE_DEL = 2;

	private int mode;
	
	@Override
	public String name() {
		return "snap-edit";
	}
	
	@Override
	public void init() {
		super.init();
		pointsPaint.setStyle(Paint.Style.STROKE);
		
		pointsBufTouch = new float[2];
		pointsBufDraw = new float[2];
	}
	
	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY) {
		int res = 0;
		switch(mode) {
		case MODE_MOVE:
			stringResourceId[startPosition] = R.string.ht_snappoint_move;
			break;
		case MODE_ADD:
			stringResourceId[startPosition] = R.string.ht_snappoint_add;
			break;
		case MODE_DEL:
			stringResourceId[startPosition] = R.string.ht_snappoint_del;
			break;
		}
		res++;
		return res;
	}
	
	private void resetMenu() {
		Message.sync("instruction_to_processor_snap-edit-menu", "reset");
	}
	
	@Override
	public void reset() {
		super.reset();
		currentlyTouchedPoint = -1;
		mode = MODE_MOVE;
		resetMenu();
	}
	
	/**
	 * Acts only while a figure is loaded. Any code other than add or del, including move, falls
	 * back to MODE_MOVE.
	 */
	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		if(object != null) {
			String code = (String)params[0];
			if("add".equals(code)) {
				mode = MODE_ADD;
			} else if("del".equals(code)) {
				mode = MODE_DEL;
			} else {
				mode = MODE_MOVE;
			}
			Message.sync("view_invalidated");
		}
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if(object != null) {
			object.draw(canvas, State.current.matrix_transform, editColorFilter);
			
			canvas.setMatrix(State.current.matrix_transform);

			
			pointsPaint.setStrokeWidth(ControlsConfig.editLineWidth / State.current.scale);
			pointsPaint.setColor(ControlsConfig.objectSnapColor);
			
			// The canvas now draws through matrix_transform, so the marker half-size is scaled by
			// 1/scale; for example, pointRadius 8 at scale 2 gives 4. Bounds are computed once
			// below, so each setSnapPointXY call passes false.
			float markerSize = ControlsConfig.pointRadius / State.current.scale;
			object.calculateBoundsUntransformed();
			for(Map.Entry<Integer, PointF> entry : object.getSnapPointsProvider().getSnapPoints().entrySet()) {
				
				int idx = entry.getKey();
				setSnapPointXY(idx, false, pointsBufDraw);
				mapPoints(pointsBufDraw);
				canvas.drawRect(
						pointsBufDraw[0] - markerSize, 
						pointsBufDraw[1] - markerSize, 
						pointsBufDraw[0] + markerSize, 
						pointsBufDraw[1] + markerSize, 
						pointsPaint);
			}
		}
	}
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		if(object != null) {
			result = super.processTouchEvent(event);
			
			if(event.type == 3) {
				if(mode == MODE_ADD) {
					result = true;
					// Adds a point only when no existing point was hit. The new point gets its key
					// from addSnapPoint, and the position in tmp2forTouch is converted to
					// fractions. For example, with bounds left 10, top 20, width 100 and height
					// 40, a touch at (60, 30) becomes (0.5, 0.25). currentlyTouchedPoint is set
					// back to -1 after commit.
					if(!pointTouched && currentlyTouchedPoint < 0) {
			    		startChanges();
			    		currentlyTouchedPoint = object.getSnapPointsProvider().addSnapPoint(new PointF());
			    		object.calculateBoundsUntransformed();
			    		PointF snap = object.getSnapPointsProvider().getSnapPoints().get(currentlyTouchedPoint);
			    		RectF b = object.getBounds();
			    		setupTmpTouchPoints(false);
			    		snap.set( 
			    				( tmp2forTouch[0] - b.left ) / b.width(), 
			    				( tmp2forTouch[1] - b.top ) / b.height()
			    		); 
			    		commit();
			    		currentlyTouchedPoint = -1;
					}
			    } else if(mode == MODE_DEL) {
			    	result = true;
			    	// Deletes the point found by the last touchObjectAndGetPointers call.
			    	// startChanges and commit bracket the removal, and pointers_invalidated is
			    	// sent because that point's Pointer no longer has a point.
			    	if(!pointTouched && currentlyTouchedPoint >= 0) {
			    		startChanges();
			    		object.getSnapPointsProvider().getSnapPoints().remove(Integer.valueOf(currentlyTouchedPoint));
			    		commit();
			    		Message.sync("pointers_invalidated");
			    	}
			    }
			}
		}
		return result;
	}
	
	/**
	 * Maps a stored fraction to a position: a fraction 0.25 on bounds with left 10 and width 100
	 * gives x 35. Pass calculateBounds as true unless the caller has just computed the bounds.
	 */
	private void setSnapPointXY(int pointId, boolean calculateBounds, float[] buff) {
		if(calculateBounds) {
			object.calculateBoundsUntransformed();
		}
		PointF snap = object.getSnapPointsProvider().getSnapPoints().get(pointId);
		RectF b = object.getBounds();
		float w = b.width();
		float h = b.height();
		float cx = b.left + (snap.x * w);
		float cy = b.top + (snap.y * h);
		buff[0] = cx;
		buff[1] = cy;
	}

	
	@Override
	protected void setControlPoints(float[] buffer) {
		//BLANK: points drawn in drawModeView - not in pointers
		//BLANK: points processed separately
	}
	
	@Override
	public List<Pointer> touchObjectAndGetPointers(float x, float y){
		
		List<Pointer> pointers = new ArrayList<Pointer>();
		if(object != null) {
			currentlyTouchedPoint = -1;
			float points[] = pointsBufTouch;
			float precision = ControlsConfig.touchPrecision / State.current.scale;
			
			object.calculateBoundsUntransformed();
			for(Map.Entry<Integer, PointF> entry : object.getSnapPointsProvider().getSnapPoints().entrySet()) {
				
				int idx = entry.getKey();
				setSnapPointXY(idx, false, points);
				mapPoints(points);
				float distance = PointF.length( x - points[0], y - points[1] );
				// The tolerance is scaled by 1/scale, so touchPrecision 20 at scale 2 gives 10.
				// Every point within tolerance yields a Pointer keyed by its snap index, and the
				// last one found in map order becomes currentlyTouchedPoint.
				if( distance < precision){
					currentlyTouchedPoint = idx;
					pointers.add(new Pointer(idx, this));
				}
			}
		}
		return pointers;
	}
	
	@Override
	public boolean isPointTouchedAt(float x, float y) {
		boolean result = false;
		if(currentlyTouchedPoint >= 0){
			float precision = ControlsConfig.touchPrecision / State.current.scale;
			float points[] = pointsBufTouch;
			setSnapPointXY(currentlyTouchedPoint, true, points);
			mapPoints(points);
			float distance = PointF.length( x - points[0], y - points[1] );
			if( distance < precision){
				result = true;
			}
		}
		return result;
	}
	
	@Override
	protected void updateObject(float x, float y) {
		// Inverse of setSnapPointXY: x and y become fractions of the freshly computed
		// untransformed bounds.
		if(object != null && currentlyTouchedPoint >= 0) {
			PointF snap = object.getSnapPointsProvider().getSnapPoints().get(currentlyTouchedPoint);
			object.calculateBoundsUntransformed();
    		RectF b = object.getBounds();
    		snap.set( 
    				( x - b.left ) / b.width(), 
    				( y - b.top ) / b.height()
    		);
		}
	}
	
	
	@Override
	public void putRealCoordsXY(int touchFlag, float[] coords) {
		// touchFlag is the snap key given to each Pointer in touchObjectAndGetPointers.
		setSnapPointXY(touchFlag, true, coords);
	}
	
	@Override
	public int getColor(int touchFlag) {
		return ControlsConfig.objectSnapColor;
	}

}
