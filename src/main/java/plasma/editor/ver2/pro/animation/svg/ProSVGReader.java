/*
 * Loads a drawing together with its animation. loadFromInputStream wraps the base load between
 * AnimReader.startRead and endRead, and the pro handler routes animation tags to AnimReader.
 * finalizeLoad publishes the frames, step and duration found in the data map under the key_
 * entries, or defaults when there are none.
 */
package plasma.editor.ver2.pro.animation.svg;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import plasma.editor.svg.anim.SVGAnimElementFactory;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.svg.SVGReadHandler;
import plasma.graphics.vectors.svg.SVGReader;

public class ProSVGReader extends SVGReader {

	@Override
	protected void updateMapForRead(Map<String, Object> data) {
		super.updateMapForRead(data);
		
		data.put("key_factory_class", SVGAnimElementFactory.class);
	}
	
	@Override
	protected void finalizeLoad(Map<String, Object> data) {
		super.finalizeLoad(data);
		
		// Without key_keyFrames, one frame at time 0, a 10000 duration and a 100 step are used.
		// With it, all three values come from the map, and a missing step or duration unboxes null
		// and throws.
		int maxTime = 10000;
		int timeStep = 100;
		List<KeyFrame> keyFrames = new ArrayList<KeyFrame>();
		keyFrames.add(new KeyFrame(0));
		if (data.containsKey("key_keyFrames")) {
			keyFrames = (List<KeyFrame>)data.get("key_keyFrames");
			timeStep = (Integer)data.get("key_frameStep");
			maxTime = (Integer)data.get("key_filmDuration");
		}
		Collections.sort(keyFrames);
		AnimationState.keyFrames = keyFrames;
		AnimationState.maxTime = maxTime;
		AnimationState.timeStep = timeStep;
		Message.sync("clear_undo");
		AnimationState.selection.clear();
		AnimationState.selectFrame(0);
		Message.sync("film_rebuild_tape");
	}
	
	@Override
	protected SVGReadHandler handlerInstance(Context ctx) {
		return new ProSVGReadHandler(ctx, loadFromAssets, loadFileName);
	}
	
	@Override
	public void loadFromInputStream(Context ctx, InputStream is) throws Exception {
		// startRead must come before parsing, since AnimReader.startElement adds to the list it
		// creates; endRead runs once parsing has returned.
		AnimReader.startRead();
		super.loadFromInputStream(ctx, is);
		AnimReader.endRead();
	}
	
}
