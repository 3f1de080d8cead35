/*
 * Serializes a Rotate transformation as an sp:rotate element holding the rotation center and the
 * angle in degrees, all as floats.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.Rotate;

public class ASVGRotate extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new Rotate();
	}

	@Override
	public String svgTagName()
	{
		return "sp:rotate";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		Rotate r = (Rotate) origin;

		// The center fields cx/cy go out as sp:dcx/sp:dcy and degrees as sp:da; parseOpenTag reads
		// these same names, so both sides must change together.
		list.add("sp:dcx=\"" + r.cx + "\"");
		list.add("sp:dcy=\"" + r.cy + "\"");
		list.add("sp:da=\"" + r.degrees + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		Rotate r = (Rotate) origin;
		String v;

		v = attributes.getValue("sp:dcx");
		r.cx = Float.parseFloat(v);

		r.cy = Float.parseFloat(attributes.getValue("sp:dcy"));
		r.degrees = Float.parseFloat(attributes.getValue("sp:da"));
	}
}
