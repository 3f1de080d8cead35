/*
 * Writes a list of KeyFrames with the frame step and film duration as an sp:keyframes element, and
 * on read collects the parsed frames and publishes them with both numbers into the reader's data
 * map. It keeps its own keyFrames list rather than origin: the four-argument constructor supplies
 * it for writing, while createNewOrigin sets an empty list that addChild fills.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.svg.SVGWriter;
import plasma.editor.ver2.pro.animation.KeyFrame;

public class ASVGKeyFrames extends SVGAbstract
{
	private List<KeyFrame> keyFrames;
	private int frameStep;
	private int filmDuration;

	public ASVGKeyFrames()
	{
	}

	public ASVGKeyFrames(List<KeyFrame> keyFrames, int frameStep, int filmDuration, SVGWriter writer)
	{
		this.writer = writer;

		this.keyFrames = keyFrames;
		this.frameStep = frameStep;
		this.filmDuration = filmDuration;
	}

	public List<KeyFrame> getKeyFrames()
	{
		return keyFrames;
	}

	public int getFrameStep()
	{
		return frameStep;
	}

	public int getFilmDuration()
	{
		return filmDuration;
	}

	@Override
	public List<SVGAbstract> getChildren(Map<Object, String> defs)
	{
		List<SVGAbstract> kfs = super.getChildren(defs);

		for(KeyFrame kf : keyFrames)
		{
			// Each frame's element is chosen by the writer's element factory from the KeyFrame
			// object rather than built here.
			kfs.add(writer.getElementFactory().getSVGAbstractByObject(kf, writer));
		}

		return kfs;
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		list.add("sp:step=\"" + frameStep + "\"");
		list.add("sp:dur=\"" + filmDuration + "\"");

		return list;
	}

	@Override
	protected void createNewOrigin()
	{
		keyFrames = new ArrayList<KeyFrame>();
	}

	@Override
	public String svgTagName()
	{
		return "sp:keyframes";
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		String dur = attributes.getValue("sp:dur");
		filmDuration = Integer.parseInt(dur);

		String step = attributes.getValue("sp:step");
		frameStep = Integer.parseInt(step);
	}

	@Override
	public void addChild(SVGAbstract child, Map<String, Object> defs)
	{
		super.addChild(child, defs);

		// Only ASVGKeyFrame children contribute; their origin is the KeyFrame they parsed,
		// appended in the order addChild is called.
		if(child instanceof ASVGKeyFrame)
			keyFrames.add((KeyFrame) child.getOrigin());
	}

	@Override
	public void parseCloseTag(Map<String, Object> defs)
	{
		super.parseCloseTag(defs);

		// These three keys are how the parsed values leave this element; publishing at the close
		// tag means the list holds the frames added before it.
		reader.getData().put("key_keyFrames", keyFrames);
		reader.getData().put("key_frameStep", frameStep);
		reader.getData().put("key_filmDuration", filmDuration);
	}
}
