/*
 * Edits an oval through three handles: its center, the end of the x radius and the end of the y
 * radius, stored as x,y pairs in that order. The handle flags are bits tested against
 * currentlyTouchedPoint. processInstructions switches between free dragging and proportional
 * resizing, or turns the oval into a circle. updateObject then moves the center or recomputes a
 * radius from the touch.
 */
package plasma.editor.ver2.modes;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.OvalFigure;
import plasma.vector.editor.app.common.R;

public class ModifyOvalProcessor extends BaseModifyFigureProcessor {
	
	/**
	 * Keeps the value set by the last instruction; the circle command leaves it unchanged.
	 */
	private int mode;

	private static final int MODE_FREE = 0;
	private static final int MODE_PROP = 1;
	
	private static final int CX = 0;
	private static final int CY = 1;
	private static final int RXX= 2;
	private static final int RXY= 3;
	private static final int RYX= 4;
	private static final int RYY= 5;
	
	/**
	 * Single-bit flags, so each helper tests one bit of currentlyTouchedPoint.
	 */
	private static final int P_CENTER = 1;
	private static final int P_RX = 2;
	private static final int P_RY = 4;
	
	@Override
	public void init() {
		super.init();
		pointsBufTouch = new float[6];
		pointsBufDraw = new float[6];
	}
	
	
	/**
	 * Always adds exactly three tooltips, for the center, x-radius and y-radius handles, placed at
	 * their screen positions and shifted right by twice the point radius.
	 */
	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY) {
		setControlPoints(pointsBufDraw);
		tmpMatrix.set(getObjectTransformation());
		tmpMatrix.postConcat(State.current.matrix_transform);
		tmpMatrix.mapPoints(pointsBufDraw);
		
		
		
		int added = 0;
		float nonscaledOffset = ControlsConfig.pointRadius*2;
		float fontSize = 2* GraphicsConfig.toolTipsFontSize;
		
		anchorX[startPosition] = pointsBufDraw[0];
		leftCoord[startPosition] = pointsBufDraw[0] + nonscaledOffset;
		anchorY[startPosition] = pointsBufDraw[1];
		topCoord[startPosition] = pointsBufDraw[1];
		stringResourceId[startPosition] = R.string.ht_edit_figure_oval_c;
		startPosition++;
		added++;

		anchorX[startPosition] = pointsBufDraw[2];
		leftCoord[startPosition] = pointsBufDraw[2] + nonscaledOffset;
		anchorY[startPosition] = pointsBufDraw[3];
		topCoord[startPosition] = pointsBufDraw[3];
		stringResourceId[startPosition] = R.string.ht_edit_figure_oval_rx;
		startPosition++;
		added++;

		
		anchorX[startPosition] = pointsBufDraw[4];
		leftCoord[startPosition] = pointsBufDraw[4] + nonscaledOffset;
		anchorY[startPosition] = pointsBufDraw[5];
		topCoord[startPosition] = pointsBufDraw[5];
		stringResourceId[startPosition] = R.string.ht_edit_figure_oval_ry;
		
		startPosition++;
		added ++;
		
		return added;
	}	

	@Override
	public String name() {
		return  "edit_ellipse";
	}
	
	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		String code = (String) params[0];
		// Any code other than prop or circle returns to free mode. circle shrinks the larger
		// radius to the smaller one: rx 40 and ry 25 both become 25.
		if ("prop".equals(code)) {
			mode = MODE_PROP;
		} else if ("circle".equals(code)) {
			//ok, make circle
			startChanges();
			OvalFigure figure = (OvalFigure) object;
			float minR = Math.min(figure.rx, figure.ry);
			figure.rx = minR;
			figure.ry = minR;
			Message.sync("pointers_invalidated");
			commit();
		} else
			mode = MODE_FREE;
	}

	private boolean isCenter() {
		return (currentlyTouchedPoint & P_CENTER) != 0;
	}

	private boolean isRX() {
		return (currentlyTouchedPoint & P_RX) != 0;
	}
	
	private boolean isRY() {
		return (currentlyTouchedPoint & P_RY) != 0;
	}
	
	
	
	/**
	 * Proportional mode keeps the rx/ry ratio: with rx 40 and ry 20 (ratio 2), dragging the x
	 * handle to cx+30 gives rx 30 and ry 15. New radii apply only when both are positive and
	 * finite, which also rejects results from a zero radius. A center drag still moves freely.
	 */
	@Override
	protected void updateObject(float x, float y) {
		OvalFigure figure = (OvalFigure) object;
		if (mode == MODE_PROP) {
			float symmK = figure.rx/figure.ry;
			//symmetrical
			float newRX = 0;
			float newRY = 0;
			if (isRX()) {
				newRX = x - figure.cx;
				newRY = newRX/symmK;
			}
			if (isRY()) {
				newRY = y - figure.cy;
				newRX = newRY * symmK; 
			}
			if (newRX > 0 && newRY > 0 && !Float.isInfinite(newRX) && !Float.isInfinite(newRY)) {
				figure.rx = newRX;
				figure.ry = newRY;
			}
			if (isCenter()) {
				moveTouchedPoint(figure, x, y);
			}
		} else {
			moveTouchedPoint(figure, x, y);
		}
		
	}

	/**
	 * Each radius is the handle's offset from the center along one axis only, clamped at zero so
	 * the handle cannot cross the center.
	 */
	private void moveTouchedPoint(OvalFigure figure, float x, float y) {
		if (isCenter()) {
			figure.cx = x;
			figure.cy = y;
		}
		if (isRX()) {
			figure.rx = x - figure.cx;
			if (figure.rx < 0) 
				figure.rx = 0;
		}
		if (isRY()) {
			figure.ry = y - figure.cy;
			if (figure.ry < 0) 
				figure.ry = 0;
		}
	}


	/**
	 * The center handle uses one color and both radius handles share another.
	 */
	@Override
	public int getColor(int pointFlags) {
		int result = 0xFFFF0000;
		if (pointFlags == P_RX || pointFlags == P_RY) 
			result = 0xFF0000FF;
		return result;
	}

	/**
	 * Coordinates are in the figure's untransformed space, offset from the center by the matching
	 * radius.
	 */
	@Override
	public void putRealCoordsXY(int pointFlags, float[] buf) {
		OvalFigure figure = (OvalFigure) object;
		buf[0] = figure.cx;
		buf[1] = figure.cy;
		if (pointFlags == P_RX) {
			buf[0] += figure.rx;
		}
		if (pointFlags == P_RY) {
			buf[1] += figure.ry;
		}
	}
	
	

	@Override
	protected void setControlPoints(float[] pointsBuf) {
		OvalFigure figure = (OvalFigure) object;
		pointsBuf[CX] = figure.cx;
		pointsBuf[CY] = figure.cy;
		pointsBuf[RXX] = figure.cx + figure.rx;
		pointsBuf[RXY] = figure.cy;
		pointsBuf[RYX] = figure.cx;
		pointsBuf[RYY] = figure.cy + figure.ry;
	}

}
