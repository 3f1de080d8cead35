/*
 * A drawable figure built from a linked list of path actions and rendered through a cached Android
 * Path. getPath rebuilds the Path from the actions only when it is empty, and invalidatePath
 * empties it, so the Path reflects an edit to the actions only after invalidatePath runs.
 * fixActions walks the list backwards and shifts the action before each arc so that its end meets
 * the arc's start. Splicing methods relink actions directly and adjust the list's size by hand.
 */
package plasma.graphics.vectors.path;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import plasma.graphics.utils.FigureUtils;
import plasma.graphics.vectors.AbstractFigure;

public class PathFigure extends AbstractFigure {
	/**
	 * Package-private so that replaceAction can rewrite first, last and size directly.
	 */
	LinkedPathActionList actions;
	/**
	 * Cache; an empty Path means it must be rebuilt.
	 */
	private Path path;

	public PathFigure() {
		super();
		actions = new LinkedPathActionList();
		path = new Path();
	}

	public int getActionCount() {
		return actions.size;
	}

	public PathAction getFirstAction() {
		return actions.first;
	}

	public PathAction getLastAction() {
		return actions.last;
	}

	public PathAction getActionAt(int idx) {
		return actions.getActionAt(idx);
	}

	public int indexOfAction(PathAction pa) {
		return actions.indexOfAction(pa);
	}

	public boolean isEmpty() {
		// Fewer than two actions counts as empty; otherwise the figure is empty when every action
		// is a move-to, so M,M is empty but M,L is not.
		if (actions.size < 2) {
			return true;
		}

		int usefulActions = 0;
		for (PathAction pa = actions.first; pa != null; pa = pa.next) {
			if (!(pa instanceof MoveToAction)) {
				usefulActions++;
			}
		}

		return ((usefulActions < 1));
	}

	public Path getPath() {
		// Actions that produce nothing leave the Path empty, so it is rebuilt on every call.
		if (path.isEmpty()) {
			buildPath();
		}
		return path;
	}

	public void invalidatePath() {
		path.reset();
	}

	private void buildPath() {
		for (PathAction pa = actions.first; pa != null; pa = pa.next) {
			// Appended in list order, because a move-to reads its next action while appending.
			pa.appendPath(path, this);
		}
	}

