/*
 * Keeps snap points in a lazily created map keyed by id, with a counter that hands out ids and is
 * raised past any explicit id.
 */
package plasma.editor.ver2;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SnapPointsProviderBase implements SnapPointsProvider {
    protected Map<Integer, PointF> snapPoints;
    protected int snapPointIdCounter;

    @Override
    public Map<Integer, PointF> getSnapPoints() {
        if (snapPoints == null) {
            // This creates a sorted TreeMap while the add methods create a HashMap, so iteration
            // order depends on which is called first on a fresh object.
            snapPoints = new TreeMap<>();
        }

        return snapPoints;
    }

    @Override
    public int addSnapPoint(final PointF point) {
        if (snapPoints == null) {
            snapPoints = new HashMap<>();
        }
        int id = snapPointIdCounter++;
        snapPoints.put(id, point);
        return id;
    }

    @Override
    public void addSnapPoint(final int id, final PointF point) {
        if (snapPoints == null) {
            snapPoints = new HashMap<>();
        }
        // keep generated ids above any explicitly added one
        if (id >= snapPointIdCounter) {
            // For example, with the counter at 3, adding id 10 sets it to 11, so the next
            // generated id is 11.
            snapPointIdCounter = id + 1;
        }
        snapPoints.put(id, point);
    }

    @Override
    public void initDefaultPoints() {
        // Clearing does not reset the counter: on a fresh object the grid gets ids 0 to 8, and a
        // second call gives it 9 to 17. The points form a 3x3 grid at 0, 0.5 and 1 on each axis.
        getSnapPoints().clear();
        addSnapPoint(new PointF(0.0F, 0.0F));
        addSnapPoint(new PointF(0.5F, 0.0F));
        addSnapPoint(new PointF(1.0F, 0.0F));
        addSnapPoint(new PointF(0.0F, 0.5F));
        addSnapPoint(new PointF(0.5F, 0.5F));
        addSnapPoint(new PointF(1.0F, 0.5F));
        addSnapPoint(new PointF(0.0F, 1.0F));
        addSnapPoint(new PointF(0.5F, 1.0F));
        addSnapPoint(new PointF(1.0F, 1.0F));
    }

    @Override
    public void copyFrom(SnapPointsProvider source) {
        getSnapPoints().clear();

        // Source ids are kept and the same PointF objects are put in, not copies, so changing a
        // point through one provider changes it in both.
        for (final Map.Entry<Integer, PointF> entry : source.getSnapPoints().entrySet()) {
            addSnapPoint(entry.getKey(), entry.getValue());
        }
    }
}
