/*
 * Turns SVG tag names into concrete shape elements and copies a parsed style map onto an
 * AbstractFigure: stroke width, colours, miter, cap and join, plus stroke and fill gradients taken
 * from url(...) references via SVGDefinitions. parseOpenTag is the factory that gives each new
 * element the document root, and that root supplies the page size. An element counts as ready once
 * toAbstractFigure returns a non-null figure.
 */
package plasma.editor.ver2.pro.svg;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.graphics.vectors.AbstractFigure;

public abstract class SVGShape extends SVGElement {

	/**
	 * parseOpenTag accepts only these tags and returns null for any other. Each tag listed here
	 * needs a matching branch in parseOpenTag, because el.root is assigned after the branches
	 * without a null check.
	 */
	static Set<String> supportedTags = new HashSet<String>() {

		{
			add("svg");
			add("path");
			add("rect");
			add("image");
			add("circle");
			add("ellipse");
			add("line");
			add("polyline");
			add("polygon");
			add("g");
			add("text");
			add("tspan");
			add("flow");
			add("flowRoot");
			add("flowRegion");
			add("flowDiv");
			add("flowPara");
		}
	};

	protected SVGDocument root;

	@Override
	public boolean ready() {
		return toAbstractFigure( ) != null;
	}

	protected void applyStyles ( AbstractFigure figure, Map < String, String > stylesToApply ) {
		// The width is stored twice from the same value: as a raw pixel float and as a
		// NumberWithDimension in px.
		figure.setStrokeWidthPx( SVGStyles.getStrokeWidth( stylesToApply ) );
		figure.setStrokeWidth( new NumberWithDimension( figure.getStrokeWidthPx( ), Dimensions.px ) );
		figure.setColor( SVGStyles.getStrokeColorFromStyles( stylesToApply ) );
		figure.setFillColor( SVGStyles.getFillColorFromStyles( stylesToApply ) );
		figure.setStrokeMitter( SVGStyles.getStrokeMiter( stylesToApply ) );
		figure.setStrokeCap( SVGStyles.getStrokeCap( stylesToApply ) );
		figure.setStrokeJoin( SVGStyles.getStrokeJoin( stylesToApply ) );
		{
			// A stroke such as url(#id) also gets a gradient. If no gradient is found for the
			// link, the solid colour set above from getStrokeColorFromStyles stays in place.
			String strokeStyle = stylesToApply.get( "stroke" );
			if ( strokeStyle != null && strokeStyle.startsWith( "url" ) ) {
				// we must set the stroke gradient to the figure
				String link = getFunctionArguments( strokeStyle );
				SVGGradient svgGrad = SVGDefinitions.getGradientByLink( link );
				// The gradient is sized against SVGImporter.root rather than this element's root
				// field.
				if ( svgGrad != null )
					figure.setStrokeGradient( svgGrad.getGradientForFigure( figure, SVGImporter.root ) );
			}
		}
		{
			// Fill gradients follow the same steps as the stroke above, and the plain fill colour
			// stays as the fallback.
			String fillStyle = stylesToApply.get( "fill" );
			if ( fillStyle != null && fillStyle.startsWith( "url" ) ) {
				// we must set the gradient to the figure
				String link = getFunctionArguments( fillStyle );
				SVGGradient svgGrad = SVGDefinitions.getGradientByLink( link );
				if ( svgGrad != null )
					figure.setFillGradient( svgGrad.getGradientForFigure( figure, SVGImporter.root ) );
			}
		}
	}

	@Override
	public void applyStyles ( ) {
		AbstractFigure figure = toAbstractFigure( );
		applyStyles( figure, this.styles );
	}

	protected float pageWidth ( ) {
		// Without a root document, the page is taken as 500 by 500.
		return root == null ? 500 : root.pageWidth;
	}

	protected float pageHeight ( ) {
		return root == null ? 500 : root.pageHeight;
	}

	/**
	 * The tag checks are independent ifs, so at most one matches; "flow" and "flowRoot" both
	 * produce an SVGFlowRoot. The attrs argument is not read here.
	 */
	public static SVGShape parseOpenTag (String tag, Attributes attrs, SVGDocument root) {
		SVGShape el = null;
		if ( supportedTags.contains(tag) ) {
			if ("svg".equals(tag)) {
				el = new SVGDocument();
			}
			if ("path".equals(tag)) {
				el = new SVGPath();
			}
			if ("g".equals(tag)) {
				el = new SVGGroup();
			}
			if ("text".equals(tag)) {
				el = new SVGText();
			}
			if ("tspan".equals(tag)) {
				el = new SVGTSpan();
			}
			if ("rect".equals(tag)) {
				el = new SVGRect();
			}
			if ("circle".equals(tag)) {
				el = new SVGCircle();
			}
			if ("ellipse".equals(tag)) {
				el = new SVGEllipse();
			}
			if ("line".equals(tag)) {
				el = new SVGLine();
			}
			if ("polyline".equals(tag)) {
				el = new SVGPolyline();
			}
			if ("polygon".equals(tag)) {
				el = new SVGPolygon();
			}
			if ("image".equals(tag)) {
				el = new SVGImage();
			}
			if ("flow".equals(tag) || "flowRoot".equals(tag)) {
				el = new SVGFlowRoot();
			}
			if ("flowRegion".equals(tag)) {
				el = new SVGFlowRegion();
			}
			if ("flowDiv".equals(tag)) {
				el = new SVGFlowDiv();
			}
			if ("flowPara".equals(tag)) {
				el = new SVGFlowPara();
			}
			el.root = root;
		}
		return el;
	}

	@Override
	public abstract String tagName ( );

	public abstract AbstractFigure toAbstractFigure ( );

}
