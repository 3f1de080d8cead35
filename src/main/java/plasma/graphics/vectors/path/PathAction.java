/*
 * Base type for one path step: each action holds an end point x,y, links to its neighbours, and
 * appends itself to an Android Path. Subclasses report an element type and an SVG letter, and may
 * override the control-point methods; the defaults here expose only the end point, as control
 * point 0. Moving point 0 also moves a following arc's start or a following close action, so the
 * outline stays joined.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public abstract class PathAction {
	public static final int ELEMENT_MOVE = 1;
	public static final int ELEMENT_LINE = 2;
	public static final int ELEMENT_CUBE = 3;
	public static final int ELEMENT_SCUBE = 4;
	public static final int ELEMENT_QUAD = 5;
	public static final int ELEMENT_SQUAD = 6;
	public static final int ELEMENT_ARC = 7;
	public static final int ELEMENT_CLOSE = 8;

	/**
	 * Each flag is a single bit, so several points can be combined into one mask and tested with a
	 * bitwise AND.
	 */
	public static final int TOUCHED_0 = 0b00000000_00000000_00000000_00000001;
	public static final int TOUCHED_1 = 0b00000000_00000000_00000000_00000010;
	public static final int TOUCHED_2 = 0b00000000_00000000_00000000_00000100;
	public static final int TOUCHED_3 = 0b00000000_00000000_00000000_00001000;
	public static final int TOUCHED_4 = 0b00000000_00000000_00000000_00010000;
	public static final int TOUCHED_5 = 0b00000000_00000000_00000000_00100000;
	public static final int TOUCHED_6 = 0b00000000_00000000_00000000_01000000;
	public static final int TOUCHED_7 = 0b00000000_00000000_00000000_10000000;
	public static final int TOUCHED_8 = 0b00000000_00000000_00000001_00000000;

	public PathAction prev;
	public PathAction next;
	public float x;
	public float y;

	abstract void appendPath(Path p, PathFigure owner);

	public abstract int elementType();

	public abstract String svgSymbol();

	protected boolean baseEquals(Object o) {
		boolean result = false;
		// Equal only for the exact same runtime class and identical end coordinates; neighbours
		// are not compared.
		if ((o != null) && (this.getClass().equals(o.getClass()))) {
			PathAction other = (PathAction) o;
			if ((this.x == other.x) && (this.y == other.y)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean equals(Object o) {
		return baseEquals(o);
	}

	public int controlPointsNumber() {
		return 1;
	}

	public void setControlPoints(float[] points) {
		points[0] = x;
		points[1] = y;
	}

	public int controlPointLines() {
		return 0;
	}

	public void setPointsForControlLines(float[] points) {
	}

	public void setControlPoint(float[] coords, int touchedFlag) {
		if ((touchedFlag & TOUCHED_0) != 0) {
			coords[0] = x;
			coords[1] = y;
		}
	}

	public int getPointColor(int flag) {
		// Point 0 is drawn opaque red; any other flag yields 0, which is fully transparent.
		return (flag == TOUCHED_0 ? 0xFFFF0000 : 0);
	}

	public boolean checkPointAgainstTouchedFlag(int point, int flag) {
		return ((point & flag) != 0);
	}

	@Override
	public abstract PathAction clone();

	public void move(float newX, float newY, int pointToMove) {
		if (checkPointAgainstTouchedFlag(pointToMove, TOUCHED_0)) {
			if (next != null) {
				if (next instanceof ArcToAction) {
					ArcToAction pa = (ArcToAction) next;
					// The arc receives the delta from the old point to the new one, so this must
					// run before x and y are overwritten below.
					pa.offset(newX - x, newY - y, true, true, false);
				} else if (next instanceof CloseAction) {
					// A close action stores the point it returns to, so it is set to the new
					// position directly.
					next.x = newX;
					next.y = newY;
				}
			}
			x = newX;
			y = newY;
		}
	}

	public void getEndPoint(float in[]) {
		in[0] = x;
		in[1] = y;
	}

	protected void baseTranslate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public abstract void translate(float dx, float dy);

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " [x=" + x + ", y=" + y + "]";
	}

}
