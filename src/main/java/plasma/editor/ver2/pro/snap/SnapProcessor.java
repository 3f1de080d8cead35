/*
 * Moves a figure so that one of its snap points lands on a snap point of another figure, when the
 * two lie within a zoom-adjusted touch tolerance. Snap points are stored relative to bounds and
 * are scaled into absolute coordinates before comparing. A second helper unions a figure's snap
 * points into a rectangle.
 */
package plasma.editor.ver2.pro.snap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

import plasma.editor.ver2.Config;
import plasma.editor.ver2.State;
import plasma.graphics.vectors.AbstractFigure;

/**
 * Works with points
 */
@Deprecated
public class SnapProcessor {

    // Snap points are relative to the bounds, so they are scaled into absolute coordinates before comparing
    public static void snapPoint(AbstractFigure object, List<AbstractFigure> goals) {
        // Tolerance in figure units: screen touch precision divided by zoom, e.g. 20 at scale 2
        // gives 10.
        float snapSize = Config.touchPrecision / State.current.scale;

        RectF objectBounds = object.getBounds();
        float objectWidth = objectBounds.width();
        float objectHeight = objectBounds.height();
        for (AbstractFigure goal : goals) {
            // Skipping the figure itself stops it matching its own points.
            if (object == goal) continue;
            RectF goalBounds = goal.getBounds();
            float goalWidth = goalBounds.width();
            float goalHeight = goalBounds.height();
            for (PointF goalPoint : goal.getSnapPointsProvider().getSnapPoints().values()) {
                for (PointF point : object.getSnapPointsProvider().getSnapPoints().values()) {
                    // Example: goal point 0.5 on width 100, left 10 gives 60; object point 0 on
                    // width 40, left 55 gives 55; dx is 5.
                    float dx = (goalPoint.x * goalWidth + goalBounds.left) - (point.x * objectWidth + objectBounds.left);
                    float dy = (goalPoint.y * goalHeight + goalBounds.top) - (point.y * objectHeight + objectBounds.top);
                    // The first pair within tolerance wins, not the closest one.
                    if (PointF.length(dx, dy) < snapSize) {
                        Log.d("SnapProcessor", "Snap to [" + dx + ", " + dy + "]");
                        object.move(dx, dy);
                        return;
                    }
                }
            }
        }
        // Reached only when no pair is close enough, so the figure stays where it was.
        Log.d("SnapProcessor", "No close points to snap");
    }

    public static RectF calculateBounds(AbstractFigure object) {
        RectF rect = new RectF();
        // Uses the stored relative coordinates without scaling by bounds.
        for (PointF point : object.getSnapPointsProvider().getSnapPoints().values())
            rect.union(point.x, point.y);
        return rect;
    }
}
