/*
 * Builds the File menu dialog: showDialog only posts a message, and init inflates the layout
 * through baseInit and binds each button. Buttons that lead to another screen cancel this dialog
 * first, so only the next one stays open. Save as and share use shared actions from MenuActions
 * instead.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * The File menu: new drawing, save as, export, examples, share and, in the Pro build, import.
 */
public class FileDialog extends AbstractDialog {

	public static void showDialog() {
		// The dialog isn't built here; a synchronous message with code 272 asks a handler
		// elsewhere to show it.
		Message.sync("show_dialog", 272, null);
	}

	public FileDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
	}

	@Override
	public void init() {
		baseInit(R.layout.file_dialog);
		findViewById(R.id.fileNewBtn).setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				// Cancelling before sending the message closes this dialog before the new drawing
				// starts.
				cancel();
				Message.sync("new_file");
			}
		});
		findViewById(R.id.fileSaveAsBtn).setOnClickListener(new MenuActions.SaveFileAsAction(this));
		findViewById(R.id.fileExportBtn).setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				cancel();
				FileExportDialog.showDialog();
			}
		});
		findViewById(R.id.fileExamplesBtn).setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				cancel();
				FileLoadExampleDialog.showDialog();
			}
		});
		findViewById(R.id.fileShareBtn).setOnClickListener(new MenuActions.ShareFileAction());
		View importBtn = findViewById(R.id.fileImportBtn);
		// Only visibility depends on the build; the listener is attached either way and sends
		// show_pro_dialog with import to menu_manager.
		importBtn.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);
		importBtn.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "import"));
	}

}
