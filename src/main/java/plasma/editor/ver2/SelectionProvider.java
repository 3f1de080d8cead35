/*
 * Contract for the editor's current selection, exposed as a GroupFigure. It has separate entry
 * points for base editing of several figures and for shape editing of one, plus three mode
 * constants.
 */
package plasma.editor.ver2;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public interface SelectionProvider {
    int MODE_SIMPLE = 0;
    int MODE_ADD = 1;
    int MODE_DEL = 2;

    GroupFigure getSelection();

    void selectForBaseEdit(final AbstractFigure... figures);

    void selectForShapeEdit(final AbstractFigure figure);

    void clearSelection();

    void clearSelectionAndBaseMode();

    int getSelectionMode();

    int selectionSize();

    boolean isFigureSelected(final AbstractFigure figure);

}
