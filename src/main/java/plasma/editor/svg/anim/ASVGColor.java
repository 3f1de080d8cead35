/*
 * Shared writer and reader for color-change transformations: each subclass picks the
 * ChangeAbstractColor subtype and the tag name, while this class stores the four integer channel
 * deltas as sp:dr, sp:dg, sp:db and sp:da.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.ChangeAbstractColor;

public abstract class ASVGColor extends SVGAbstract
{

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		ChangeAbstractColor cab = (ChangeAbstractColor) origin;

		list.add("sp:dr=\"" + cab.dRed + "\"");
		list.add("sp:dg=\"" + cab.dGreen + "\"");
		list.add("sp:db=\"" + cab.dBlue + "\"");
		list.add("sp:da=\"" + cab.dAlpha + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		ChangeAbstractColor c = (ChangeAbstractColor)origin;

		String v;

		// All four channels must be present as integers; a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		v = attributes.getValue("sp:dr");
		c.dRed = Integer.parseInt(v);
		c.dGreen = Integer.parseInt(attributes.getValue("sp:dg"));
		c.dBlue = Integer.parseInt(attributes.getValue("sp:db"));
		c.dAlpha = Integer.parseInt(attributes.getValue("sp:da"));
	}
}
