/*
 * Maps a BLineShape animation delta to and from an sp:bline element: getInternalAttributes appends
 * its vertex index and six float offsets to the superclass attributes, and parseOpenTag reads the
 * same names back into the object made by createNewOrigin, so both methods must keep one naming
 * for a round trip.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.BLineShape;

public class ASVGBline extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new BLineShape();
	}

	@Override
	public String svgTagName()
	{
		return "sp:bline";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		BLineShape bline = (BLineShape) origin;

		list.add("sp:vertex=\"" + bline.idx + "\"");

		list.add("sp:dpx=\"" + bline.dpx + "\"");
		list.add("sp:dpy=\"" + bline.dpy + "\"");

		// The fields dcx/dcy go out as sp:dc1x/sp:dc1y and dcx2/dcy2 as sp:dc2x/sp:dc2y;
		// parseOpenTag uses the same mapping.
		list.add("sp:dc1x=\"" + bline.dcx + "\"");
		list.add("sp:dc1y=\"" + bline.dcy + "\"");

		list.add("sp:dc2x=\"" + bline.dcx2 + "\"");
		list.add("sp:dc2y=\"" + bline.dcy2 + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		BLineShape bline = (BLineShape) origin;

		String v;

		// Every attribute is required: a missing sp:vertex makes Integer.parseInt throw
		// NumberFormatException, and a missing float attribute makes Float.parseFloat throw
		// NullPointerException.
		v = attributes.getValue("sp:vertex");
		bline.idx = Integer.parseInt(v);


		bline.dpx = Float.parseFloat(attributes.getValue("sp:dpx"));
		bline.dpy = Float.parseFloat(attributes.getValue("sp:dpy"));

		bline.dcx = Float.parseFloat(attributes.getValue("sp:dc1x"));
		bline.dcy = Float.parseFloat(attributes.getValue("sp:dc1y"));

		bline.dcx2 = Float.parseFloat(attributes.getValue("sp:dc2x"));
		bline.dcy2 = Float.parseFloat(attributes.getValue("sp:dc2y"));
	}

}
