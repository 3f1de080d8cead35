/*
 * Exports a drawing as GIF, both still and animated, and as animated PNG. It then reads the files
 * back to check frame count, size, timing, colours and the APNG chunk layout. drawing starts the
 * editor with one red rectangle, animation adds colour changes at 500 and 1000 ms, and export
 * drives the export dialog into a temporary folder. GIF output is read with the ImageIO GIF
 * reader. The APNG is walked chunk by chunk with a DataInputStream, since its frame structure is
 * what the last test checks.
 */
package plasma.graphics.utils.export;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.State;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.graphics.views.WidthHeightDimensionsView;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifExportTest {
	/**
	 * Opaque colours in ARGB, matching what BufferedImage.getRGB returns.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
	/**
	 * PNG chunk type fields read as big-endian ints, the four ASCII letters of each name.
	 */
	private static final int IDAT = 0x49444154, IEND = 0x49454e44, acTL = 0x6163544c, fcTL = 0x6663544c, fdAT = 0x66644154;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ProVectorEditorActivity activity;
	private long rectId;

	/** Starts the editor with a red rectangle over the top left quarter of the page. */
	private void drawing() throws Exception {
		activity = EditorApp.start();
		RectFigure rect = new RectFigure();
		// Covers the top left quarter of the page, so (10, 10) is inside it and the far corner is
		// empty.
		rect.rect.set(0, 0, State.current.viewport.width() / 2, State.current.viewport.height() / 2);
		State.current.addNewFigure(rect);
		rect.setFillColor(RED);
		rectId = rect.getId();
	}

	/** Key frames at 0, 500 and 1000 ms: red, then blue, then green. */
	private void animation() {
		AnimationState.selectFrame(500);
		AnimationState.addTransformationToCurrentKeyFrame(rectId + ",", new ChangeFillColor(RED, BLUE));
		AnimationState.selectFrame(1000);
		AnimationState.addTransformationToCurrentKeyFrame(rectId + ",", new ChangeFillColor(BLUE, GREEN));
		// The key frame at 0 plus the two just added.
		assertEquals(3, AnimationState.keyFrames.size());
	}

	/** File menu, Export, then the choices of the export dialog; waits for the progress dialog's OK. */
	private File export(String name, int type, int animType, String from, String to, String step, int size) throws Exception {
		Dialog dialog = EditorApp.exportDialog(activity, tmp.getRoot(), name, type);
		// Size 0 keeps the dialog's default target size, which stillDrawingAsGif expects to equal
		// the page width.
		if (size > 0) {
			((WidthHeightDimensionsView) dialog.findViewById(R.id.targetSize)).setValuesAs(size, size, Dimensions.px);
		}
		// animType 0 exports a single still image, so no frame range is set.
		if (animType != 0) {
			EditorApp.exportFrames(dialog, animType, from, to, step);
		}
		EditorApp.export(dialog);
		return new File(tmp.getRoot(), name);
	}

	private static ImageReader gif(File file) throws Exception {
		ImageInputStream in = ImageIO.createImageInputStream(file);
		// Takes the first GIF reader ImageIO offers; callers read frames and metadata through it.
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(in);
		return reader;
	}

	private static String delay(ImageReader reader, int frame) throws Exception {
		IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(frame).getAsTree("javax_imageio_gif_image_1.0");
		// GIF delay time is in hundredths of a second, so a 0.5 s step reads 50.
		return ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime");
	}

	@Test
	public void stillDrawingAsGif() throws Exception {
		drawing();
		int page = Math.round(State.current.viewport.width());
		ImageReader reader = gif(export("still.gif", R.id.typeGIF, 0, null, null, null, 0));
		assertEquals(1, reader.getNumImages(true));
		BufferedImage image = reader.read(0);
		assertEquals(page, image.getWidth());
		assertEquals(RED, image.getRGB(10, 10));
		// The opposite corner has alpha 0: nothing is drawn there.
		assertEquals(0, image.getRGB(page - 10, page - 10) >>> 24);
	}

	@Test
	public void threeKeyFramesAsAnimatedGif() throws Exception {
		drawing();
		animation();
		// 0 to 1.5 s in 0.5 s steps gives frames at 0, 500 and 1000 ms, exactly the three key
		// frames, so each frame is one solid colour.
		ImageReader reader = gif(export("anim.gif", R.id.typeGIF, R.id.fileExportAnimTypeFile, "0", "1.5", "0.5", 200));
		assertEquals(3, reader.getNumImages(true));
		int[] colours = {RED, BLUE, GREEN};
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = reader.read(i);
			assertEquals(200, frame.getWidth());
			assertEquals(200, frame.getHeight());
			assertEquals("50", delay(reader, i));
			assertEquals(colours[i], frame.getRGB(20, 20));
		}
	}

	/**
	 * 0 to 1.2 s in steps of 0.5 s renders frames at 0, 500 and 1000 ms. Large frames come from
	 * the PNG encoder in several IDAT chunks: each frame's data must inflate to the whole image.
	 */
	@Test
	public void apngDeclaresTheFramesItHolds() throws Exception {
		drawing();
		animation();
		int size = 1600;
		File file = export("anim.png", R.id.typePNG, R.id.fileExportAnimTypeFile, "0", "1.2", "0.5", size);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// Skips the 8-byte PNG signature.
		in.skipBytes(8);
		int declared = -1, frames = 0;
		ByteArrayOutputStream data = null;
		while (true) {
			int length = in.readInt();
			int type = in.readInt();
			byte[] chunk = new byte[length];
			in.readFully(chunk);
			// Each chunk is length, type, data and a 4-byte CRC; the CRC is read but not checked.
			in.readInt();
			if (type == acTL) {
				// The first field of acTL is the number of frames the file declares.
				declared = new DataInputStream(new ByteArrayInputStream(chunk)).readInt();
			} else if (type == fcTL || type == IEND) {
				// An fcTL starts a frame and IEND ends the file, so both close the data gathered
				// for the previous frame. data is null until the first fcTL, so the file must put
				// an fcTL before its IDAT.
				if (data != null) {
					// For 8-bit RGBA, each frame must inflate to size rows of one filter byte plus
					// 4 bytes per pixel: for 1600 that is 1600 * 6401 = 10,241,600 bytes.
					assertEquals(size * (1 + size * 4), inflated(data.toByteArray()));
				}
				if (type == IEND) break;
				frames++;
				data = new ByteArrayOutputStream();
			} else if (type == IDAT) {
				data.write(chunk);
			} else if (type == fdAT) {
				// fdAT begins with a 4-byte sequence number; only the rest is image data, joined
				// across chunks before inflating.
				data.write(chunk, 4, length - 4);
			}
		}
		in.close();
		assertEquals(3, frames);
		assertEquals(frames, declared);
	}

	/**
	 * Counts the bytes one zlib stream inflates to, reusing the 64 KB buffer since only the total
	 * matters. A truncated stream stops at needsInput and gives a smaller count.
	 */
	private static int inflated(byte[] zlib) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(zlib);
		byte[] buffer = new byte[65536];
		int total = 0;
		while (!inflater.finished() && !inflater.needsInput()) {
			total += inflater.inflate(buffer);
		}
		return total;
	}
}
