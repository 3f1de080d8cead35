/*
 * Binds the shared color-delta attributes of ASVGColor to a ChangeLineColor origin under the
 * sp:stroke-color tag.
 */
package plasma.editor.svg.anim;

import plasma.editor.ver2.pro.animation.transform.ChangeLineColor;

public class ASVGStrokeColor extends ASVGColor
{

	@Override
	protected void createNewOrigin()
	{
		origin = new ChangeLineColor();
	}

	@Override
	public String svgTagName()
	{
		return "sp:stroke-color";
	}
}
