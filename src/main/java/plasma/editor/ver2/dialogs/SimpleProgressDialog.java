/*
 * Shows a title-less progress message taken from a text resource id, posting id 277. preShowInit
 * sets the text and records this instance. The static close then cancels that instance on its
 * owner activity's UI thread.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class SimpleProgressDialog extends AbstractDialog
{
	
	private static int	textId;
	private TextView	text;
	private static SimpleProgressDialog instance;
	
	public static void showDialog(int messageId)
	{
		textId = messageId;
		Message.sync("show_dialog", 277, null);
	}
	
	public SimpleProgressDialog(Context context)
	{
		super(context);
	}
	
	public static void close()
	{
		// close does nothing until a dialog has been prepared, because instance is set only in
		// preShowInit.
		if(instance != null) instance.getOwnerActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				instance.cancel();
			}
			
		});
	}

	public void preShowInit()
	{
		text.setText(textId);
		instance = this;
	}
	
	public void init()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.simple_progress);
		text = (TextView) findViewById(R.id.simpleProgressText);
	}
}
