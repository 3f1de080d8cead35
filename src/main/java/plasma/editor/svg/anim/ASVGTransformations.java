/*
 * Groups the transformations for one layer-ids string as an sp:transformations element. When
 * writing, it holds the list given to its constructor and emits one child per transformation
 * through the writer's element factory; when reading, createNewOrigin sets an empty list that
 * addChild fills with each child's origin, and ASVGKeyFrame then takes the ids and list through
 * the getters.
 */
package plasma.editor.svg.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.svg.SVGWriter;
import plasma.editor.ver2.pro.animation.Transformation;

public class ASVGTransformations extends SVGAbstract
{
	private String layerIds;
	private List<Transformation> transformations;

	public ASVGTransformations()
	{
	}

	public ASVGTransformations(String layerIds, List<Transformation> transformations, SVGWriter writer)
	{
		this.layerIds = layerIds;
		this.transformations = transformations;
		this.writer = writer;
	}

	public String getLayerIds()
	{
		return layerIds;
	}

	public List<Transformation> getTransformations()
	{
		return transformations;
	}

	@Override
	protected void createNewOrigin()
	{
		transformations = new ArrayList<Transformation>();
	}

	@Override
	public String svgTagName()
	{
		return "sp:transformations";
	}

	@Override
	public List<SVGAbstract> getChildren(Map<Object, String> defs)
	{
		List<SVGAbstract> list = super.getChildren(defs);

		for(Transformation t : transformations)
			list.add(writer.getElementFactory().getSVGAbstractByObject(t, writer));

		return list;
	}

	@Override
	public List<String> getInternalAttributes(Map<Object, String> defs)
	{
		List<String> list = super.getInternalAttributes(defs);

		list.add("sp:layers=\"" + layerIds + "\"");

		return list;
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs)
	{
		super.parseOpenTag(attributes, defs);

		// The ids string is kept as read; a missing sp:layers leaves it null rather than throwing.
		layerIds = attributes.getValue("sp:layers");
	}

	@Override
	public void addChild(SVGAbstract child, Map<String, Object> defs)
	{
		super.addChild(child, defs);

		// Each child's origin is cast to Transformation with no type check, so a child whose
		// origin is another type throws ClassCastException.
		transformations.add((Transformation) child.getOrigin());
	}
}
