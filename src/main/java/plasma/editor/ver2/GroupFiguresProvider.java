/*
 * Adapts a GroupFigure to FiguresProvider by passing each call to the group given at construction.
 */
package plasma.editor.ver2;

import java.util.List;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class GroupFiguresProvider implements FiguresProvider
{
	private GroupFigure group;
	
	public GroupFigure getGroup()
	{
		return group;
	}
	
	public GroupFiguresProvider(GroupFigure group)
	{
		this.group = group;
	}

	public List<AbstractFigure> getFigures()
	{
		return group.getFigures();
	}

	public void removeFigure(AbstractFigure abstractFigure)
	{
		group.removeFigure(abstractFigure);
	}

	public void removeFigures(List<AbstractFigure> selectedFigures)
	{
		// Bulk removals change the list returned by group.getFigures() directly, while single
		// removal goes through group.removeFigure.
		group.getFigures().removeAll(selectedFigures);
	}

	public void removeAllFigures()
	{
		group.getFigures().clear();
	}
}
