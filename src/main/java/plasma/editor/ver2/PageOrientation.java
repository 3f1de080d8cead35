/*
 * Page orientations with a display label loaded once from string resources.
 */
package plasma.editor.ver2;

import android.content.Context;

import plasma.vector.editor.app.common.R;

public enum PageOrientation {
	Portrait(R.string.pageOrientationPortrait), 
	Landscape(R.string.pageOrientationLandscape); 
	
	private int resourceId;
	private String cachedString;
	
	private PageOrientation() {
	}
	
	private PageOrientation(int rotation) {
		this.resourceId = rotation;
	}
	
	/**
	 * Caches the first lookup, so later calls with other contexts change nothing, and toString
	 * shows name() until this runs.
	 */
	public void initText(Context ctx) {
		if(cachedString == null) {
			if(resourceId > 0) {
				cachedString = ctx.getResources().getString(resourceId);
			} else {
				cachedString = name();
			}
		}
	}
	
	public String toString() {
		return cachedString == null ? name() : cachedString;
	}
}
