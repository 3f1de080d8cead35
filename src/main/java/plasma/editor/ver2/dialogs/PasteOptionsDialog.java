/*
 * Shows an untitled list of paste options built from the pasteOptions string array. A tap closes
 * the list and passes the tapped row's position to SelectActions.paste.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import plasma.editor.ver2.actions.SelectActions;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class PasteOptionsDialog extends AbstractDialog
{
	
	public static void showDialog()
	{
		Message.sync("show_dialog", 289, null);
	}
	
	public PasteOptionsDialog(Context context)
	{
		super(context);
	}
	
	public void preShowInit()
	{
	}
	
	public void init()
	{
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_paste_options);

		ListView lv = (ListView) findViewById(R.id.mi_paste_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getContext(), 
				R.layout.small_list_item,
				R.id.smal_list_text,
				getContext().getResources().getStringArray(R.array.pasteOptions));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{
				// The position is the index into the string array, so the array order must match
				// what paste expects.
				cancel();
				SelectActions.paste(pos);
			}
			
		});
	}
}
