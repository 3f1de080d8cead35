/*
 * Lets the user skew, rotate and re-pivot the current selection with nine on-screen handles: a
 * skew handle at each edge midpoint, a rotate handle at each corner, and a movable centre pivot.
 * Dragging a handle goes through processTouchEvent, which finds the handle by hit test, calls
 * startChanges, then calls update on each drag step and commitChanges on release. A single tap on
 * a skew or rotate handle selects it and opens a bottom menu; the angle typed there returns
 * through processInstructions and is applied in one step. Touches that hit no handle go to the
 * parent processor, which moves the selection, and the handles are rebuilt from the new bounds.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.utils.TransformUtils;
import plasma.vector.editor.app.common.R;

public class SkewAndRotateTransformProcessor extends AbstractTransformProcessor {

	/**
	 * Handle indices. Bit (1 << index) is that handle's touch flag, and its x and y sit at 2 *
	 * index and 2 * index + 1 in the coordinate buffers.
	 */
	private static final int SKEW_TOP_IDX = 0;
	private static final int SKEW_RIGHT_IDX = 1;
	private static final int SKEW_BOTTOM_IDX = 2;
	private static final int SKEW_LEFT_IDX = 3;
	private static final int ROT_LT_IDX = 4;
	private static final int ROT_RT_IDX = 5;
	private static final int ROT_RB_IDX = 6;
	private static final int ROT_LB_IDX = 7;
	protected static final int CENTER_IDX = 8;
	
	/**
	 * Flag masks, so one AND test tells which group a touched or tapped handle belongs to.
	 */
	private static int SKEW_MASK = (1 << SKEW_TOP_IDX)
			| (1 << SKEW_RIGHT_IDX)
			| (1 << SKEW_BOTTOM_IDX)
			| (1 << SKEW_LEFT_IDX);

	private static int ROT_HANDLES_MASK = (1 << ROT_LT_IDX)
			| (1 << ROT_RT_IDX)
			| (1 << ROT_RB_IDX)
			| (1 << ROT_LB_IDX);
	
	private static int CENTER_MASK = (1 << CENTER_IDX);
	
	private static final int POINTS_NUM_SKEW_AND_ROTATE = 9;

	/**
	 * Handle positions. The edge and corner handles are rebuilt from the selection bounds, while
	 * the centre keeps the pivot the user placed until reset recentres it.
	 */
	protected PointF handles[];
	/**
	 * Position of the dragged handle when the drag began; for a move of the selection it holds the
	 * centre's starting position.
	 */
	private PointF initialPoint;
	
	private Paint paint;
	
	/**
	 * Flag of the handle chosen by a single tap. The menu angle in processInstructions acts on
	 * this handle, while touchedPoint tracks the handle being dragged.
	 */
	private int tappedPoint;
	/**
	 * Angle in degrees drawn beside the pivot while a handle is dragged.
	 */
	private float showGrad;
	
	/**
	 * Skew factors (tangents of the shear angles) and rotation in degrees, applied on top of the
	 * initial state.
	 */
	protected float totalKX;
	protected float totalKY;
	protected float totalGrad;
	
	/**
	 * Offset of the pivot from the centre of the selection bounds, taken when a change starts.
	 */
	protected float transformCx;
	protected float transformCy;
	
	@Override
	public String name() {
		return "edit_skew_rotate";
	}

	@Override
	protected void initBuffersVars() {
		super.initBuffersVars();
		
		paint = new Paint();
		paint.setTextSize(ControlsConfig.editTextSize);
		paint.setColor(Color.BLACK);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ControlsConfig.editLineWidth);
		
		// All buffers hold one entry per handle, and the coordinate buffers hold two floats per
		// handle.
		controlPointBitmaps = new Bitmap[POINTS_NUM_SKEW_AND_ROTATE];
		controlPointsDrawTmp = new float[POINTS_NUM_SKEW_AND_ROTATE * 2];
		controlPointsTouchTmp = new float[POINTS_NUM_SKEW_AND_ROTATE * 2];
		pointsToShow = new boolean[POINTS_NUM_SKEW_AND_ROTATE];
		Bitmap arrowH = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_000);
		Bitmap arrowV = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_090);
		// Opposite skew handles share the same arrow bitmap.
		controlPointBitmaps[0] = arrowH;
		controlPointBitmaps[1] = arrowV;
		controlPointBitmaps[2] = arrowH;
		controlPointBitmaps[3] = arrowV;
		controlPointBitmaps[4] = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_rot_lt);
		controlPointBitmaps[5] = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_rot_rt);
		controlPointBitmaps[6] = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_rot_rb);
		controlPointBitmaps[7] = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_rot_lb);
		controlPointBitmaps[8] = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_center);
		
		handles = new PointF[9];
		for (int i = 0; i < handles.length; i++) {
			handles[i] = new PointF();
		}
		initialPoint = new PointF();
	}	

	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY) {
		int changedTooltipsNum = super.setToolTipsInfo(startPosition, stringResourceId, leftCoord, topCoord, anchorX, anchorY);
		
		// Tooltips for this mode go after any slots the parent filled, and the method returns the
		// combined count.
		int position = startPosition + changedTooltipsNum;
		
		// Every tooltip offset uses half the size of the first handle bitmap.
		float xOverlap = controlPointBitmaps[0].getWidth() / 2.0F;
		float yOverlap = controlPointBitmaps[0].getHeight() / 2.0F;
		
		// Rotate (indices into the coordinate buffer, two per handle):
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, ROT_LT_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_rotate;
		changedTooltipsNum += 1;
		
		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, ROT_RT_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_rotate;
		changedTooltipsNum += 1;
		
		position += 1;
		// The bottom corner handles and the left skew handle pass -3 times the half height instead
		// of the half height.
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, ROT_RB_IDX * 2, xOverlap, -3 * yOverlap);
		stringResourceId[position] = R.string.ht_rotate_rotate;
		changedTooltipsNum += 1;
		
		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, ROT_LB_IDX * 2, xOverlap, -3 * yOverlap);
		stringResourceId[position] = R.string.ht_rotate_rotate;
		changedTooltipsNum += 1;
		
		// Skew:
		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, SKEW_TOP_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_skew;
		changedTooltipsNum += 1;

		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, SKEW_RIGHT_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_skew;
		changedTooltipsNum += 1;

		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, SKEW_BOTTOM_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_skew;
		changedTooltipsNum += 1;

		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, SKEW_LEFT_IDX * 2, xOverlap, -3 * yOverlap);
		stringResourceId[position] = R.string.ht_rotate_skew;
		changedTooltipsNum += 1;
		
		// Move:
		position += 1;
		setCoordsForTooltips(leftCoord, topCoord, anchorX, anchorY, position, CENTER_IDX * 2, xOverlap, yOverlap);
		stringResourceId[position] = R.string.ht_rotate_center;
		changedTooltipsNum += 1;
		
		return changedTooltipsNum;
	}

	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		
		// params[0] is the angle in degrees chosen in the menu.
		float rotateAngle = ((Number)params[0]).floatValue();
		// Only a tapped skew or rotate handle reacts to the menu angle, and a tapped centre is
		// ignored.
		if (tappedPoint != 0 && (tappedPoint & CENTER_MASK) == 0) {
			// startChanges resets the totals. It reads touchedPoint, so when no drag is under way
			// it leaves handle visibility alone.
			startChanges();
			
			if ((tappedPoint & ROT_HANDLES_MASK) != 0) {
				totalGrad = rotateAngle;
				selection.rotate(rotateAngle, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
			}
			if ((tappedPoint & SKEW_MASK) != 0) {
				totalKX = 0;
				totalKY = 0;
				// Skew from the menu is the tangent of the angle, so 45 degrees gives a factor of
				// 1. Top and bottom shear along x, and left and right shear along y.
				if (tappedPoint == (1 << SKEW_TOP_IDX)
						|| tappedPoint == (1 << SKEW_BOTTOM_IDX)) {
					totalKX = (float) Math.tan(Math.toRadians(rotateAngle));
				}
				if (tappedPoint == (1 << SKEW_RIGHT_IDX)
						|| tappedPoint == (1 << SKEW_LEFT_IDX)) {
					totalKY = (float) Math.tan(Math.toRadians(rotateAngle));
				}
				selection.skew(totalKX, totalKY, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
			}
			
			selection.calculateBounds();
			RectF crop = selection.getBounds();
			// Only the edge and corner handles are rebuilt, so the pivot stays where it was.
			initRotHandles(crop);
			initSkewHandles(crop);
			
			Message.sync("imagecache_invalidated");
			Message.sync("view_invalidated");
			
			commitChanges();
		}
	}

	@Override
	public void drawModeView(Canvas canvas) {
		super.drawModeView(canvas);
		
		// During a drag of a skew or rotate handle, the current angle is printed up and to the
		// right of the pivot.
		if (touchedPoint != 0 && (touchedPoint & CENTER_MASK) == 0) {
			int i = CENTER_IDX * 2;
			canvas.drawText(RenderUtils.getCuteFloat(showGrad) + "\u00B0",
					(controlPointsDrawTmp[i] + paint.getTextSize()),
					(controlPointsDrawTmp[i + 1] - paint.getTextSize()),
					paint);
		}
		
		if (tappedPoint != 0) {
			// The highest set bit gives the handle index. For example, a flag of 1 << 5 = 32 has
			// 26 leading zeros, so 31 - 26 = 5, and its coordinates start at 10.
			int i = Integer.numberOfLeadingZeros(tappedPoint);
			int iCntr = CENTER_IDX * 2;
			i = 31 - i;
			i *= 2;

			float r = PointF.length(controlPointsDrawTmp[i] - controlPointsDrawTmp[iCntr],
					controlPointsDrawTmp[i + 1] - controlPointsDrawTmp[iCntr + 1]);
			float pointR = controlPointBitmaps[0].getWidth() * 1.1f;
			// The guide line to the pivot is drawn only when the two points are farther apart than
			// 1.1 bitmap widths. It is trimmed by half that length at each end, so it does not run
			// under the handle icons.
			if (r - pointR > 0) {
				pointR /= 2;
				
				double rad = Math.atan2(controlPointsDrawTmp[i + 1] - controlPointsDrawTmp[iCntr + 1],
						controlPointsDrawTmp[i] - controlPointsDrawTmp[iCntr]);
				float xOffset = (float) (Math.cos(rad) * pointR);
				float yOffset = (float) (Math.sin(rad) * pointR);
				float x0 = controlPointsDrawTmp[i] - xOffset;
				float y0 = controlPointsDrawTmp[i + 1] - yOffset;
				float x1 = controlPointsDrawTmp[iCntr] + xOffset;
				float y1 = controlPointsDrawTmp[iCntr + 1] + yOffset;
				
				canvas.drawLine(x0, y0, x1, y1, paint);
			}
		}
	}

	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean consume = false;
		
		if (!selection.isEmpty()) {
			// The hit radius is divided by the view scale, so it stays the same size on screen at
			// any zoom.
			float touchDistance = ControlsConfig.touchPrecision / State.current.scale;
			
			// Start dragging something?
			if (touchedPoint == 0 && event.isDown()) {
				// The coordinate buffer is refreshed from the handles before each hit test,
				// because the handles move after every change.
				setControlPointsCoordinates(null, controlPointsTouchTmp);
				touchedPoint = getTouchFlagForPoints(controlPointsTouchTmp, State.current.touchPoint[0], State.current.touchPoint[1], touchDistance);
			}
			
			// Dragging something?
			if (touchedPoint != 0) {
				if (event.isDown()) {
					// Dragging the centre only moves the pivot, so it does not open or commit a
					// change.
					if ((touchedPoint & CENTER_MASK) == 0) {
						startChanges();	
					}
					consume = true;
				} else if (event.isDrag()) {
					update();
					consume = true;
				} else if (event.isUp()) {
					if ((touchedPoint & CENTER_MASK) == 0) {
						commitChanges();
					}
					// Clearing the flag ends the drag, and the next down event runs a fresh hit
					// test.
					touchedPoint = 0;
					consume = true;
					Message.sync("block_fling");
				}
			}
			
			if (event.isSingleTap()) {
				setControlPointsCoordinates(null, controlPointsTouchTmp);
				// A tap that hits nothing sets tappedPoint to zero, which clears the selected
				// handle and its guide line.
				tappedPoint = getTouchFlagForPoints(controlPointsTouchTmp, State.current.touchPoint[0], State.current.touchPoint[1], touchDistance);
				if (tappedPoint != 0 && (tappedPoint & CENTER_MASK) == 0) {
					consume = true;
					Message.sync("instruction_to_processor_menu_manager", "show_bottom_menu", "rotate");
				}
			}
			
			// When no handle took the event, the parent processor moves the selection. The pivot
			// then follows by the parent's running offset, measured from where it sat at touch
			// down.
			if (!consume) {
				consume = super.processTouchEvent(event);
				if (consume) {
					if (event.isDown()) {
						initialPoint.set(handles[CENTER_IDX]);						
					} else if (event.isUp() || event.isDrag()) {
						handles[CENTER_IDX].x = initialPoint.x + totalDx;
						handles[CENTER_IDX].y = initialPoint.y + totalDy;
					}
					// The edge and corner handles are rebuilt from the moved bounds, so they
					// follow the selection.
					RectF crop = getSelectionBounds();
					initSkewHandles(crop);
					initRotHandles(crop);
				}
			}
		}
		
		return consume;
	}

	private void updateSkew() {
		float x = State.current.touchPoint[0];
		float y = State.current.touchPoint[1];

		totalKX = 0;
		totalKY = 0;
		
		// The switch matches exact flag values, so each case handles one skew handle.
		switch (touchedPoint) {
			case 1 << SKEW_TOP_IDX:
				handles[SKEW_TOP_IDX].x = x;
				float cX = handles[SKEW_TOP_IDX].x - initialPoint.x;
				// Shear is horizontal drag divided by vertical distance to the pivot. For a handle
				// 50 above the pivot dragged 10 right, kx = 10 / -50 = -0.2. If the handle sits
				// level with the pivot, the shear stays zero.
				if (handles[SKEW_TOP_IDX].y != handles[CENTER_IDX].y) {
					totalKX = cX / (handles[SKEW_TOP_IDX].y - handles[CENTER_IDX].y);
				}
				break;
				
			// Vertical drag divided by horizontal distance to the pivot. A handle 40 right of the
			// pivot dragged 8 down gives ky = 8 / 40 = 0.2.
			case 1 << SKEW_RIGHT_IDX:
				handles[SKEW_RIGHT_IDX].y = y;
				float cY = handles[SKEW_RIGHT_IDX].y - initialPoint.y;
				if (handles[SKEW_RIGHT_IDX].x != handles[CENTER_IDX].x) {
					totalKY = cY / (handles[SKEW_RIGHT_IDX].x - handles[CENTER_IDX].x);
				}
				break;

			case 1 << SKEW_BOTTOM_IDX:
				handles[SKEW_BOTTOM_IDX].x = x;
				float bX = handles[SKEW_BOTTOM_IDX].x - initialPoint.x;
				if (handles[SKEW_BOTTOM_IDX].y != handles[CENTER_IDX].y) {
					totalKX = bX / (handles[SKEW_BOTTOM_IDX].y - handles[CENTER_IDX].y);
				}
				break;
				
			case 1 << SKEW_LEFT_IDX:
				handles[SKEW_LEFT_IDX].y = y;
				float bY = handles[SKEW_LEFT_IDX].y - initialPoint.y;
				if (handles[SKEW_LEFT_IDX].x != handles[CENTER_IDX].x) {
					totalKY = bY / (handles[SKEW_LEFT_IDX].x - handles[CENTER_IDX].x);
				}
				break;
		}

		// Only one case runs, so at most one of the two factors is nonzero and showGrad reflects
		// that one.
		showGrad = 0;
		if (totalKX != 0) {
			totalKX = applyRotateStepToTan(totalKX);
			showGrad = (float)Math.atan(totalKX);
			showGrad = (float)Math.toDegrees(showGrad);
		}
		if (totalKY != 0) {
			totalKY = applyRotateStepToTan(totalKY);
			showGrad = (float)Math.atan(totalKY);
			showGrad = (float)Math.toDegrees(showGrad);
		}
		
		// In simple edit mode only the preview object is transformed, from a reset matrix.
		// Otherwise the whole transform is rebuilt on the selection.
		if (GraphicsConfig.simpleEditMode) {
			simpleObject.getTransformation().reset();
			simpleObject.skew(totalKX, totalKY, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
		} else {
			applyTransformationToSelection();
		}
	}
	
	@Override
	protected void applyTransformationToSelection() {
		// Each call first restores the selection from initialState and then applies skew, rotation
		// and move in that order, so the totals replace the earlier result instead of adding to
		// it.
		TransformUtils.applyTransformationTree(initialState, selection);
		selection.skew(totalKX, totalKY, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
		selection.rotate(totalGrad, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
		selection.move(totalDx, totalDy);
	}

	protected float getTanAngleX(float xAct, float yAct, float xPref, float yPref) {
		float a = xAct - xPref;
		float b = yAct - yPref;
		return a / b;
	}

	protected float getTanAngleY(float xAct, float yAct, float xPref, float yPref) {
		float a = xAct - xPref;
		float b = yAct - yPref;
		return b / a;
	}

	/**
	 * Snaps a shear factor through its angle. With a 15 degree step, k = 0.3 becomes about 16.7
	 * degrees, which rounds to 15 degrees and returns tan(15 degrees), about 0.268.
	 */
	private float applyRotateStepToTan(float k) {
		if (ControlsConfig.rotateStepEnabled) {
			double rad = Math.atan(k);
			k = (float)Math.tan(Math.toRadians(
					applyRotateStep((float)Math.toDegrees(rad))));
		}
		return k;
	}
	
	private float applyRotateStep(float grad) {
		if (ControlsConfig.rotateStepEnabled) {
			// Rounds to the nearest multiple of the step. With a step of 15, 22 degrees becomes
			// round(1.47) = 1, which gives 15 degrees.
			int i = Math.round(grad / ControlsConfig.rotateAngleStep);
			grad = i * ControlsConfig.rotateAngleStep;
		}
		return grad;
	}

	private void updateRot() {
		// The handle index is the highest set bit of the drag flag, and the handle follows the
		// finger.
		int i = 31 - Integer.numberOfLeadingZeros(touchedPoint);
		handles[i].x = State.current.touchPoint[0];
		handles[i].y = State.current.touchPoint[1];

		float x0 = initialPoint.x - handles[CENTER_IDX].x;
		float x1 = handles[i].x - handles[CENTER_IDX].x;
		float y0 = initialPoint.y - handles[CENTER_IDX].y;
		float y1 = handles[i].y - handles[CENTER_IDX].y;

		// The unsigned angle between the start and current vectors from the pivot is the acos of
		// their normalized dot product. A zero-length vector makes the quotient NaN.
		double multiplication = (x0 * x1 + y0 * y1) /
				Math.sqrt((x0 * x0 + y0 * y0) * (x1 * x1 + y1 * y1));
		double rad = Math.acos(multiplication);
		totalGrad = (float) Math.toDegrees(rad);
		
		// The sign of the cross product's z component gives the turn direction, so for example a
		// quarter turn from (1,0) to (0,1) gives +90 degrees.
		float multiplicationZ = x0 * y1 - y0 * x1;
		
		totalGrad *= Math.signum(multiplicationZ);
		// When stepping is enabled, Math.round turns NaN into 0, so the NaN check below only
		// catches NaN when stepping is off.
		totalGrad = applyRotateStep(totalGrad);
		
		showGrad = 0;
		if (!Float.isNaN(totalGrad)) {
			showGrad = totalGrad;
			
			if (GraphicsConfig.simpleEditMode) {
				simpleObject.getTransformation().reset();
				simpleObject.rotate(totalGrad, handles[CENTER_IDX].x, handles[CENTER_IDX].y);
			} else {
				applyTransformationToSelection();
			}
		}
	}

	private void updateCen() {
		handles[CENTER_IDX].x = State.current.touchPoint[0];
		handles[CENTER_IDX].y = State.current.touchPoint[1];
	}

	public void update() {
		// Skew is checked first, then rotate, then centre. A zero flag does nothing.
		if ((touchedPoint & SKEW_MASK) != 0) {
			updateSkew();
		} else if ((touchedPoint & ROT_HANDLES_MASK) != 0) {
			updateRot();
		} else if ((touchedPoint & CENTER_MASK) != 0) {
			updateCen();
		}
	}

	@Override
	protected Modes switchToMode() {
		return Modes.EDIT_MOVE;
	}
	
	@Override
	public void reset() {
		super.reset();
		// Bounds are recalculated before all nine handles, including the pivot, are placed on
		// them.
		selection.calculateBounds();
		initAllHandles(selection.getBounds());
		tappedPoint = 0;
	}
	
	@Override
	public void startChanges() {
		super.startChanges();
		
		totalKX = 0;
		totalKY = 0;
		totalGrad = 0;
		
		selection.calculateBounds();
		RectF bounds = selection.getBounds();
		// The pivot's offset from the bounds centre is taken before the transform changes the
		// bounds.
		transformCx = handles[CENTER_IDX].x - bounds.centerX();
		transformCy = handles[CENTER_IDX].y - bounds.centerY();
		
		showGrad = 0;
		
		// With no handle touched there are 32 leading zeros, so i becomes -1 and the range check
		// below skips the handle setup.
		int i = Integer.numberOfLeadingZeros(touchedPoint);
		i = 31 - i;
		
		// While dragging, only the dragged handle and the pivot stay visible.
		if (i >= 0 && i < 9) {
			initialPoint.set(handles[i]);
			hideAllPoints();
			pointsToShow[i] = true;
			pointsToShow[CENTER_IDX] = true;
		}
	}
	
	@Override
	public void commitChanges() {
		super.commitChanges();
		showAllPoints();
		
		// Handles are rebuilt from the transformed bounds, and the pivot is left unchanged.
		RectF crop = getSelectionBounds();
		initSkewHandles(crop);
		initRotHandles(crop);
	}
	
	private void initAllHandles(RectF crop) {
		initSkewHandles(crop);
		initRotHandles(crop);
		initCenHandle(crop);
	}
	
	private void initSkewHandles(RectF crop) {
		handles[SKEW_TOP_IDX].x = crop.centerX();
		handles[SKEW_TOP_IDX].y = crop.top;
		
		handles[SKEW_BOTTOM_IDX].x = crop.centerX();
		handles[SKEW_BOTTOM_IDX].y = crop.bottom;
		
		handles[SKEW_LEFT_IDX].x = crop.left;
		handles[SKEW_LEFT_IDX].y = crop.centerY();
		
		handles[SKEW_RIGHT_IDX].x = crop.right;
		handles[SKEW_RIGHT_IDX].y = crop.centerY();
	}
	
	private void initRotHandles(RectF crop) {
		handles[ROT_LT_IDX].x = crop.left;
		handles[ROT_LT_IDX].y = crop.top;

		handles[ROT_RT_IDX].x = crop.right;
		handles[ROT_RT_IDX].y = crop.top;

		handles[ROT_RB_IDX].x = crop.right;
		handles[ROT_RB_IDX].y = crop.bottom;

		handles[ROT_LB_IDX].x = crop.left;
		handles[ROT_LB_IDX].y = crop.bottom;
	}

	private void initCenHandle(RectF crop) {
		handles[CENTER_IDX].x = crop.centerX();
		handles[CENTER_IDX].y = crop.centerY();
	}

	@Override
	public void setControlPointsCoordinates(RectF bounds, float[] coords) {
		coords[0] = handles[SKEW_TOP_IDX].x;
		coords[1] = handles[SKEW_TOP_IDX].y;			

		coords[2] = handles[SKEW_RIGHT_IDX].x;
		coords[3] = handles[SKEW_RIGHT_IDX].y;			

		coords[4] = handles[SKEW_BOTTOM_IDX].x;
		coords[5] = handles[SKEW_BOTTOM_IDX].y;			

		coords[6] = handles[SKEW_LEFT_IDX].x;
		coords[7] = handles[SKEW_LEFT_IDX].y;			

		coords[8] = handles[ROT_LT_IDX].x;
		coords[9] = handles[ROT_LT_IDX].y;			

		coords[10] = handles[ROT_RT_IDX].x;
		coords[11] = handles[ROT_RT_IDX].y;			

		coords[12] = handles[ROT_RB_IDX].x;
		coords[13] = handles[ROT_RB_IDX].y;			

		coords[14] = handles[ROT_LB_IDX].x;
		coords[15] = handles[ROT_LB_IDX].y;			

		coords[16] = handles[CENTER_IDX].x;
		coords[17] = handles[CENTER_IDX].y;			
	}
}
