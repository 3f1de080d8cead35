/*
 * Writes and reads one KeyFrame as an sp:keyframe element carrying its time, with one
 * sp:transformations child per entry of the frame's transformation map. On write, getChildren
 * wraps each map entry in an ASVGTransformations; on read, addChild hands each parsed
 * ASVGTransformations back to the frame through addTransformations.
 */
package plasma.editor.svg.anim;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.editor.ver2.pro.animation.Transformation;

public class ASVGKeyFrame extends SVGAbstract
{

	@Override
	protected void createNewOrigin()
	{
		// parseOpenTag overwrites this 0 with the sp:time value.
		origin = new KeyFrame(0);
	}

	@Override
	public String svgTagName()
	{
		return "sp:keyframe";
	}

	@Override
	public List<SVGAbstract> getChildren(Map<Object, String> defs)
	{
		List<SVGAbstract> list = super.getChildren(defs);

		KeyFrame kf = (KeyFrame) origin;

		// Transformations
		for(Entry<String, List<Transformation>> entry : kf.getTransformations().entrySet())
		{
			// The map key is the layer ids string and becomes the child's sp:layers attribute; the
			// writer is passed so the child can build its own children.
			ASVGTransformations asvg = new ASVGTransformations(entry.getKey(), entry.getValue(), writer);
			list.add(asvg);
		}

		return list;
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		KeyFrame kf = (KeyFrame) origin;
		list.add("sp:time=\"" + kf.getTime() + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		KeyFrame kf = (KeyFrame) origin;

		String time = attributes.getValue("sp:time");
		kf.setTime(Integer.parseInt(time));
	}

	@Override
	public void addChild(SVGAbstract child, Map<String, Object> defs)
	{
		super.addChild(child, defs);

		KeyFrame kf = (KeyFrame) origin;

		// Children of other types reach the superclass but are not added to the frame.
		if(child instanceof ASVGTransformations)
		{
			ASVGTransformations trans = (ASVGTransformations) child;
			kf.addTransformations(trans.getLayerIds(), trans.getTransformations());
		}
	}
}
