/*
 * Turns a parsed linear or radial gradient definition into a Gradient for a given figure. build
 * reads the units, the spread method and an optional xlink:href, and stops arrive as enclosed
 * elements. copyFromLink fills in whatever is still unset from the referenced gradient.
 * getGradientForFigure then maps the endpoints into drawing coordinates and packs the stop offsets
 * and colors.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;

public abstract class SVGGradient extends SVGElement {
	static final int objectBoundingBox=0;
	static final int userSpaceOnUse=1;


	Float x1, x2, y1, y2;
	boolean percentageUsed;


	/**
	 * Defaults to objectBoundingBox because an unset int is 0; only the exact value
	 * "userSpaceOnUse" changes it.
	 */
	int gradientUnits;
	String gradientUnitsAttr;

	String spreadMethodAttr;

	String link;

	/**
	 * Unrecognised spreadMethod values leave this CLAMP default, the same as pad.
	 */
	Shader.TileMode spreadMethod=Shader.TileMode.CLAMP;

	List<SVGStop> stops=new ArrayList<SVGStop>();

	@Override
	public void applyStyles() {

	}

	@Override
	public void processEnclosedElement(SVGElement inner) {
		if(inner instanceof SVGStop)
		{
			stops.add((SVGStop) inner);
		}
	}

	public Gradient getGradientForFigure(AbstractFigure af, SVGDocument doc)
	{
		Gradient gradient=new Gradient();


		RectF bounds;

		// Bounding-box units take the figure's bounds before its transform; user-space units take
		// the document viewBox.
		if(gradientUnits==objectBoundingBox)
		{
			af.calculateBoundsUntransformed();
			bounds=af.getBounds();
		}
		else
		{
			bounds=doc.viewBox;
		}

		// Absolute user-space values are offset by the bounds origin, so x1=5 with viewBox left 0
		// gives 5. Otherwise they are fractions, so x1=0.5 with left 10 and width 100 gives 60.
		if(!percentageUsed && gradientUnits==userSpaceOnUse)
		{
			gradient.pointStart.set(x1+bounds.left, y1+bounds.top);
			gradient.pointEnd.set(x2+bounds.left, y2+bounds.top);
		}
		else
		{
			gradient.pointStart.set(x1*bounds.width()+bounds.left, y1*bounds.height()+bounds.top);
			gradient.pointEnd.set(x2*bounds.width()+bounds.left, y2*bounds.height()+bounds.top);
		}

		// A lone stop is dropped and replaced by a black-to-white ramp, and this rewrites the
		// element's own stops list.
		if(stops.size()<2)
		{
			stops.clear();

			stops.add(new SVGStop() {
				{
					offset=0f;
					color=Color.BLACK;
				}
			});
			stops.add(new SVGStop() {
				{
					offset=1f;
					color=Color.WHITE;
				}
			});
		}

		float[] points=new float[stops.size()];
		int[] colors=new int[stops.size()];

		for(int i=0;i<points.length;i++)
		{
			points[i]=stops.get(i).offset;
			colors[i]=stops.get(i).color;
		}

		gradient.pointsPositions=points;
		gradient.colors=colors;

		if(this instanceof SVGRadialGradient)
		{
			// Type 1 marks a radial gradient; a linear one keeps the Gradient default.
			gradient.type=1;
		}

		return gradient;
	}

	@Override
	protected void build(Attributes attrs) {
		id=attrs.getValue("id");
		styles.putAll(SVGStyles.parseStyle(attrs));

		gradientUnitsAttr=attrs.getValue("gradientUnits");
		if(gradientUnitsAttr!=null)
		{
			if("userSpaceOnUse".equals(gradientUnitsAttr))
				gradientUnits=userSpaceOnUse;
		}

		spreadMethodAttr=attrs.getValue("spreadMethod");
		if(spreadMethodAttr!=null)
		{
			if("pad".equals(spreadMethodAttr))
			{
				spreadMethod=Shader.TileMode.CLAMP;
			}
			if("reflect".equals(spreadMethodAttr))
			{
				spreadMethod=Shader.TileMode.MIRROR;
			}
			if("repeat".equals(spreadMethodAttr))
			{
				spreadMethod=Shader.TileMode.REPEAT;
			}
		}

		link=attrs.getValue("xlink:href");
	}

	void copyFromLink()
	{
		if(link!=null)
		{
			SVGGradient source=SVGDefinitions.getGradientByLink(link);
			if(source!=null)
			{
				// Values set on this element take precedence, and stops are inherited only as a
				// whole, never merged.
				if(stops.isEmpty())
					stops.addAll(source.stops);

				if(x1==null)
					x1=source.x1;
				if(x2==null)
					x2=source.x2;
				if(y1==null)
					y1=source.y1;
				if(y2==null)
					y2=source.y2;

				if(gradientUnitsAttr==null)
					gradientUnits=source.gradientUnits;
				if(spreadMethodAttr==null)
					spreadMethod=source.spreadMethod;
			}
		}
	}

	@Override
	public boolean ready() {
		return !stops.isEmpty();
	}
}
