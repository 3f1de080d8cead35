/*
 * Tells single taps from double taps. Each click records the view, counts the tap and hands
 * tapProcessor to Message.sync as a post_runnable request with 250L. When tapProcessor runs, a
 * count of 1 fires singleTap and a count of 2 fires doubleTap; higher counts fire neither, and the
 * count is always reset to zero.
 */
package plasma.editor.ver2.actions;

import android.view.View;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;

public class DoubleClickListener extends SafeOnClickListener {
	
	private SafeOnClickListener singleTap;
	private SafeOnClickListener doubleTap;
	private int tapCounter;
	private View owner;
	private Runnable tapProcessor = new Runnable() {
		@Override
		public void run() {
			if (tapCounter == 2) {
				if (doubleTap != null) {					
					doubleTap.realOnClick(owner);
				}
			} else if (tapCounter == 1) {
				if (singleTap != null) {					
					singleTap.realOnClick(owner);
				}
			}
			tapCounter = 0;
		}
	};

	public DoubleClickListener(SafeOnClickListener singleTap, SafeOnClickListener doubleTap) {
		this.singleTap = singleTap;
		this.doubleTap = doubleTap;
	}

	@Override
	public void realOnClick(View v) {
		owner = v;
		tapCounter ++;
		Message.sync("post_runnable", tapProcessor, 250L);
	}
}
