/*
 * Scales and pans the view from a two-finger gesture. It scales by the ratio of the new to the old
 * finger distance, about the new midpoint, then shifts by how far the midpoint moved.
 */
package plasma.editor.ver2.modes;

import android.graphics.PointF;

import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;

public class ZoomAndPanProcessor extends ModeProcessor {

	private float x0, y0, x1, y1;	

	private void setStartPoints(TouchEvent tes) {
		x0 = tes.points[0];
		y0 = tes.points[1];
		x1 = tes.points[2];
		y1 = tes.points[3];
	}

	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean consume = false;

		// Two-finger gesture start
		if (event.type == 16) {
			setStartPoints(event);
			consume = true;
		}

		// Two-finger gesture move
		if (event.type == 17) {
			float d0 = PointF.length(x1 - x0, y1 - y0);
			// These locals hide the fields and hold the old midpoint, taken before the fields are
			// overwritten with the new points.
			float x0 = (this.x1 + this.x0) / 2;
			float y0 = (this.y1 + this.y0) / 2;
			
			setStartPoints(event);
			
			float d1 = PointF.length(this.x1 - this.x0, this.y1 - this.y0);
			float x1 = (this.x1 + this.x0) / 2;
			float y1 = (this.y1 + this.y0) / 2;
			
			float s = d1/ d0;
			float pX = x1 - x0;
			float pY = y1 - y0;
			
			// Fingers moving from 100 apart to 150 apart give s = 1.5. A NaN or zero ratio falls
			// back to 1.
			s = (Float.isNaN(s) || s == 0f) ? 1f : s;
			
			Message.sync("view_postscale", s, x1, y1);
			Message.sync("view_posttranslate", pX, pY);
			
			consume = true;
		}

		return consume;
	}
}
