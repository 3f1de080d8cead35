/*
 * Contract for snap points keyed by integer id, added with generated or caller-chosen ids, reset
 * to defaults, or copied.
 */
package plasma.editor.ver2;

import android.graphics.PointF;

import java.util.Map;

public interface SnapPointsProvider {

    Map<Integer, PointF> getSnapPoints();

    int addSnapPoint(final PointF point);

    void addSnapPoint(final int id, final PointF point);

    void initDefaultPoints();

    void copyFrom(SnapPointsProvider source);

}
