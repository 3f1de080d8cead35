/*
 * Draws a single line of text whose baseline starts at (x, y). prepareTextPaint pushes size,
 * decoration and style into the shared paint; it runs on every fill or stroke preparation and
 * before bounds are measured. Choosing the typeface and applying fake bold or skew happens only
 * once, while typefaceValidated is false. After changing typeface, isBold or isItalic, callers
 * must call invalidateTypeFace for the change to reach the paint.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.config.GraphicsConfig;

/**
 * Text element
 */
public class TextFigure extends AbstractFigure {
	public Typeface typeface;
	public String font;      // Only for save/load Font name
	public float fontSize = GraphicsConfig.defaultTextSize;
	public float dimSize = fontSize;   // Only for serialization
	public Dimensions dim = Dimensions.px;  // Only for serialization
	public String text = "";
	public boolean isBold;
	public boolean isItalic;
	public boolean isUnderline;
	public boolean isStrike;
	public float x;
	public float y;
	private boolean typefaceValidated;  // Indicates that paint contains actual text parameters
	
	/**
	 * Combines the bold and italic flags into Typeface style bits; with both set the result is
	 * BOLD | ITALIC, which equals Typeface.BOLD_ITALIC.
	 */
	public int getStyleFlag() {
		int result = 0;
		if(isBold) {
			result |= Typeface.BOLD;
		}
		if(isItalic) {
			result |= Typeface.ITALIC;
		}
		return result;
	}
	
	/** Sets font size and dimension flag to pixels */  
	public void setFontSizeInPx(float value) {
		// Assigns both fields in one step, so the serialized size matches the pixel size.
		dimSize = fontSize = value;
		dim = Dimensions.px;
	}

	private void prepareTextPaint() {
		paint.setTextSize(fontSize);
		paint.setStrikeThruText(isStrike);
		int styleFlag = this.getStyleFlag();
		paint.setUnderlineText(isUnderline);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Workarounds for typefaces lacking bold or italic variants
		if(!typefaceValidated) {
			// Fake bold and skew are cleared before being reapplied, so a previous style cannot
			// carry over after invalidation.
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			if(this.typeface==null) {
				// With no typeface set, a serif face in the requested style is created and kept in
				// the field for later calls.
				this.typeface = Typeface.create(Typeface.SERIF, styleFlag);
			}
			paint.setTypeface(typeface);
			// Fake bold and skew are applied only when the resolved typeface lacks that style
			// itself.
			if(isBold && !this.typeface.isBold()) {
				paint.setFakeBoldText(true);
			}
			if(isItalic && !this.typeface.isItalic()) {
				// A negative skew slants glyphs to the right, imitating italic.
				paint.setTextSkewX(-0.25f);
			}
			typefaceValidated = true;
		}
	}
	
	public void invalidateTypeFace() {
		typefaceValidated = false;
	}
	
	@Override
	protected void prepareStrokePaint() {
		super.prepareStrokePaint();
		this.prepareTextPaint();
	}
	
	@Override
	protected void prepareFillPaint() {
		super.prepareFillPaint();
		this.prepareTextPaint();
	}

	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style style) {
		// Style is ignored for text
		this.calculateBoundsUntransformed();
		return bounds.contains(x, y);
	}

	@Override
	protected void drawUntransformed(Canvas canvas) {
		if(text!=null && text.length()>0) {
			// Fill text
			this.prepareFillPaint();
			canvas.drawText(text, x, y, paint);
			// Stroked text
			this.prepareStrokePaint();
			canvas.drawText(text, x, y, paint);
		}
	}
	
	@Override
	public void calculateBoundsUntransformed() {
		bounds.setEmpty();
		if(text!=null && text.length()>0) {
			this.prepareTextPaint();
			// Width comes from measureText and height from the ascent alone, so descenders below
			// the baseline fall outside. Example: ascent -30 at y = 100 gives bounds from 70 to
			// 100.
			bounds.right = paint.measureText(text);
			// paint.ascent() is negative
			bounds.bottom = -paint.ascent();
			bounds.offsetTo(x, y+paint.ascent());
		}
	}
	
	@Override
	public AbstractFigure clone() {
		TextFigure clone = new TextFigure();
		this.copyMainParams(clone);
		// The typeface reference is shared with the clone. The clone's typefaceValidated starts
		// false, so its paint is prepared on first use.
		clone.typeface = typeface;
		clone.font = font;
		clone.fontSize = fontSize;
		clone.dim = dim;
		clone.dimSize = dimSize;
		clone.text = text;
		clone.x = x;
		clone.y = y;
		clone.isBold = isBold;
		clone.isItalic = isItalic;
		clone.isStrike = isStrike;
		clone.isUnderline = isUnderline;
		return clone;
	}
}
