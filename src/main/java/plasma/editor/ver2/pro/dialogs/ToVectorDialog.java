/*
 * Sends an image figure to a vectorizing service, chosen from a resource list or given as a custom
 * URL, then imports the returned file and swaps it in for the image. showDialog stores the figure
 * in a static field before the dialog opens. OK saves the service choice to Config, opens a
 * progress dialog and starts the conversion with convertCallback. When conversion finishes,
 * proceedWithImport loads the file with importCallback. Its done handler replaces the image at the
 * same index of the figure list and selects the result. A test button fetches the service info on
 * a new thread and shows it in ToVectorTestDialog.
 */
package plasma.editor.ver2.pro.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import org.json.JSONObject;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.ProgressDialog;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.editor.ver2.pro.svg.SVGConverter;
import plasma.editor.ver2.pro.svg.SVGImporter;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.ImageFigure;
import plasma.vector.editor.app.pro.R;

public class ToVectorDialog extends AbstractDialog {

	public static void showDialog(ImageFigure img) {
		figureToConvert = img;
		Message.sync("show_dialog", 521, null);
	}
	
	/**
	 * Shared by showDialog and both callbacks. It has to stay in the figure list until the import
	 * finishes, because done looks up its index there.
	 */
	private static ImageFigure figureToConvert;

	private EditText customUrl;
	private Spinner serviceSpinner;
	
	public ToVectorDialog(final Context context) {
		super(context);
	}

	/**
	 * The last spinner entry stands for the custom URL. A saved selection outside the list selects
	 * that last entry, and this includes the -1 that saveService writes for the custom choice.
	 */
	@Override public void preShowInit() {
		String[] values = getContext().getResources().getStringArray(R.array.adv_img_to_vector_services);
		if (Config.imgToVectorServiceSelection >= 0 && Config.imgToVectorServiceSelection < values.length) {
			serviceSpinner.setSelection(Config.imgToVectorServiceSelection);
		} else {
			serviceSpinner.setSelection(values.length-1);
		}
		refreshControls();
	}
	
	/**
	 * With three entries, position 1 shows entry 1 in a disabled field. Position 2 enables the
	 * field and fills it with the stored custom URL.
	 */
	private void refreshControls() {
		String[] values = getContext().getResources().getStringArray(R.array.adv_img_to_vector_services);
		if (serviceSpinner.getSelectedItemPosition() == values.length-1) {
			customUrl.setEnabled(true);
			customUrl.setText(Config.imgToVectorService);
		} else {
			customUrl.setEnabled(false);
			customUrl.setText(values[serviceSpinner.getSelectedItemPosition()]);
		}
	}
	
	/**
	 * Keeps the typed text only for the custom entry. For a listed service only the position is
	 * stored, and the earlier custom URL is left as it was.
	 */
	private void saveService() {
		String[] values = getContext().getResources().getStringArray(R.array.adv_img_to_vector_services);
		if (serviceSpinner.getSelectedItemPosition() == values.length-1) {
			Config.imgToVectorServiceSelection = -1;
			Config.imgToVectorService = customUrl.getText().toString();
		} else {
			Config.imgToVectorServiceSelection = serviceSpinner.getSelectedItemPosition();
		}
	}
	
