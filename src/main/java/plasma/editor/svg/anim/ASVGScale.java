/*
 * Serializes a Scale transformation as an sp:scale element with its x and y factors in sp:sx and
 * sp:sy, parsing them back as floats.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.Scale;

public class ASVGScale extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new Scale();
	}

	@Override
	public String svgTagName()
	{
		return "sp:scale";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		Scale s = (Scale) origin;

		list.add("sp:sx=\"" + s.scaleX + "\"");
		list.add("sp:sy=\"" + s.scaleY + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		Scale s = (Scale)origin;

		String v;

		// Both factors are required; Float.parseFloat throws NullPointerException when either
		// attribute is absent.
		v = attributes.getValue("sp:sx");
		s.scaleX = Float.parseFloat(v);
		s.scaleY = Float.parseFloat(attributes.getValue("sp:sy"));
	}
}
