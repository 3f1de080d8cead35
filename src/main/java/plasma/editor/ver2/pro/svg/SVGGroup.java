/*
 * Collects the child shapes of a g element into one GroupFigure in the order they are reported. It
 * reports ready only after its own closing tag, so children keep arriving until then.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class SVGGroup extends SVGShape {
	GroupFigure figure;
	boolean closed;
	@Override
	public String tagName() {
		return "g";
	}

	@Override
	protected void build(Attributes attrs) {
		figure=new GroupFigure();
	}

	@Override
	public void applyStyles() {

	}

	@Override
	public boolean ready() {
		return closed;
	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return figure;
	}

	@Override
	public void processClosingTag(String tag)
	{
		// Only a closing tag named "g" marks the group complete.
		if(tag.equals(tagName()))
			closed=true;
	}

	@Override
	public void processEnclosedElement(SVGElement inner) {
		if(inner instanceof SVGShape)
		{
			AbstractFigure child=((SVGShape) inner).toAbstractFigure();

			figure.addFigure(child);
		}
	}
}
