/*
 * Lets the user resize the current selection with nine handles on its bounding box: eight edge and
 * corner points plus a centre point that toggles proportion locking. A down event hit-tests the
 * handles into a bit flag kept in touchedPoint. A handle down then starts the change, each drag
 * rebuilds a rectangle from the bounds captured at the start, and any other event commits. That
 * rectangle yields scale factors and a centre offset, which are applied either to simpleObject or
 * to the selection restored from initialState. Events this class does not consume go to the
 * superclass.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.TransformUtils;
import plasma.vector.editor.app.common.R;

public class ScaleTransformProcessor extends AbstractTransformProcessor {
    /**
     * Low eight bits, one per edge or corner handle; bit i matches point i of the layout below, as
     * the cases in updateScaleMode0/1 show (0x01 moves left and top, 0x02 only top, and so on). A
     * nonzero masked value means a resize drag.
     */
    private static final int SCALE_MASK = 0xff;
    /**
     * Bit just above the handle bits, set when the centre point (index 8) is hit; a single tap on
     * it flips locked.
     */
    private static final int LOCK_FLAG = 0x100;
    
    /**
     * Selection bounds snapshotted in startChanges; every drag recomputes from it, so scale
     * factors are always relative to the start of the gesture.
     */
    private RectF initialRectTouch;
    /**
     * Scratch rectangle reused on every drag so no RectF is allocated per event.
     */
    private RectF tmpRectTouch;
    /**
     * Read only by updateScaleMode1; in type 0 the lock bit is masked off, so it cannot be toggled
     * there.
     */
    private boolean locked;
    private Bitmap arrow_locked;
    private Bitmap arrow_unlocked;
    
    /**
     * Factors relative to initialRectTouch, reset to 1 in startChanges and logged on commit.
     */
    protected float totalScaleX;
    protected float totalScaleY;

    @Override
    public String name() {
        return "edit_scale";
    }
    
    @Override
    protected void initBuffersVars() {
        super.initBuffersVars();
        tmpRectTouch = new RectF();
        initialRectTouch = new RectF();
        // Eight handles plus the centre lock point.
        controlPointBitmaps = new Bitmap[9];
        // One x,y pair per point, indexed 2i and 2i+1 as filled by setControlPointsCoordinates.
        controlPointsDrawTmp = new float[9 * 2];
        controlPointsTouchTmp = new float[9 * 2];
        pointsToShow = new boolean[9];
        
        Bitmap arrow_000 = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_000);
        Bitmap arrow_045 = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_045);
        Bitmap arrow_090 = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_090);
        Bitmap arrow_135 = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_135);
        arrow_locked = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_lock);
        arrow_unlocked = BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_unlock);

        //points layout
        // 0--1--2
        // 7  8  3
        // 6--5--4
        controlPointBitmaps[0] = arrow_045;
        controlPointBitmaps[1] = arrow_090;
        controlPointBitmaps[2] = arrow_135;           
        controlPointBitmaps[3] = arrow_000;
        controlPointBitmaps[4] = arrow_045;
        controlPointBitmaps[5] = arrow_090;
        controlPointBitmaps[6] = arrow_135;           
        controlPointBitmaps[7] = arrow_000;
        // Starts with the unlocked icon to match locked == false; the tap handler swaps it
        // alongside the flag.
        controlPointBitmaps[8] = arrow_unlocked;
    }
    
    @Override
    public int setToolTipsInfo(int currentIdx, int[] stringresids, float[] tlx, float[] tly, float[] tx, float[] ty) {
        // Entries from the superclass come first, so this class writes its own entries after them
        // and returns the combined count.
        int res = super.setToolTipsInfo(currentIdx, stringresids, tlx, tly, tx, ty);
        
        currentIdx += res;        

        // Half the handle bitmap size, used to offset the tooltip anchor from the point.
        float ofsx = controlPointBitmaps[0].getWidth() / 2.0F;
        float ofsy = controlPointBitmaps[0].getHeight() / 2.0F;

        // The fifth arguments 0, 4, 8 and 12 are the x offsets of the corner points 0, 2, 4 and 6
        // in the coordinate array, and these get the scale hint. Later, 2, 6, 10 and 14 are the
        // edge midpoints 1, 3, 5 and 7, which get the stretch hint.
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 0, ofsx, ofsy);
        stringresids[currentIdx] = R.string.ht_scale_scale;
        res++;
        currentIdx++;
        
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 4, ofsx, ofsy);
        stringresids[currentIdx] = R.string.ht_scale_scale;
        res++;
        currentIdx++;

        // Bottom-row points use a tripled, negated vertical offset, so their label anchors sit on
        // the opposite side from the top row.
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 8, ofsx, ofsy * -3);
        stringresids[currentIdx] = R.string.ht_scale_scale;
        res++;
        currentIdx++;
        
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 12, ofsx, ofsy * -3);
        stringresids[currentIdx] = R.string.ht_scale_scale;
        res++;
        currentIdx++;

        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 2, ofsx, ofsy);
        stringresids[currentIdx] = R.string.ht_scale_stretch;
        res++;
        currentIdx++;
        
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 6, ofsx, ofsy);
        stringresids[currentIdx] = R.string.ht_scale_stretch;
        res++;
        currentIdx++;

        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 10, ofsx, ofsy * -3);
        stringresids[currentIdx] = R.string.ht_scale_stretch;
        res++;
        currentIdx++;
        
        setCoordsForTooltips(tlx, tly, tx, ty, currentIdx, 14, ofsx, ofsy);
        stringresids[currentIdx] = R.string.ht_scale_stretch;        
        // The last entry does not advance currentIdx because the local index is no longer used;
        // res already counts it.
        res++;
        
        return res;
    }

	@Override
	public void drawModeView(Canvas canvas) {
		// The centre lock handle is drawn only when the scale type is positive.
		pointsToShow[8] = ControlsConfig.modeScaleType > 0;
		super.drawModeView(canvas);
	}
	
	@Override
	protected int getTouchFlagForPoints(float[] cp, float x, float y, float dist) {
		int res = super.getTouchFlagForPoints(cp, x, y, dist);
		if (ControlsConfig.modeScaleType == 0) {
			res &= SCALE_MASK;
		}
		return res;
	}
	
    @Override
    public boolean processTouchEvent(TouchEvent event) {
        boolean result = false;
        // With an empty selection nothing is handled and the superclass is not consulted.
        if (selection.isEmpty() == false) {
            RectF bounds = getSelectionBounds();
            // Hit radius in touch-point units: a precision of 20 at view scale 2 gives a radius of
            // 10.
            float dist = ControlsConfig.touchPrecision / State.current.scale;
            
            float xk = State.current.touchPoint[0];
            float yk = State.current.touchPoint[1];
            
            // Hit-testing happens only on a down with nothing held; the flag then persists across
            // the following drag events.
            if (touchedPoint == 0 && event.isDown()) {
                setControlPointsCoordinates(bounds, controlPointsTouchTmp);
                touchedPoint = getTouchFlagForPoints(controlPointsTouchTmp, xk, yk, dist);
            }   
            
            // A down starts the change and a drag updates it. Any other event, including up,
            // clears the flag before committing, then sends block_fling.
            if ((touchedPoint & SCALE_MASK) != 0) {
                if (event.isDown()) {
                    startChanges();
                } else if (event.isDrag()) {
                    updateScale(xk, yk);
                } else {
                    touchedPoint = 0;
                    commitChanges();
                    Message.sync("block_fling");
                }
                result = true;
            }

            // A tap on the centre flips the lock and swaps its icon together, so the drawn state
            // follows the flag.
            if ((touchedPoint & LOCK_FLAG) != 0) {
				if (event.isSingleTap()) {
					if (locked) {
						controlPointBitmaps[8] = arrow_unlocked;
					} else {
						controlPointBitmaps[8] = arrow_locked;                    	
                    }
                    locked = !locked;
                    result = true;
                }
            }
          
            // Events not consumed by a handle fall through to the superclass.
            if (result == false) {
                result = super.processTouchEvent(event);
            }
        }
        
        return result;
    }
    
    @Override
    protected Modes switchToMode() {
        return Modes.EDIT_SKEW_ROTATE;
    }
    
    @Override
    public void startChanges() {
        super.startChanges();

        // Bounds are captured before any transform, and the totals are reset to identity so a drag
        // with no movement changes nothing.
        initialRectTouch.set(getSelectionBounds());
        totalScaleX = 1;
        totalScaleY = 1;
    }
    
    @Override
    public void commitChanges() {
        // The totals are logged before the superclass commit runs.
        if (Config.fileLog) {
            FileLog.d("commit scaleX=[" + totalScaleX + "]," +
                " scaleY=[" + totalScaleY + "]," +
                " dx=[" + totalDx + "]," +
                " dy=[" + totalDy + "]");        
        }
        super.commitChanges();
    }
    
    @Override
    protected void applyTransformationToSelection() {
        // Restoring from initialState first stops scale and move, which are totals since the
        // gesture began, from compounding across drag events.
        TransformUtils.applyTransformationTree(initialState, selection);
        selection.scale(totalScaleX, totalScaleY);
        selection.move(totalDx, totalDy);
    }

    private void updateScale(float x, float y) {
        // Only type 1 uses the lock-aware variant; every other value, including 0, goes to mode 0.
        if (ControlsConfig.modeScaleType == 1) {
            updateScaleMode1(x, y);
        } else {
            updateScaleMode0(x, y);
        }
    }

    /**
     * In type 1 every handle moves freely unless locked. When locked, corner drags are projected
     * so the aspect ratio holds, and edge drags grow the perpendicular dimension equally on both
     * sides.
     */
    private void updateScaleMode1(float x, float y) {
        tmpRectTouch.set(initialRectTouch);
        
        // Width over height; 0/0 gives NaN, which is only logged, and the calculation goes on with
        // it.
        float propScale = initialRectTouch.width() / initialRectTouch.height();
        if (Float.isNaN(propScale) && Config.fileLog) {
            FileLog.d("proportion is NAN");
        }
        
        switch (touchedPoint) {
        case 0x01: {
            // Locked corner: dx and dy are measured from the initial corner. The same sign means
            // moving along the diagonal, and the smaller displacement decides the other
            // coordinate. For a 200x100 box dragged by dx=-40, dy=-10, x becomes left-20 and y
            // top-10, giving 220x110. Mixed signs snap the corner back to its start.
            if (locked) {
                float dx = x - initialRectTouch.left;
                float dy = y - initialRectTouch.top;
                if (((dx < 0) && (dy < 0)) || ((dx > 0) && (dy > 0))) {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        y = dx / propScale + initialRectTouch.top;
                    } else {
                        x = dy * propScale + initialRectTouch.left;
                    }
                } else {
                    x = tmpRectTouch.left;
                    y = tmpRectTouch.top;
                }
            }
            
            tmpRectTouch.left = x;
            tmpRectTouch.top = y;
        } break;
     
        case 0x02: {
            if (locked) {
                // Upward movement is positive here. For 200x100, raising the top by 10 gives dy
                // 20, so left and right each move out by 10, giving 220x110.
                float dy = initialRectTouch.top - y;
                dy = dy * propScale;
                
                tmpRectTouch.left -= dy / 2;
                tmpRectTouch.right += dy / 2;
            }
            tmpRectTouch.top = y;
        } break; 
        
        case 0x04: {
            if (locked) {
                float dx = x - initialRectTouch.right;
                float dy = y - initialRectTouch.top;
                // For the top-right corner, outward and inward diagonal motion have opposite signs
                // of dx and dy, so the sign test is mixed.
                if (((dx < 0) && (dy > 0)) || ((dx > 0) && (dy < 0))) {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        y = initialRectTouch.top - dx / propScale;
                    } else {
                        x = initialRectTouch.right - dy * propScale;
                    }
                } else {
                    x = tmpRectTouch.right;
                    y = tmpRectTouch.top;
                }
            }
            
            tmpRectTouch.top = y;
            tmpRectTouch.right = x;
        } break;
        
        case 0x08: {
            if (locked) {
                float dx = x - initialRectTouch.right;
                // Width change is converted to height and split between top and bottom.
                dx /= propScale;

                tmpRectTouch.top -= dx / 2;
                tmpRectTouch.bottom += dx / 2;                
            }
            tmpRectTouch.right = x;
        } break; 
        
        case 0x10: {
            if (locked) {
                float dx = x - initialRectTouch.right;
                float dy = y - initialRectTouch.bottom;
                if (((dx < 0) && (dy < 0)) || ((dx > 0) && (dy > 0))) {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        y = dx / propScale + initialRectTouch.bottom;
                    } else {
                        x = dy * propScale + initialRectTouch.right;
                    }
                } else {
                    x = tmpRectTouch.right;
                    y = tmpRectTouch.bottom;
                }
            }
            
            tmpRectTouch.right = x;
            tmpRectTouch.bottom = y;
        } break;
        
        case 0x20: {
            if (locked) {
                float dy = y - initialRectTouch.bottom;
                dy = dy * propScale;
                
                tmpRectTouch.left -= dy / 2;
                tmpRectTouch.right += dy / 2;
            }
            tmpRectTouch.bottom = y;
        } break;
        
        case 0x40: {
            if (locked) {
                float dx = x - initialRectTouch.left;
                float dy = y - initialRectTouch.bottom;
                if (((dx < 0) && (dy > 0)) || ((dx > 0) && (dy < 0))) {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        y = initialRectTouch.bottom - dx / propScale;
                    } else {
                        x = initialRectTouch.left - dy * propScale;
                    }
                } else {
                    x = tmpRectTouch.left;
                    y = tmpRectTouch.bottom;
                }
            }
            
            tmpRectTouch.bottom = y;
            tmpRectTouch.left = x;
        } break;
        
        case 0x80: {
            if (locked) {
                // Measured as left minus x so that dragging the left edge outward is positive.
                float dx = initialRectTouch.left - x;
                dx /= propScale;

                tmpRectTouch.top -= dx / 2;
                tmpRectTouch.bottom += dx / 2;                
            }
            tmpRectTouch.left = x;
        } break;
        
        default: {
            // An unrecognised flag empties the rectangle so the update below is skipped.
            tmpRectTouch.setEmpty();
        }
        }

        // RectF.isEmpty is also true when left >= right or top >= bottom, so dragging an edge past
        // its opposite skips the update and keeps the last transform.
        if (tmpRectTouch.isEmpty() == false) {
            totalScaleX = tmpRectTouch.width() / initialRectTouch.width();
            totalScaleY = tmpRectTouch.height() / initialRectTouch.height();
            
            // Moving one edge shifts the centre by half as much: dragging the right edge 40 to the
            // right gives totalDx 20 and totalDy 0.
            totalDx = tmpRectTouch.centerX() - initialRectTouch.centerX();
            totalDy = tmpRectTouch.centerY() - initialRectTouch.centerY();
            
            if (locked) {
                // Both factors take the smaller one, so the result fits inside the dragged
                // rectangle.
                totalScaleX = Math.min(totalScaleX, totalScaleY);
                totalScaleY = totalScaleX;                
            }   
            
            // In simple edit mode only simpleObject is transformed, with its transformation reset
            // first so the totals are not stacked; otherwise the full selection is rebuilt.
            if (GraphicsConfig.simpleEditMode) {
				simpleObject.getTransformation().reset();
				simpleObject.scale(totalScaleX, totalScaleY);
				simpleObject.move(totalDx, totalDy);
            } else {
                applyTransformationToSelection();
            }            
        }
    }
    
    /**
     * In type 0, corners always keep the aspect ratio using the same projection as the locked
     * corners above, while edge handles stretch a single dimension.
     */
    private void updateScaleMode0(float x, float y) {
        tmpRectTouch.set(initialRectTouch);
        
        // Set only by the corner cases; edge drags keep independent factors.
        boolean usePropScale = false;
        float propScale = initialRectTouch.width() / initialRectTouch.height();
        if (Float.isNaN(propScale) && Config.fileLog) {
            FileLog.d("proportion is NAN");
        }
        
        switch (touchedPoint) {
        case 0x01: {
            usePropScale = true;
            
            float dx = x - initialRectTouch.left;
            float dy = y - initialRectTouch.top;
            if (((dx < 0) && (dy < 0)) || ((dx > 0) && (dy > 0))) {
                if (Math.abs(dx) < Math.abs(dy)) {
                    y = dx / propScale + initialRectTouch.top;
                } else {
                    x = dy * propScale + initialRectTouch.left;
                }
            } else {
                x = tmpRectTouch.left;
                y = tmpRectTouch.top;
            }
            
            tmpRectTouch.left = x;
            tmpRectTouch.top = y;
        } break;
     
        case 0x02: {
            // Only the top moves, so totalScaleX stays 1 while the height factor changes.
            tmpRectTouch.top = y;
        } break; 
        
        case 0x04: {
            usePropScale = true;
            
            float dx = x - initialRectTouch.right;
            float dy = y - initialRectTouch.top;
            if (((dx < 0) && (dy > 0)) || ((dx > 0) && (dy < 0))) {
                if (Math.abs(dx) < Math.abs(dy)) {
                    y = initialRectTouch.top - dx / propScale;
                } else {
                    x = initialRectTouch.right - dy * propScale;
                }
            } else {
                x = tmpRectTouch.right;
                y = tmpRectTouch.top;
            }
            
            tmpRectTouch.top = y;
            tmpRectTouch.right = x;
        } break;
        
        case 0x08: {
            tmpRectTouch.right = x;
        } break; 
        
        case 0x10: {
            usePropScale = true;
            
            float dx = x - initialRectTouch.right;
            float dy = y - initialRectTouch.bottom;
            if (((dx < 0) && (dy < 0)) || ((dx > 0) && (dy > 0))) {
                if (Math.abs(dx) < Math.abs(dy)) {
                    y = dx / propScale + initialRectTouch.bottom;
                } else {
                    x = dy * propScale + initialRectTouch.right;
                }
            } else {
                x = tmpRectTouch.right;
                y = tmpRectTouch.bottom;
            }
            
            tmpRectTouch.right = x;
            tmpRectTouch.bottom = y;
        } break;
        
        case 0x20: {
            tmpRectTouch.bottom = y;
        } break;
        
        case 0x40: {
            usePropScale = true;
            
            float dx = x - initialRectTouch.left;
            float dy = y - initialRectTouch.bottom;
            if (((dx < 0) && (dy > 0)) || ((dx > 0) && (dy < 0))) {
                if (Math.abs(dx) < Math.abs(dy)) {
                    y = initialRectTouch.bottom - dx / propScale;
                } else {
                    x = initialRectTouch.left - dy * propScale;
                }
            } else {
                x = tmpRectTouch.left;
                y = tmpRectTouch.bottom;
            }
            
            tmpRectTouch.bottom = y;
            tmpRectTouch.left = x;
        } break;
        
        case 0x80: {
            tmpRectTouch.left = x;
        } break;
        
        default: {
            tmpRectTouch.setEmpty();
        }
        }

        if (tmpRectTouch.isEmpty() == false) {
            totalScaleX = tmpRectTouch.width() / initialRectTouch.width();
            totalScaleY = tmpRectTouch.height() / initialRectTouch.height();
            
            totalDx = tmpRectTouch.centerX() - initialRectTouch.centerX();
            totalDy = tmpRectTouch.centerY() - initialRectTouch.centerY();
            
            // Corner drags collapse both factors to the smaller one, just like locked mode in
            // updateScaleMode1.
            if (usePropScale) {
                totalScaleX = Math.min(totalScaleX, totalScaleY);
                totalScaleY = totalScaleX;                
            }
            
            if (GraphicsConfig.simpleEditMode) {
				simpleObject.getTransformation().reset();
				simpleObject.scale(totalScaleX, totalScaleY);
				simpleObject.move(totalDx, totalDy);
            } else {
                applyTransformationToSelection();
            }
        }
    }
	
	@Override
	public void setControlPointsCoordinates(RectF rf, float[] coords) {
		coords[ 0] = rf.left;
		coords[ 1] = rf.top;

		coords[ 2] = rf.centerX();
		coords[ 3] = rf.top;
		
		coords[ 4] = rf.right;
		coords[ 5] = rf.top;

		coords[ 6] = rf.right;
		coords[ 7] = rf.centerY();

		coords[ 8] = rf.right;
		coords[ 9] = rf.bottom;

		coords[10] = rf.centerX();
		coords[11] = rf.bottom;

		coords[12] = rf.left;
		coords[13] = rf.bottom;

		coords[14] = rf.left;
		coords[15] = rf.centerY();

		coords[16] = rf.centerX();
		coords[17] = rf.centerY();
	}
}
