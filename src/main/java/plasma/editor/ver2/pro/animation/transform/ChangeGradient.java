/*
 * Animates a figure's stroke or fill gradient by shifting its start and end points and adding
 * color deltas to each stop. The four color arrays run in parallel, one entry per gradient color.
 * transform indexes them by the gradient's colors array, so they must hold at least that many
 * entries. reverse, partial and clone allocate fresh arrays, while absorbSimilar sums another
 * change into this one in place.
 */
package plasma.editor.ver2.pro.animation.transform;

import android.graphics.Color;

import java.util.Arrays;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;

public class ChangeGradient extends Transformation{

	/**
	 * True targets the stroke gradient; false targets the fill gradient.
	 */
	public boolean stroke;
	
	/**
	 * dx1/dy1 shift the gradient's start point and dx2/dy2 its end point.
	 */
	public float dx1, dx2, dy1, dy2;

	/**
	 * Channel deltas for each stop; entry i applies to gradient color i.
	 */
	public int[] dRed;
	public int[] dGreen;
	public int[] dBlue;
	public int[] dAlpha;
	
	@Override
	public void transform(AbstractFigure figure, float part) {
		Gradient grad = figure.getStrokeGradient();
		if(!stroke){
			grad = figure.getFillGradient();
		}
		grad.pointStart.x += dx1 * part;
		grad.pointStart.y += dy1 * part;
		grad.pointEnd.x += dx2 * part;
		grad.pointEnd.y += dy2 * part;

		for(int i=0; i<grad.colors.length; i++){
			int currColor = grad.colors[i];
			int a = Color.alpha(currColor);
			int r = Color.red(currColor);
			int g = Color.green(currColor);
			int b = Color.blue(currColor);

			// Uses the same rounding as the single-color changes: a dAlpha of 7 at part 0.5 adds
			// round(3.5) = 4.
			a += Math.round(dAlpha[i] * part);
			r += Math.round(dRed[i] * part);
			g += Math.round(dGreen[i] * part);
			b += Math.round(dBlue[i] * part);
			
			int color = Color.argb(a, r, g, b);
			grad.colors[i] = color;
		}
		// Invalidated after the stops and points change so the gradient rebuilds whatever it
		// derives from them.
		grad.invalidate();
	}

	@Override
	public Transformation reverse() {
		ChangeGradient cg = new ChangeGradient();
		cg.dx1 = -dx1;
		cg.dy1 = -dy1;
		cg.dx2 = -dx2;
		cg.dy2 = -dy2;

		// All four arrays are sized by dAlpha's length, so dRed, dGreen and dBlue must be at least
		// as long.
		cg.dAlpha = new int[dAlpha.length];
		cg.dRed = new int[dAlpha.length];
		cg.dGreen = new int[dAlpha.length];
		cg.dBlue = new int[dAlpha.length];

		for(int i=0; i<dAlpha.length; i++){
			cg.dAlpha[i] = - dAlpha[i];
			cg.dRed[i] = - dRed[i];
			cg.dGreen[i] = - dGreen[i];
			cg.dBlue[i] = - dBlue[i];
		}
		cg.stroke = stroke;

		return cg;
	}

	@Override
	public Transformation partial(float part) {
		ChangeGradient cg = new ChangeGradient();
		cg.dx1 = dx1 * part;
		cg.dy1 = dy1 * part;
		cg.dx2 = dx2 * part;
		cg.dy2 = dy2 * part;

		cg.dAlpha = new int[dAlpha.length];
		cg.dRed = new int[dAlpha.length];
		cg.dGreen = new int[dAlpha.length];
		cg.dBlue = new int[dAlpha.length];

		for(int i=0; i<dAlpha.length; i++){
			cg.dAlpha[i] = Math.round(dAlpha[i] * part);
			cg.dRed[i] = Math.round(dRed[i] * part);
			cg.dGreen[i] = Math.round(dGreen[i] * part);
			cg.dBlue[i] = Math.round(dBlue[i] * part);
		}
		cg.stroke = stroke;
		return cg;
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		if(!(transformation instanceof ChangeGradient)) return false;

		ChangeGradient cg = (ChangeGradient)transformation;
		
		// Stroke and fill changes never merge, since they act on different gradients.
		if(cg.stroke != stroke) return false;
		
		// Loops over this instance's length and indexes the other's arrays with it, so the other
		// must have at least as many entries.
		for(int i=0; i<dAlpha.length; i++){
			dAlpha[i] += cg.dAlpha[i];
			dGreen[i] += cg.dGreen[i];
			dRed[i] += cg.dRed[i];
			dBlue[i] += cg.dBlue[i];
		}
		
		dx1 += cg.dx1;
		dx2 += cg.dx2;
		dy1 += cg.dy1;
		dy2 += cg.dy2;
		return true;
	}
	
	@Override
	public Transformation clone() {
		ChangeGradient cg = new ChangeGradient();
		cg.dx1 = this.dx1;
		cg.dy1 = this.dy1;
		cg.dx2 = this.dx2;
		cg.dy2 = this.dy2;

		cg.dAlpha = new int[dAlpha.length];
		cg.dRed = new int[dAlpha.length];
		cg.dGreen = new int[dAlpha.length];
		cg.dBlue = new int[dAlpha.length];

		for(int i=0; i<dAlpha.length; i++){
			cg.dAlpha[i] = this.dAlpha[i];
			cg.dRed[i] = this.dRed[i];
			cg.dGreen[i] = this.dGreen[i];
			cg.dBlue[i] = this.dBlue[i];
		}
		cg.stroke = stroke;

		return cg;
	}

	@Override
	public String toString() {
		return "ChangeGradient [stroke=" + stroke + ", dx1=" + dx1
				+ ", dx2=" + dx2 + ", dy1=" + dy1 + ", dy2=" + dy2
				+ ", dRed=" + Arrays.toString(dRed) + ", dGreen="
				+ Arrays.toString(dGreen) + ", dBlue=" + Arrays.toString(dBlue)
				+ ", dAlpha=" + Arrays.toString(dAlpha) + "]";
	}
}
