/*
 * Binds the shared color-delta attributes of ASVGColor to a ChangeFillColor origin under the
 * sp:fill-color tag.
 */
package plasma.editor.svg.anim;

import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;

public class ASVGFillColor extends ASVGColor
{

	@Override
	protected void createNewOrigin()
	{
		origin = new ChangeFillColor();
	}

	@Override
	public String svgTagName()
	{
		return "sp:fill-color";
	}
}
