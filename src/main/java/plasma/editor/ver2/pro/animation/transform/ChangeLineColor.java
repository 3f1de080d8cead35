/*
 * Applies the inherited per-channel deltas to the figure's main color through getColor and
 * setColor, and returns its own type from newInstance.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.graphics.vectors.AbstractFigure;

public class ChangeLineColor extends ChangeAbstractColor{

	public ChangeLineColor(){}
	
	public ChangeLineColor(int dRed, int dGreen, int dBlue, int dAlpha) {
		super(dRed, dGreen, dBlue, dAlpha);
	}
	
	public ChangeLineColor(int currColor, int newColor) {
		super(currColor, newColor);
	}

	@Override
	protected ChangeAbstractColor newInstance() {
		return new ChangeLineColor();
	}
	
	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.setColor(calcNewColor(figure.getColor(), part));
	}

}
