/*
 * Shows a progress bar with a status line that background work drives through static methods.
 * startProgress stores the starting text, clears the stopped flag and posts id 270. preShowInit
 * puts that text in place, zeroes the bar and hides OK. progress and stopProgress post runnables
 * instead of touching views directly, and stopProgress reveals OK only once until the next
 * startProgress.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class ProgressDialog extends AbstractDialog
{
	static TextView	progressText;
	static ProgressBar progressBar;
	static String initialDetails;
	static boolean stopped;
	/**
	 * Set by the constructor, so the static methods act on the most recently constructed dialog.
	 */
	private static ProgressDialog instance;
	
	public ProgressDialog(Context context)
	{
		super(context);
		instance = this;
	}
	
	public static void setSimpleCallback(Runnable callback)
	{
		instance.callBackListener = callback;
	}
	
	public static void close()
	{
		if(instance != null) instance.dismiss();
	}
	
	public static boolean isOpen()
	{
		return instance == null ? false : instance.isShowing();  
	}
	
	public static void startProgress(String details)
	{
		startProgress(details, null);
	}
	
	public static void startProgress(String details, Runnable callback)
	{
		initialDetails = details;
		stopped = false;
		Message.sync("show_dialog", 270, callback);
	}
	
	public static void progress(final int progress, final String details)
	{
		Message.sync("post_runnable", new Runnable()
		{
			public void run()
			{
				// A negative progress leaves the bar alone and a null text keeps the current line,
				// so either can be updated by itself.
				if(progress >= 0) progressBar.setProgress(progress);
				if(details != null) progressText.setText(details);
			}
		});
	}
	
	public static void stopProgress(final String details)
	{
		// Later calls before the next startProgress are ignored, so the final text cannot be
		// overwritten.
		if(!stopped)
		{
			stopped = true;
			Message.sync("post_runnable", new Runnable()
			{
				public void run()
				{
					if(details != null) progressText.setText(details);
					instance.okBtn.setVisibility(View.VISIBLE);
					progressBar.setProgress(100);
				}
			});
		}
	}
	
	public void preShowInit()
	{
		progressText.setText(initialDetails);
		progressBar.setProgress(0);
		okBtn.setVisibility(View.GONE);
	}
	
	public void init()
	{
		baseInit(R.layout.progress);
		titleTextView.setText(R.string.simpleAlertTitle);
		progressText = (TextView) findViewById(R.id.progressText);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		});
	}
}
