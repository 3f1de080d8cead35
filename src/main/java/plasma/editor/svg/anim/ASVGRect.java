/*
 * Serializes a RectShape delta as an sp:rect element with six float attributes: the left, right,
 * top and bottom edge offsets and the two corner radius offsets drx/dry, read back under the same
 * names.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.RectShape;

public class ASVGRect extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new RectShape();
	}

	@Override
	public String svgTagName()
	{
		return "sp:rect";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		RectShape rect = (RectShape) origin;

		// Here sp:dr is the right edge offset, whereas the color elements use the same name for
		// the red delta; each class reads only its own tag's attributes.
		list.add("sp:dl=\"" + rect.dLeft + "\"");
		list.add("sp:dr=\"" + rect.dRight + "\"");
		list.add("sp:dt=\"" + rect.dTop + "\"");
		list.add("sp:db=\"" + rect.dBottom + "\"");
		list.add("sp:drx=\"" + rect.drx + "\"");
		list.add("sp:dry=\"" + rect.dry + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		RectShape r = (RectShape)origin;

		String v;

		v = attributes.getValue("sp:dl");
		r.dLeft = Float.parseFloat(v);
		r.dRight = Float.parseFloat(attributes.getValue("sp:dr"));
		r.dTop = Float.parseFloat(attributes.getValue("sp:dt"));
		r.dBottom = Float.parseFloat(attributes.getValue("sp:db"));
		r.drx = Float.parseFloat(attributes.getValue("sp:drx"));
		r.dry = Float.parseFloat(attributes.getValue("sp:dry"));
	}
}
