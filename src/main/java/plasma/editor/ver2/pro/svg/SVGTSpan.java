/*
 * A text span element that builds one TextFigure. build creates the figure and stores the first dx
 * and dy values as raw strings, and parseNodeValue adds character data to it. applyStyles extends
 * the shared stroke and fill setup with font size, weight, style, decoration and family. An
 * enclosing SVGText reads the figure, styles and dx/dy to place the span.
 */
package plasma.editor.ver2.pro.svg;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.TextFigure;

public class SVGTSpan extends SVGShape {
	String dx, dy;
	/**
	 * Created in build, filled by parseNodeValue and returned by toAbstractFigure.
	 */
	protected TextFigure figure;

	@Override
	public String tagName ( ) {
		return "tspan";
	}

	@Override
	protected void applyStyles ( AbstractFigure figureToStyle, Map < String, String > stylesToApply ) {
		super.applyStyles( figureToStyle, stylesToApply );
		TextFigure tf = ((TextFigure) figureToStyle);
		//font setup
		{
			String fontSizeValue = stylesToApply.get( "font-size" );
			if (fontSizeValue != null && fontSizeValue.length() > 0)
				tf.setFontSizeInPx( getNumber(fontSizeValue) );
		}
		//set bold
		{
			String fontWeight = stylesToApply.get( "font-weight" );
			if (fontWeight != null && fontWeight.length() > 0)
				tf.isBold = fontWeight.toLowerCase().contains( "bold" );
		}
		//set italic
		{
			String fontStyle = stylesToApply.get( "font-style" );
			if (fontStyle != null && fontStyle.length() > 0)
				tf.isItalic = fontStyle.toLowerCase().contains( "italic" );
		}
		//set underline and strike:
		{
			String decoration = stylesToApply.get( "text-decoration" );
			// Each flag is set from the same value, so "underline line-through" sets both, and a
			// value without either word clears both.
			if (decoration != null && decoration.length() > 0) {
				decoration = decoration.toLowerCase();
				tf.isUnderline = decoration.contains( "underline" );
				tf.isStrike = decoration.contains( "line-through" );
			}
		}
		//set font
		{
			String fontFamily = stylesToApply.get( "font-family" );
			// The family is applied only when FontManager knows that exact name; otherwise the
			// figure keeps its current font.
			if (fontFamily != null && fontFamily.length() > 0 && FontManager.getPersitentFontMap().containsKey( fontFamily )) {
				tf.font = fontFamily;
				FontManager.setTypeface( tf );
			}
		}
	}

	@Override
	public AbstractFigure toAbstractFigure ( ) {
		return this.figure;
	}

	@Override
	protected void build ( Attributes attrs ) {
		figure = new TextFigure( );
		String value = attrs.getValue("dx");
		if (value != null && value.length() > 0) {
			// Only the first entry that parseCoords returns is kept; the rest of a per-character
			// offset list is dropped.
			List<String> list = parseCoords(value);
			if (!list.isEmpty())
				dx = list.get(0);
		}
		value = attrs.getValue("dy");
		if (value != null && value.length() > 0) {
			List<String> list = parseCoords(value);
			if (!list.isEmpty())
				dy = list.get(0);
		}
	}

	@Override
	public void parseNodeValue ( String text ) {
		TextFigure tf = figure;
		// Character data can arrive in more than one chunk, so later chunks are appended rather
		// than replacing the text.
		if (tf.text != null) {
			tf.text += text;
		} else {
			tf.text = text;
		}
	}

	/**
	 * Resolves em units against the given font size, for example "1.5em" with fontSize 20 gives
	 * 30; any other text goes to getNumber.
	 */
	protected float getNumber(String s, float fontSize) {
		if (s.endsWith("em"))
			return Float.parseFloat(s.substring(0, s.length()-2)) * fontSize;
		return getNumber(s);
	}

}
