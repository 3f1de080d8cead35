/*
 * Shared writer and reader for skew transformations: each subclass supplies the SkewAbstract
 * subtype and tag, while this class stores the factor k as sp:K and the center as sp:dcx/sp:dcy.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.SkewAbstract;

public abstract class ASVGSkew extends SVGAbstract
{

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		SkewAbstract s = (SkewAbstract)origin;

		list.add("sp:K=\"" + s.k + "\"");
		list.add("sp:dcx=\"" + s.cx + "\"");
		list.add("sp:dcy=\"" + s.cy + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		SkewAbstract s = (SkewAbstract)origin;

		String v;

		// The attribute name is matched case-sensitively, written and read as uppercase sp:K while
		// the field is lowercase k.
		v = attributes.getValue("sp:K");
		s.k = Float.parseFloat(v);
		s.cx = Float.parseFloat(attributes.getValue("sp:dcx"));
		s.cy = Float.parseFloat(attributes.getValue("sp:dcy"));
	}
}
