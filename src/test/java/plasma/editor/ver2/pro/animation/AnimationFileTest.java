/*
 * Checks two ways the animation outlives a single edit. First, it is written to SVG through the
 * save-as dialog and loaded back through a view intent. Second, the undo history works across
 * image and animation mode. Saving and loading finish asynchronously, so each step waits on a
 * condition through EditorApp.waitFor before reading files or state.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** An animated drawing saved as SVG and opened again; undo and redo in animation and image mode. */
@RunWith(RobolectricTestRunner.class)
public class AnimationFileTest {

	@Rule
	public final Film f = new Film();

	@Test
	public void savedAnimationOpensAgain() throws Exception {
		long id = f.rect(100, 100, 300, 200).getId();
		f.toAnimation();
		AnimationState.selectFrame(1000);
		AnimationState.addTransformationToCurrentKeyFrame(id + ",", new Move(100, 0));
		f.click(R.id.mi_menu_right_main, R.id.mi_main_sysmenu);
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.fileSaveAsBtn));
		EditorApp.nameField(EditorApp.latestDialog()).setText("film");
		Film.ok(Film.dialog());
		// The dialog got the name film; the saved file is expected in the dialog's current folder
		// with .svg added.
		final File file = new File(FileBrowseDialog.currentFolder, "film.svg");
		// Config.currentFileName switching to the new path shows the save has finished; settle
		// then lets pending work run before the file is read.
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.getAbsolutePath().equals(Config.currentFileName);
			}
		});
		EditorApp.settle();
		String svg = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(svg.contains("path=\"M 0 0 L 100.0 0.0\""));
		// The key frame's time is stored as sp:time in milliseconds beside the motion path.
		assertTrue(svg.contains("sp:time=\"1000\""));

		EditorApp.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/svg+xml"));
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two key frames: the one at 0 plus the saved one at 1000.
				return State.current.baseFigureProvider.getFigures().size() == 1 && AnimationState.keyFrames.size() == 2;
			}
		});
		// The id is read from the loaded figure rather than reusing id from the drawing before
		// saving.
		long loaded = State.current.baseFigureProvider.getFigures().get(0).getId();
		assertEquals(1000, AnimationState.keyFrames.get(1).getTime());
		// Interpolated halfway, 100 + 50.
		assertEquals(150, Film.bounds(500, loaded).left, 0.5);
		assertEquals(200, Film.bounds(1000, loaded).left, 0.5);
	}

	@Test
	public void undoAndRedoInBothModes() throws Exception {
		long id = f.rect(100, 100, 300, 200).getId();
		f.tap(200, 150);
		// In image mode a tap selects the rectangle, then the drag moves it 100 down at time 0.
		f.drag(200, 150, 200, 250);
		assertEquals(200, Film.bounds(0, id).top, 0.5);
		f.selectAt1s(200, 250);
		f.drag(200, 250, 300, 250);
		assertEquals(200, Film.bounds(1000, id).left, 0.5);
		// Undo in animation mode takes back only the key frame move.
		f.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		assertEquals(100, Film.bounds(1000, id).left, 0.5);
		f.click(R.id.mi_menu_right_main, R.id.mi_main_redo);
		assertEquals(200, Film.bounds(1000, id).left, 0.5);
		f.click(R.id.mi_menu_video_left_select, R.id.pro_mi_switch_to_image);
		// Back in image mode, undo reverts the image drag, so top is 100 again, while the key
		// frame move stays: left is still 200 at 1 s.
		f.click(R.id.mi_menu_right_main, R.id.mi_main_undo);
		assertEquals(100, Film.bounds(0, id).top, 0.5);
		assertEquals(200, Film.bounds(1000, id).left, 0.5);
	}
}
