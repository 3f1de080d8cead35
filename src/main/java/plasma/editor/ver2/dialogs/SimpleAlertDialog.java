/*
 * Shows a one-message alert with a single button. The text is given as a resource id or as a
 * string. Each showDialog stores one form, clears the other and posts id 274 with an optional
 * callback.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class SimpleAlertDialog extends AbstractDialog
{
	
	private TextView		message;
	private static int		msgId;
	private static String	msg;
	
	public static void showDialog(int messageId)
	{
		showDialog(messageId, null);
	}
	
	public static void showDialog(int messageId, Runnable callback)
	{
		msgId = messageId;
		msg = null;
		Message.sync("show_dialog", 274, callback);
	}
	
	public SimpleAlertDialog(Context context)
	{
		super(context);
	}
	
	public static void showDialog(String message)
	{
		showDialog(message, null);
	}
	
	public static void showDialog(String message, Runnable callback)
	{
		msg = message;
		// -1 marks that there is no resource id, and the int overload nulls msg the same way, so
		// preShowInit sets only the form that was given.
		msgId = -1;
		Message.sync("show_dialog", 274, callback);
	}
	
	public void preShowInit()
	{
		if(msg != null)
			message.setText(msg);
		if(msgId != -1)
			message.setText(msgId);
	}
	
	public void init()
	{
		baseInit(R.layout.alert);
		titleTextView.setText(R.string.simpleAlertTitle);
		
		message = (TextView) findViewById(R.id.alertDialogText);
		cancelBtn.setText(R.string.common_ok);
		// OK is hidden and Cancel is relabelled, so the one visible button closes the alert.
		okBtn.setVisibility(View.GONE);
	}
}
