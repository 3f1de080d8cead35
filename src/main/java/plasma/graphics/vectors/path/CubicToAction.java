/*
 * A cubic Bézier segment from the previous action's end point, through control points (x1, y1) and
 * (x2, y2), to (x, y). Flag 1 is the end point, handled by the base class; flags 2 and 4 are the
 * control points. Control lines join the previous end to the first control and the second control
 * to the end.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class CubicToAction extends PathAction {
	public float x1;
	public float y1;
	public float x2;
	public float y2;

	@Override
	public void appendPath(Path p, PathFigure owner) {
		p.cubicTo(x1, y1, x2, y2, x, y);
	}

	@Override
	public int elementType() {
		return ELEMENT_CUBE;
	}

	@Override
	public String svgSymbol() {
		return "C";
	}

	@Override
	public int controlPointsNumber() {
		// Three handles: the end point plus two control points.
		return 3;
	}
	
	@Override
	public int getPointColor(int flag) {
		int c = super.getPointColor(flag);
		// Every flag above 1 gets the control-point color.
		if(flag>1) c=0xFF0040FF;
		return c;
	}
	
	@Override
	public void setControlPoints(float[] points) {
		super.setControlPoints(points);
		// After the base call, slots 2 to 5 hold the two control points.
		points[2] = x1;
		points[3] = y1;
		points[4] = x2;
		points[5] = y2;
	}

	@Override
	public void setControlPoint(float[] coords, int touchedFlag) {
		super.setControlPoint(coords, touchedFlag);
		if(touchedFlag==2) { coords[0]=x1; coords[1]=y1; }
		if(touchedFlag==4) { coords[0]=x2; coords[1]=y2; }
	}

	/** Number of control lines to draw */
	@Override
	public int controlPointLines() {
		return 2;
	}
	
	@Override
	public void setPointsForControlLines(float[] points) {
		// Writes two segments: points 0 to 3 go from the previous end to (x1, y1), and points 4 to
		// 7 from (x2, y2) to (x, y). With no predecessor, slots 0 and 1 keep their earlier
		// contents.
		if(prev!=null) {
			prev.getEndPoint(points);
		}
		points[2] = x1;
		points[3] = y1;
		points[4] = x2;
		points[5] = y2;
		points[6] = x;
		points[7] = y;
	}

	@Override
	public void move(float x, float y, int pointToMove) {
		super.move(x, y, pointToMove);
		if(this.checkPointAgainstTouchedFlag(pointToMove, 2)) {
			x1 = x; y1 = y;
		}
		if(this.checkPointAgainstTouchedFlag(pointToMove, 4)) {
			x2 = x; y2 = y;
		}
	}

	@Override
	public PathAction clone() {
		CubicToAction a = new CubicToAction();
		a.x = x;
		a.y = y;
		a.x1 = x1;
		a.y1 = y1;
		a.x2 = x2;
		a.y2 = y2;
		return a;
	}
	
	@Override
	public void translate(float x, float y) {
		this.baseTranslate(x, y);
		// Control points move with the end point, so the curve keeps its shape.
		this.x1 += x;
		this.x2 += x;
		this.y1 += y;
		this.y2 += y;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = super.baseEquals(o);
		if(result) {
			CubicToAction other = (CubicToAction)o;
			// The control points are compared only after baseEquals has succeeded.
			if(x1==other.x1 && y1==other.y1 && x2==other.x2 && y2==other.y2) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return super.toString()+"[x1="+x1+", y1="+y1+"] [x2="+x2+", y2="+y2+"]";
	}

}
