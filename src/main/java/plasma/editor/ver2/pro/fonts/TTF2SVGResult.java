/*
 * Holds one glyph's outline and advance width in font units; a single instance is reused for every
 * character.
 */
package plasma.editor.ver2.pro.fonts;

import plasma.graphics.vectors.path.PathFigure;

public class TTF2SVGResult {
	public PathFigure symbol;
	public int horizAdvanceX;
}
