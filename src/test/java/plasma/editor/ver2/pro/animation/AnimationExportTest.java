/*
 * Exports a one-key-frame animation through the export dialog in three animation forms and
 * inspects the files written to a temporary folder. The forms are SVG with motion, one PNG per
 * frame, and one horizontal strip. start builds the drawing and the key frame directly through
 * AnimationState instead of by touch, and export drives the dialog. Each test then reads the
 * output with plain Java I/O and ImageIO. Pixel checks sample (25, 30) and (65, 30), which fall
 * inside the rectangle in only one of the two frames.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.graphics.views.WidthHeightDimensionsView;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/**
 * Animation export through the export dialog: a red rectangle on the 500 px page moves 100 px right by 1 s; frames at
 * 0 and 0.5 s are rendered 100 px square (the rectangle spans x 20-60 and then 30-70).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationExportTest {

	/**
	 * Opaque red in ARGB, the form getRGB returns, so it compares directly with sampled pixels.
	 */
	private static final int RED = 0xFFFF0000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public final Film f = new Film();

	@Before
	public void start() throws Exception {
		RectFigure rect = f.rect(100, 100, 300, 200);
		// Fill and outline are both red, so the outline does not change the colour of the sampled
		// pixels.
		rect.setFillColor(RED);
		rect.setColor(RED);
		f.toAnimation();
		AnimationState.selectFrame(1000);
		// Adding a transformation at 1000 ms makes a key frame there; the film now runs from the
		// figure's place at 0 to 100 px further right at 1 s.
		AnimationState.addTransformationToCurrentKeyFrame(rect.getId() + ",", new Move(100, 0));
	}

	/** File menu, Export, a file name, the type and the animation choices; 0 to 1 s in steps of 0.5 s. */
	private void export(String name, int type, int animType) throws Exception {
		Dialog dialog = EditorApp.exportDialog(f.activity, tmp.getRoot(), name, type);
		((WidthHeightDimensionsView) dialog.findViewById(R.id.targetSize)).setValuesAs(100, 100, Dimensions.px);
		// Ending at 1 s with a 0.5 s step gives frames at 0 and 0.5 s only, as the two files and
		// the 200 px strip below show.
		EditorApp.exportFrames(dialog, animType, "0", "1", "0.5");
		EditorApp.export(dialog);
	}

	private BufferedImage png(String name) throws Exception {
		return ImageIO.read(new File(tmp.getRoot(), name));
	}

	@Test
	public void animatedSvg() throws Exception {
		export("film.svg", R.id.typeSVG, R.id.fileExportAnimTypeFile);
		String svg = new String(Files.readAllBytes(new File(tmp.getRoot(), "film.svg").toPath()), "UTF-8");
		assertTrue(svg.contains("<animateMotion"));
		assertTrue(svg.contains("dur=\"1.0s\""));
		// The motion path is in page units, 100, not the 20 px it becomes at the 100 px export
		// size.
		assertTrue(svg.contains("path=\"M 0 0 L 100.0 0.0\""));
	}

	@Test
	public void framePerFile() throws Exception {
		export("frame.png", R.id.typePNG, R.id.fileExportAnimTypeSepFiles);
		assertEquals(2, tmp.getRoot().list().length);
		// Frame files get a four-digit index before the extension. Alpha is the top byte, so 0
		// after >>> 24 means fully transparent: at 0.5 s the rectangle spans x 30-70 and has left
		// x 25.
		assertEquals(RED, png("frame.0000.png").getRGB(25, 30));
		assertEquals(0, png("frame.0001.png").getRGB(25, 30) >>> 24);
		assertEquals(RED, png("frame.0001.png").getRGB(65, 30));
	}

	@Test
	public void stripOfFrames() throws Exception {
		export("strip.png", R.id.typePNG, R.id.fileExportAnimTypeHoriz);
		BufferedImage strip = png("strip.png");
		// Two 100 px frames side by side.
		assertEquals(200, strip.getWidth());
		assertEquals(100, strip.getHeight());
		assertEquals(RED, strip.getRGB(25, 30));
		// The second frame starts at x 100, so 125 and 165 sample the same points within it as 25
		// and 65 do in the first.
		assertEquals(0, strip.getRGB(125, 30) >>> 24);
		assertEquals(RED, strip.getRGB(165, 30));
	}
}
