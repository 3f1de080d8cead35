/*
 * Dialog that imports an SVG file into the drawing, either adding it as a new figure or replacing
 * the whole document. showDialog stores a Uri in a static field and asks for the dialog through a
 * message. preShowInit copies that Uri onto the instance. With no Uri, the OK button opens a file
 * browser first; otherwise it imports the Uri's path directly. proceedWithImport starts a progress
 * dialog and an asynchronous load. The load reports back through importCallback, which updates
 * progress, applies the result to the current state, or reports failure.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.LowMemoryWarningDialog;
import plasma.editor.ver2.dialogs.ProgressDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.svg.SVGImporter;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class FileImportDialog extends AbstractDialog {
	
	/**
	 * Hands the Uri from the static showDialog to the instance created for the message, read back
	 * in preShowInit.
	 */
	private static Uri sharedContent;
	private Uri content;
	private boolean replace;
	
	public FileImportDialog(Context context) {
		super(context);
	}

	public static void showDialog(Uri content) {
		sharedContent = content;
		Message.sync("show_dialog", 513, null);
	}
	
	@Override
	public void preShowInit() {
		content = sharedContent;
	}
	
	@Override
	public void init() {
		baseInit(R.layout.adv_file_import);
		titleTextView.setText(R.string.adv_import_file_type);
		
		final RadioButton btnAdd = (RadioButton) findViewById(R.id.fileImportTypeAdd);
		// Adding to the current drawing is the default choice; replace is true only when the add
		// button is unchecked.
		btnAdd.setChecked(true);
		
		okBtn.setText(R.string.common_next);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (content == null) {
					// The browser is configured through its static fields, so these must be set
					// before showDialog is called.
					FileBrowseDialog.titleResId = R.string.adv_import_file_title;
					FileBrowseDialog.readonly = true;
					FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SVG_FILES;
					FileBrowseDialog.showDialog(new Runnable() {
						@Override
						public void run() {
							if (FileBrowseDialog.chosen) {
								// Read when the browser closes, using the radio state this dialog
								// last had.
								FileImportDialog.this.replace = !btnAdd.isChecked();
								String fileName = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
								proceedWithImport(fileName);
							}
						}
					});
				} else {
					FileImportDialog.this.replace = !btnAdd.isChecked();
					proceedWithImport(content.getPath());
				}
				// Closes this dialog right away; the browse and import continue through their
				// callbacks.
				cancel();
			}
		});
		
	}

	private void proceedWithImport(String fileToImport) {
		String s = State.context.getString(R.string.adv_import_progress_start, fileToImport);
		ProgressDialog.startProgress(s);
		// Cancelling the progress dialog cancels the running import.
		ProgressDialog.setSimpleCallback(new Runnable() {
			@Override
			public void run() {
				SVGImporter.cancelImport();
			}
		});
		SVGImporter.loadAsFigure(fileToImport, importCallback);
	}
	
	private SVGImporter.ImportCallback importCallback = new SVGImporter.ImportCallback() {
		
		@Override
		public void progress(int progress, int formatMessageId, Object ... formatArgs) {
			ProgressDialog.progress(progress, getContext().getString(formatMessageId, formatArgs));
		}
		
		@Override
		public void done(SVGImporter.ImportResult result, int formatMessageId, Object ... formatArgs) {
			// The current state is saved before the selection and figures are changed.
			Message.sync("save_state");
			State.current.baseSelectionProvider.getSelection().clear();
			// Replacing clears the file name, key frames and all figures, then adopts the imported
			// page size and recenters the view. Adding instead selects the imported figure for
			// editing.
			if (replace) {
				Config.currentFileName = null;
				AnimationState.keyFrames.clear();
				AnimationState.validateConsistency();
				Message.sync("group_exit_top");
				State.current.baseFigureProvider.getFigures().clear();
				State.current.setCustomPage(result.pageWidth, result.pageHeight, result.pageDimension);
				State.current.showViewPortCenter();
			} else {
				State.current.baseSelectionProvider.selectForBaseEdit(result.figure);
			}
			// In both branches the imported figure is added to the figure list.
			State.current.baseFigureProvider.getFigures().add(result.figure);
			Message.sync("mode_changed", Modes.BASE);
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
			
			ProgressDialog.stopProgress(FileImportDialog.this.getContext().getString(R.string.adv_import_file_ok));
		}	
		
		@Override
		public void cancel(SVGImporter.ImportResult result, int formatMessageId, Object ... formatArgs) {
			ProgressDialog.stopProgress(State.context.getString(R.string.adv_import_file_err));
			// Any failure shows the error message; an out-of-memory result also shows the
			// low-memory warning.
			if (result.resultcode == SVGImporter.ImportResult.OUT_OF_MEMORY_ERROR) {
				LowMemoryWarningDialog.showDialog(false);
			}
		}
		
	};
	
}
