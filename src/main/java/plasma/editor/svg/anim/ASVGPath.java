/*
 * Serializes a PathShape as an sp:path element: the path element index plus one float per entry of
 * its deltas array, written as sp:d0, sp:d1 and so on.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.PathShape;

public class ASVGPath extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new PathShape();
	}

	@Override
	public String svgTagName()
	{
		return "sp:path";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		PathShape path = (PathShape) origin;

		list.add("sp:path-element=\"" + path.idx + "\"");

		for(int i = 0; i < path.deltas.length; i++)
			list.add("sp:d" + i + "=\"" + path.deltas[i] + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		PathShape path = (PathShape) origin;
		String v;

		v = attributes.getValue("sp:path-element");
		path.idx = Integer.parseInt(v);

		// The read count is the length of the deltas array in the PathShape made by
		// createNewOrigin, not the number of attributes; extra sp:dN attributes are ignored and a
		// missing one makes Float.parseFloat throw.
		for(int i = 0; i < path.deltas.length; i++)
		{
			v = attributes.getValue("sp:d" + i);
			path.deltas[i] = Float.parseFloat(v);
		}
	}
}
