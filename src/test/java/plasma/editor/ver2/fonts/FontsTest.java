/*
 * Drives fonts through the running activity: a font file is copied into the public downloads
 * folder, picked in the settings' font chooser, and its loading is waited on until the progress
 * dialog shows its OK button. A registered font is then listed under its family name, stored in
 * FontManager's persistent map, offered in the text dialog's font spinner after the default entry,
 * and set on the new text figure. Conversion to outlines is followed both through the figure list
 * and through the message the menu manager receives. Native graphics mode lets text measuring and
 * glyph outlines use a real font file from the host system.
 */
package plasma.editor.ver2.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.State;
import plasma.editor.ver2.dialogs.files.FileEntry;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

/**
 * Fonts as the user handles them: registered in the settings from a chosen file, set on a text
 * figure in the text dialog, and used to turn the text into outlines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsTest {

	/**
	 * The font is read from this host system path, so the cases need that file to exist on the
	 * machine running them.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/** Family name plus the subfamily word that is not a style (DejaVu calls its regular face "Book"). */
	private static final String FAMILY = "DejaVu Sans Book";

	private ProVectorEditorActivity activity;

	/** Opens the settings, adds the file through the font file chooser and returns the settings dialog. */
	private Dialog addFontInSettings(String fileName) throws Exception {
		activity = EditorApp.start();
		EditorApp.click(activity.findViewById(R.id.mi_main_imgprops));
		Dialog settings = EditorApp.latestDialog();
		EditorApp.click(settings.findViewById(R.id.settingsFontsAddFont));
		Dialog chooser = EditorApp.latestDialog();
		ListView files = (ListView) chooser.findViewById(R.id.fileCurrentFolder);
		for (int i = 0; i < files.getCount(); i++) {
			// Entries are FileEntry objects and are matched on the exact file name, unlike a
			// contains match.
			if (((FileEntry) files.getItemAtPosition(i)).file.getName().equals(fileName)) {
				files.performItemClick(null, i, i);
			}
		}
		EditorApp.click(chooser.findViewById(R.id.dialogOkBtn));
		// Loading finishes out of step with the click, so this polls until the latest dialog is
		// the progress dialog with its OK button shown.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EditorApp.latestDialog().findViewById(R.id.progressBar) != null
						&& EditorApp.latestDialog().findViewById(R.id.dialogOkBtn).getVisibility() == View.VISIBLE;
			}
		});
		return settings;
	}

	private static File downloads() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir;
	}

	/** Registers DejaVu Sans in the settings and saves them. */
	private void registerDejaVu() throws Exception {
		// Copied into downloads, replacing any earlier copy, so the chooser can list it there.
		Files.copy(new File(DEJAVU).toPath(), new File(downloads(), "DejaVuSans.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Dialog settings = addFontInSettings("DejaVuSans.ttf");
		// OK on the progress dialog closes it, and only then is the settings' font list read.
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.dialogOkBtn));
		ListView list = (ListView) settings.findViewById(R.id.settingsFontsList);
		assertEquals(1, list.getCount());
		assertEquals(FAMILY, list.getItemAtPosition(0).toString());
		// OK on the settings saves the registration, which the later cases rely on.
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
	}

	/** Inserts a text figure through the text dialog with the registered font chosen, and returns the open dialog. */
	private Dialog textDialogWithDejaVu(String text) throws Exception {
		EditorApp.click(activity.findViewById(R.id.mi_create_text));
		Dialog dialog = EditorApp.latestDialog();
		((EditText) dialog.findViewById(R.id.textEdit)).setText(text);
		Spinner fonts = (Spinner) dialog.findViewById(R.id.textFontSpinner);
		// Position 0 is always the default entry, so the one registered font sits at position 1.
		assertEquals("-- default --", fonts.getItemAtPosition(0).toString());
		fonts.setSelection(1);
		EditorApp.settle();
		return dialog;
	}

	private static TextFigure onlyText() {
		List<AbstractFigure> figures = State.current.baseFigureProvider.getFigures();
		// Exactly one figure is expected, so a leftover figure fails here before the cast.
		assertEquals(1, figures.size());
		return (TextFigure) figures.get(0);
	}

	@Test
	public void registeredFontIsListedInItsOwnTypeface() throws Exception {
		registerDejaVu();
		EditorApp.click(activity.findViewById(R.id.mi_main_imgprops));
		Dialog settings = EditorApp.latestDialog();
		ListView list = (ListView) settings.findViewById(R.id.settingsFontsList);
		// The row view is built through the adapter so its paint is the one actually used for the
		// list row.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals(FAMILY, row.getText().toString());
		Paint dejaVu = new Paint(row.getPaint());
		dejaVu.setTypeface(Typeface.createFromFile(DEJAVU));
		Paint plain = new Paint(row.getPaint());
		plain.setTypeface(Typeface.DEFAULT);
		// The row measures like DejaVu within 0.01 and differs from the default typeface by more
		// than 0.5, so the row is drawn in the font itself.
		assertEquals(dejaVu.measureText(FAMILY), row.getPaint().measureText(FAMILY), 0.01f);
		assertNotEquals(plain.measureText(FAMILY), row.getPaint().measureText(FAMILY), 0.5f);
		// The map is keyed by family name, and style 0 resolves to the copied file.
		assertTrue(FontManager.getPersitentFontMap().get(FAMILY).getBestMatchingFontPath(0).endsWith("DejaVuSans.ttf"));
	}

	@Test
	public void textDialogSetsTheFontOnTheFigure() throws Exception {
		registerDejaVu();
		Dialog dialog = textDialogWithDejaVu("Font");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		TextFigure text = onlyText();
		assertEquals("Font", text.text);
		assertEquals(FAMILY, text.font);
		assertNotNull(text.typeface);
	}

	@Test
	public void textToOutlinesGivesPathsOverTheText() throws Exception {
		registerDejaVu();
		final TextFigure[] converted = new TextFigure[1];
		// The text figure is captured from the text_to_path instruction because after conversion
		// it is no longer in the figure list.
		Message.addEventListener("instruction_to_processor_menu_manager", new Message.EventListener() {
			public void event(Object... params) {
				if ("text_to_path".equals(params[0])) converted[0] = (TextFigure) params[1];
			}
		});
		EditorApp.click(textDialogWithDejaVu("Hello").findViewById(R.id.textConvertToPath));
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<AbstractFigure> figures = State.current.baseFigureProvider.getFigures();
				return figures.size() == 1 && figures.get(0) instanceof GroupFigure;
			}
		});
		GroupFigure outlines = (GroupFigure) State.current.baseFigureProvider.getFigures().get(0);
		// One path per glyph: "Hello" has five letters, giving five paths.
		assertEquals(5, outlines.getFigures().size());
		for (AbstractFigure glyph : outlines.getFigures()) {
			assertTrue(glyph instanceof PathFigure);
		}
		converted[0].calculateBounds();
		RectF text = converted[0].getBounds();
		outlines.calculateBounds();
		RectF b = outlines.getBounds();
		// The outlines must sit over the text: centre within 2 px, width within 10 percent, top
		// and bottom inside the text bounds with 2 px slack below.
		assertEquals(text.centerX(), b.centerX(), 2);
		assertEquals(text.width(), b.width(), text.width() * 0.1f);
		assertTrue(b.top >= text.top && b.bottom <= text.bottom + 2);
	}

	@Test
	public void fileThatIsNotTrueTypeIsNotRegistered() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(downloads(), "notafont.ttf"));
		// Plain text bytes with a .ttf name, so only the content can reject it.
		out.write("not a font".getBytes("UTF-8"));
		out.close();
		Dialog settings = addFontInSettings("notafont.ttf");
		assertEquals(activity.getString(R.string.settings_fonts_font_loaded_notok),
				((TextView) EditorApp.latestDialog().findViewById(R.id.progressText)).getText().toString());
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.dialogOkBtn));
		assertEquals(0, ((ListView) settings.findViewById(R.id.settingsFontsList)).getCount());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsFontsNoFonts).getVisibility());
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		// Nothing was added to the persistent map after saving.
		assertTrue(FontManager.getPersitentFontMap().isEmpty());
	}
}
