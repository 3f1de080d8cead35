/*
 * Lets the user edit the fill or stroke gradient of the selected figure by dragging its start
 * point, its end point and the stop points between them, and by recoloring or reconfiguring it
 * through dialogs. processInstructions picks which gradient to edit and stores it in the gradient
 * field, creating a horizontal one across the figure's bounds if none exists. Drawing, tooltips
 * and touch handling all read that field and do nothing when it is null. Each pass copies the
 * gradient's points into pointsBufDraw and maps them through the object transformation and then
 * the view transformation before drawing or hit-testing. Every edit is wrapped in startChanges and
 * commit.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.GradPropertiesDialog;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.touch.DrawablePointer;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FigureUtils;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.Gradient;
import plasma.vector.editor.app.common.R;

public class ModifyGradientProcessor extends BaseModifyFigureProcessor implements
		DrawablePointer.Object2PointerWithBitmap {
	
	protected Gradient gradient;
	
	@Override
	public String name() {
		return "edit_grad";
	}
	
	@Override
	public void init() {
		super.init();
		pointsBufTouch = new float[60]; //init size that will have enough space for pointsBufDraw
		pointsBufDraw = new float[60];
		
        // The three handle bitmaps are decoded once here; drawModeView and getBitmap use the start
        // bitmap for index 0, the end bitmap for the last index and the stop bitmap for anything
        // between.
        gradStart = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_start);
        gradEnd = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_end);
        gradStop = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_center);
        
        pointsPaint.setStyle(Paint.Style.STROKE);
        pointsPaint.setColor(0xFF000000);
        pointsPaint.setStrokeWidth(ControlsConfig.editLineWidth);
        pointsPaint.setAntiAlias(true);
        
	}
	



	/**
	 * Grows both buffers so they can hold an x,y pair for every stop position, for example 31
	 * positions need 62 floats, more than the initial 60, so both become length 62. Buffers are
	 * never shrunk, and the method must run whenever the stop count can grow.
	 */
	private void refreshBuffers() {
		if (gradient.pointsPositions.length > pointsBufDraw.length/2) {
			//need to increase buffer
			pointsBufDraw = new float[gradient.pointsPositions.length*2];
			pointsBufTouch = new float[pointsBufDraw.length];
		}
	}

	/**
	 * Maps each gradient point to screen coordinates and lets checkInDistanceAndSetResource fill
	 * the next tooltip slot when the touch is close enough. The offset i*2 selects point i's x in
	 * the buffer. startPosition advances only on success, so filled slots stay contiguous, and the
	 * return value is the number added.
	 */
	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY,
			float touchX, float touchY, float triggerDistance) {
		if (object == null || gradient == null)
			return 0;
		
		//to screen coord
		tmpMatrix.set(object.getTransformation());
		tmpMatrix.postConcat(State.current.matrix_transform);
		
		int added = 0;
		
		float nonscaledOffset = ControlsConfig.pointRadius*2;
		
		setControlPoints(pointsBufDraw);
		tmpMatrix.mapPoints(pointsBufDraw);
		for (int i=0; i<gradient.pointsPositions.length; i++) {
			int resourceId = R.string.ht_edit_grad_start;
			// The last-index check comes first, so a gradient with a single position labels that
			// point as the end.
			if (i == gradient.pointsPositions.length-1) {
				resourceId = R.string.ht_edit_grad_end;
			} else if (i != 0) {
				resourceId = R.string.ht_edit_grad_stop;
			}
			if (checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord, startPosition, i*2, touchX, touchY, triggerDistance, nonscaledOffset, resourceId  )  )
			{
				startPosition++;
				added++;
			}
		}
		
		return added;
	}

	
	/**
	 * params[0] is the command code. Any code other than the three handled ones clears gradient,
	 * which turns drawing and touch handling into no-ops. The three sync messages go out for every
	 * code once an object is selected.
	 */
	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		if (null != object) {
			String code = (String) params[0];
			if ("init_fill".equals(code)) {
				initGrad(false);
			} else if ("init_stroke".equals(code)) {
				initGrad(true);
			} else if ("props".equals(code)) {
				if (gradient != null) {
					showProps();
				}
			} else {
				gradient = null;
			}
			
			Message.sync("pointers_invalidated");
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
		
	}

	/**
	 * The gradient type can be edited only outside video mode. On close, if the dialog reports a
	 * change, its mode, type, positions and colors are copied into the edited gradient inside one
	 * change. refreshBuffers then runs because the stop count may have grown.
	 */
	private void showProps() {
		GradPropertiesDialog.enableTypeEdit = ! State.current.currentMode.isVideoMode();
		GradPropertiesDialog.showDialog(gradient, new Runnable() {
			@Override
			public void run() {
				if (GradPropertiesDialog.changed) {
					startChanges();
					gradient.mode = GradPropertiesDialog.gradient.mode;
					gradient.type = GradPropertiesDialog.gradient.type;
					gradient.initStopPoints(GradPropertiesDialog.gradient.pointsPositions, GradPropertiesDialog.gradient.colors);
					gradient.invalidate();
					commit();
					refreshBuffers();
				}
			}
		});
	}

	/**
	 * Bounds are taken untransformed so the gradient lives in the figure's own coordinates, the
	 * same space the control points are later mapped from. The gradient starts horizontally across
	 * the middle: bounds (10,20)-(110,60) give start (10,40) and end (110,40).
	 */
	protected void createNewGradient(boolean stroked) {
		object.calculateBoundsUntransformed();
		RectF rect = object.getBounds();
		gradient = new Gradient();
		if (stroked) {
			object.setStrokeGradient(gradient);
		} else {
			object.setFillGradient(gradient);
		} 
		
		gradient.pointStart.set(rect.left, rect.centerY());
		gradient.pointEnd.set(rect.right, rect.centerY());
	}

	/**
	 * Reuses the figure's existing gradient of the chosen kind and creates one only when it is
	 * missing; isStrokeGradient records which kind is being edited.
	 */
	protected void initGrad(boolean stroked) {
		if (stroked) {
			gradient = object.getStrokeGradient();
		} else {
			gradient = object.getFillGradient();
		}
		if (gradient == null) {
			createNewGradient(stroked);
		}
		isStrokeGradient = stroked;
		refreshBuffers();
	}

	protected boolean isStrokeGradient;
	
    private Bitmap gradStart;
    private Bitmap gradEnd;
    private Bitmap gradStop;

	/**
	 * The canvas matrix is reset because the points are already mapped to screen coordinates.
	 */
	@Override
	public void drawModeView(Canvas canvas) {
		if (gradient == null)
			return;
		canvas.setMatrix(State.current.matrix_reset);
		tmpMatrix.set(object.getTransformation());
		tmpMatrix.postConcat(State.current.matrix_transform);
		
		setControlPoints(pointsBufDraw);
		tmpMatrix.mapPoints(pointsBufDraw);
		int lastPointNumber = gradient.pointsPositions.length-1;
		// A line from the first to the last point shows the gradient axis.
		canvas.drawLine(pointsBufDraw[0], pointsBufDraw[1], pointsBufDraw[lastPointNumber*2], pointsBufDraw[lastPointNumber*2+1], pointsPaint);
		
		
				
		// k walks the buffer two floats per point, and each bitmap is centered on its point by
		// subtracting half its width and height.
		for (int i=0, k=0; i<gradient.pointsPositions.length; i++) {
			
			Bitmap bitmap = gradEnd;
			if (i==0) {
				bitmap = gradStart;
			} else if (i < lastPointNumber) {
				bitmap = gradStop;
			}
			canvas.drawBitmap(bitmap, pointsBufDraw[k++]-bitmap.getWidth()/2, pointsBufDraw[k++]-bitmap.getHeight()/2, null);
		}
	}

	/**
	 * The base class handles dragging first. Taps are handled only when it did not consume the
	 * event and a handle is touched. A single tap preloads the palette with that stop's color and
	 * writes the new color back only if one was chosen. A double tap opens the properties dialog.
	 */
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		if (gradient == null)
			return false;
		
		boolean result = super.processTouchEvent(event);
		if (!result && currentlyTouchedPoint > 0) {
			if (event.isSingleTap()) {
				result = true;
				final int idx = FigureUtils.pointFlagToNumber(currentlyTouchedPoint);
				ColorPaletteDialog.chosenColor = gradient.colors[idx];
				ColorPaletteDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							startChanges();
							gradient.colors[idx] = ColorPaletteDialog.chosenColor;
							gradient.invalidate();
							commit();
						}
					}
				});
			}
			if (event.isDoubleTap()) {
				result = true;
				showProps();
			}
		}
		return result;
	}

	@Override
	protected void setControlPoints(float[] pointsBuf) {
		// With no object or gradient the buffer keeps its previous contents.
		if (null != object && gradient != null) {
			gradient.copyPointsToBuffer(pointsBuf);
		}
	}

	/**
	 * Writes the stop's coordinates in the figure's own untransformed space.
	 */
	@Override
	public void putRealCoordsXY(int pointFlags, float[] buf) {
		if (gradient == null)
			return;
		
		int idx = FigureUtils.pointFlagToNumber(pointFlags);
		buf[0] = gradient.getPointXByPosition(idx);
		buf[1] = gradient.getPointYByPosition(idx);
	}

	@Override
	public int getColor(int pointFlags) {
		// Returns -1 when there is no gradient.
		return gradient == null ? -1 : gradient.colors[FigureUtils.pointFlagToNumber(pointFlags)];
	}

	
	/**
	 * The start and end points move directly to (x,y). A middle stop gets a position equal to its
	 * distance from the start divided by the axis length: start (0,0), end (100,0), touch (30,40)
	 * gives 50/100 = 0.5. The position is kept only if it lies strictly between its neighbours,
	 * which keeps positions ordered. A zero-length axis yields NaN or infinity, which fails the
	 * comparison and leaves the stop unchanged.
	 */
	@Override
	protected void updateObject(float x, float y) {
		if (gradient == null)
			return;
		
		int idx = FigureUtils.pointFlagToNumber(currentlyTouchedPoint);
		if (idx == 0) {
			//start point
			gradient.pointStart.set(x,y);
		} else if (idx == gradient.pointsPositions.length-1) {
			gradient.pointEnd.set(x,y);
		} else {
			float len = PointF.length(gradient.pointStart.x - gradient.pointEnd.x, gradient.pointStart.y - gradient.pointEnd.y);
			float curLen = PointF.length(gradient.pointStart.x - x, gradient.pointStart.y - y);
			float newPos = curLen/len;
			if (newPos > gradient.pointsPositions[idx-1] && newPos < gradient.pointsPositions[idx+1]) {
				gradient.pointsPositions[idx] = newPos;
			}
		}
		gradient.invalidate();
	}

	
	@Override
	protected Pointer pointerInstance(final int id) {
		// Each pointer draws itself with the bitmap this processor returns from getBitmap.
		return new DrawablePointer(id, ModifyGradientProcessor.this);
	}

	@Override
	public Bitmap getBitmap(int pointFlags) {
		int idx = FigureUtils.pointFlagToNumber(pointFlags);
		return idx == 0 ? gradStart : idx == gradient.pointsPositions.length-1 ? gradEnd : gradStop;
	}
}
