/*
 * Manages the editor's selection, stored in State.current.selection, and announces the editing
 * mode that should follow through "mode_changed" messages. Instructions arrive on the
 * "instruction_to_processor_" channel plus processorName(). They switch between replace, add and
 * remove modes, or select or clear everything. selectForBaseEdit applies the current mode to
 * tapped figures, then chooses base mode for an empty selection or a move or scale mode based on
 * the selection's on-screen size. selectForShapeEdit picks a shape-specific editor, or enters a
 * group. Subclasses can override the processor name, the modes and the selection hooks.
 */
package plasma.editor.ver2;

import android.graphics.RectF;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.TextPropsDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;

public class BaseSelectionProvider implements SelectionProvider {
	
	// 0 - direct selection, 1 - add to selection, 2 - remove from selection
	protected int mode;
	public BaseSelectionProvider() {
		// With the default processorName, this listens on "instruction_to_processor_base_select".
		Message.addEventListener("instruction_to_processor_"+processorName(), new Message.EventListener() {

			@Override
			public void event(Object... params) {
				processInstruction(params);
			}
		});		
	}
	
	@Override
	public int getSelectionMode() {
		return mode;
	}
	
	protected String processorName() {
		return "base_select"; 
	}
	
	protected void processInstruction(Object...params) {
		if(params != null && params.length > 0) {
			// The first parameter is the instruction code; unknown codes and empty calls change
			// nothing.
			String code = (String)params[0];
			if("add".equals(code)) {
				mode = 1;
			} else if("del".equals(code)) {
				mode = 2;
			} else if("free".equals(code)) {
				mode = 0;
			} else if("all".equals(code)) {
				clearSelection();
				// Only unlocked, visible figures of the current level, either the top level or an
				// entered group, get selected.
				for(AbstractFigure af: State.current.activeFigureProvider.getFigures()) {
                    if (!af.isLocked() && af.isVisible()) {
                        addFigureToSelection(af);
                    }
				}
				Message.sync("mode_changed", editMode());
			} else if("clear".equals(code)) {
                clearSelectionAndBaseMode();
			}
		}
	}

    @Override
    public void clearSelectionAndBaseMode() {
        clearSelection();
        Message.sync("mode_changed", baseMode());
    }

    @Override
	public void clearSelection() {
		State.current.selection.clear();
	}
	
	protected void addFigureToSelection(AbstractFigure af) {
		State.current.selection.addFigure(af);
	}
	
	protected void removeFigureFromSelection(AbstractFigure af) {
		State.current.selection.removeFigure(af);
	}

	@Override
	public boolean isFigureSelected(AbstractFigure af) {
		return State.current.selection.contains(af);
	}
	
	protected boolean isSelectionEmpty() {
		return State.current.selection.isEmpty();
	}
	
	@Override
	public int selectionSize() {
		return State.current.selection.getFigures().size();
	}
	
	protected Modes baseMode() {
		return Modes.BASE;
	}
	
	protected GroupFigure getSelectionAsGroup() {
		return State.current.selection;
	}
	
	/**
	 * Measures the selection's bounds after mapping them through the view matrix, so the size is
	 * in screen pixels. For example, with touchPrecision 10 the threshold is 30, so a 100 by 20
	 * selection gets EDIT_SIMPLE_MOVE.
	 */
	private Modes editMode() {
        GroupFigure gf = getSelectionAsGroup();
        gf.calculateBounds();
        RectF tmp = gf.getBounds();
        State.current.matrix_transform.mapRect(tmp);
        float minSize = Math.min(tmp.width(), tmp.height());
		// selections too small on screen for scale handles get the simple move mode
		return minSize < 3* ControlsConfig.touchPrecision ? editModeForSmall() : editModeForBig();
	}
	
	protected Modes editModeForSmall() {
		return Modes.EDIT_SIMPLE_MOVE;
	}
	
	protected Modes editModeForBig() {
		return Modes.EDIT_SCALE;
	}

	@Override
	public GroupFigure getSelection() {
		return State.current.selection;
	}

	@Override
	public void selectForBaseEdit(AbstractFigure...figures) {
		// Mode 0 replaces the selection; modes 1 and 2 edit the existing one.
		if(mode == 0) {
			clearSelection();
		} 
		for(AbstractFigure af: figures) {
			// Null entries are skipped, and figures that are already selected are not added twice.
			if(af != null) {
				if(mode == 2) {
					removeFigureFromSelection(af);
				} else if(!isFigureSelected(af)) {
					addFigureToSelection(af);
				}
			}
		}
		// For example, removing the only selected figure in remove mode leaves the selection
		// empty, so the mode falls back to the base mode.
		if(isSelectionEmpty()) {
			Message.sync("mode_changed", baseMode());
		} else {
			Message.sync("mode_changed", editMode());
		}
	}

	@Override
	public void selectForShapeEdit(AbstractFigure figure) {
		clearSelection();
		if(figure != null) {
			// A group is entered rather than selected, so the selection stays cleared and taps are
			// blocked.
			if(figure instanceof GroupFigure) {
				Message.sync("group_enter", figure);
				Message.sync("mode_changed", Modes.BASE);
				Message.sync("block_taps");
			} else {
				addFigureToSelection(figure);
				// These are separate ifs, so a figure matching several types sends every matching
				// message in order. ImageFigure is tested inside the RectFigure branch so that
				// images get EDIT_IMAGE rather than EDIT_RECT.
				if(figure instanceof OvalFigure) {
					Message.sync("mode_changed", Modes.EDIT_ELLIPSE);
				}
				if(figure instanceof RectFigure) {
					if(figure instanceof ImageFigure) {
						Message.sync("mode_changed", Modes.EDIT_IMAGE);
					} else {
						Message.sync("mode_changed", Modes.EDIT_RECT);
					}
				}
				if(figure instanceof BLineFigure) {
					Message.sync("mode_changed", Modes.EDIT_BLINE);
				}
				if(figure instanceof PathFigure) {
					Message.sync("mode_changed", Modes.EDIT_PATH);
					// Starts the path editor in its free mode with the line element chosen.
					Message.sync("instruction_to_processor_edit_path", "free");
					Message.sync("path_element_chosen", "line");
				}
				if(figure instanceof TextFigure) {
					Message.sync("save_state");
					TextPropsDialog.showDialog((TextFigure)figure, null);
				}
			}	
		}
	}


}
