/*
 * Lets the user edit a path figure point by point: drag control points, add, delete or convert
 * path actions, and open or close the path. Touch handling finds a path action and one of its
 * control points, stored as touchedPathAction plus a single-bit flag in currentlyTouchedPoint. The
 * mode set by processInstructions then decides what a tap or drag does with that action. Every
 * edit is wrapped in startChanges and commit, and commit clears the touched action so the next
 * touch-down searches again. drawModeView and the pointer adapter show the same control points on
 * screen, using the view matrix or the object transformation.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.DrawablePointer;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.vector.editor.app.common.R;

public class ModifyPathFigureProcessor extends BaseModifyFigureProcessor {

	/**
	 * Current edit mode, one of the MODE_ constants; processInstructions sets it and
	 * processTouchEvent branches on it.
	 */
	protected int mode;
	protected static final int MODE_FREE = 0;
	protected static final int MODE_ADD = 1;
	protected static final int MODE_DEL = 2;
	protected static final int MODE_CONVERT = 3;

	/**
	 * Position of touchedPathAction in the path's action chain, counted from the first action as
	 * zero.
	 */
	protected int touchedPathActionIndex;
	/**
	 * Action whose control point was last hit; null means the next touch-down runs a full hit-test
	 * over the path.
	 */
	protected PathAction touchedPathAction;
	// element types: 1 move, 2 line, 3 cubic, 4 smooth cubic, 5 quad, 6 smooth quad, 7 arc, 8 close
	protected int element_type;

	/**
	 * Holds the endpoints of control lines, four floats per line, so twenty floats fit five lines
	 * for one action.
	 */
	private float[] pointsLargeBufDraw;
	private Paint linePaint;

	/**
	 * Marker bitmaps indexed by element type minus one, then by the bit position of a point's
	 * flag.
	 */
	protected Bitmap[][] controlPointBitmaps;

	/**
	 * Gives one hint for the current mode and reports one record whatever the mode is.
	 */
	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord,
			float[] topCoord, float[] anchorX, float[] anchorY) {
		int records = 0;
		switch ( mode ) {
		case MODE_ADD:
			stringResourceId[startPosition] = R.string.ht_edit_path_add;
			break;
		case MODE_DEL:
			stringResourceId[startPosition] = R.string.ht_edit_path_del;
			break;
		case MODE_CONVERT:
			stringResourceId[startPosition] = R.string.ht_edit_path_mod;
			break;
		}
		records++;
		return records;
	}

	/**
	 * Adds one tooltip for each control point within triggerDistance of the touch, in screen
	 * space, and returns how many it added. Points are mapped by the object transformation
	 * followed by the view matrix. Each tooltip is placed two point radii to the right of its
	 * anchor. startPosition moves forward after each hit, so several hits fill consecutive slots.
	 */
	@Override
	public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord,
			float[] topCoord, float[] anchorX, float[] anchorY, float touchX,
			float touchY, float triggerDistance) {
		int res = 0;
		tmpMatrix.set(object.getTransformation());
		tmpMatrix.postConcat(State.current.matrix_transform);
		float dx = ControlsConfig.pointRadius*2;
		PathFigure path = (PathFigure)object;
		PathAction pa = path.getFirstAction();
		while ( pa != null ) {
			pa.setControlPoints(pointsBufDraw);
			tmpMatrix.mapPoints(pointsBufDraw);
			// Move and line actions have one point, at buffer offsets 0 and 1.
			if ( pa.elementType() == PathAction.ELEMENT_MOVE || pa.elementType() == PathAction.ELEMENT_LINE ) {
				if ( inDistance(pointsBufDraw, 0, touchX, touchY, triggerDistance) == true ) {
					anchorX[startPosition] = pointsBufDraw[0];
					leftCoord[startPosition] = pointsBufDraw[0]+dx;
					anchorY[startPosition] = pointsBufDraw[1];
					topCoord[startPosition] = pointsBufDraw[1];
					if ( pa.elementType() == PathAction.ELEMENT_MOVE )
						stringResourceId[startPosition] = R.string.ht_edit_path_moveto;
					else
						stringResourceId[startPosition] = R.string.ht_edit_path_lineto;
					startPosition++;
					res++;
				}
			} else if ( pa.elementType() == PathAction.ELEMENT_CUBE ||
					    pa.elementType() == PathAction.ELEMENT_SCUBE ) {
				// Each call checks the point at the given buffer offset; offset 2 is the second
				// point, so a cubic is checked at 0, 2 and 4.
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						  		startPosition, 0, touchX, touchY, triggerDistance, dx,
						  		R.string.ht_edit_path_cubiccurveto) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 2, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_tangent) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 4, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_tangent) == true ) {
					startPosition++;
					res++;
				}
			} else if ( pa.elementType() == PathAction.ELEMENT_QUAD ||
					    pa.elementType() == PathAction.ELEMENT_SQUAD ) {
					if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
							startPosition, 0, touchX, touchY, triggerDistance, dx,
							R.string.ht_edit_path_quadcurveto) == true ) {
						startPosition++;
						res++;
					}
					if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
							startPosition, 2, touchX, touchY, triggerDistance, dx,
							R.string.ht_edit_path_tangent) == true ) {
						startPosition++;
						res++;
					}
			} else if ( pa.elementType() == PathAction.ELEMENT_ARC ) {
				// arc control points: center, rx, ry, start angle, end angle, axis rotation
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
							startPosition, 0, touchX, touchY, triggerDistance, dx,
							R.string.ht_edit_path_arc_cen) == true ) {
						startPosition++;
						res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 2, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_arc_rx) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 4, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_arc_ry) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 6, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_arc_start) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 8, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_arc_end) == true ) {
					startPosition++;
					res++;
				}
				if ( checkInDistanceAndSetResource(pointsBufDraw, stringResourceId, anchorX, anchorY, leftCoord, topCoord,
						startPosition, 10, touchX, touchY, triggerDistance, dx,
						R.string.ht_edit_path_arc_ax) == true ) {
					startPosition++;
					res++;
				}
			}
			pa = pa.next;
		}
		return res;
	}

	public String name() {
		return "edit_path";
	}

	/**
	 * Creates buffers and bitmaps and registers two message listeners, so it must run before any
	 * touch or draw call.
	 */
	public void init() {
		super.init();
		// Twelve floats hold six x,y pairs, the largest point count of any element type (the arc).
		this.pointsBufTouch = new float[12];
		this.pointsBufDraw = new float[12];
		this.pointsLargeBufDraw = new float[20];
		// indexed by element type - 1
		this.controlPointBitmaps = new Bitmap[8][];
		this.controlPointBitmaps[0] =  new Bitmap[1];
		this.controlPointBitmaps[0][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_move);
		this.controlPointBitmaps[1] =  new Bitmap[1];
		this.controlPointBitmaps[1][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_line);
		// Cubic curves use one bitmap for all three points; the extra slots exist only so
		// getBitmap can index by point position.
		this.controlPointBitmaps[2] =  new Bitmap[3];
		this.controlPointBitmaps[2][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_cube);
		this.controlPointBitmaps[2][1] = 
				this.controlPointBitmaps[2][0];
		this.controlPointBitmaps[2][2] = 
				this.controlPointBitmaps[2][0];
		this.controlPointBitmaps[3] =  new Bitmap[3];
		this.controlPointBitmaps[3][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_scubic);
		this.controlPointBitmaps[3][1] = 
				this.controlPointBitmaps[3][0];
		this.controlPointBitmaps[3][2] = 
				this.controlPointBitmaps[3][0];
		this.controlPointBitmaps[4] =  new Bitmap[2];
		this.controlPointBitmaps[4][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_quad);
		this.controlPointBitmaps[4][1] = 
				this.controlPointBitmaps[4][0];
		this.controlPointBitmaps[5] =  new Bitmap[2];
		this.controlPointBitmaps[5][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_squad);
		this.controlPointBitmaps[5][1] = 
				this.controlPointBitmaps[5][0];
		// Only the arc gives each of its six points its own marker.
		this.controlPointBitmaps[6] =  new Bitmap[6];
		this.controlPointBitmaps[6][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_arc);
		this.controlPointBitmaps[6][1] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_arc_rx);
		this.controlPointBitmaps[6][2] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_arc_ry);
		this.controlPointBitmaps[6][3] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_arc_sa);
		this.controlPointBitmaps[6][4] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_arc_ea);
		this.controlPointBitmaps[6][5] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_rotate);
		this.controlPointBitmaps[7] =  new Bitmap[1];
		this.controlPointBitmaps[7][0] = 
				BitmapFactory.decodeResource(State.context.getResources(), R.drawable.arrow_path_close);
		// Green stroke for the lines between curve points and their tangent points, scaled to the
		// screen.
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xff008000);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2f*GraphicsConfig.scaleFactor);
		// Stores which element type later add and convert operations will build; names that match
		// no case leave element_type unchanged.
		Message.addEventListener("path_element_chosen", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				String el = (String)params[0];
				if ( "move".equals(el) )
					element_type = PathAction.ELEMENT_MOVE;
				if ( "line".equals(el) )
					element_type = PathAction.ELEMENT_LINE;
				if ( "cubic".equals(el) ) 
					element_type = PathAction.ELEMENT_CUBE;
				if ( "scubic".equals(el) ) 
					element_type = PathAction.ELEMENT_SCUBE;
				if ( "quad".equals(el) )
					element_type = PathAction.ELEMENT_QUAD;
				if ( "squad".equals(el) )
					element_type = PathAction.ELEMENT_SQUAD;
				if ( "arc".equals(el) )
					element_type = PathAction.ELEMENT_ARC;
				if ( "close".equals(el) )
					element_type = PathAction.ELEMENT_CLOSE;
			}				
		});
		// When the editor switches to any mode other than CREATE_PATH, a path left with no actions
		// is removed from the figure list and from the selection.
		Message.addEventListener("mode_changed", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				Modes mode = (Modes)params[0];
				if ( mode != Modes.CREATE_PATH && object != null ) {
					if ( ((PathFigure)object).isEmpty() ) {
						State.current.baseFigureProvider.removeFigure(object);
						State.current.baseSelectionProvider.getSelection().getFigures().remove(object);
					}
				}
			}
		});
	}
	
	/**
	 * Maps an instruction code to an action or mode: "close" toggles the closing segment and keeps
	 * the mode, "add", "del" and "convert" select their modes, and any other code selects free
	 * dragging.
	 */
	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		if ( params != null && params.length > 0 ) {
			String code = (String)params[0];
			if ( "close".equals(code) ) {
				if ( object != null ) {
					loopUnloop();
				}
			} else if ( "add".equals(code) ) {
				mode = MODE_ADD;
			} else if ( "del".equals(code) ) {
				mode = MODE_DEL;
			} else if ( "convert".equals(code) ) {
				mode = MODE_CONVERT;
			} else {
				mode = MODE_FREE;
			}
			// Redraws so the new mode's look and hints appear right away.
			Message.sync("view_invalidated");
		}
	}

	public void reset() {
		super.reset();
		this.touchedPathAction = null;
	}

	@Override
	public void putRealCoordsXY(int flag, float[] pointBuf) {
		
	}

	@Override
	public int getColor(int index) {	
		return 0;
	}

	/**
	 * Moves only the control point named by the flag in currentlyTouchedPoint; nothing happens
	 * until a point has been hit.
	 */
	@Override
	protected void updateObject(float tx, float ty) {
		if ( touchedPathAction != null )
			this.touchedPathAction.move(tx, ty, currentlyTouchedPoint);
	}

	@Override
	protected void setControlPoints(float[] buffer) {	
	}

	/**
	 * Draws the figure, then its control lines, then its points, so the points sit on top. Points
	 * are mapped by hand with the object transformation and the view matrix, and the canvas matrix
	 * is reset so they are not transformed twice.
	 */
	@Override
	public void drawModeView(Canvas canvas) {
		if ( object != null ) {
			object.draw(canvas, State.current.matrix_transform, editColorFilter);
			tmpMatrix.set(object.getTransformation());
			tmpMatrix.postConcat(State.current.matrix_transform);
			canvas.setMatrix(State.current.matrix_reset);
			PathFigure path = (PathFigure)object;
			PathAction pa = path.getFirstAction();
			while ( pa != null ) {
				int lines = pa.controlPointLines();
				if ( lines > 0 ) {
					pa.setPointsForControlLines(pointsLargeBufDraw);
					this.tmpMatrix.mapPoints(pointsLargeBufDraw);
					int i = 0;
					// Reads one line per pass, four floats each: for two lines, i goes 0 to 4 to
					// 8.
					while ( lines > 0 ) {
						float x0 = pointsLargeBufDraw[i++];
						float y0 = pointsLargeBufDraw[i++];
						float x1 = pointsLargeBufDraw[i++];
						float y1 = pointsLargeBufDraw[i++];
						canvas.drawLine(x0, y0, x1, y1, linePaint);
						lines--;
					}
				}
				pa = pa.next;
			}
			int paidx = 0;
			PathFigure pathForPoints = (PathFigure)object;
			pa = pathForPoints.getFirstAction();
			while ( pa != null ) {
				pa.setControlPoints(pointsBufDraw);
				this.tmpMatrix.mapPoints(pointsBufDraw);
				// Flags double for each point (1, 2, 4, ...), so each point of an action gets its
				// own colour from getPointColor.
				int flag = 1;
				int point = 0;
				int pointsNum = pa.controlPointsNumber();
				while ( pointsNum > 0 ) {
					int color = pa.getPointColor(flag);
					pointsPaint.setColor(color);
					float x = pointsBufDraw[point++];
					float y = pointsBufDraw[point++];
					canvas.drawCircle(x, y, radius, pointsPaint);
					// The debug label shows the action's index next to its first point only.
					if ( flag == 1 && Config.debugInfo == true ) {
						pointsPaint.setColor(0xffffffff);
						pointsPaint.setTextSize(ControlsConfig.editTextSize);
						canvas.drawText(""+paidx, x + ControlsConfig.editTextSize, y, pointsPaint);
					}
					flag <<= 1;
					pointsNum--;
				}
				pa = pa.next;
				paidx++;
			}
		}
	}

	/**
	 * Toggles the closing segment. Starting from the touched action, or the last action when none
	 * is touched, it scans forward for a CloseAction. If it finds one, it removes it and selects
	 * the action before it. Otherwise it inserts a new CloseAction after the touched action, at
	 * the end point of that action or of the last action.
	 */
	private void loopUnloop() {
		final PathFigure path = (PathFigure)object;
		startChanges();
		PathAction pa = null;
		if ( this.touchedPathAction != null )
			pa = this.touchedPathAction;
		else
			pa = path.getLastAction();
		while ( pa != null && pa instanceof CloseAction == false ) {
			pa = pa.next;
		}
		if ( pa != null ) {
			PathAction prev = pa.prev;
			path.removePathAction(pa);
			touchedPathAction = prev;
		} else {
			if ( this.touchedPathAction == null ) {
				if ( path.getActionCount() > 0 )
					path.getLastAction().getEndPoint(pointsBufTouch);
			} else
				this.touchedPathAction.getEndPoint(pointsBufTouch);
			CloseAction c = new CloseAction();
			c.x = pointsBufTouch[0];
			c.y = pointsBufTouch[1];
			path.addActionAfter(this.touchedPathAction, c);
		}
		// The path is rebuilt and the on-screen pointers are refreshed before commit, because
		// commit clears the touched action.
		path.invalidatePath();
		Message.sync("pointers_invalidated");
		commit();
	}
	
	/**
	 * Inserts a new action of the chosen element_type after the touched action. The new action
	 * starts at the end point of the touched action, or of the last action when none is touched,
	 * and ends at the touch position in tmp2forTouch.
	 */
	private void addAction() {
		final PathFigure path = (PathFigure)object;
		startChanges();
		if ( touchedPathAction == null ) {
			if ( path.getActionCount() > 0 )
				path.getLastAction().getEndPoint(pointsBufTouch);
		} else
			touchedPathAction.getEndPoint(pointsBufTouch);
		// A close right after an existing close would add nothing, so it is refused.
		if ( touchedPathAction instanceof CloseAction && element_type == PathAction.ELEMENT_CLOSE )
			return;
		PathAction newAction = null;
		// An empty path can only begin with a move, whatever type was chosen.
		if ( element_type == PathAction.ELEMENT_MOVE || path.getActionCount() == 0 ) {
			MoveToAction m = new MoveToAction();
			m.x = tmp2forTouch[0];
			m.y = tmp2forTouch[1];
			newAction = m;
		} else if ( element_type == PathAction.ELEMENT_CLOSE ) {
			CloseAction c = new CloseAction();
			c.x = pointsBufTouch[0]; 
			c.y = pointsBufTouch[1];
			newAction = c;
		} else
			newAction = PathUtils.createPathAction(pointsBufTouch[0], pointsBufTouch[1], 
				tmp2forTouch[0], tmp2forTouch[1], element_type);
		if ( newAction != null ) {
			path.addActionAfter(touchedPathAction, newAction);
			path.invalidatePath();
			// The new action becomes the insertion point, but the commit below clears it again.
			touchedPathAction = newAction;
			Message.sync("pointers_invalidated");
			commit();
		}
	}
	
	/**
	 * Handles a touch: on touch-down with no action selected, it first hit-tests every control
	 * point, then acts by mode. Free mode drags the point, add appends on a tap, convert replaces
	 * the action with an approximation, and delete removes it.
	 */
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		if ( object != null ) {
			setupTmpTouchPoints(event.isUp());
			PathFigure path = (PathFigure)object;
			// The hit radius shrinks as the view zooms in: a precision of 20 at scale 2 gives 10
			// units.
			float precision = ControlsConfig.touchPrecision/State.current.scale;
			if ( touchedPathAction == null
					&& event.isDown() ) {
				PathAction pa = path.getFirstAction();
				int paIdx = 0;
				// The break only leaves the inner loop, so the scan goes on and the last action
				// with a point in range is the one kept.
				while ( pa != null ) {
					pa.setControlPoints(pointsBufTouch);
					float distance;
					int pointsNum = pa.controlPointsNumber();
					int flag = 1;
					int point = 0;
					while ( pointsNum > 0 ) {
						// Control points are compared without any transform applied, against the
						// touch point prepared by setupTmpTouchPoints.
						distance = PointF.length(tmp2forTouch[0] - pointsBufTouch[point++],
											     tmp2forTouch[1] - pointsBufTouch[point++]);
						if ( distance < precision ) {
							touchedPathAction = pa;
							touchedPathActionIndex = paIdx;
							pointTouched = true;
							currentlyTouchedPoint = flag;
							startChanges();
							break;
						}
						flag <<= 1;
						pointsNum--;
					}
					pa = pa.next;
					paIdx++;
				}
			}
			if ( this.mode == MODE_FREE ) {
				// Lets a touch-down on a point of the selected action start a drag even when the
				// full hit-test did not run.
				if ( touchedPathAction != null && pointTouched == false
					&& event.isDown() ) {
					this.pointTouched = isCurrentlyTouchedPointTouched(State.current.touchPoint[0], State.current.touchPoint[1]);
					if ( pointTouched == true ) {
						startChanges();
					}
				}
				if ( pointTouched == true ) {
					// 2 = move, 1 = up
					if ( event.type == 2 ) {
						updateObject(tmp2forTouch[0], tmp2forTouch[1]);
						path.invalidatePath();
						result = true;
					}
					if ( event.type == 1 ) {
						// On release the position is applied once more when snapping is active, so
						// the final point lands on the snapped spot.
						if ( State.current.isSnappingApplied() ) {
							updateObject(tmp2forTouch[0], tmp2forTouch[1]);
							path.invalidatePath();
						}
						pointTouched = false;
						commit();
						result = true;
					}
				} 
			}
			if ( this.mode == MODE_ADD ) {
				// A tap on a point of the selected action is taken as a selection, so it adds
				// nothing.
				if ( event.isSingleTap() ) {
					this.pointTouched = isCurrentlyTouchedPointTouched(State.current.touchPoint[0], State.current.touchPoint[1]);
					if ( pointTouched == false ) {
						addAction();
					}
					result = true;
				}
			} 
			if ( this.mode == MODE_CONVERT ) {
				if ( event.isSingleTap() ) {
					this.pointTouched = isCurrentlyTouchedPointTouched(State.current.touchPoint[0], State.current.touchPoint[1]);
					if ( pointTouched == true ) {
						startChanges();
						PathFigure newPath = null;
						// Conversion needs a previous action to supply the start point; the first
						// action of a path is never converted.
						if ( this.touchedPathAction != null && this.touchedPathAction.prev != null ) {
							this.touchedPathAction.getEndPoint(tmp2forTouch);
							this.touchedPathAction.prev.getEndPoint(pointsBufTouch);
							newPath = PathUtils.approxPathAction(pointsBufTouch[0], pointsBufTouch[1],
									tmp2forTouch[0], tmp2forTouch[1], 
									element_type, this.touchedPathAction);
						}
						// The old action is removed, and the new actions are linked in order after
						// its predecessor. next is read before each insert because adding the
						// action relinks its neighbours.
						if ( newPath != null && newPath.getActionCount() > 0 ) {
							PathAction prev = this.touchedPathAction.prev;
							path.removePathAction(this.touchedPathAction);
							this.touchedPathAction = prev;
							PathAction pa = newPath.getFirstAction();
							while ( pa != null ) {
								PathAction next = pa.next;
								path.addActionAfter(touchedPathAction, pa);
								touchedPathAction = pa;
								pa = next;
							}
							path.invalidatePath();
							Message.sync("pointers_invalidated");
							commit();
						}
					} 
					result = true;
				}
			} 
			if ( this.mode == MODE_DEL ) {
				if ( event.isSingleTap() ) {
					this.pointTouched = isCurrentlyTouchedPointTouched(State.current.touchPoint[0], State.current.touchPoint[1]);
					// Deletes the selected action only when the tap lands on one of its points.
					if ( pointTouched == true ) {
						startChanges();
						if ( this.touchedPathAction != null ) {
							path.removePathAction(this.touchedPathAction);
							path.invalidatePath();
							Message.sync("pointers_invalidated");
							commit();
						}
					} 
					result = true;
				}
			} 
		}
		return result;
	}
	
	/**
	 * Clearing the touched action after each commit makes the next touch-down search the path
	 * again.
	 */
	@Override
	protected void commit() {
		super.commit();
		touchedPathAction = null;
	}

	/**
	 * Reports whether (tx, ty) lies within the zoom-scaled precision of any control point of the
	 * selected action, after mapping the points with mapPoints. It is false when no action is
	 * selected.
	 */
	public boolean isCurrentlyTouchedPointTouched(float tx, float ty) {
		boolean result = false;
		if ( touchedPathAction != null ) {
			float precision = ControlsConfig.touchPrecision/State.current.scale;
			touchedPathAction.setControlPoints(pointsBufTouch);
			mapPoints(pointsBufTouch);
			float distance;
			int pointsNum = touchedPathAction.controlPointsNumber();
			int flag = 1;
			int point = 0;
			while ( pointsNum > 0 ) {
				distance = PointF.length(tx - pointsBufTouch[point++],
									     ty - pointsBufTouch[point++]);
				if ( distance < precision ) {
					result = true;
					break;
				}
				flag <<= 1;
				pointsNum--;
			}		
		}
		return result;
	}
	
	/**
	 * Wraps one path action as a pointer target, so the pointer layer can draw its points, move
	 * them and select the action on touch-down.
	 */
	private class PathAction2Pointer implements DrawablePointer.Object2PointerWithBitmap {

		private PathAction associatedPathAction;
		private String objectId;
		private int idx;
		
		private PathAction2Pointer(PathAction pa, int idx) {
			this.associatedPathAction = pa;
			this.idx = idx;
			// The id joins the figure id and the action's position, giving one id per action.
			objectId = object.getId()+"-"+idx;
		}
		
		@Override
		public String getId() {
			return objectId;
		}

		/**
		 * Converts a one-bit flag to its bit position: flag 4 has 29 leading zeros, so index 31 -
		 * 29 = 2, the third bitmap of that element type.
		 */
		@Override
		public Bitmap getBitmap(int index) {
			// touch flag is a single bit; its position selects the bitmap
			index = 31 - Integer.numberOfLeadingZeros(index);
			return controlPointBitmaps[associatedPathAction.elementType()-1][index];
		}

		@Override
		public int getColor(int index) {
			return associatedPathAction.getPointColor(index);
		}

		@Override
		public Matrix getObjectTransformation() {
			return ModifyPathFigureProcessor.this.getObjectTransformation();
		}

		/**
		 * Selects this action and point, so later drags go through updateObject.
		 */
		@Override
		public void onTouchDownAction(int index) {
			touchedPathAction = associatedPathAction;
			touchedPathActionIndex = idx;
			currentlyTouchedPoint = index;
		}

		@Override
		public void putRealCoordsXY(int index, float[] buffer) {
			associatedPathAction.setControlPoint(buffer, index);
		}

		@Override
		public void drawDebugInfo(Canvas canvas, float x, float y) {
		}		
		
	}

	/**
	 * Returns one pointer for each control point within the zoom-scaled precision of (tx, ty),
	 * using the object transformation but not the view matrix. Points that overlap give several
	 * pointers.
	 */
	@Override
	public List<Pointer> touchObjectAndGetPointers(float tx, float ty) {
		float precision = ControlsConfig.touchPrecision/State.current.scale;
		List<Pointer> list = new ArrayList<Pointer>();
		if ( object != null ) {
			PathFigure path = (PathFigure)object;
			PathAction pa = path.getFirstAction();
			int paIdx = 0;
			while ( pa != null ) {
				pa.setControlPoints(pointsBufTouch);
				object.getTransformation().mapPoints(pointsBufTouch);
				float distance;
				int pointsNum = pa.controlPointsNumber();
				int flag = 1;
				int point = 0;
				while ( pointsNum > 0 ) {
					distance = PointF.length(tx - pointsBufTouch[point++],
										     ty - pointsBufTouch[point++]);
					if ( distance < precision ) {
						list.add(new DrawablePointer(flag, new PathAction2Pointer(pa, paIdx)));
					}
					flag <<= 1;
					pointsNum--;
				}		
				pa = pa.next;
				paIdx++;
			}
		}
		return list;
	}

}
