package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.config.Config;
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

	private static final int RED = 0xFFFF0000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Film f;

	@Before
	public void start() throws Exception {
		f = new Film();
		RectFigure rect = new RectFigure();
		rect.rect.set(100, 100, 300, 200);
		f.add(rect);
		rect.setFillColor(RED);
		rect.setColor(RED);
		f.toAnimation();
		AnimationState.selectFrame(1000);
		AnimationState.addTransformationToCurrentKeyFrame(rect.getId() + ",", new Move(100, 0));
	}

	@After
	public void noErrors() {
		f.assertNoErrors();
	}

	/** File menu, Export, a file name, the type and the animation choices; 0 to 1 s in steps of 0.5 s. */
	private void export(String name, int type, int animType) throws Exception {
		f.click(R.id.mi_menu_right_main, R.id.mi_main_sysmenu);
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.fileExportBtn));
		Dialog dialog = EditorApp.latestDialog();
		Config.fileRenderCurrentFolder = tmp.getRoot().getAbsolutePath();
		EditorApp.click(dialog.findViewById(R.id.fileExportChooseFile));
		Film.nameField(EditorApp.latestDialog().getWindow().getDecorView()).setText(name);
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.dialogOkBtn));
		EditorApp.click(dialog.findViewById(type));
		((WidthHeightDimensionsView) dialog.findViewById(R.id.targetSize)).setValuesAs(100, 100, Dimensions.px);
		EditorApp.click(dialog.findViewById(R.id.fileExportAnimChk));
		EditorApp.click(dialog.findViewById(animType));
		((EditText) dialog.findViewById(R.id.fileExportTimeStart)).setText("0");
		((EditText) dialog.findViewById(R.id.fileExportTimeEnd)).setText("1");
		((EditText) dialog.findViewById(R.id.fileExportTimeStep)).setText("0.5");
		EditorApp.click(dialog.findViewById(R.id.dialogOkBtn));
		final Dialog progress = EditorApp.latestDialog();
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.findViewById(R.id.dialogOkBtn).getVisibility() == View.VISIBLE;
			}
		});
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
		assertTrue(svg.contains("path=\"M 0 0 L 100.0 0.0\""));
	}

	@Test
	public void framePerFile() throws Exception {
		export("frame.png", R.id.typePNG, R.id.fileExportAnimTypeSepFiles);
		assertEquals(2, tmp.getRoot().list().length);
		assertEquals(RED, png("frame.0000.png").getRGB(25, 30));
		assertEquals(0, png("frame.0001.png").getRGB(25, 30) >>> 24);
		assertEquals(RED, png("frame.0001.png").getRGB(65, 30));
	}

	@Test
	public void stripOfFrames() throws Exception {
		export("strip.png", R.id.typePNG, R.id.fileExportAnimTypeHoriz);
		BufferedImage strip = png("strip.png");
		assertEquals(200, strip.getWidth());
		assertEquals(100, strip.getHeight());
		assertEquals(RED, strip.getRGB(25, 30));
		assertEquals(0, strip.getRGB(125, 30) >>> 24);
		assertEquals(RED, strip.getRGB(165, 30));
	}
}