	@Override public void init() {
		baseInit(R.layout.adv_img_to_vector);
		
		titleTextView.setText(R.string.adv_img_to_vector_title);

		customUrl = (EditText) findViewById(R.id.imgToVectorText);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				cancel();
				saveService();
				// The cancel runnable given to the progress dialog stops both the conversion and
				// any import that has started.
				ProgressDialog.startProgress(getContext().getString(R.string.adv_img_to_vector_progress_connecting), new Runnable() {
					@Override public void run() {
						SVGConverter.cancel();
						SVGImporter.cancelImport();
					}
				});
				// refreshControls always fills the text field with either the listed entry or the
				// custom URL, so both choices reach the converter the same way.
				SVGConverter.startConvertion(figureToConvert, customUrl.getText().toString(), convertCallback);
			}
		});
		Button test = (Button) findViewById(R.id.imgToVectorTest);
		test.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				// saveService and the info call run on a new thread, not on the click's thread.
				// Any exception, in fetching or in showing the info, shows the error alert
				// instead.
				Thread t = new Thread(new Runnable() {
					@Override public void run() {
						try {
							saveService();
							JSONObject json = SVGConverter.getInfo(customUrl.getText().toString());
							ToVectorTestDialog.showDialog(json);
						} catch (Exception e) {
							SimpleAlertDialog.showDialog(R.string.adv_img_to_vector_test_error);
						}
					}
				});
				t.start();
			}
		});
		
		serviceSpinner = (Spinner) findViewById(R.id.imgToVectorSpinner);
		ArrayAdapter<CharSequence> serviceSpinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.adv_img_to_vector_services, android.R.layout.simple_spinner_item);
		serviceSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serviceSpinner.setAdapter(serviceSpinnerAdapter);
		// Both selection events refresh the controls, so the text field matches the current
		// spinner position.
		serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				refreshControls();
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {
				refreshControls();
			}
		});
	}

	private SVGImporter.ImportCallback importCallback = new SVGImporter.ImportCallback() {
		
		@Override public void progress(int progress, int progressDetailsRes, Object... detailsParams) {
			String s = getContext().getString(progressDetailsRes, detailsParams);
			ProgressDialog.progress(progress, s);
		}
		
		@Override public void done(SVGImporter.ImportResult convRes, int doneDetailsRes, Object... detailsParams) {
			Message.sync("save_state");
			// Removing and then inserting at the same index keeps the result in the image's place
			// in the list. The image must still be in the list, because indexOf gives -1 when it
			// is missing.
			int idx = State.current.baseFigureProvider.getFigures().indexOf(figureToConvert);
			State.current.baseFigureProvider.getFigures().remove(idx);
			State.current.baseFigureProvider.getFigures().add(idx, convRes.figure);
			State.current.baseSelectionProvider.getSelection().clear();
			State.current.baseSelectionProvider.selectForBaseEdit(convRes.figure);
			// The bounds come from the removed image, which this object still references, and its
			// left and top are passed to move on the new figure.
			RectF r = figureToConvert.getBounds();
			convRes.figure.move(r.left, r.top);
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
			ProgressDialog.stopProgress(State.context.getString(R.string.adv_import_file_ok));
		}
		
		@Override public void cancel(SVGImporter.ImportResult convRes, int cancelDetailsRes, Object... detailsParams) {
			ProgressDialog.stopProgress(State.context.getString(R.string.adv_import_file_err));
		}
		
	};
	
	private SVGConverter.ConvertCallback convertCallback = new SVGConverter.ConvertCallback() {
		
		@Override public void progress(int progress, int progressDetailsRes, Object... detailsParams) {
			String s = getContext().getString(progressDetailsRes, detailsParams);
			ProgressDialog.progress(progress, s);
		}
		
		@Override public void done(SVGConverter.ConvertResult convRes, int doneDetailsRes, Object... detailsParams) {
			proceedWithImport(convRes.file);
		}
		
		// Shows an OK/cancel warning with the formatted message on the runnable posted through
		// "post_runnable". Either callback may be null, and then that button only closes the
		// alert.
		@Override public void confirm(final Runnable okCallback, final Runnable cancelCallback, final int confirmDetailsRes, final Object... detailsParams) {
			Message.sync("post_runnable", new Runnable() {
				@Override public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(getContext().getString(confirmDetailsRes, detailsParams));
					builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							if (okCallback != null) {
								okCallback.run();
							}
						}
					});
					builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							if (cancelCallback != null) {
								cancelCallback.run();
							}
						}
					});
					AlertDialog aDialog = builder.create();
					aDialog.show();
				}
			});
		}
		
		@Override public void cancel(SVGConverter.ConvertResult convRes, int cancelDetailsRes, Object... detailsParams) {
			// A zero resource id means no detail was given, so the generic canceled text is used
			// instead.
			cancelDetailsRes = cancelDetailsRes != 0 ? cancelDetailsRes : R.string.adv_import_file_canceled;
			String s = getContext().getString(cancelDetailsRes, detailsParams);
			ProgressDialog.stopProgress(s);
		}
		
	};
	
	/**
	 * Replaces the progress dialog's cancel action: once conversion has produced a file,
	 * cancelling stops the import and deletes that file.
	 */
	private void proceedWithImport(final File fileToImport) {
		ProgressDialog.setSimpleCallback(new Runnable() {
			@Override public void run() {
				SVGImporter.cancelImport();
				fileToImport.delete();
			}
		});
		SVGImporter.loadAsFigure(fileToImport.getAbsolutePath(), importCallback);
	}
	
}
