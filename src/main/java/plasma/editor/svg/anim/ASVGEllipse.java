/*
 * Serializes an OvalShape delta as an sp:ellipse element, writing the center offsets dcx/dcy and
 * radius offsets drx/dry as float attributes and reading the same four names back in parseOpenTag.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.OvalShape;

public class ASVGEllipse extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new OvalShape();
	}

	@Override
	public String svgTagName()
	{
		return "sp:ellipse";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		OvalShape oval = (OvalShape) origin;

		// Floats are written through string concatenation, so 2.5f becomes sp:dcx="2.5", which
		// Float.parseFloat reads back to the same value.
		list.add("sp:dcx=\"" + oval.dcx + "\"");
		list.add("sp:dcy=\"" + oval.dcy + "\"");
		list.add("sp:drx=\"" + oval.drx + "\"");
		list.add("sp:dry=\"" + oval.dry + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		OvalShape o = (OvalShape) origin;
		String v;

		v = attributes.getValue("sp:dcx");
		o.dcx = Float.parseFloat(v);

		o.dcy = Float.parseFloat(attributes.getValue("sp:dcy"));
		o.drx = Float.parseFloat(attributes.getValue("sp:drx"));
		o.dry = Float.parseFloat(attributes.getValue("sp:dry"));
	}
}
