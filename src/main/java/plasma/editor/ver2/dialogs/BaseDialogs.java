/*
 * Maps integer dialog ids to concrete AbstractDialog subclasses and builds the standard
 * confirmation dialogs. The ids are fixed offsets from 256 and are the values passed with
 * "show_dialog" messages, as AlignDialog and DistributeDialog do. create only constructs the
 * instance, leaving init (once) and preShowInit (before each show) to the caller. The static
 * helpers build, but do not show, an AlertDialog whose OK button runs a supplied callback.
 */
package plasma.editor.ver2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.vector.editor.app.common.R;

public class BaseDialogs {
	/**
	 * Base offset; the ids below are not contiguous (+3, +4 and +12 among others are not used
	 * here), so a new dialog needs an offset not already taken in this list.
	 */
	private static final int DIALOG_ID = 256;
	/**
	 * Each constant shares its name with a dialog class; Java reads the name as this int in the
	 * case labels and as the class after new, so the pairs in create look alike but mean different
	 * things.
	 */
	public static final int FileExportDialog = DIALOG_ID + 1;
	public static final int EditNameDialog = DIALOG_ID + 2;
	public static final int ColorPaletteDialog = DIALOG_ID + 5;
	public static final int LinePropertiesDialog = DIALOG_ID + 6;
	public static final int TextPropsDialog = DIALOG_ID + 7;
	public static final int DialogManager = DIALOG_ID + 8;
	public static final int GradPropertiesDialog = DIALOG_ID + 9;
	public static final int LowMemoryWarningDialog = DIALOG_ID + 10;
	public static final int UserPaletteDialog = DIALOG_ID + 11;
	public static final int HelpDialog = DIALOG_ID + 13;
	public static final int ProgressDialog = DIALOG_ID + 14;
	public static final int ZoomDialog = DIALOG_ID + 15;
	public static final int FileDialog = DIALOG_ID + 16;
	public static final int SimpleAlertDialog = DIALOG_ID + 18;
	public static final int SimpleProgressDialog = DIALOG_ID + 21;
	public static final int FileLoadExampleDialog = DIALOG_ID + 22;
	public static final int LayersDialog = DIALOG_ID + 23;
	public static final int SlowWarningDialog = DIALOG_ID + 24;
	public static final int FileBrowseDialog = DIALOG_ID + 25;
	public static final int SettingsDialog = DIALOG_ID + 32;
	public static final int PasteOptionsDialog = DIALOG_ID + 33;
	public static final int DonateOptionsDialog = DIALOG_ID + 34;
	public static final int StylesOptionsDialog = DIALOG_ID + 35;
	public static final int StylesEditDialog = DIALOG_ID + 36;
	public static final int SettingsOptionsDialog = DIALOG_ID + 37;
	public static final int AlignDialog = DIALOG_ID + 38;
	public static final int DistributeDialog = DIALOG_ID + 39;

	/**
	 * Any id without a case below, DialogManager among them, leaves dlg null, so callers must
	 * check the result before calling init or show.
	 */
	public AbstractDialog create(final int dlgId, final Activity activity) {
		AbstractDialog dlg = null;
		switch (dlgId) {
		case FileExportDialog: {
			dlg = new FileExportDialog(activity);
		}
			break;
		case EditNameDialog: {
			dlg = new EditNameDialog(activity);
		}
			break;
		case LinePropertiesDialog: {
			dlg = new LinePropertiesDialog(activity);
		}
			break;
		// ColorPaletteDialog and FileBrowseDialog come from the color and files subpackages
		// through the imports; the other classes are in this package.
		case ColorPaletteDialog: {
			dlg = new ColorPaletteDialog(activity);
		}
			break;
		case TextPropsDialog: {
			dlg = new TextPropsDialog(activity);
		}
			break;
		case GradPropertiesDialog: {
			dlg = new GradPropertiesDialog(activity);
		}
			break;
		case LowMemoryWarningDialog: {
			dlg = new LowMemoryWarningDialog(activity);
		}
			break;
		case UserPaletteDialog: {
			dlg = new UserPaletteDialog(activity);
		}
			break;
		case HelpDialog: {
			dlg = new HelpDialog(activity);
		}
			break;
		case ProgressDialog: {
			dlg = new ProgressDialog(activity);
		}
			break;
		case ZoomDialog: {
			dlg = new ZoomDialog(activity);
		}
			break;
		case FileDialog: {
			dlg = new FileDialog(activity);
		}
			break;
		case SimpleAlertDialog: {
			dlg = new SimpleAlertDialog(activity);
		}
			break;
		case SimpleProgressDialog: {
			dlg = new SimpleProgressDialog(activity);
		}
			break;

		case FileLoadExampleDialog: {
			dlg = new FileLoadExampleDialog(activity);
		}
			break;

		case LayersDialog: {
			dlg = new LayersDialog(activity);
		}
			break;
		case SlowWarningDialog: {
			dlg = new SlowWarningDialog(activity);
		}
			break;
		case FileBrowseDialog: {
			dlg = new FileBrowseDialog(activity);
		}
			break;
		case SettingsDialog: {
			dlg = new SettingsDialog(activity);
		}
			break;
		case PasteOptionsDialog: {
			dlg = new PasteOptionsDialog(activity);
		}
			break;
		case DonateOptionsDialog: {
			dlg = new DonateOptionsDialog(activity);
		}
			break;
		case StylesOptionsDialog: {
			dlg = new StylesOptionsDialog(activity);
		}
			break;
		case StylesEditDialog: {
			dlg = new StylesEditDialog(activity);
		}
			break;
		case SettingsOptionsDialog: {
			dlg = new SettingsOptionsDialog(activity);
		}
			break;
		case AlignDialog: {
			dlg = new AlignDialog(activity);
		}
			break;
		case DistributeDialog: {
			dlg = new DistributeDialog(activity);
		}
			break;
		}

		return dlg;

	}

	/**
	 * Builds a warning-styled confirmation; the caller must show the returned Dialog. A null
	 * okCallback is allowed and makes OK only close it.
	 */
	public static Dialog standardAreYouSureDialog(
			final android.content.Context context, final int msgStringId,
			final Runnable okCallback) {

		final AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(R.string.common_warning).setIcon(
				android.R.drawable.ic_dialog_alert);
		adb.setMessage(msgStringId);
		adb.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (okCallback != null) {
							okCallback.run();
						}
					}
				});
		// A null listener on the negative button means Cancel just dismisses, with no callback.
		adb.setNegativeButton(R.string.common_cancel, null);

		return adb.create();

	}

	public static Dialog standardOverwriteDialog(final Context context,
			final Runnable saveCallback) {
		// The overwrite prompt is the same confirmation with the fileExportOvervwrite message, so
		// saveCallback runs only when the user presses OK.
		return standardAreYouSureDialog(context,
				R.string.fileExportOvervwrite, saveCallback);
	}

}
