/*
 * Prompts for a name and returns the result through the static text and chosen fields: showDialog
 * stores the starting text, preShowInit loads it and clears chosen, and OK sets chosen with the
 * edited text before cancelling, so the callback can tell OK from Cancel by chosen.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class EditNameDialog extends AbstractDialog {
	private EditText edit;
	public static String text;
	public static boolean chosen;

	public static void showDialog(final String name, final Runnable l) {
		text = name;
		Message.sync("show_dialog", BaseDialogs.EditNameDialog, l);
	}

	public EditNameDialog(final Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
		chosen = false;
		edit.setText(text);
	}

	@Override
	public void init() {
		baseInit(R.layout.editname_dialog);
		titleTextView.setText(R.string.editNameTitle);

		edit = (EditText) findViewById(R.id.editNameField);

		okBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chosen = true;
				text = edit.getText().toString();
				cancel();
			}
		});
	}

}
