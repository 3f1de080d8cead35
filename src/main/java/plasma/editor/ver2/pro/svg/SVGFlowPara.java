/*
 * Converts an SVG flowPara element into a TextFigure. build creates the figure, parseNodeValue
 * accumulates its character data, and applyStyles maps font properties onto it after the base
 * shape styling.
 */
package plasma.editor.ver2.pro.svg;

import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.TextFigure;

public class SVGFlowPara extends SVGShape {
	protected TextFigure figure;


	@Override
	public String tagName() {
		return "flowPara";
	}

	@Override
	protected void applyStyles(AbstractFigure figureToStyle, Map<String,String> stylesToApply)
	{
		super.applyStyles(figureToStyle, stylesToApply);

		TextFigure tf=(TextFigure)figureToStyle;

		String fontSize=styles.get("font-size");
		// Each property is set only when its key is present, so absent keys leave the TextFigure's
		// own defaults.
		if(fontSize!=null)
		{
			tf.setFontSizeInPx(getNumber(fontSize));
		}

		String fontWeight=styles.get("font-weight");
		if(fontWeight!=null)
		{
			// Substring match, so "bold" and "bolder" count as bold while a numeric weight such as
			// "700" does not.
			tf.isBold=fontWeight.toLowerCase().contains("bold");
		}

		String fontStyle=styles.get("font-style");
		if(fontStyle!=null)
		{
			tf.isItalic=fontStyle.toLowerCase().contains("italic");
		}

		String textDecoration=styles.get("text-decoration");
		if(textDecoration!=null)
		{
			textDecoration=textDecoration.toLowerCase();

			tf.isUnderline=textDecoration.contains("underline");
			tf.isStrike=textDecoration.contains("line-through");
		}

		String fontFamily=styles.get("font-family");
		if(fontFamily!=null)
		{
			// A family missing from FontManager's persistent map is ignored, so the figure keeps
			// its current font instead of getting a name with no typeface.
			if(FontManager.getPersitentFontMap().containsKey(fontFamily))
			{
				tf.font=fontFamily;
				FontManager.setTypeface(tf);
			}
		}
	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return figure;
	}

	@Override
	protected void build(Attributes attrs) {
		figure=new TextFigure();
	}

	@Override
	public void parseNodeValue(String text) {
		// SAX may deliver an element's text in several chunks, so later chunks are appended rather
		// than replacing the first.
		if(figure.text!=null)
			figure.text+=text;
		else
			figure.text=text;
	}
}
