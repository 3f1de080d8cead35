/*
 * Pans the view with one finger: down records the touch position, each drag sends the movement
 * since the previous event as a view translation, and a single tap returns to the previous mode.
 */
package plasma.editor.ver2.modes;

import plasma.editor.ver2.State;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;

public class OneFingerPanoramaProcessor extends ModeProcessor {

	private float x0;
	private float y0;

	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		
		if (event.isDown()) {
			x0 = event.points[0];
			y0 = event.points[1];
			result = true;
		}
		if (event.isDrag()) {
			float x1 = event.points[0];
			float y1 = event.points[1];
			Message.sync("view_posttranslate", x1-x0, y1-y0);
			// Advancing the reference point keeps each translation incremental.
			x0 = x1;
			y0 = y1;
			result = true;
		}
		
		
		if (event.isSingleTap()) {
			Message.sync("mode_changed", State.current.previousMode);
			result = true;
		}
		
		return result;
	}
}
