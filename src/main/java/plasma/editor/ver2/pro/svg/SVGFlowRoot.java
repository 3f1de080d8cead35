/*
 * Lays out the paragraphs collected by SVGFlowDiv inside the flowRegion captured during parsing.
 * applyStyles refreshes the region's bounds, then buildText walks the text groups depth-first and
 * places lines from top to bottom.
 */
package plasma.editor.ver2.pro.svg;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;

public class SVGFlowRoot extends SVGFlowDiv {
	SVGFlowRegion region;

	@Override
	public String tagName() {
		return "flowRoot";
	}

	// Stacks text lines one under another at the left edge of the flow region
	private float buildText(GroupFigure gf, float startY)
	{
		for(int i=0;i<gf.getFigures().size();i++)
		{
			AbstractFigure af=(AbstractFigure)gf.getFigures().get(i);
			if(af instanceof TextFigure)
			{
				TextFigure txt=(TextFigure)gf.getFigures().get(i);
				// Each baseline sits one font size below the previous one: with region top 10 and
				// sizes 12 then 16, the lines land at y=22 and y=38.
				txt.y=txt.fontSize+startY;
				txt.x=region.toAbstractFigure().getBounds().left;

				startY=txt.y;
			}
			else if(af instanceof GroupFigure)
			{
				// A nested group continues from the current y and returns its last baseline, so
				// later lines stack beneath it.
				startY=buildText((GroupFigure)af, startY);
			}
		}

		return startY;
	}

	@Override
	public void applyStyles() {
		if(grouppedText.getFigures().size()>0)
		{
			// Bounds are recalculated first so the top used here and the left used in buildText
			// match the region's current geometry.
			region.toAbstractFigure().calculateBounds();
			float y=region.toAbstractFigure().getBounds().top;

			buildText(grouppedText, y);
		}
	}

	@Override
	public void processEnclosedElement(SVGElement inner) {
		// Super runs first so the paragraphs are still collected by SVGFlowDiv.
		super.processEnclosedElement(inner);

		if(inner instanceof SVGFlowRegion)
		{
			region=(SVGFlowRegion) inner;
		}
	}
}
