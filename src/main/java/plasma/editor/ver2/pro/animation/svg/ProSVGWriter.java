/*
 * Saves a drawing together with its animation. The extra data map entries choose the animation
 * write handler and element factory and carry the frames, step, duration and a description. After
 * the figures, the KeyFrames block is appended to the same text.
 */
package plasma.editor.ver2.pro.animation.svg;

import java.util.List;
import java.util.Map;

import plasma.editor.svg.anim.SVGAnimElementFactory;
import plasma.editor.svg.anim.SVGAnimWriteHandler;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.svg.SVGWriter;

public class ProSVGWriter extends SVGWriter {

	@Override
	protected void putBaseProperties(Map<String, Object> dataToSave) {
		super.putBaseProperties(dataToSave);
		dataToSave.put("key_writer_class", SVGAnimWriteHandler.class);
		dataToSave.put("key_factory_class", SVGAnimElementFactory.class);
		
		dataToSave.put("key_keyFrames", AnimationState.keyFrames);
		dataToSave.put("key_frameStep", AnimationState.timeStep);
		dataToSave.put("key_filmDuration", AnimationState.maxTime);
		dataToSave.put("key_desc", "Created in Simplector" + (Config.isPro ? " Pro" : ""));
	}
	
	@Override
	public void writeFigures(StringBuilder svg, List<AbstractFigure> figures) {
		super.writeFigures(svg, figures);
		
		// Runs after the base figures are written, so the KeyFrames block follows their output in
		// the same StringBuilder.
		AnimWriter.writeProprietary(svg, AnimationState.keyFrames);
	}
	
}
