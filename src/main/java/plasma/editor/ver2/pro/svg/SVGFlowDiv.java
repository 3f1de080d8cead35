/*
 * Collects the figures of nested flowPara and flowDiv children into a GroupFigure, which is this
 * element's figure. Other child types are ignored. build must run before any child arrives,
 * because it creates the group.
 */
package plasma.editor.ver2.pro.svg;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class SVGFlowDiv extends SVGShape {

	GroupFigure grouppedText;

	@Override
	public String tagName() {
		return "flowDiv";
	}
	
	@Override
	public void processEnclosedElement(SVGElement inner) {
		if (inner instanceof SVGFlowPara || inner instanceof SVGFlowDiv) {
			SVGShape para = (SVGShape) inner;
			grouppedText.addFigure(para.toAbstractFigure());
		}
	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return grouppedText;
	}
	
	@Override
	protected void build(Attributes attrs) {
		grouppedText = new GroupFigure();
	}

}
