/*
 * Animates a color as integer deltas per channel for alpha, red, green and blue, applied here to
 * the figure's main color and to other colors by subclasses. partial, reverse and clone all create
 * objects through newInstance, so each subclass gets copies of its own type. calcNewColor holds
 * the shared arithmetic that subclass transform methods reuse.
 */
package plasma.editor.ver2.pro.animation.transform;

import android.graphics.Color;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;

public class ChangeAbstractColor extends Transformation{

	public int dRed;
	public int dGreen;
	public int dBlue;
	public int dAlpha;
	
	public ChangeAbstractColor(int dRed, int dGreen, int dBlue, int dAlpha){
		this.dRed = dRed;
		this.dGreen = dGreen;
		this.dBlue = dBlue;
		this.dAlpha = dAlpha;
	}
	
	/**
	 * Stores newColor minus currColor per channel; going from alpha 255, red 10 to alpha 128, red
	 * 40 gives dAlpha -127 and dRed 30.
	 */
	public ChangeAbstractColor(int currColor, int newColor){
		this(Color.red(newColor) - Color.red(currColor), 
			 Color.green(newColor) - Color.green(currColor),
			 Color.blue(newColor) - Color.blue(currColor),
			 Color.alpha(newColor) - Color.alpha(currColor));
	}
	
	protected ChangeAbstractColor(){}
	
	/**
	 * Subclasses override this so partial, reverse and clone keep the concrete type, which
	 * absorbSimilar's exact class check depends on.
	 */
	protected ChangeAbstractColor newInstance(){
		return new ChangeAbstractColor();
	}
	
	@Override
	public Transformation partial(float part) {
		ChangeAbstractColor t = newInstance();
		// Each channel is rounded separately, so a delta of 5 at part 0.5 becomes round(2.5) = 3.
		t.dAlpha = Math.round(this.dAlpha * part);
		t.dRed = Math.round(this.dRed * part);
		t.dGreen = Math.round(this.dGreen * part);
		t.dBlue = Math.round(this.dBlue * part);
		return t;
	}
	
	@Override
	public Transformation reverse() {
		ChangeAbstractColor t = newInstance();
		t.dAlpha = - this.dAlpha;
		t.dRed = - this.dRed;
		t.dGreen = - this.dGreen;
		t.dBlue = - this.dBlue;
		return t;
	}
	
	@Override
	public Transformation clone() {
		ChangeAbstractColor t = newInstance();
		t.dAlpha = this.dAlpha;
		t.dRed = this.dRed;
		t.dGreen = this.dGreen;
		t.dBlue = this.dBlue;
		return t;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		figure.setColor(calcNewColor(figure.getColor(), part));
	}
	
	protected int calcNewColor(int currColor, float part){
		int a = Color.alpha(currColor);
		int r = Color.red(currColor);
		int g = Color.green(currColor);
		int b = Color.blue(currColor);
		
		// Deltas are scaled and rounded on each call and added to the current channel values; with
		// dRed 30 and part 0.5, red 10 becomes 25.
		a += Math.round(this.dAlpha * part);
		r += Math.round(this.dRed * part);
		g += Math.round(this.dGreen * part);
		b += Math.round(this.dBlue * part);
		
		int color = Color.argb(a, r, g, b);
		
		return color;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " [dRed=" + dRed 
				+ ", dGreen=" + dGreen + ", dBlue=" + dBlue
				+ ", dAlpha=" + dAlpha + "]";
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		// Uses exact class equality rather than instanceof, so a fill change never merges with a
		// line change even though both extend this class.
		boolean result = (this.getClass() == transformation.getClass());
		if(result){
			ChangeAbstractColor other = (ChangeAbstractColor)transformation;
			this.dRed += other.dRed;
			this.dGreen += other.dGreen;
			this.dBlue += other.dBlue;
			this.dAlpha += other.dAlpha;
		}
		return result;
	}
}
