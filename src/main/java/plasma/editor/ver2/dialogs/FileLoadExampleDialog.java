/*
 * Lists the bundled example drawings and loads the one the user taps. init fills a list with the
 * svgReader's example names. A tap shows a progress dialog and starts a worker thread that calls
 * loadExample. On success the thread resets the editor and view through messages and closes this
 * dialog. On failure it only swaps the progress dialog for an error alert.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class FileLoadExampleDialog extends AbstractDialog {

	public static void showDialog() {
		Message.sync("show_dialog", 278, null);
	}

	public FileLoadExampleDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
	}

	@Override
	public void init() {
		baseInit(R.layout.file_examples);
		titleTextView.setText(R.string.fileLoadExamples);
		// The OK button is hidden because tapping a list item starts the load directly.
		okBtn.setVisibility(View.GONE);
		ListView exampleList = (ListView) findViewById(R.id.fileExampleList);
		// Kept final so the listener can index it; idx is the adapter position, which matches this
		// array because the adapter is built from it.
		final String[] examples = State.current.svgReader.getExampleList(getContext());
		exampleList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.file_list_item, examples));
		exampleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int idx, long arg3) {
				SimpleProgressDialog.showDialog(R.string.fileLoading);
				// Loading runs off the UI thread; the messages and dialog calls below are issued
				// from this worker thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean success = State.current.svgReader.loadExample(getContext(), examples[idx]);
						if (success) {
							// The loaded drawing came from an example, not a file, so no current
							// file name is kept.
							Config.currentFileName = null;
							Message.sync("group_exit_top");
							Message.sync("mode_changed", Modes.BASE);
							State.current.showViewPortCenter();
							Message.sync("imagecache_invalidated");
							Message.sync("view_invalidated");
							// On success the alert is shown before the progress dialog closes; on
							// failure the progress dialog closes first.
							SimpleAlertDialog.showDialog(R.string.fileLoadOk);
							SimpleProgressDialog.close();
							FileLoadExampleDialog.this.cancel();
						} else {
							SimpleProgressDialog.close();
							SimpleAlertDialog.showDialog(R.string.fileLoadError);
						}
					}
				});
				t.start();
			}
		});
	}

}
