/*
 * Serializes a Move transformation as an sp:translate element, storing its dx and dy offsets and
 * reading them back as floats.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.Move;

public class ASVGTranslate extends SVGAbstract
{
	@Override
	protected void createNewOrigin()
	{
		origin = new Move();
	}

	@Override
	public String svgTagName()
	{
		return "sp:translate";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		Move m = (Move)origin;

		// dx/dy are written under sp:dcx/sp:dcy, the names the rotate and skew elements use for
		// their centers; parseOpenTag reads the same mapping.
		list.add("sp:dcx=\"" + m.dx + "\"");
		list.add("sp:dcy=\"" + m.dy + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		Move m = (Move)origin;
		String v;

		v = attributes.getValue("sp:dcx");
		m.dx = Float.parseFloat(v);
		m.dy = Float.parseFloat(attributes.getValue("sp:dcy"));
	}
}
