/*
 * Applies the inherited per-channel deltas to a figure's fill color, and returns its own type from
 * newInstance so copies stay fill changes.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.graphics.vectors.AbstractFigure;

public class ChangeFillColor extends ChangeAbstractColor{

	public ChangeFillColor(){}
	
	public ChangeFillColor(int dRed, int dGreen, int dBlue, int dAlpha) {
		super(dRed, dGreen, dBlue, dAlpha);
	}
	
	public ChangeFillColor(int currColor, int newColor) {
		super(currColor, newColor);
	}

	@Override
	protected ChangeAbstractColor newInstance() {
		return new ChangeFillColor();
	}
	
	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.setFillColor(calcNewColor(figure.getFillColor(), part));
	}

}
