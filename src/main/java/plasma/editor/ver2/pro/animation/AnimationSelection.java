/*
 * Keeps the animation selection as a list of figure ids and looks them up in the current frame
 * snapshot whenever figures are needed, so the selection survives the snapshot being rebuilt on
 * each frame change. An inner GroupFigure subclass presents the selection as a group: its add,
 * remove, clear and contains calls edit the id list, and refresh fills it with the looked-up
 * figures. Bounds are computed on demand into one shared rect.
 */
package plasma.editor.ver2.pro.animation;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class AnimationSelection {
    /**
     * Duplicates are not filtered, so the same id can be added twice.
     */
    private List<Long> figures = new ArrayList<Long>();
    public RectF bounds = new RectF();
    GroupFigureWrapper selectionHolder = new GroupFigureWrapper();

    /**
     * One shared Iterable, but each iterator() call starts a fresh cursor. next yields null for an
     * id that has no figure in the snapshot.
     */
    private Iterable<AbstractFigure> figureIterator = new Iterable<AbstractFigure>() {
        @Override
        public Iterator<AbstractFigure> iterator() {
            return new Iterator<AbstractFigure>() {
                int pos;
                @Override
                public boolean hasNext() {
                    return pos < figures.size();
                }

                @Override
                public AbstractFigure next() {
                    if (pos >= figures.size()){
                        throw new NoSuchElementException();
                    }
                    AbstractFigure next = AnimationState.getSnapshotFigureById(figures.get(pos));
                    pos++;
                    return next;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    };
    public int size(){
        return figures.size();
    }
    public AbstractFigure getFirstFigure(){
        // Reads index 0, so it throws on an empty selection.
        return AnimationState.getSnapshotFigureById(figures.get(0));
    }

    public List<Long> getFigureIDs() {
        return figures;
    }

    public void addFigure(AbstractFigure figure) {
        figures.add(figure.getId());
    }

    public void removeFigure(AbstractFigure figure) {
        // Long.valueOf selects List.remove(Object), which removes the id itself instead of
        // treating it as an index; only the first occurrence is removed.
        figures.remove(Long.valueOf(figure.getId()));
    }

    public boolean isEmpty() {
        return figures.isEmpty();
    }

    public boolean contains(AbstractFigure figure) {
        return figures.contains(figure.getId());
    }

    public void clear() {
        figures.clear();
    }

    /**
     * Each id is followed by a comma, e.g. ids 12 and 15 give "12,15,".
     */
    public String getFigureIdListAsString() {
        StringBuilder keys = new StringBuilder();
        for (Long id : getFigureIDs()) {
            keys.append(id).append(",");
        }
        String ids = keys.toString();
        return ids;
    }

    /**
     * Ids with no figure in the snapshot are skipped. isEmpty, not a flag, decides between set and
     * union, so while the accumulated rect has zero width or height the next figure's bounds
     * replace it.
     */
    public void calculateBounds() {
        bounds.setEmpty();
        for(int i=0;i<figures.size();i++){
            AbstractFigure f = AnimationState.getSnapshotFigureById(figures.get(i));
            if (f!=null){
                f.calculateBounds();
                if (bounds.isEmpty()) {
                    bounds.set(f.getBounds());
                } else {
                    bounds.union(f.getBounds());
                }
            }
        }
    }

    public Iterable<AbstractFigure> getFigures() {
        return figureIterator;
    }

    public GroupFigure getAsGroupFigure() {
        selectionHolder.refresh();
        return selectionHolder;
    }

    /**
     * The overrides redirect group edits to the id list; refresh calls super to fill the group's
     * own storage without touching the ids.
     */
    class GroupFigureWrapper extends GroupFigure {
        void refresh(){
            // super.clear is required here, because the overridden clear would wipe the ids that
            // the loop below iterates.
            super.clear();
            for(AbstractFigure af:AnimationSelection.this.getFigures()){
                super.addFigure(af);
            }
        }

        @Override
        public void addFigure(AbstractFigure figure) {
            AnimationSelection.this.addFigure(figure);
        }

        @Override
        public void clear() {
            AnimationSelection.this.clear();
        }

        @Override
        public void removeFigure(AbstractFigure figure) {
            AnimationSelection.this.removeFigure(figure);
        }

        @Override
        public boolean contains(AbstractFigure figure) {
            return AnimationSelection.this.contains(figure);
        }
    }
}
