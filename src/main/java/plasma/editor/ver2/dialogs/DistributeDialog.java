/*
 * Edits the distribute settings in AlignDistributeConfig with five spinners, a step dimension
 * field and a show-again checkbox. init inflates the layout and wires adapters and listeners once;
 * preShowInit loads the static config into the controls before each show; OK copies every control
 * back, requests a config save and cancels, which triggers the base cancel listener and so
 * callBackListener. A mode listener enables only the controls that apply to the chosen distribute
 * mode.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.config.AlignDistributeConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.views.DimensionsView;
import plasma.vector.editor.app.common.R;

public class DistributeDialog extends AbstractDialog {
	private Spinner distributeMode;
	private DimensionsView distributeStep;
	private Spinner distributeOrder;
	private Spinner distributeRelativeMode;
	private Spinner distributeBounds;
	private Spinner distributeStart;
	private CheckBox showDialog;

	public static void showDialog(final Runnable l) {
		Message.sync("show_dialog", BaseDialogs.DistributeDialog, l);
	}

	@Override
	public void preShowInit() {
		distributeMode.setSelection(AlignDistributeConfig.distributeMode);
		// The step is shown with setValue and read back at OK through set on the config object, so
		// the config keeps the same step instance rather than having its reference replaced.
		distributeStep.setValue(AlignDistributeConfig.distributeStep);
		distributeRelativeMode
				.setSelection(AlignDistributeConfig.distributeRelativeMode);
		distributeOrder.setSelection(AlignDistributeConfig.distributeOrder);
		distributeBounds.setSelection(AlignDistributeConfig.distributeBounds);
		distributeStart.setSelection(AlignDistributeConfig.distributeStart);
		showDialog.setChecked(AlignDistributeConfig.showDistributeDialog);
	}

	public DistributeDialog(final Context context) {
		super(context);
	}

	@Override
	public void init() {
		baseInit(R.layout.dlg_distribute);
		titleTextView.setText(R.string.distributeDlgTitle);
		distributeMode = (Spinner) findViewById(R.id.distributeMode);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getContext(), R.array.distributeDlgModeOptions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distributeMode.setAdapter(adapter);

		distributeOrder = (Spinner) findViewById(R.id.distributeOrder);

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				getContext(), R.array.distributeDlgOrderOptions,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distributeOrder.setAdapter(adapter2);

		distributeRelativeMode = (Spinner) findViewById(R.id.distributeRelativeMode);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
				getContext(), R.array.distributeDlgRelativeOptions,
				android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distributeRelativeMode.setAdapter(adapter3);

		distributeBounds = (Spinner) findViewById(R.id.distributeBounds);

		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
				getContext(), R.array.alignDistributeDlgBoundsOptions,
				android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distributeBounds.setAdapter(adapter4);

		distributeStart = (Spinner) findViewById(R.id.distributeStart);
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(
				getContext(), R.array.distributeDlgStepLeftOptions,
				android.R.layout.simple_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distributeStart.setAdapter(adapter5);

		showDialog = (CheckBox) findViewById(R.id.distributeShowAgain);

		// The listener reads the distributeStep field when it fires, so that field must be
		// assigned, as it is at the end of init, before any selection callback. Example: position
		// 0 disables step and start and enables order and relative mode; position 1 enables all
		// four; position 2 disables all four.
		distributeMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// disabled if not in step mode

				distributeStep.setEnabled(position == 1);

				distributeStart.setEnabled(position == 1);

				// order and relative mode don't apply to mode 2
				distributeOrder.setEnabled(position != 2);
				distributeRelativeMode.setEnabled(position != 2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Replays the handler with the saved mode so the enabled states still match the
				// config when the spinner has no selection; onItemSelected ignores the view and id
				// arguments.
				onItemSelected(parent, distributeMode,
						AlignDistributeConfig.distributeMode, 0);
			}
		});

		distributeStep = (DimensionsView) findViewById(R.id.distributeStep);

		// Starts disabled, matching the non-step modes, until the mode listener sets it from the
		// selected position.
		distributeStep.setEnabled(false);
		okBtn.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(final View view) {
				// Spinner positions are stored as plain indices, the same values preShowInit later
				// feeds back to setSelection.
				AlignDistributeConfig.distributeMode = distributeMode
						.getSelectedItemPosition();
				AlignDistributeConfig.distributeRelativeMode = distributeRelativeMode
						.getSelectedItemPosition();
				AlignDistributeConfig.distributeStep.set(distributeStep
						.getValue());
				AlignDistributeConfig.distributeOrder = distributeOrder
						.getSelectedItemPosition();
				AlignDistributeConfig.distributeBounds = distributeBounds
						.getSelectedItemPosition();
				AlignDistributeConfig.distributeStart = distributeStart
						.getSelectedItemPosition();
				AlignDistributeConfig.showDistributeDialog = showDialog
						.isChecked();
				Message.sync("instruction_to_processor_activity", "save_config");

				cancel();
			}
		});

	}

}
