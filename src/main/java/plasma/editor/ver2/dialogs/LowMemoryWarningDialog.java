/*
 * Offers a set of steps the user can pick to free memory when it runs low. showDialog stores
 * whether the opt-out box should appear in a static flag and posts a "show_dialog" message with id
 * 266. init finds the check boxes and sets up the apply handler, and preShowInit clears the boxes
 * and applies the flag before each showing. Apply runs each checked step, closes the dialog,
 * broadcasts invalidation messages and requests garbage collection.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class LowMemoryWarningDialog extends AbstractDialog
{
	
	/**
	 * Static because showDialog runs before the shown instance is known; preShowInit reads it on
	 * whichever instance is shown.
	 */
	private static boolean	showStopWarn;
	
	public static void showDialog(boolean showStopWarnCheckBox)
	{
		showStopWarn = showStopWarnCheckBox;
		Message.sync("show_dialog", 266);
	}
	
	public static void showDialog()
	{
		showDialog(true);
	}
	
	private CheckBox	chkCache;
	private CheckBox	chkGroupCache;
	private CheckBox	chkUndo;
	private CheckBox	stopWarn;
	private CheckBox	chkExit;
	
	public LowMemoryWarningDialog(Context context)
	{
		super(context);
	}
	
	@Override
	public void preShowInit()
	{
		// Every box starts unchecked on each showing, so an earlier choice is never reapplied
		// without the user ticking it again.
		chkCache.setChecked(false);
		chkGroupCache.setChecked(false);
		chkUndo.setChecked(false);
		stopWarn.setChecked(false);
		chkExit.setChecked(false);
		
		stopWarn.setVisibility(showStopWarn ? View.VISIBLE : View.GONE);
	}
	
	private void applyClearUndo()
	{
		Message.sync("clear_undo");
	}
	
	private void applyCache()
	{
		// Both the config flag and the existing cached images are dropped; releasing the images
		// alone would leave preview caching switched on.
		GraphicsConfig.enablePreviewCache = false;
		Message.sync("imagecache_release");
	}
	
	private void applyGroupCache()
	{
		GraphicsConfig.enableGroupCache = false;
		Message.sync("imagecache_release");
	}
	
	private void applyStopWarn()
	{
		Config.monitorMemUsage = false;
	}
	
	public void init()
	{
		baseInit(R.layout.memory_warn);
		titleTextView.setText(R.string.lowMemWarnTitle);
		okBtn.setText(R.string.common_apply);
		cancelBtn.setText(R.string.common_ignore);
		
		chkCache = (CheckBox) findViewById(R.id.lowMemWarnChkCache);
		chkGroupCache = (CheckBox) findViewById(R.id.lowMemWarnChkGroupCache);
		chkUndo = (CheckBox) findViewById(R.id.lowMemWarnClearUndo);
		stopWarn = (CheckBox) findViewById(R.id.lowMemDisableMonitoring);
		chkExit = (CheckBox) findViewById(R.id.lowMemWarnKillApp);
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(chkCache.isChecked()) applyCache();
				
				if(chkGroupCache.isChecked()) applyGroupCache();
				
				if(chkUndo.isChecked()) applyClearUndo();
				
				if(stopWarn.isChecked()) applyStopWarn();
				
				// app_destroy is sent before cancel, and the invalidation messages and gc below
				// still run after it.
				if(chkExit.isChecked()) Message.sync("app_destroy");
				
				cancel();
				
				// Sent after cancel so pointer, view and image cache state are redone under the
				// settings just applied.
				Message.sync("pointers_invalidated");
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				
				// Only a request to the VM, so memory from released caches and cleared undo can be
				// reclaimed sooner.
				System.gc();
			}
		});
	}
}
