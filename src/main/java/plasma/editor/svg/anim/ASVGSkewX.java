/*
 * Binds the shared skew attributes of ASVGSkew to a SkewX origin under the sp:skew-x tag.
 */
package plasma.editor.svg.anim;

import plasma.editor.ver2.pro.animation.transform.SkewX;

public class ASVGSkewX extends ASVGSkew
{

	@Override
	protected void createNewOrigin()
	{
		origin = new SkewX();
	}

	@Override
	public String svgTagName()
	{
		return "sp:skew-x";
	}
}
