/*
 * Supplies the editor with the current animation frame snapshot from AnimationState; the remove
 * methods do nothing, so snapshot figures cannot be deleted through this provider.
 */
package plasma.editor.ver2.pro.animation;

import java.util.List;

import plasma.editor.ver2.FiguresProvider;
import plasma.graphics.vectors.AbstractFigure;

public class AnimFiguresProvider implements FiguresProvider{
    @Override
    public List<AbstractFigure> getFigures() {
        return AnimationState.frameSnapshot;
    }

    @Override
    public void removeFigure(AbstractFigure figure) {
    }

    @Override
    public void removeFigures(List<AbstractFigure> figures) {
    }

    @Override
    public void removeAllFigures() {
    }
}
