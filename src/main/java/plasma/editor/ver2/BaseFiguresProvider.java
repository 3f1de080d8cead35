/*
 * Supplies the figure list the editor works on: either the top-level State.current.figures, or the
 * figures of the innermost entered group. A stack of GroupFiguresProvider tracks nested groups and
 * is driven by the "group_enter", "group_exit" and "group_exit_top" messages registered in the
 * constructor. Each push or pop also sets State.current.enteredGroup to the new top group, or to
 * null. A removal that would leave an entered group empty removes the group itself from its parent
 * level.
 */
package plasma.editor.ver2;

import java.util.List;
import java.util.Stack;

import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class BaseFiguresProvider implements FiguresProvider {
	/**
	 * The top of the stack is the innermost entered group; an empty stack means the top level.
	 */
	private Stack<GroupFiguresProvider> groupStack = new Stack<>();

    public BaseFiguresProvider() {
        Message.addEventListener("group_enter", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                enterGroup((GroupFigure)params[0]);
            }
        });
        Message.addEventListener("group_exit", new Message.EventListener() {
            @Override
            public void event(Object... params) {
               exitGroup();
            }
        });
        Message.addEventListener("group_exit_top", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                exitAll();
            }
        });
    }

	@Override
	public List<AbstractFigure> getFigures() {
		return !groupStack.isEmpty() ? groupStack.peek().getFigures() : State.current.figures;
	}

	@Override
	public void removeFigure(AbstractFigure figure) {
		if(!groupStack.isEmpty()) {
			// When only one figure is left, the whole group is removed from its parent instead of
			// leaving an empty group behind.
			if(groupStack.peek().getFigures().size() > 1) {
				groupStack.peek().removeFigure(figure);			
			} else {
				removeGroup();			
			}
		} else {
			State.current.figures.remove(figure);
		}
	}

	@Override
	public void removeFigures(List<AbstractFigure> figures) {
		if(!groupStack.isEmpty()) {
			groupStack.peek().removeFigures(figures);			
			// Figures are removed first, then the group is checked; if the group is now empty, it
			// is deleted from the parent level.
			if(groupStack.peek().getFigures().isEmpty()) {
				removeGroup();
			}
		} else {
			State.current.figures.removeAll(figures);
		}
	}

	@Override
	public void removeAllFigures() {
		if(!groupStack.isEmpty()) {
			removeGroup();
		} else {
			State.current.figures.clear();
		}
	}
	
	/**
	 * Pops the group, points enteredGroup at the parent level, then removes the group through
	 * removeFigure at that level. This can cascade: if group A holds only group B, emptying B pops
	 * B, then removing B from A pops A and drops it from the top-level figures.
	 */
	private void removeGroup() {
		GroupFigure gf = groupStack.pop().getGroup();
	  	if(groupStack.isEmpty()) {
	  		State.current.enteredGroup = null;
	  	} else {
	  		State.current.enteredGroup = groupStack.peek().getGroup();
	  	}
		removeFigure(gf);
	}
	
	private void enterGroup(GroupFigure gf) {
		groupStack.push(new GroupFiguresProvider(gf));
		State.current.enteredGroup = gf;
		// Any selection belongs to the level being left, so it is cleared.
		State.current.activeSelectionProvider.clearSelection();
	}
	
	private void exitGroup() {
		// An exit at the top level does nothing.
		if(!groupStack.isEmpty()) {
			groupStack.pop();
		  	if(groupStack.isEmpty()) {
		  		State.current.enteredGroup = null;
		  	} else {
		  		State.current.enteredGroup = groupStack.peek().getGroup();
		  	}
		}	  			
	}
	
	private void exitAll() {
		groupStack.clear();
  		State.current.enteredGroup = null;		
	}
}
