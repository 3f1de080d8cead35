/*
 * Lets the user pick align options kept in the static fields of AlignDistributeConfig. init builds
 * the layout and the bounds spinner once; preShowInit copies the current config into the controls
 * before each show; the OK handler writes them back, asks for a config save and cancels.
 * Cancelling fires the base class cancel listener, so any callBackListener runs after both OK and
 * Cancel.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.config.AlignDistributeConfig;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class AlignDialog extends AbstractDialog {
	private Spinner alignMode;
	private CheckBox alignOutside;
	private CheckBox showNextTime;

	public static void showDialog(final Runnable l) {
		Message.sync("show_dialog", BaseDialogs.AlignDialog, l);
	}

	@Override
	public void preShowInit() {
		// The controls are assigned in init, so init must have run before this; alignBounds is
		// used directly as a position in the bounds options array.
		alignMode.setSelection(AlignDistributeConfig.alignBounds);
		alignOutside.setChecked(AlignDistributeConfig.alignOutside);
		showNextTime.setChecked(AlignDistributeConfig.showAlignDialog);
	}

	public AlignDialog(final Context context) {
		super(context);
	}

	@Override
	public void init() {
		baseInit(R.layout.dlg_align);
		titleTextView.setText(R.string.alignDlgTitle);
		alignMode = (Spinner) findViewById(R.id.alignMode);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getContext(), R.array.alignDistributeDlgBoundsOptions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alignMode.setAdapter(adapter);

		alignOutside = (CheckBox) findViewById(R.id.alignOutside);
		showNextTime = (CheckBox) findViewById(R.id.alignShowAgain);

		okBtn.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(final View view) {
				AlignDistributeConfig.alignBounds = alignMode
						.getSelectedItemPosition();
				AlignDistributeConfig.alignOutside = alignOutside.isChecked();
				AlignDistributeConfig.showAlignDialog = showNextTime
						.isChecked();
				Message.sync("instruction_to_processor_activity", "save_config");

				// cancel() rather than dismiss() so the base class cancel listener runs
				// callBackListener after the new values are stored.
				cancel();
			}
		});

	}

}
