/*
 * Shows donation options fetched through the processor activity and starts a purchase for the
 * chosen one. init registers an ItemListener whose callbacks fill the items list, flag a missing
 * service and, when the search stops, copy the items into the spinner adapter. preShowInit either
 * shows the no-service error or starts a polling loop that requests the list again until a search
 * starts or three retries pass. refreshControls switches between the waiting, no-data and list
 * states from items and retryCount.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.DonateItem;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class DonateOptionsDialog extends AbstractDialog {
	private List<DonateItem> items;
	private ArrayAdapter<DonateItem> adapter;
	private Spinner spinner;
	private TextView detailsText;
	private TextView errTextNoData;
	private TextView errTextNoService;
	private ProgressBar inProgress;
	private boolean errorInInit;

	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.DonateOptionsDialog, null);
	}

	public DonateOptionsDialog(final Context context) {
		super(context);
	}

	/**
	 * Counts retry rounds; values below 3 keep polling, and onStartSearch sets it to 100 so the
	 * loop stops at once.
	 */
	private int retryCount;

	private void refreshControls() {
		// Empty list: while retryCount is under 3 only the progress bar shows; from 3 on, or at
		// 100 after a search started and found nothing, the no-data error shows instead.
		if (items.isEmpty()) {
			if (retryCount < 3) {
				okBtn.setEnabled(false);
				errTextNoData.setVisibility(View.GONE);
				errTextNoService.setVisibility(View.GONE);
				detailsText.setVisibility(View.GONE);
				inProgress.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			} else {
				spinner.setVisibility(View.GONE);
				okBtn.setEnabled(false);
				errTextNoData.setVisibility(View.VISIBLE);
				errTextNoService.setVisibility(View.GONE);
				detailsText.setVisibility(View.GONE);
				inProgress.setVisibility(View.GONE);
			}
		} else {
			// Selecting position 0 before reading getSelectedItem makes the price text describe
			// the first item in the adapter.
			spinner.setSelection(0);
			okBtn.setEnabled(true);
			spinner.setVisibility(View.VISIBLE);
			detailsText.setVisibility(View.VISIBLE);
			errTextNoService.setVisibility(View.GONE);
			errTextNoData.setVisibility(View.GONE);
			inProgress.setVisibility(View.GONE);
			detailsText.setText(getContext().getString(R.string.donate_details)
					+ " " + ((DonateItem) spinner.getSelectedItem()).price);
		}
	}

	private void retry() {
		refreshControls();
		Message.sync("instruction_to_processor_activity", "donate", "get_list");
		// Trace: preShowInit sets the count to 0 and calls retry; each delayed check that finds
		// the dialog showing and the list empty raises the count and retries, so counts 0, 1, 2
		// and 3 send four get_list requests, at 3 refreshControls shows the no-data error, and the
		// next check stops the loop.
		Message.sync("post_runnable", new Runnable() {

			@Override
			public void run() {
				if (isShowing() && items.isEmpty() && retryCount < 3) {
					retryCount++;
					retry();
				}
			}
		}, 2000);

	}

	@Override
	public void preShowInit() {
		if (errorInInit) {
			spinner.setVisibility(View.GONE);
			okBtn.setEnabled(false);
			detailsText.setVisibility(View.GONE);
			inProgress.setVisibility(View.GONE);
			errTextNoService.setVisibility(View.VISIBLE);
			errTextNoData.setVisibility(View.GONE);
		} else {
			retryCount = 0;
			retry();

		}
	}

	@Override
	public void init() {
		baseInit(R.layout.dlg_donate_options);
		titleTextView.setText(R.string.donate_btn);

		items = new ArrayList<DonateItem>();

		detailsText = (TextView) findViewById(R.id.donate_details);
		errTextNoData = (TextView) findViewById(R.id.donate_err_nodata);
		errTextNoService = (TextView) findViewById(R.id.donate_err_noservice);
		inProgress = (ProgressBar) findViewById(R.id.donate_wait);

		spinner = (Spinner) findViewById(R.id.mi_donate_list);

		adapter = new ArrayAdapter<DonateItem>(getContext(),
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				detailsText.setText(getContext().getString(
						R.string.donate_details)
						+ " " + ((DonateItem) spinner.getSelectedItem()).price);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		okBtn.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View view) {
				cancel();
				Message.sync("instruction_to_processor_activity", "donate",
						"purchase", (DonateItem) spinner.getSelectedItem());
			}
		});

		Message.sync("instruction_to_processor_activity", "donate", "init",
				new DonateItem.ItemListener() {

					@Override
					public void onStopSearch() {
						Message.sync("post_runnable", new Runnable() {
							@Override
							public void run() {
								// The adapter is filled only here, inside the posted runnable, and
								// refreshControls then reads the spinner, so the list state
								// depends on this copy having run.
								for (DonateItem item : items) {
									adapter.add(item);
								}

								refreshControls();
							}
						});

					}

					@Override
					public void onStartSearch() {
						// Clearing the list and setting retryCount to 100 ends the polling loop;
						// if the search then stops with no items, refreshControls shows the
						// no-data error.
						items.clear();
						retryCount = 100;

					}

					@Override
					public void onItemFound(DonateItem item) {
						items.add(item);
					}

					@Override
					public void onServiceFound(boolean v) {
						// Read only by preShowInit, so it changes the next show, not a dialog
						// already open.
						errorInInit = !v;
					}
				});

	}
}
