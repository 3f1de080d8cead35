/*
 * Lets the user drag out a rectangle that becomes a figure on release. A down records the start
 * point, and each drag sets area to the sorted box between the start and the current touch,
 * possibly squaring it. drawModeView paints that box with the fill paint and then the stroke
 * paint. An up creates the figure and resets the touch state. Subclasses change the shape drawn,
 * the paints and the figure built.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.common.R;

public class CreateRectProcessor extends ModeProcessor {

	protected float startX, startY;
	protected RectF area;
	protected Paint paint = new Paint();
	
	/**
	 * Tracks whether a start point is recorded for the current gesture; a drag with no preceding
	 * down takes its start from its first sample.
	 */
	private boolean isTouched;
	private boolean proportionMode;
	
	@Override
	public void reset() {
		isTouched = false;
		// Squaring is re-enabled for each new gesture; the field stays false until reset is first
		// called.
		proportionMode = true;
	}
	
	public CreateRectProcessor() {
		paint.setAntiAlias(true);
	}
	
	@Override
	public int setToolTipsInfo(
		int startPosition,
		int[] stringResourceId,
		float[] leftCoord,
		float[] topCoord,
		float[] anchorX,
		float[] anchorY) {

		int res = 0;
		stringResourceId[startPosition] = R.string.ht_create_touch_and_draw;
		res++;
		return res;
	}
	
	protected void drawShape(Canvas canvas) {
		canvas.drawRect(area, paint);
	}
	
	protected void prepareFillPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(FiguresConfig.currentFigureFillColor);
	}

	protected void prepareStrokePaint() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(FiguresConfig.currentFigureColor);
		paint.setStrokeWidth(FiguresConfig.currentFigureLineWidthPx);
		paint.setStrokeMiter(FiguresConfig.currentFigureMiter);
		paint.setStrokeCap(FiguresConfig.currentFigureStrokeCap);
		paint.setStrokeJoin(FiguresConfig.currentFigureStrokeJoin);
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if (area != null) {
			canvas.setMatrix(State.current.matrix_transform);
			prepareFillPaint();
			drawShape(canvas);
			
			prepareStrokePaint();
			drawShape(canvas);
		}
	}

	protected void checkProportion() {
		if (proportionMode) {
			float k = area.width()/area.height();
			// Squaring stays on while the box is small on screen (width plus height, scaled, under
			// 100) or nearly square (aspect ratio within 0.5 of 1). Once both tests fail, squaring
			// switches off for the rest of the gesture.
			boolean sizeFlag = (State.current.scale*(area.width() + area.height())/GraphicsConfig.scaleFactor) < 100f;
			boolean propFlag = Math.abs(1 - k) < 0.5f;
			if (!sizeFlag && !propFlag) {
				proportionMode = false;
				return;
			}
			float x = State.current.touchPoint[0];
			float y = State.current.touchPoint[1];
			// The square takes the shorter side and keeps its corner at the start point, growing
			// toward the touch. For example, a start of (0,0) and a touch of (-30,-50) give the
			// sorted box (-30,-50,0,0) and r of 30, so the third branch yields (-30,-30,0,0).
			float r = Math.min(area.width(), area.height());
			if (x >= startX && y >= startY) {
				area.right = area.left + r;
				area.bottom = area.top + r;
			} else if (x >= startX && y < startY) {
				area.right = area.left + r;
				area.top = area.bottom - r;
			} else if (x < startX && y < startY) {
				area.left = area.right - r;
				area.top = area.bottom - r;
			} else {
				area.left = area.right - r;
				area.bottom = area.top + r;
			}
		}
	}
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		if (event.isDown()) {
			isTouched = true;
			startX = State.current.touchPoint[0];
			startY = State.current.touchPoint[1];
		}
		if (event.isDrag()) {
			if (area == null) {
				area = new RectF();
			}
			if (!isTouched) {				
				isTouched = true;
				startX = State.current.touchPoint[0];
				startY = State.current.touchPoint[1];
			}
			area.set(startX, startY, State.current.touchPoint[0], State.current.touchPoint[1]);
			area.sort();
			result = true;
			checkProportion();
		}	
		if (event.isUp()) {
			createFigure();
			result = true;
			reset();
		}
		return result;
	}

	protected AbstractFigure prepareFigureFromRect(RectF rect) {
		RectFigure rf = new RectFigure();
		rf.rect.set(rect);
		return rf;
	}
	
	protected void createFigure() {
		if (area != null) {
			Message.sync("save_state");
			State.current.addNewFigure(prepareFigureFromRect(area));
			// Clearing area ends the preview and keeps a later up from adding the figure a second
			// time.
			area = null;
		}
	}
	
}
