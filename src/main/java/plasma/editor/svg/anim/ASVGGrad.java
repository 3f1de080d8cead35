/*
 * Serializes a ChangeGradient as an sp:grad element: a stroke flag, two float point offsets and a
 * variable number of color stops, each stop written as four indexed channel attributes.
 * parseOpenTag rebuilds the stop arrays by probing indices from zero until one is missing, so
 * written indices must stay contiguous from 0.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.transform.ChangeGradient;

public class ASVGGrad extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		origin = new ChangeGradient();
	}

	@Override
	public String svgTagName()
	{
		return "sp:grad";
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		ChangeGradient grad = (ChangeGradient) origin;

		list.add("sp:stroke=\"" + grad.stroke + "\"");

		list.add("sp:dc1x=\"" + grad.dx1 + "\"");
		list.add("sp:dc1y=\"" + grad.dy1 + "\"");

		list.add("sp:dc2x=\"" + grad.dx2 + "\"");
		list.add("sp:dc2y=\"" + grad.dy2 + "\"");

		// The stop count comes from dAlpha, so dRed, dGreen and dBlue must be at least as long;
		// three stops give sp:dr0 through sp:da2.
		for(int i = 0; i < grad.dAlpha.length; i++)
		{
			list.add("sp:dr" + i + "=\"" + grad.dRed[i] + "\"");
			list.add("sp:dg" + i + "=\"" + grad.dGreen[i] + "\"");
			list.add("sp:db" + i + "=\"" + grad.dBlue[i] + "\"");
			list.add("sp:da" + i + "=\"" + grad.dAlpha[i] + "\"");
		}

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		ChangeGradient cg = (ChangeGradient) origin;

		String v;

		v = attributes.getValue("sp:stroke");
		// Boolean.parseBoolean gives true only for "true" in any case; a missing or other value
		// gives false rather than throwing.
		cg.stroke = Boolean.parseBoolean(v);

		cg.dx1 = Float.parseFloat(attributes.getValue("sp:dc1x"));
		cg.dx2 = Float.parseFloat(attributes.getValue("sp:dc2x"));
		cg.dy1 = Float.parseFloat(attributes.getValue("sp:dc1y"));
		cg.dy2 = Float.parseFloat(attributes.getValue("sp:dc2y"));

		List<Integer> dred = new ArrayList<Integer>();
		List<Integer> dgreen = new ArrayList<Integer>();
		List<Integer> dblue = new ArrayList<Integer>();
		List<Integer> dalpha = new ArrayList<Integer>();

		// Attributes sp:dr0 and sp:dr1 give two stops; the loop stops at the first absent sp:drN,
		// so a gap drops every later stop. Once sp:drN exists, sp:dgN, sp:dbN and sp:daN must
		// exist too, or Integer.parseInt throws.
		for(int i = 0; ; i++)
		{
			v = attributes.getValue("sp:dr" + i);
			if(v == null)
				break;

			dred.add(Integer.parseInt(v));

			dgreen.add(Integer.parseInt(attributes.getValue("sp:dg" + i)));
			dblue.add(Integer.parseInt(attributes.getValue("sp:db" + i)));
			dalpha.add(Integer.parseInt(attributes.getValue("sp:da" + i)));
		}

		// All four arrays take the red count because the loop fills the lists together; with no
		// stops they are empty.
		cg.dRed = new int[dred.size()];
		cg.dGreen = new int[dred.size()];
		cg.dBlue = new int[dred.size()];
		cg.dAlpha = new int[dred.size()];

		for(int i = 0; i < dred.size(); i++)
		{
			cg.dRed[i] = dred.get(i);
			cg.dGreen[i] = dgreen.get(i);
			cg.dBlue[i] = dblue.get(i);
			cg.dAlpha[i] = dalpha.get(i);
		}
	}
}
