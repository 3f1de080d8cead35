/*
 * A path element that draws an arc of an ellipse defined by oval, with start and sweep angles,
 * rotated by xRotateAngle about the oval center. appendPath handles rotations near multiples of 90
 * with plain arcTo calls and builds a separately rotated sub-path for any other angle. Six handles
 * (center, left, top, start, end, rotation) come from setControlPoints, which produces points
 * after rotation. move edits the geometry from one handle, then fixAfterChange passes the movement
 * of the start and end points on to neighbouring actions. Scratch buffers are shared between
 * methods, so an instance is not reentrant.
 */
package plasma.graphics.vectors.path;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class ArcToAction extends PathAction {
	public RectF oval;
	public float startAngle;
	public float sweepAngle;
	public float xRotateAngle;

	/**
	 * Scratch matrix reused by appendPath, move and setControlPoints; each use resets it first.
	 */
	Matrix tmp = new Matrix();
	protected float[] tmpPoints = new float[12];
	private RectF tmpOval = new RectF();
	private float[] tmpBuf = new float[2];
	private float[] tmpBuflarge = new float[12];
	/**
	 * Tolerance in degrees for treating the rotation as exactly 0, 90, 180 or 270.
	 */
	private static float angleApproximation = 1f;
	
	@Override
	public void appendPath(Path p, PathFigure owner) {
		float fixedXrot = fixedAngle(xRotateAngle);
		if(Math.abs(fixedXrot-0)<angleApproximation || Math.abs(fixedXrot-360)<angleApproximation) { 
			p.arcTo(oval, startAngle, sweepAngle);
		} else if(Math.abs(fixedXrot-90)<angleApproximation) {
			// A rotation of 90 swaps width and height around the same center, and the start angle
			// shifts by 90 to match.
			tmpOval.set(
					oval.centerX()-oval.height()/2, oval.centerY()-oval.width()/2,
					oval.centerX()+oval.height()/2, oval.centerY()+oval.width()/2
					);
			p.arcTo(tmpOval, startAngle+90, sweepAngle);
		} else if(Math.abs(fixedXrot-180)<angleApproximation) {
			// Rotating an ellipse by 180 maps it onto itself, so only the start angle shifts.
			p.arcTo(oval, startAngle+180, sweepAngle);
		} else if(Math.abs(fixedXrot-270)<angleApproximation) {
			tmpOval.set(
					oval.centerX()-oval.height()/2, oval.centerY()-oval.width()/2,
					oval.centerX()+oval.height()/2, oval.centerY()+oval.width()/2
					);
			p.arcTo(tmpOval, startAngle+270, sweepAngle);
		} else {
			tmp.reset();
			// For any other angle the arc is built unrotated in its own path, rotated about the
			// oval center, then added.
			tmp.postRotate(fixedXrot, oval.centerX(), oval.centerY());
			Path subPath = new Path();
			subPath.arcTo(oval, startAngle, sweepAngle);
			subPath.transform(tmp);
			p.addPath(subPath);
		}
	}

	@Override
	public int elementType() {
		return ELEMENT_ARC;
	}

	@Override
	public int controlPointsNumber() {
		// Six handles, each an (x, y) pair, filling 12 floats.
		return 3*2; // Center, left, top, start angle, sweep angle, x-rotate angle
	}
	
	@Override
	public String svgSymbol() {
		return "A";
	}

	private float fixedAngle(float degrees) {
		// Java's % keeps the sign of the dividend, so -30 stays -30 and then becomes 330; 725
		// becomes 5.
		float normalized = degrees % 360.0f;
		return normalized < 0 ? normalized + 360.0f : normalized;
	}

	@Override
	public PathAction clone() {
		ArcToAction a = new ArcToAction();
		a.oval = new RectF(oval);
		a.startAngle = startAngle;
		a.sweepAngle = sweepAngle;
		a.xRotateAngle = xRotateAngle;
		return a;
	}

	/**
	 * Shifts this oval and then walks the chain of adjacent arcs in the chosen directions. Each
	 * recursive call disables the opposite direction so the walk never comes back, and it stops at
	 * the first neighbour that is not an arc.
	 */
	public void offset(float x, float y, boolean current, boolean forward, boolean backward) {
		if(current) {
			oval.offset(x, y);
		}
		if(backward && prev!=null && prev instanceof ArcToAction) {
			ArcToAction pa = (ArcToAction)prev;
			pa.offset(x, y, true, false, true);
		}
		if(forward && next!=null && next instanceof ArcToAction) {
			ArcToAction pa = (ArcToAction)next;
			pa.offset(x, y, true, true, false);
		}
	}

	@Override
	public void getEndPoint(float[] target) {
		// Uses the shared tmpBuflarge, so the result must be copied out before another
		// control-point call. Slots 8 and 9 hold the end point after rotation.
		float[] points = tmpBuflarge;
		setControlPoints(points);
		// Point at end angle
		target[0]=points[8]; target[1]=points[9];
	}

	public void getStartPoint(float[] target) {
		float[] points = tmpBuflarge;
		setControlPoints(points);
		// Point at start angle
		target[0]=points[6]; target[1]=points[7];
	}
	
	public void fixAngles() {
		sweepAngle = PathUtils.fixGrads(sweepAngle);
		startAngle = PathUtils.fixGrads(startAngle);
		xRotateAngle = PathUtils.fixGrads(xRotateAngle);
	}

	@Override
	public void move(float x, float y, int pointToMove) {
		// The touch is rotated back into the oval's unrotated frame for handles 2 to 32. The
		// center handle uses the original touch, because the oval is stored unrotated around that
		// same center.
		float origTouchX = x;
		float origTouchY = y;
		tmpBuf[0] = x;
		tmpBuf[1] = y;
		tmp.reset();
		tmp.postRotate(-xRotateAngle, oval.centerX(), oval.centerY());
		tmp.mapPoints(tmpBuf);
		x = tmpBuf[0];
		y = tmpBuf[1];

		// Handle positions are taken before and after the edit, so the movement of the arc ends
		// can be passed on to neighbours.
		float[] pointsBefore = new float[12];
		setControlPoints(pointsBefore);
		
		if(checkPointAgainstTouchedFlag(pointToMove, 1)) {
			float dx = origTouchX - oval.centerX();
			float dy = origTouchY - oval.centerY();
			offset(dx, dy, true, false, false);
		}
		if(checkPointAgainstTouchedFlag(pointToMove, 2)) {
			// Moves the left edge by the touch offset and the right edge by the opposite amount,
			// keeping the center fixed. Example: left 0, right 100 and touch x = 10 give left 10,
			// right 90.
			float x0 = x - oval.left;
			oval.left += x0;
			oval.right -= x0;
		}
		if(checkPointAgainstTouchedFlag(pointToMove, 4)) {
			float y0 = y - oval.top;
			oval.top += y0;
			oval.bottom -= y0;
		}
		if(checkPointAgainstTouchedFlag(pointToMove, 8)) {
			double rad = Math.toRadians(startAngle);
			float x0 = getXonOval(rad);
			float y0 = getYonOval(rad);
			// The start angle moves by the signed angle from the current start point to the touch.
			// The sweep shrinks by the same amount, so the end point stays put.
			float grad = getGradBetween(x0, y0, x, y);
			startAngle += grad;
			sweepAngle -= grad;
		}
		if(checkPointAgainstTouchedFlag(pointToMove, 16)) {
			double rad = Math.toRadians(startAngle+sweepAngle);
			float x0 = getXonOval(rad);
			float y0 = getYonOval(rad);
			float grad = getGradBetween(x0, y0, x, y);
			sweepAngle += grad;
		}
		if(checkPointAgainstTouchedFlag(pointToMove, 32)) {
			// The rotation handle is measured from the unrotated right side; because x and y are
			// already un-rotated, grad is the change in rotation.
			float x0 = oval.right;
			float y0 = oval.centerY();
			float grad = getGradBetween(x0, y0, x, y);
			xRotateAngle += grad;
		}
		
		float[] pointsAfter = new float[12];
		setControlPoints(pointsAfter);
		
		fixAfterChange(pointsBefore, pointsAfter);
	}
	
	public void fixAfterChange(float[] pointsBefore, float[] pointsAfter) {
		// Movement of the end point (slots 8, 9) and the start point (slots 6, 7).
		float nextDx = pointsAfter[8] - pointsBefore[8];
		float nextDy = pointsAfter[9] - pointsBefore[9];
		float prevDx = pointsAfter[6] - pointsBefore[6];
		float prevDy = pointsAfter[7] - pointsBefore[7];
		if(prev!=null) {
			if(prev instanceof ArcToAction) { 
				((ArcToAction)prev).offset(prevDx, prevDy, true, false, true);
			} else {
				// A predecessor that is not an arc has its own point shifted by the start-point
				// movement, so the path stays joined.
				prev.x += prevDx;
				prev.y += prevDy;
			}
		}
		if(next!=null && next instanceof ArcToAction) {
			((ArcToAction)next).offset(nextDx, nextDy, true, true, false);
		}
	}
	
	@Override
	public void translate(float x, float y) {
		oval.offset(x, y);
	}
	
	/** Signed angle in degrees between two points, measured around the oval's center */
	public float getGradBetween(float x1, float y1, float x2, float y2) {
		x1 -= oval.centerX();
		x2 -= oval.centerX();
		y1 -= oval.centerY();
		y2 -= oval.centerY();
		// acos of the normalized dot product gives an unsigned angle from 0 to 180 degrees. A
		// point at the center makes this 0/0, which is NaN and is mapped to 0 below.
		double cosRad = (x1 * x2 + y1 * y2) / Math.sqrt((x1 * x1 + y1 * y1) * (x2 * x2 + y2 * y2));
		double rads = Math.acos(cosRad);
		// Avoiding NaNs. They appear on very small GradBetween values.
		if(Double.isNaN(rads)) {
			rads = 0;
		}
		float grads = (float)Math.toDegrees(rads);
				
		// Z component of the cross product of vectors (x1, y1, 0) and (x2, y2, 0) gives the direction
		float multiplicationZ = x1*y2 - y1*x2;
		return grads * Math.signum(multiplicationZ);
	}

	/** X of the point on the oval at the given angle */
	protected float getXonOval(double rad) {
		// Uses the parametric angle, so on a non-circular oval the point is not at that polar
		// angle from the center.
		return (float)(oval.centerX() + Math.cos(rad)*oval.width()/2);
	}

	/** Y of the point on the oval at the given angle */
	protected float getYonOval(double rad) {
		return (float)(oval.centerY() + Math.sin(rad)*oval.height()/2);
	}

	/** X of the point on the oval referred to oval center */
	float getRelativeXonOvalGrad(double grad) {
		return (float)(Math.cos(Math.toRadians(grad))*oval.width()/2);
	}

	/** Y of the point on the oval referred to oval center */
	float getRelativeYonOvalGrad(double grad) {
		return (float)(Math.sin(Math.toRadians(grad))*oval.height()/2);
	}

	@Override
	public int getPointColor(int flag) {
		int c = 0;
		if(flag==1) c=0xFFFF0000;
		if(flag==2) c=0xFF0040FF;
		if(flag==4) c=0xFF0040FF;
		if(flag==8) c=0xFF008080;
		if(flag==16) c=0xFF00C0C0;
		if(flag==32) c=0xFF008000;
		return c;
	}
	
	/**
	 * Slope of the unrotated ellipse's tangent, from dy/dx = -x·b² / (a²·y), returned in degrees.
	 * Where y0 is 0 the tangent is vertical and 90 is returned. Example: a circle at 45 degrees
	 * gives k = -1, which is -45.
	 */
	public float getTangentAngleGrads(float arcAngleGrad) {
		double rads = Math.toRadians(arcAngleGrad);
		float b = oval.height()/2;
		float a = oval.width()/2;
		float x0 = (float)(Math.cos(rads)*a);
		float y0 = (float)(Math.sin(rads)*b);
		float result = 90f;
		if(y0!=0) {
			float k = (-x0 * b * b) / (a * a * y0);
			result = (float)Math.toDegrees(Math.atan(k));
		}
		return result;
	}
	
	@Override
	public void setControlPoint(float[] coords, int touchedFlag) {
		this.setControlPoints(tmpBuflarge);
		// Walks flags 1, 2, 4 and so on, moving idx two floats per handle, and copies the first
		// handle whose bit is set. Example: touchedFlag 8 reaches idx 6, the start point.
		int flag=1, idx=0;
		for(int nmb = this.controlPointsNumber(); nmb>0; nmb--) {
			if((flag&touchedFlag)!=0) {
				coords[0] = tmpBuflarge[idx++];
				coords[1] = tmpBuflarge[idx++];
				break;
			} else {
				idx+=2;
			}
			flag<<=1;
		}
	}
	
	@Override
	public void setControlPoints(float[] arcTmp) {
		// Center, left point, top point, start point, sweep point, rotate point
		arcTmp[0] = oval.centerX();  // M
		arcTmp[1] = oval.centerY();  // M
		arcTmp[2] = oval.left;   // left side
		arcTmp[3] = arcTmp[1];
		arcTmp[4] = arcTmp[0]; // at the top
		arcTmp[5] = oval.top;
		double rad = Math.toRadians(startAngle);
		arcTmp[6] = getXonOval(rad); // at start angle
		arcTmp[7] = getYonOval(rad);  
		rad = Math.toRadians(startAngle + sweepAngle); // at end angle
		arcTmp[8] = getXonOval(rad);
		arcTmp[9] = getYonOval(rad);  
		arcTmp[10] = oval.right; // at the right side
		arcTmp[11] = arcTmp[1];
		tmp.reset();
		// Rotate all control points around the oval center
		tmp.postRotate(xRotateAngle, oval.centerX(), oval.centerY());
		// The rotation is applied last, so every handle is in drawing coordinates, matching what
		// the user touches.
		tmp.mapPoints(arcTmp);
	}

	/** Number of control lines to draw */
	@Override
	public int controlPointLines() {
		return 5;
	}
	
	@Override
	public void setPointsForControlLines(float[] points) {
		// Writes 20 floats, forming five center-to-handle segments for drawLines.
		setControlPoints(tmpBuflarge);
		// Center->second point
		points[0] = tmpBuflarge[0]; points[1] = tmpBuflarge[1]; // M
		points[2] = tmpBuflarge[2]; points[3] = tmpBuflarge[3]; // left side
		// Center->third point
		points[4] = tmpBuflarge[0]; points[5] = tmpBuflarge[1]; // M
		points[6] = tmpBuflarge[4]; points[7] = tmpBuflarge[5]; // at the top
		// Center->fourth point
		points[8] = tmpBuflarge[0]; points[9] = tmpBuflarge[1]; // M
		points[10] = tmpBuflarge[6]; points[11] = tmpBuflarge[7]; // at start angle
		// Center->fifth point
		points[12] = tmpBuflarge[0]; points[13] = tmpBuflarge[1]; // M
		points[14] = tmpBuflarge[8]; points[15] = tmpBuflarge[9]; // at end angle
		// Center->sixth point
		points[16] = tmpBuflarge[0]; points[17] = tmpBuflarge[1]; // M
		points[18] = tmpBuflarge[10]; points[19] = tmpBuflarge[11]; // right side
	}

	@Override
	public boolean equals(Object o) {
		boolean result = o!=null && o instanceof ArcToAction;
		if(result) {
			ArcToAction other = (ArcToAction)o;
			// Compares the three angles and four oval edges with exact float equality.
			if(startAngle==other.startAngle && sweepAngle==other.sweepAngle && xRotateAngle==other.xRotateAngle 
					&& oval.left==other.oval.left && oval.top==other.oval.top && oval.right==other.oval.right
					&& oval.bottom==other.oval.bottom
					) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return super.toString()+"oval="+oval+", startA="+startAngle+", sweepA="+sweepAngle+", rotateA="+xRotateAngle;
	}
}
