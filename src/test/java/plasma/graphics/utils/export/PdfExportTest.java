/*
 * Checks the editor's PDF export end to end: each test resets the editor, adds figures to the
 * shared State.current drawing, drives the export dialogs through EditorApp into a temporary
 * folder, then reads the file back with PDFBox. export parses the file strictly and checks its
 * trailer and page types before handing it on. render draws a page at the drawing's own pixel
 * scale, so colours can be sampled at drawing coordinates, and a text region confirms that text
 * stayed text. start must come first, since it resets the drawing and sets w and h.
 */
package plasma.graphics.utils.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.State;
import plasma.editor.ver2.fonts.FontManager;
import plasma.editor.ver2.menus.MenuActions;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfExportTest {
	/**
	 * Colours are ARGB; assertColour compares only the red, green and blue bytes, so the alpha
	 * byte of an expected value never matters.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00, WHITE = 0xFFFFFFFF;
	/**
	 * The drawing test imports this system font and fails its first font assertion when the file
	 * is absent.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProVectorEditorActivity activity;
	/**
	 * Viewport size in drawing pixels, read by start; every figure and sample point is a fraction
	 * of these, so the tests hold for any screen size.
	 */
	private float w, h;

	/**
	 * Adds an axis-aligned rectangle to the current drawing with no stroke, so a sample at its
	 * centre sees only the fill; the figure is returned so a caller can take its id.
	 */
	private RectFigure rect(float left, float top, float right, float bottom, int fill) {
		RectFigure rect = new RectFigure();
		rect.rect.set(left, top, right, bottom);
		State.current.addNewFigure(rect);
		rect.setFillColor(fill);
		rect.setStrokeWidthPx(0);
		return rect;
	}

	private void start() throws Exception {
		activity = EditorApp.start();
		w = State.current.viewport.width();
		h = State.current.viewport.height();
	}

	/** File menu, Export, a file name, the PDF type (and the page-per-frame choice); waits for the progress dialog's OK. */
	private PDDocument export(String name, boolean animation) throws Exception {
		Dialog dialog = EditorApp.exportDialog(activity, tmp.getRoot(), name, R.id.typePDF);
		if (animation) {
			// Frames run from 0 to 1.5 s in 0.5 s steps, one page each.
			EditorApp.exportFrames(dialog, R.id.fileExportAnimTypePages, "0", "1.5", "0.5");
		}
		EditorApp.export(dialog);
		// Strict parsing fails on a broken xref table or object offset instead of repairing it.
		PDDocument pdf = new PDFParser(new RandomAccessReadBufferedFile(new File(tmp.getRoot(), name))) {
			{
				setLenient(false);
			}
		}.parse();
		// Readers also accept, and mend as they read, a wrong /Size and pages without /Type /Page.
		assertEquals(pdf.getDocument().getHighestXRefObjectNumber() + 1, pdf.getDocument().getTrailer().getInt(COSName.SIZE));
		// Only the root node's direct kids are checked, so a nested /Pages node among them fails
		// the assertion as well.
		COSArray pages = pdf.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PAGES).getCOSArray(COSName.KIDS);
		for (int i = 0; i < pages.size(); i++) {
			assertEquals(COSName.PAGE, ((COSDictionary) pages.getObject(i)).getCOSName(COSName.TYPE));
		}
		return pdf;
	}

	/** The page rendered at one pixel per drawing pixel. */
	private BufferedImage render(PDDocument pdf, int page) throws Exception {
		// Scale 1 gives one image pixel per point; dividing the drawing width by the page width in
		// points makes the image w pixels wide, e.g. 480 px over a 360 pt page gives a scale of
		// 1.33.
		return new PDFRenderer(pdf).renderImage(page, w / pdf.getPage(page).getMediaBox().getWidth());
	}

	private static void assertColour(int expected, int actual) {
		// Shifts 0, 8 and 16 pick blue, green and red; each may be off by at most 7, so 0xFF7C82FF
		// passes for 0xFF7F7FFF while 0xFF778080 does not.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual) + " for " + Integer.toHexString(expected),
					Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 8);
		}
	}

	@Test
	public void drawingExportsToOnePageHoldingItsFigures() throws Exception {
		start();
		rect(0, 0, w / 2, h / 2, RED);
		// Half-alpha blue over the white page blends to about 0xFF7F7FFF: red and green fall to
		// 255 − 128 = 127, and blue stays 255.
		rect(0, h / 2, w / 2, h, 0x800000FF);

		OvalFigure oval = new OvalFigure();
		oval.cx = w * 3 / 4;
		oval.cy = h / 4;
		oval.rx = oval.ry = w / 8;
		Gradient gradient = new Gradient();
		gradient.type = Gradient.RADIAL;
		// The radial gradient is centred on the oval and reaches its radius, so the first stop,
		// yellow, lies at the oval's centre, where the test samples it.
		gradient.pointStart.set(oval.cx, oval.cy);
		gradient.pointEnd.set(oval.cx + oval.rx, oval.cy);
		gradient.initStopPoints(new float[] { 0, 0.5f, 1 }, new int[] { YELLOW, GREEN, BLUE });
		State.current.addNewFigure(oval);
		oval.setFillGradient(gradient);
		oval.setStrokeWidthPx(0);

		// Top row green, bottom row transparent.
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, GREEN);
		bitmap.setPixel(1, 0, GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The 2 by 2 image fills (w/2, h/2) to (3w/4, 3h/4): its top row covers y from h/2 to 5h/8
		// and is sampled green at 9h/16, while its bottom row, never set and so transparent,
		// covers 5h/8 to 3h/4 and shows the white page at 11h/16.
		MenuActions.InsertImageAction.readImageAndInsert(new ByteArrayInputStream(png.toByteArray()),
				new RectF(w / 2, h / 2, w * 3 / 4, h * 3 / 4)).setStrokeWidthPx(0);

		assertTrue(FontManager.importFont(new File(DEJAVU), FontManager.getPersitentFontMap(), null));
		TextFigure text = new TextFigure();
		// Takes the map's first key, which relies on the imported font being the one the map's
		// iterator yields first.
		text.font = FontManager.getPersitentFontMap().keySet().iterator().next();
		text.text = "Hello PDF";
		text.setFontSizeInPx(h / 20);
		// The text sits at (3w/4, 7h/8), inside the bottom-right region the text stripper reads
		// below.
		text.x = w * 3 / 4;
		text.y = h * 7 / 8;
		State.current.addNewFigure(text);

		PDDocument pdf = export("drawing.pdf", false);
		assertEquals(1, pdf.getNumberOfPages());
		// Points per drawing pixel, used to turn drawing coordinates into page coordinates for the
		// text region, which spans x from w/2 to w and y from 3h/4 to h.
		float pt = pdf.getPage(0).getMediaBox().getWidth() / w;
		PDFTextStripperByArea bottomRight = new PDFTextStripperByArea();
		bottomRight.addRegion("text", new Rectangle2D.Float(w / 2 * pt, h * 3 / 4 * pt, w / 2 * pt, h / 4 * pt));
		bottomRight.extractRegions(pdf.getPage(0));
		assertEquals("Hello PDF", bottomRight.getTextForRegion("text").trim());

		BufferedImage image = render(pdf, 0);
		// Samples, in order: the red rectangle's centre, the translucent blue one's centre, the
		// oval's centre, and the image's top and bottom rows.
		assertColour(RED, image.getRGB((int) (w / 4), (int) (h / 4)));
		assertColour(0xFF7F7FFF, image.getRGB((int) (w / 4), (int) (h * 3 / 4)));
		assertColour(YELLOW, image.getRGB((int) (w * 3 / 4), (int) (h / 4)));
		assertColour(GREEN, image.getRGB((int) (w * 5 / 8), (int) (h * 9 / 16)));
		assertColour(WHITE, image.getRGB((int) (w * 5 / 8), (int) (h * 11 / 16)));
		pdf.close();
	}

	/** Key frames at 0, 500 and 1000 ms turn the rectangle red, blue, green; 0 to 1.5 s in 0.5 s steps gives three pages. */
	@Test
	public void animationExportsOnePagePerFrame() throws Exception {
		start();
		long id = rect(0, 0, w / 2, h / 2, RED).getId();
		// Times are in ms; start set a 100 ms step, so 500 and 1000 are frames of the film.
		AnimationState.selectFrame(500);
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new ChangeFillColor(RED, BLUE));
		AnimationState.selectFrame(1000);
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new ChangeFillColor(BLUE, GREEN));

		PDDocument pdf = export("anim.pdf", true);
		assertEquals(3, pdf.getNumberOfPages());
		// Pages fall exactly on the key frames at 0, 500 and 1000 ms, so each page shows one
		// colour with no blending between two.
		int[] colours = { RED, BLUE, GREEN };
		for (int i = 0; i < 3; i++) {
			assertColour(colours[i], render(pdf, i).getRGB((int) (w / 4), (int) (h / 4)));
		}
		pdf.close();
	}
}
