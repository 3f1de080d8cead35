/*
 * Connects BaseSelectionProvider to the animation editor. Each selection hook reads or edits
 * AnimationState.selection, and the mode hooks name the video-mode variants that the base class
 * switches to. selectForShapeEdit replaces the selection with a single figure and broadcasts the
 * edit mode that matches the figure's type.
 */
package plasma.editor.ver2.pro.animation;

import plasma.editor.ver2.BaseSelectionProvider;
import plasma.editor.ver2.Modes;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.path.PathFigure;

public class AnimSelectionProvider extends BaseSelectionProvider{
    @Override
    protected String processorName() {
        return "anim_select";
    }

    @Override
    public void clearSelection() {
        AnimationState.selection.clear();
    }

    @Override
    protected void addFigureToSelection(AbstractFigure af) {
        AnimationState.selection.addFigure(af);
    }

    /**
     * Returns the same wrapper object as getSelectionAsGroup, rebuilt from the stored ids on every
     * call.
     */
    @Override
    public GroupFigure getSelection() {
        return AnimationState.selection.getAsGroupFigure();
    }

    @Override
    protected void removeFigureFromSelection(AbstractFigure af) {
        AnimationState.selection.removeFigure(af);
    }

    @Override
    public boolean isFigureSelected(AbstractFigure af) {
        return AnimationState.selection.contains(af);
    }

    @Override
    protected boolean isSelectionEmpty() {
        return AnimationState.selection.isEmpty();
    }

    @Override
    public int selectionSize() {
        return AnimationState.selection.size();
    }

    @Override
    protected Modes baseMode() {
        return Modes.VIDEO_BASE;
    }

    @Override
    protected GroupFigure getSelectionAsGroup() {
        return AnimationState.selection.getAsGroupFigure();
    }

    @Override
    protected Modes editModeForBig() {
        return Modes.VIDEO_EDIT_SCALE;
    }

    @Override
    protected Modes editModeForSmall() {
        return Modes.VIDEO_EDIT_SIMPLE_MOVE;
    }

    @Override
    public void selectForShapeEdit(AbstractFigure figure) {
        // A null figure only empties the selection and sends no mode change.
        clearSelection();
        if (figure != null) {
            addFigureToSelection(figure);
            if (figure instanceof OvalFigure) {
                Message.sync("mode_changed", Modes.VIDEO_EDIT_ELLIPSE);
            }
            // ImageFigure is tested only inside the RectFigure branch, so an image that is a rect
            // gets the image edit mode instead of the rect mode. The type checks are separate ifs,
            // not else-ifs.
            if (figure instanceof RectFigure){
                if (figure instanceof ImageFigure){
                    Message.sync("mode_changed", Modes.VIDEO_EDIT_IMAGE);
                } else{
                    Message.sync("mode_changed", Modes.VIDEO_EDIT_RECT);
                }
            }
            if (figure instanceof BLineFigure){
                Message.sync("mode_changed", Modes.VIDEO_EDIT_BLINE);
            }
            if (figure instanceof PathFigure) {
                Message.sync("mode_changed", Modes.VIDEO_EDIT_PATH);
                // For paths, the anim_path processor also gets the "free" instruction, sent after
                // the mode change.
                Message.sync("instruction_to_processor_anim_path", "free");
            }
        }

    }
}
