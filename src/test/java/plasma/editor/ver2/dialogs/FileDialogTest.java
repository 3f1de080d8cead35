/*
 * Tests of the file menu and of files arriving from outside: New, Save As to SVG and compressed
 * SVG, Export, the examples list, Share, Import in add or replace mode, VIEW and SEND intents,
 * load errors and the drawing kept across a restart. Each test starts the activity, puts figures
 * into State.current directly or through a file, then clicks through FileDialog, FileBrowseDialog
 * or FileImportDialog. Saving, loading and sharing finish asynchronously, so tests poll with
 * EditorApp.waitFor on a file, Config.currentFileName, the figure count or a started activity,
 * then call settle. Round trips compare figure descriptions before saving and after reloading into
 * a cleared list.
 */
package plasma.editor.ver2.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.Sheet;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.dialogs.files.FileEntry;
import plasma.editor.ver2.pro.dialogs.FileImportDialog;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.views.WidthHeightDimensionsView;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	private static List<AbstractFigure> figures() {
		// Tests clear the list this returns before loading a file back, so each reload is judged
		// against an emptied drawing.
		return State.current.baseFigureProvider.getFigures();
	}

	private static void waitForFigures(final int count) throws Exception {
		// Polls until the figure count equals count exactly. An asynchronous load that adds more
		// figures than expected never matches. The settle call afterwards lets work queued by the
		// load finish before the test asserts.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures().size() == count;
			}
		});
		EditorApp.settle();
	}

	private static void drawTwoFigures() {
		RectFigure rect = new RectFigure();
		// The rectangle spans 10,20 to 110,80 and the oval spans 160..240 by 120..180. Their
		// differing classes, bounds and fills make the describe output tell them apart.
		rect.rect.set(10, 20, 110, 80);
		State.current.addNewFigure(rect);
		OvalFigure oval = new OvalFigure();
		oval.cx = 200;
		oval.cy = 150;
		oval.rx = 40;
		oval.ry = 30;
		State.current.addNewFigure(oval);
	}

	private static List<String> describe(List<AbstractFigure> figs) {
		List<String> result = new ArrayList<String>();
		for (AbstractFigure f : figs) {
			// Bounds are recalculated first so that a figure just loaded is described by its
			// current geometry. Each entry is the class name, RectF.toShortString such as
			// RectFigure[10.0,20.0][110.0,80.0], and the fill colour in hex. Comparing two such
			// lists also compares figure order.
			f.calculateBounds();
			result.add(f.getClass().getSimpleName() + f.getBounds().toShortString() + Integer.toHexString(f.getFillColor()));
		}
		return result;
	}

	private static FileDialog openFileMenu(ProVectorEditorActivity activity) throws Exception {
		EditorApp.click(activity.findViewById(R.id.mi_main_sysmenu));
		Dialog dialog = EditorApp.latestDialog();
		// The system menu button must open a FileDialog as the newest dialog, and it must be
		// showing.
		assertTrue(dialog instanceof FileDialog);
		assertTrue(dialog.isShowing());
		return (FileDialog) dialog;
	}

	private static File example(String name, File folder) throws Exception {
		File file = new File(folder, name);
		// Copies the bundled asset examples/<name> into the given folder so that the file browser
		// and intents can reach it as an ordinary file. The loop stops once read returns 0 or -1.
		InputStream in = State.context.getAssets().open("examples/" + name);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		return file;
	}

	private static File downloads() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the public downloads folder before use, because the tests write files into it;
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir;
	}

	@Test
	public void newClearsTheDrawing() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		FileDialog dialog = openFileMenu(activity);
		// The Import button must be visible in the file menu. New must close the menu and leave no
		// figures.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.fileImportBtn).getVisibility());
		EditorApp.click(dialog.findViewById(R.id.fileNewBtn));
		assertFalse(dialog.isShowing());
		assertTrue(figures().isEmpty());
	}

	/** File menu, Save as, the filter chosen and the name typed in the browser: the file that the app then saved as its current file. */
	private static File saveAs(FileDialog dialog, int filter, String name, String saved) throws Exception {
		EditorApp.click(dialog.findViewById(R.id.fileSaveAsBtn));
		FileBrowseDialog browse = (FileBrowseDialog) EditorApp.latestDialog();
		((Spinner) browse.findViewById(R.id.fileFilter)).setSelection(filter);
		EditorApp.settle();
		EditorApp.nameField(browse).setText(name);
		EditorApp.click(browse.findViewById(R.id.dialogOkBtn));
		// The saved name can differ from the typed one: "saved" under the SVG filter is expected
		// as saved.svg, while "mine3.svgz" is kept as typed. Saving is asynchronous, so the test
		// waits until the app records this absolute path as its current file.
		final File file = new File(FileBrowseDialog.currentFolder, saved);
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.getAbsolutePath().equals(Config.currentFileName);
			}
		});
		EditorApp.settle();
		return file;
	}

	@Test
	public void saveAsWritesAnSvgThatLoadsBack() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		List<String> drawn = describe(figures());
		FileDialog dialog = openFileMenu(activity);
		File file = saveAs(dialog, FileBrowseDialog.SHOW_SVG_FILES, "saved", "saved.svg");
		assertFalse(dialog.isShowing());
		figures().clear();
		assertTrue(State.current.svgReader.load(activity, file.getAbsolutePath()));
		// Loading the saved file into the cleared list must give back the same classes, bounds and
		// fills in the same order.
		assertEquals(drawn, describe(figures()));
		EditorApp.click(openFileMenu(activity).findViewById(R.id.fileSaveAsBtn));
		// A second Save As must offer the name of the file just saved.
		assertEquals("saved.svg", EditorApp.nameField((FileBrowseDialog) EditorApp.latestDialog()).getText().toString());
	}

	@Test
	public void whatTheUserTypedLoadsBackAsTyped() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		TextFigure text = new TextFigure();
		text.text = "R&D <1>";
		State.current.addNewFigure(text);
		RectFigure rect = new RectFigure();
		rect.rect.set(10, 20, 110, 80);
		State.current.addNewFigure(rect);
		// The text, the figure name and the snap point carry ampersands, angle brackets and
		// quotes. The checks below require that they come back unchanged after writing and parsing
		// the SVG, and that the snap point keeps its id 7 and its point (0.25, 0.5).
		rect.setName("a \"b\" & <c>");
		rect.getSnapPointsProvider().addSnapPoint(7, new PointF(0.25f, 0.5f));
		File file = saveAs(openFileMenu(activity), FileBrowseDialog.SHOW_SVG_FILES, "typed", "typed.svg");
		figures().clear();
		assertTrue(State.current.svgReader.load(activity, file.getAbsolutePath()));
		assertEquals("R&D <1>", ((TextFigure) figures().get(0)).text);
		assertEquals("a \"b\" & <c>", figures().get(1).getName());
		assertEquals(Collections.singletonMap(7, new PointF(0.25f, 0.5f)), figures().get(1).getSnapPointsProvider().getSnapPoints());
	}

	@Test
	public void saveAsWithACompressedNameWritesItGzipped() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		File file = saveAs(openFileMenu(activity), FileBrowseDialog.SHOW_SVGz_FILES, "mine3.svgz", "mine3.svgz");
		// GZIPInputStream throws on data that is not gzip, so reading the whole file proves
		// compression; the unzipped text must end with the closing svg tag and a newline.
		InputStream in = new GZIPInputStream(new FileInputStream(file));
		assertTrue(new String(in.readAllBytes(), "UTF-8").endsWith("</svg>\n"));
		in.close();
	}

	@Test
	public void exportOpensTheExportDialog() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		EditorApp.click(openFileMenu(activity).findViewById(R.id.fileExportBtn));
		assertTrue(EditorApp.latestDialog() instanceof FileExportDialog);
		assertTrue(EditorApp.latestDialog().isShowing());
	}

	@Test
	public void exportWithEmptyNumbersWarnsOrGoesOn() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		Dialog dialog = EditorApp.exportDialog(activity, downloads(), "blank.png", R.id.typePNG);
		((TextView) dialog.findViewById(R.id.targetDpi)).setText("");
		EditorApp.exportFrames(dialog, R.id.fileExportAnimTypeSepFiles, "0", "", "0.1");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		assertEquals(activity.getString(R.string.fileExportWrongTimeParams), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the warning, the animation checkbox is clicked and a 40 by 30 px size is set; the
		// export then writes blank.png even though the DPI field is still empty.
		EditorApp.click(dialog.findViewById(R.id.fileExportAnimChk));
		((WidthHeightDimensionsView) dialog.findViewById(R.id.targetSize)).setValuesAs(40, 30, Dimensions.px);
		EditorApp.export(dialog);
		assertTrue(new File(downloads(), "blank.png").exists());
	}

	@Test
	public void anExampleLoads() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		EditorApp.click(openFileMenu(activity).findViewById(R.id.fileExamplesBtn));
		Dialog examples = EditorApp.latestDialog();
		ListView list = (ListView) examples.findViewById(R.id.fileExampleList);
		assertEquals(3, list.getCount());
		int face = -1;
		// The list has exactly three entries; the loop finds the position of face.svg, which loads
		// as four figures and closes the examples dialog.
		for (int i = 0; i < list.getCount(); i++) {
			if ("face.svg".equals(list.getItemAtPosition(i))) face = i;
		}
		list.performItemClick(null, face, face);
		waitForFigures(4);
		assertFalse(examples.isShowing());
	}

	@Test
	public void shareHandsOnTheSvg() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		EditorApp.click(openFileMenu(activity).findViewById(R.id.fileShareBtn));
		final ShadowActivity shadow = shadowOf(activity);
		// Sharing starts an activity asynchronously, so the test polls until one is queued. The
		// chooser wraps an ACTION_SEND whose EXTRA_STREAM points at the written SVG, and that file
		// must load back as the two drawn figures.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent chooser = shadow.getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File svg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		figures().clear();
		assertTrue(State.current.svgReader.load(activity, svg.getAbsolutePath()));
		assertEquals(2, figures().size());
	}

	private static void importFile(ProVectorEditorActivity activity, File file, boolean replace) throws Exception {
		EditorApp.click(openFileMenu(activity).findViewById(R.id.fileImportBtn));
		FileImportDialog importDialog = (FileImportDialog) EditorApp.latestDialog();
		if (replace) {
			// Replace mode is chosen by clicking the second child of the group that holds the Add
			// option.
			ViewGroup choice = (ViewGroup) importDialog.findViewById(R.id.fileImportTypeAdd).getParent();
			EditorApp.click(choice.getChildAt(1));
		}
		EditorApp.click(importDialog.findViewById(R.id.dialogOkBtn));
		FileBrowseDialog browse = (FileBrowseDialog) EditorApp.latestDialog();
		ListView standard = (ListView) browse.findViewById(R.id.fileStandardLocations);
		// The second standard location is opened, and only an entry whose file equals the given
		// file is clicked. When none matches, OK is pressed with no file clicked.
		standard.performItemClick(null, 1, 1);
		ListView current = (ListView) browse.findViewById(R.id.fileCurrentFolder);
		for (int i = 0; i < current.getCount(); i++) {
			if (file.equals(((FileEntry) current.getItemAtPosition(i)).file)) current.performItemClick(null, i, i);
		}
		EditorApp.click(browse.findViewById(R.id.dialogOkBtn));
	}

	@Test
	public void importAddsTheFiguresOfAnSvgFile() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		importFile(activity, example("sun.svg", downloads()), false);
		// Import in add mode keeps the two drawn figures first and appends sun.svg as one group of
		// ten figures, so the count is three.
		waitForFigures(3);
		assertTrue(figures().get(0) instanceof RectFigure);
		assertEquals(10, ((GroupFigure) figures().get(2)).getFigures().size());
	}

	@Test
	public void importReplaceReplacesTheDrawing() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		importFile(activity, example("sun.svg", downloads()), true);
		// Replace mode leaves only the imported group; the wait needs both the count of one and
		// the group type.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures().size() == 1 && figures().get(0) instanceof GroupFigure;
			}
		});
		assertEquals(10, ((GroupFigure) figures().get(0)).getFigures().size());
	}

	@Test
	public void importDrawsRelativeSubpathsInTheViewBox() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		File file = new File(downloads(), "subpaths.svg");
		FileOutputStream out = new FileOutputStream(file);
		// Per the SVG path rules, pairs after a moveto are linetos, so action 1 is a LineToAction.
		// After z the current point returns to the subpath start (60,60), so the second relative m
		// lands at (90,60). The points span x 60..100 and y 60..80; the expected bounds are those
		// values times 2, the ratio of the 200 width to the 100 wide viewBox.
		out.write(("<svg width=\"200\" height=\"200\" viewBox=\"50 50 100 100\" xmlns=\"http://www.w3.org/2000/svg\">"
				+ "<path d=\"m 60,60 20,0 0,20 z m 30,0 10,0 0,10 z\" fill=\"#ff0000\"/></svg>").getBytes("UTF-8"));
		out.close();
		importFile(activity, file, false);
		waitForFigures(1);
		PathFigure path = (PathFigure) ((GroupFigure) figures().get(0)).getFigures().get(0);
		assertTrue(path.getActionAt(1) instanceof LineToAction);
		assertEquals(new RectF(120, 120, 200, 160), Sheet.bounds(figures().get(0)));
	}

	@Test
	public void importAppliesRepeatedTransformsAndKeepsBLineHandles() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		// importBlineApprox is a static setting set before the import, and this test does not
		// reset it.
		Config.importBlineApprox = true;
		File file = new File(downloads(), "curve.svg");
		FileOutputStream out = new FileOutputStream(file);
		// The transform list applies right to left: x maps to 100 + 2*(x + 10), so x 0..10 becomes
		// 120..140; y maps to 50 + 2*y, so the 0..10 span of the control points becomes 50..70.
		out.write(("<svg width=\"200\" height=\"200\" xmlns=\"http://www.w3.org/2000/svg\">"
				+ "<path d=\"M 0,0 C 0,10 10,10 10,0\" transform=\"translate(100,50) scale(2) translate(10,0)\"/></svg>").getBytes("UTF-8"));
		out.close();
		importFile(activity, file, false);
		waitForFigures(1);
		BLineFigure curve = (BLineFigure) ((GroupFigure) figures().get(0)).getFigures().get(0);
		assertEquals(new RectF(120, 50, 140, 70), Sheet.bounds(curve));
		assertEquals(10, curve.last.c2dy, 0.001);
	}

	@Test
	public void viewIntentOfAnSvgFileLoadsIt() throws Exception {
		File file = example("shapes.svg", downloads());
		// A VIEW intent with an SVG type must load shapes.svg at start, giving three figures.
		EditorApp.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/svg+xml"));
		waitForFigures(3);
	}

	@Test
	public void viewIntentOfAPlainSvgOpensItsShapesAndPage() throws Exception {
		File file = new File(downloads(), "plain.svg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<svg width=\"400\" height=\"300\" xmlns=\"http://www.w3.org/2000/svg\">"
				+ "<rect x=\"10\" y=\"10\" width=\"100\" height=\"50\" fill=\"#ff0000\"/>"
				+ "<rect x=\"150\" y=\"10\" width=\"80\" height=\"80\" fill=\"#00ff00\"/>"
				+ "<ellipse cx=\"200\" cy=\"200\" rx=\"60\" ry=\"40\" fill=\"#0000ff\"/>"
				+ "<text x=\"10\" y=\"250\">R &amp; D</text></svg>").getBytes("UTF-8"));
		out.close();
		EditorApp.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/svg+xml"));
		waitForFigures(4);
		assertTrue(figures().get(2) instanceof OvalFigure);
		assertEquals("R & D", ((TextFigure) figures().get(3)).text);
		assertEquals(new RectF(0, 0, 400, 300), State.current.viewport);
	}

	@Test
	public void anSvgSharedToTheAppOpens() throws Exception {
		File file = example("shapes.svg", downloads());
		EditorApp.start(new Intent(Intent.ACTION_SEND).setType("image/svg+xml").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		waitForFigures(3);
	}

	@Test
	public void anImageSharedToTheAppIsInserted() throws Exception {
		File file = new File(downloads(), "shared.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 40 by 30 PNG shared to the app must be inserted as a single ImageFigure.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		EditorApp.start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		waitForFigures(1);
		assertTrue(figures().get(0) instanceof ImageFigure);
	}

	@Test
	public void aFileThatIsNotAnSvgShowsTheLoadError() throws Exception {
		File file = new File(downloads(), "notes.txt");
		FileOutputStream out = new FileOutputStream(file);
		// Plain text sent as an SVG must raise the load error alert and add no figures; the test
		// waits until the alert is showing, because loading is asynchronous.
		out.write("just some text".getBytes("UTF-8"));
		out.close();
		ProVectorEditorActivity activity = EditorApp.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/svg+xml"));
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.fileSimplectorLoadError), shadowOf(alert).getMessage().toString());
		assertTrue(figures().isEmpty());
	}

	@Test
	public void theDrawingIsKeptAcrossARestart() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		drawTwoFigures();
		List<String> drawn = describe(figures());
		// Back followed by the confirm button ends the session. The test waits until tmp.svg in
		// the cache folder ends with the closing svg tag, so the next start cannot read a
		// half-written file. The restarted app must show the same figures.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		EditorApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		final File autosave = new File(activity.getCacheDir(), "tmp.svg");
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return autosave.exists() && new String(Files.readAllBytes(autosave.toPath()), "UTF-8").endsWith("</svg>\n");
			}
		});
		EditorApp.settle();
		EditorApp.start();
		assertEquals(drawn, describe(figures()));
	}
}
