/*
 * Abstracts a figure collection that can be listed and have one, several or all figures removed.
 */
package plasma.editor.ver2;

import java.util.List;

import plasma.graphics.vectors.AbstractFigure;

public interface FiguresProvider
{
	public List<AbstractFigure> getFigures();
	public void removeFigure(AbstractFigure abstractFigure);
	void removeFigures(List<AbstractFigure> selectedFigures);
	void removeAllFigures();
}
