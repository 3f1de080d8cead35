/*
 * Drives the settings dialog through the running activity and checks where each setting lands: in
 * the static config classes, in State.current, and in the main_config shared preferences that
 * survive a restart. Helpers open the dialog from the image-properties menu item, run its more
 * menu for reset, import and export, answer confirmations, and drive the file browser in the
 * public downloads folder. Outcomes are read back from the latest alert's message, from files on
 * disk, and from intents the activity started. Each step settles the main looper, so the listeners
 * that copy widget values into config have run before asserting.
 */
package plasma.editor.ver2.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.graphics.views.DimensionsView;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

	/**
	 * Exports, the imported files and the file log all live in this folder, and the file browser
	 * is pointed here through its static currentFolder.
	 */
	private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	private ProVectorEditorActivity activity;

	private Dialog openSettings() throws Exception {
		activity = EditorApp.start();
		EditorApp.click(activity.findViewById(R.id.mi_main_imgprops));
		Dialog settings = EditorApp.latestDialog();
		assertTrue(settings instanceof SettingsDialog);
		assertTrue(settings.isShowing());
		return settings;
	}

	private static void setGridStep(Dialog settings, String step) throws Exception {
		CheckBox show = (CheckBox) settings.findViewById(R.id.imgPropsChkShowGrid);
		// A click toggles the box, so it is clicked only when unchecked; the grid step field is
		// written either way.
		if (!show.isChecked()) {
			EditorApp.click(show);
		}
		((DimensionsView) settings.findViewById(R.id.imgPropsGridStep)).getText().setText(step);
	}

	/** Runs a line of the settings' "more" menu: reset, import or export. */
	private static void moreOption(Dialog settings, int pos) throws Exception {
		// In the tests, position 0 resets, 1 imports and 2 exports, and import and reset also ask
		// for confirmation.
		EditorApp.click(settings.findViewById(R.id.settingsMoreBtn));
		Dialog options = EditorApp.latestDialog();
		assertTrue(options instanceof SettingsOptionsDialog);
		shadowOf((ListView) options.findViewById(R.id.mi_option_list)).performItemClick(pos);
		EditorApp.settle();
	}

	private static void confirm() throws Exception {
		// Presses the positive button of the most recent alert, which must already be showing.
		EditorApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE));
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** In the file browser: pick the file from the folder's list (import) or type its name (export). */
	private static void chooseFile(String name, boolean pick) throws Exception {
		Dialog browser = EditorApp.latestDialog();
		assertTrue(browser instanceof FileBrowseDialog);
		if (pick) {
			// Every entry whose text contains the name is clicked, so a second file containing the
			// same text would also be picked.
			ListView list = (ListView) browser.findViewById(R.id.fileCurrentFolder);
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i).toString().contains(name)) {
					shadowOf(list).performItemClick(i);
				}
			}
		} else {
			// Only the base name is typed; the export writes exported.xml, so the extension is
			// added on saving.
			EditorApp.nameField(browser).setText(name);
		}
		EditorApp.click(browser.findViewById(R.id.dialogOkBtn));
	}

	@Test
	public void pageAndGridChangedInSettingsSurviveARestart() throws Exception {
		Dialog settings = openSettings();
		((Spinner) settings.findViewById(R.id.pageType)).setSelection(PageSize.A5.ordinal());
		EditorApp.settle();
		((Spinner) settings.findViewById(R.id.pageOrient)).setSelection(PageOrientation.Landscape.ordinal());
		EditorApp.settle();
		setGridStep(settings, "40");
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		assertEquals(false, settings.isShowing());
		assertEquals(PageSize.A5, State.current.pageSize);
		// Landscape swaps the sides, so the page width is A5's height.
		assertEquals(PageSize.A5.height(), State.current.pageWidth, 0.001f);
		// The viewport is in pixels: A5's height converted from the page size's own unit to px.
		assertEquals(Dimensions.convert(PageSize.A5.height(), PageSize.A5.dimension(), Dimensions.px), State.current.viewport.width(), 0.01f);
		assertTrue(ControlsConfig.gridShow);
		assertEquals(40f, ControlsConfig.gridStepPx, 0.001f);
		// The grid step is stored under gridStepDmValue in the main_config preferences, which is
		// what the restart reads back.
		assertEquals(40f, activity.getSharedPreferences("main_config", Context.MODE_PRIVATE).getFloat("gridStepDmValue", 0), 0.001f);

		EditorApp.restart();
		assertEquals(PageSize.A5, State.current.pageSize);
		assertEquals(PageOrientation.Landscape, State.current.pageOrientation);
		assertTrue(ControlsConfig.gridShow);
		assertEquals(40f, ControlsConfig.gridStepDmValue, 0.001f);
	}

	@Test
	public void backgroundAndDefaultStyleColoursComeFromTheColourDialog() throws Exception {
		Dialog settings = openSettings();
		// The colour is typed as an ARGB hex string, applied, then confirmed with OK, e.g.
		// ff336699 becomes 0xff336699.
		pickColour(settings, R.id.imgPropsPageBackgroundColorBtn, "ff336699");
		pickColour(settings, R.id.imgPropsFillBtn, "ff00ff00");
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		assertEquals(0xff336699, GraphicsConfig.pageBgColor);
		assertEquals(0xff00ff00, FiguresConfig.currentFigureFillColor);
	}

	private static void pickColour(Dialog settings, int button, String argb) throws Exception {
		EditorApp.click(settings.findViewById(button));
		Dialog colour = EditorApp.latestDialog();
		((TextView) colour.findViewById(R.id.colorArgbValue)).setText(argb);
		EditorApp.click(colour.findViewById(R.id.colorArgbApplyButton));
		EditorApp.click(colour.findViewById(R.id.dialogOkBtn));
	}

	@Test
	public void exportedSettingsImportBackAndResetRestoresDefaults() throws Exception {
		downloads.mkdirs();
		Dialog settings = openSettings();
		setGridStep(settings, "40");
		FileBrowseDialog.currentFolder = downloads;
		// Export goes through the file browser; its success message is shown in an alert.
		moreOption(settings, 2);
		chooseFile("exported", false);
		assertEquals(activity.getString(R.string.fileSaveOk), latestMessage());
		assertTrue(new File(downloads, "exported.xml").exists());

		moreOption(settings, 0);
		confirm();
		// Reset puts the grid step back to 25 times the scale factor, e.g. 50 px at a scale factor
		// of 2, and hides the grid.
		assertEquals(25 * GraphicsConfig.scaleFactor, ControlsConfig.gridStepPx, 0.001f);
		assertEquals(false, ControlsConfig.gridShow);
		// Reset also refreshes the widgets of the dialog that is still open, not only the config.
		assertEquals(false, ((CheckBox) settings.findViewById(R.id.imgPropsChkShowGrid)).isChecked());

		moreOption(settings, 1);
		confirm();
		chooseFile("exported.xml", true);
		assertEquals(activity.getString(R.string.fileLoadOk), latestMessage());
		assertEquals(40f, ControlsConfig.gridStepDmValue, 0.001f);
		assertTrue(ControlsConfig.gridShow);
		// The imported step is shown back in float form, so 40 reads "40.0".
		assertEquals("40.0", ((DimensionsView) settings.findViewById(R.id.imgPropsGridStep)).getText().getText().toString());
	}

	@Test
	public void importingAnUnreadableSettingsFileShowsTheLoadError() throws Exception {
		downloads.mkdirs();
		// Text that is not a settings file, so import has to fail and report the load error rather
		// than apply anything.
		FileWriter w = new FileWriter(new File(downloads, "broken.xml"));
		w.write("not settings");
		w.close();
		Dialog settings = openSettings();
		FileBrowseDialog.currentFolder = downloads;
		moreOption(settings, 1);
		confirm();
		chooseFile("broken.xml", true);
		assertEquals(activity.getString(R.string.fileLoadError), latestMessage());
	}

	@Test
	public void fileLogIsWrittenAndSentByMail() throws Exception {
		downloads.mkdirs();
		Dialog settings = openSettings();
		EditorApp.click(settings.findViewById(R.id.checkBoxSysSettingsFileLog));
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		// Enabling the file log shows a warning and creates simplector.log in the downloads
		// folder.
		assertEquals(activity.getString(R.string.sys_settings_logFileName_warn), latestMessage());
		File log = new File(downloads, "simplector.log");
		assertTrue(log.exists());

		EditorApp.click(activity.findViewById(R.id.mi_main_imgprops));
		EditorApp.click(settings.findViewById(R.id.checkBoxSysSettingsFileLogSendBtn));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The send intent carries the log as a file URI built from its absolute path, and the log
		// already holds text.
		assertEquals(Uri.parse("file://" + log.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(log.length() > 0);
	}

	@Test
	public void menuKeyOpensSettingsAndDebugInfoShowsTheOverlay() throws Exception {
		activity = EditorApp.start();
		View overlay = activity.findViewById(R.id.debugArea);
		assertEquals(View.GONE, overlay.getVisibility());
		// The menu key opens the same settings dialog as the menu item.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		EditorApp.settle();
		Dialog settings = EditorApp.latestDialog();
		assertTrue(settings instanceof SettingsDialog);
		EditorApp.click(settings.findViewById(R.id.checkBoxSysSettingsDebugInfo));
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// Drawing the draw area once onto an offscreen 100 by 100 bitmap is what fills the overlay
		// with draw time and memory usage.
		EditorApp.find(activity, ProDrawAreaView.class).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		EditorApp.settle();
		String text = ((TextView) overlay).getText().toString();
		assertTrue(text, text.startsWith("draw time: ") && text.contains("mem usage: "));
	}
}
