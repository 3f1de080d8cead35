/*
 * Holds the shape nested inside a flowRegion so a flowRoot can read its bounds; it draws nothing
 * itself and is ready once a shape has arrived.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;

public class SVGFlowRegion extends SVGShape {
	AbstractFigure region;

	@Override
	public String tagName() {
		return "flowRegion";
	}

	@Override
	protected void build(Attributes attrs) {

	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return region;
	}

	@Override
	public void applyStyles() {

	}

	@Override
	public void processEnclosedElement(SVGElement inner) {
		if(inner instanceof SVGShape)
		{
			// With several nested shapes, the last one wins.
			region=((SVGShape) inner).toAbstractFigure();
		}
	}

	@Override
	public boolean ready() {
		return region!=null;
	}
}
