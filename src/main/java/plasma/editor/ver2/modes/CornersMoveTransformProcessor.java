/*
 * Lets the user drag the current selection by any of nine handles on its bounding box: the
 * corners, the edge midpoints and the center. A down event hit-tests the handles and stores the
 * hit as a bit flag in touchedPoint. startChanges then reads that handle's position. Drags and the
 * final up move the selection, and the up also commits the change and clears the flag. Moves can
 * also arrive as instructions carrying a dx and a dy.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.Arrays;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class CornersMoveTransformProcessor extends AbstractTransformProcessor {

	private long startTapTimestamp;

	@Override
	public String name() {
		return "edit_move";
	}
	
	@Override
	protected void initBuffersVars() {
		super.initBuffersVars();
		// Nine handles, each an x,y pair in the 18-slot float arrays, and every handle shares the
		// same arrow bitmap.
		controlPointBitmaps = new Bitmap[9];
		controlPointsDrawTmp = new float[18];
		controlPointsTouchTmp = new float[18];
		pointsToShow = new boolean[9];
		
		Bitmap controlPoint = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_center);
		Arrays.fill(controlPointBitmaps, controlPoint);		
	}
	
	@Override
	public int setToolTipsInfo(
		int startPosition,
		int[] stringResourceId,
		float[] leftCoord,
		float[] topCoord,
		float[] anchorX,
		float[] anchorY) {

		// Handle tooltips are written after the entries the superclass already filled, so both the
		// position and the returned count continue from its result.
		int res = super.setToolTipsInfo(startPosition, stringResourceId, leftCoord, topCoord, anchorX, anchorY);
		startPosition += res;
		// Half the bitmap size is passed with i*2, which is the handle's x slot in the 18-float
		// coordinate array.
		float dx = controlPointBitmaps[0].getWidth()/2f;
		float dy = controlPointBitmaps[0].getHeight()/2f;
		for (int i=0; i< 9; i++) {			
			setCoordsForTooltips(
				leftCoord,
				topCoord,
				anchorX,
				anchorY,
				startPosition,
				i*2,
				dx,
				dy
			);
			stringResourceId[startPosition] = R.string.ht_corners_point;
			startPosition++;
			res++;
		}
		return res;
	}
	
	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		startChanges();
		totalDx = ((Number)params[0]).floatValue();
		totalDy = ((Number)params[1]).floatValue();
			
		selection.move(totalDx, totalDy);
			
		commitChanges();
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
	}

	@Override
	public boolean processTouchEvent(TouchEvent event) {
		
		boolean result = false;
		
		if (selection.isEmpty()) { return result; }
		
		selection.calculateBounds();
		RectF bounds = selection.getBounds();
		
		// The hit radius is divided by scale, so handles stay equally easy to hit at any zoom.
		float touchDistance = ControlsConfig.touchPrecision/State.current.scale;
		float tx = State.current.touchPoint[0];
		float ty = State.current.touchPoint[1];

		// Only a fresh down with no handle held picks a handle and restarts the drag-delay timer.
		if (touchedPoint == 0 && event.isDown()) {
			setControlPointsCoordinates(bounds, controlPointsTouchTmp);
			touchedPoint = getTouchFlagForPoints(controlPointsTouchTmp, tx, ty, touchDistance);
			startTapTimestamp = System.currentTimeMillis();
		}
		
		// Drags are ignored until BLOCK_TOUCH_PERIOD milliseconds after the down, so a quick tap
		// does not nudge the selection.
		boolean canMove = (System.currentTimeMillis() - startTapTimestamp) > ControlsConfig.BLOCK_TOUCH_PERIOD;
		
		if (touchedPoint != 0) {
			if (event.isDown()) { 
				startChanges();
			} else {  
				if (event.isDrag() && canMove) {
					updateMove(false);
				} else {
					if (event.isUp()) {
						if (canMove) {
							// Only the final move on release may snap; intermediate drag moves
							// never do.
							updateMove(State.current.isSnappingApplied());
						}
						touchedPoint = 0;
						commitChanges();
						Message.sync("block_fling");
					}
				}
			}
			result = true;
		}
		
		if (event.isSingleTap()) {
			setControlPointsCoordinates(bounds, controlPointsTouchTmp);
			int tp = getTouchFlagForPoints(
				controlPointsTouchTmp,
				State.current.touchPoint[0],
				State.current.touchPoint[1],
				touchDistance
			);
			if (tp != 0) { 
				result = true;
				Message.sync("instruction_to_processor_menu_manager", "show_bottom_menu", "move");
			}	
		}
		
		if (!result) {
			result = super.processTouchEvent(event);
		}
		
		return result;
	}

	@Override
	protected Modes switchToMode() {
		return Modes.EDIT_SCALE;
	}	
	
	@Override
	public void startChanges() {
		super.startChanges();
		if (touchedPoint > 0) {
			// The highest set bit of the flag gives the handle index, and doubling it gives the x
			// slot. For example, touchedPoint 4 has 29 leading zeros, so idx is 2 and then 4,
			// which reads the top-right corner from slots 4 and 5.
			int idx = 31 - Integer.numberOfLeadingZeros(touchedPoint);
			idx *= 2;
			initialX = controlPointsTouchTmp[idx];
			initialY = controlPointsTouchTmp[idx+1];
		}
		totalDx = totalDy = 0f;
	}
	
	@Override
	public void setControlPointsCoordinates(RectF bounds, float xy[]) {
		// Handles run clockwise from the top-left through the edge midpoints and corners, ending
		// at the left-center handle. The box center is the ninth handle, at slots 16 and 17.
		xy[0] = bounds.left;
		xy[1] = bounds.top;
		xy[2] = bounds.centerX();
		xy[3] = bounds.top;
		xy[4] = bounds.right;
		xy[5] = bounds.top;
		xy[6] = bounds.right;
		xy[7] = bounds.centerY();
		xy[8] = bounds.right;
		xy[9] = bounds.bottom;
		xy[10] = bounds.centerX();
		xy[11] = bounds.bottom;
		xy[12] = bounds.left;
		xy[13] = bounds.bottom;
		xy[14] = bounds.left;
		xy[15] = bounds.centerY();
		xy[16] = bounds.centerX();
		xy[17] = bounds.centerY();
	}
	
}
