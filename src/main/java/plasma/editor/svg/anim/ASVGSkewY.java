/*
 * Binds the shared skew attributes of ASVGSkew to a SkewY origin under the sp:skew-y tag.
 */
package plasma.editor.svg.anim;

import plasma.editor.ver2.pro.animation.transform.SkewY;

public class ASVGSkewY extends ASVGSkew
{

	@Override
	protected void createNewOrigin()
	{
		origin = new SkewY();
	}

	@Override
	public String svgTagName()
	{
		return "sp:skew-y";
	}
}