	public void addMoveTo(float x, float y) {
		MoveToAction a = new MoveToAction();
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addLineTo(float x, float y) {
		LineToAction a = new LineToAction();
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addArcTo(RectF oval, float startAngle, float sweepAngle, float xTrAngle) {
		ArcToAction a = new ArcToAction();
		a.oval = oval;
		a.startAngle = startAngle;
		a.sweepAngle = sweepAngle;
		a.xRotateAngle = xTrAngle;
		actions.add(a);
	}

	public void addArcTo(float rx, float ry, float ax, boolean largeArc, boolean sweep, float endX, float endY) {
		float startX = 0f, startY = 0f;

		// The arc starts at the last action's end point, or at the origin when there are no
		// actions; tmp is the shared scratch array.
		if (actions.last != null) {
			actions.last.getEndPoint(tmp);
			startX = tmp[0];
			startY = tmp[1];
		}

		addArcTo(startX, startY, rx, ry, ax, largeArc, sweep, endX, endY);
	}

	public void addArcTo(float startX, float startY, float rx, float ry, float ax, boolean largeArc, boolean sweep, float endX, float endY) {
		// The endpoint form with radii and flags is converted to an oval with start, sweep and
		// rotation angles, which is the form the arc action stores.
		PathUtils.ArcStruct ats = PathUtils.convertToStruct(startX, startY, rx, ry, ax, largeArc, sweep, endX, endY);
		addArcTo(ats.oval, ats.startAngle, ats.sweepAngle, ats.xTrAngle);
	}

	public void addCubicTo(float x1, float y1, float x2, float y2, float x, float y) {
		CubicToAction a = new CubicToAction();
		a.x1 = x1;
		a.y1 = y1;
		a.x2 = x2;
		a.y2 = y2;
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addSmoothCubicTo(float x2, float y2, float x, float y) {
		SmoothCubicToAction a = new SmoothCubicToAction();
		a.x2 = x2;
		a.y2 = y2;
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addQuadTo(float x1, float y1, float x, float y) {
		QuadraticToAction a = new QuadraticToAction();
		a.x1 = x1;
		a.y1 = y1;
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addSmoothQuadTo(float x, float y) {
		SmoothQuadraticToAction a = new SmoothQuadraticToAction();
		a.x = x;
		a.y = y;
		actions.add(a);
	}

	public void addCloseAction() {
		CloseAction a = new CloseAction();
		actions.add(a);
		// The close action records the previous end point; an arc reports that point through
		// getEndPoint instead of its x,y fields.
		if (a.prev != null) {
			if (a.prev instanceof ArcToAction) {
				ArcToAction arc = (ArcToAction) a.prev;
				arc.getEndPoint(tmp);
				a.x = tmp[0];
				a.y = tmp[1];
			} else {
				a.x = a.prev.x;
				a.y = a.prev.y;
			}
		}
		invalidatePath();
	}

	public void addActionAfter(PathAction prev, PathAction newAction) {
		actions.addAfter(prev, newAction);
		// Realigns arcs with their predecessors after the insertion, then drops the cached Path.
		fixActions();
		invalidatePath();
	}

	/**
	 * Neither realigns nor invalidates, so the caller must do both when finished.
	 */
	public void addActionAfterNoValidation(PathAction prev, PathAction newAction) {
		actions.addAfter(prev, newAction);
	}

	public void replaceAction(PathAction current, PathAction newAction) {
		// Size is unchanged because one action replaces one; current keeps its old links.
		newAction.prev = current.prev;
		newAction.next = current.next;
		if (current.prev != null) {
			current.prev.next = newAction;
		} else {
			actions.first = newAction;
		}
		if (current.next != null) {
			current.next.prev = newAction;
		} else {
			actions.last = newAction;
		}

		invalidatePath();
	}

	public void replaceAction(PathAction current, PathFigure newActions) {
		if ((newActions != null) && (newActions.getActionCount() > 0)) {
			PathAction newActionFirst = newActions.getFirstAction();
			PathAction newActionLast = newActions.getLastAction();
			// The whole chain of newActions is spliced in, so replacing one action with three
			// raises size by two; the spliced actions stay linked into newActions as well.
			newActionFirst.prev = current.prev;
			newActionLast.next = current.next;
			if (current.prev != null) {
				current.prev.next = newActionFirst;
			} else {
				actions.first = newActionFirst;
			}
			if (current.next != null) {
				current.next.prev = newActionLast;
			} else {
				actions.last = newActionLast;
			}
			actions.size += newActions.getActionCount() - 1;
			invalidatePath();
		}
	}

	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style style) {
		return FigureUtils.intersectsPath(x, y, style, tmpMatrix, paint, getPath(), strokeWidthPx);
	}

	public void removePathAction(PathAction pa) {
		// An action with no predecessor, the first one, is never removed.
		if (pa.prev != null) {
			actions.remove(pa);
			fixActions();
			invalidatePath();
		}
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		// Fill is drawn first and stroke second, both with the same paint reconfigured, so the
		// stroke sits on top.
		if (actions.size > 0) {
			prepareFillPaint();
			canvas.drawPath(getPath(), paint);
			prepareStrokePaint();
			canvas.drawPath(getPath(), paint);
		}
	}

	@Override
	public void calculateBoundsUntransformed() {
		// Uses the cached Path, rebuilding it if empty.
		getPath().computeBounds(super.bounds, false);
	}

	@Override
	public AbstractFigure clone() {
		PathFigure pf = new PathFigure();
		copyMainParams(pf);
		copyActionsTo(pf);
		return pf;
	}

	public void copyActionsTo(PathFigure target) {
		// Every action is cloned into a fresh list, so editing the target leaves this figure's
		// actions untouched.
		target.actions = new LinkedPathActionList();
		for (PathAction pa = actions.first; pa != null; pa = pa.next) {
			target.actions.add(pa.clone());
		}
	}

	public void fixActions() {
		// Walking from last to first means that when the predecessor is itself an arc and gets
		// shifted, the loop reaches it next and aligns its own predecessor in turn.
		for (PathAction pa = actions.last; pa != null; pa = pa.prev) {
			if (pa instanceof ArcToAction) {
				((ArcToAction) pa).getStartPoint(tmp);
				float x1 = tmp[0];
				float y1 = tmp[1];
				if (pa.prev != null) {
					pa.prev.getEndPoint(tmp);
					float dx = x1 - tmp[0];
					float dy = y1 - tmp[1];

					// A zero delta means the ends already meet, so nothing is moved.
					if (dx != 0f || dy != 0f) {
						if (pa.prev instanceof ArcToAction) {
							((ArcToAction) pa.prev).offset(dx, dy, true, false, true);
						} else {
							pa.prev.x += dx;
							pa.prev.y += dy;
						}
					}
				}
			}
		}
	}

	public void translate(float dx, float dy) {
		PathAction pa = this.getFirstAction();
		while (pa != null) {
			// Each action applies its own translate to its points.
			pa.translate(dx, dy);
			pa = pa.next;
		}
	}

}
