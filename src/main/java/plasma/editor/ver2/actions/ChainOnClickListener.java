/*
 * Acts as one click listener that runs each given listener's realOnClick on the same view, in
 * argument order.
 */
package plasma.editor.ver2.actions;

import android.view.View;

import plasma.editor.ver2.SafeOnClickListener;

public class ChainOnClickListener extends SafeOnClickListener {

	private SafeOnClickListener[] listeners;
	
	public ChainOnClickListener(SafeOnClickListener... listeners) {
		this.listeners = listeners;
	}
	
	@Override
	public void realOnClick(View v) {
		for (SafeOnClickListener listener: listeners) {
			listener.realOnClick(v);
		}
	}

}
