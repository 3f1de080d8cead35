/*
 * Runs Image to vector against a local TracingServer: an inserted bitmap goes to the service set
 * as custom in preferences, and the reply replaces the image figure. openToVector stores the
 * service URL, starts the app, inserts the bitmap and opens the conversion dialog from the image's
 * shape dialog. convertAndExpect presses OK and waits for the progress text. The tests cover a
 * good conversion, the service info from the test button, an upload over the server's size limit,
 * and a server that isn't listening. In both failing cases the image figure must still be in the
 * drawing.
 */
package plasma.editor.ver2.pro.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import plasma.editor.ver2.State;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToVectorTest {
	/**
	 * Made by each test that needs one; it stays null in the test with no running server, hence
	 * the null check in stopServer.
	 */
	private TracingServer server;
	private ImageFigure img;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** The custom service setting holds url; the app starts, gets the bitmap inserted at (10,20) and opens Image to vector from the image's shape dialog. */
	private Dialog openToVector(String url, Bitmap bitmap) throws Exception {
		// Selection -1 with the custom service string makes the conversion dialog show this URL,
		// as the first test checks. commit writes synchronously, and it runs before
		// EditorApp.start.
		RuntimeEnvironment.getApplication().getSharedPreferences("main_config", Context.MODE_PRIVATE).edit()
				.putInt("imgToVectorServiceSelection", -1).putString("imgToVectorCustomService", url).commit();
		EditorApp.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The bitmap goes through PNG bytes because readImageAndInsert reads a stream; quality 100
		// has no effect on lossless PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Inserted at its own pixel size with its top left at (10, 20).
		img = MenuActions.InsertImageAction.readImageAndInsert(new ByteArrayInputStream(png.toByteArray()),
				new RectF(10, 20, 10 + bitmap.getWidth(), 20 + bitmap.getHeight()));
		State.current.baseSelectionProvider.selectForBaseEdit(img);
		// Opens the image shape dialog by message; settle lets it appear before its button is
		// clicked.
		Message.sync("instruction_to_processor_menu_manager", "show_pro_dialog", "shape_img");
		EditorApp.settle();
		EditorApp.click(EditorApp.latestDialog().findViewById(R.id.advImgVecor));
		return EditorApp.latestDialog();
	}

	private Dialog openToVector(String url) throws Exception {
		// 40 x 20 red with columns 25 to 39 blue: two solid colour areas.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int y = 0; y < 20; y++) {
			for (int x = 25; x < 40; x++) bitmap.setPixel(x, y, Color.BLUE);
		}
		return openToVector(url, bitmap);
	}

	private String base() {
		// Loopback URL on the server's port, ending in a slash.
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** Presses OK and waits for the progress dialog's closing words. */
	private void convertAndExpect(Dialog toVector, final String words) throws Exception {
		EditorApp.click(toVector.findViewById(R.id.dialogOkBtn));
		final TextView text = (TextView) EditorApp.latestDialog().findViewById(R.id.progressText);
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return words.equals(text.getText().toString());
			}
		});
	}

	@Test
	public void theImageBecomesPathsInItsColoursAtItsPlace() throws Exception {
		server = new TracingServer(0, 1024 * 1024);
		Dialog toVector = openToVector(base());
		assertEquals(base(), ((TextView) toVector.findViewById(R.id.imgToVectorText)).getText().toString());
		List<AbstractFigure> figures = State.current.baseFigureProvider.getFigures();
		// Position and count before converting, to check the result takes the image's place rather
		// than being appended.
		int place = figures.indexOf(img), count = figures.size();
		convertAndExpect(toVector, RuntimeEnvironment.getApplication().getString(R.string.adv_import_file_ok));

		assertEquals(count, figures.size());
		GroupFigure result = (GroupFigure) figures.get(place);
		List<Integer> fills = new ArrayList<Integer>();
		for (AbstractFigure f : result.getFigures()) {
			assertTrue(f instanceof PathFigure);
			fills.add(f.getFillColor());
		}
		assertEquals(2, fills.size());
		// One path per colour area: exactly one red fill and one blue fill.
		assertTrue(fills.contains(Color.RED) && fills.contains(Color.BLUE));
		// Bounds are recomputed first; they must equal the image's place, (10, 20) plus 40 x 20.
		result.calculateBounds();
		assertEquals(new RectF(10, 20, 50, 40), result.getBounds());
	}

	@Test
	public void testButtonShowsTheServiceInfo() throws Exception {
		server = new TracingServer(0, 1024 * 1024);
		Dialog toVector = openToVector(base());
		EditorApp.click(toVector.findViewById(R.id.imgToVectorTest));
		EditorApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EditorApp.latestDialog().findViewById(R.id.advImgToVectorTestVersion) != null;
			}
		});
		Dialog info = EditorApp.latestDialog();
		assertEquals("1.0", ((TextView) info.findViewById(R.id.advImgToVectorTestVersion)).getText().toString());
		// The server was made with 1024 * 1024 bytes, shown as 1024 KB; active and total are 0
		// since nothing was converted yet.
		assertEquals("1024 KB", ((TextView) info.findViewById(R.id.advImgToVectorTestMaxSize)).getText().toString());
		assertEquals("0", ((TextView) info.findViewById(R.id.advImgToVectorTestActive)).getText().toString());
		assertEquals("0", ((TextView) info.findViewById(R.id.advImgToVectorTestTotal)).getText().toString());
	}

	@Test
	public void anImageLargerThanMaxFileSizeIsRefused() throws Exception {
		// A limit of 2048 bytes, reported as 2 KB in the refusal below.
		server = new TracingServer(0, 2048);
		Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same noise each run. 64 x 64 random opaque pixels compress badly,
		// giving a PNG well over 2048 bytes.
		Random random = new Random(1);
		for (int y = 0; y < 64; y++) {
			// The OR with 0xFF000000 sets full alpha.
			for (int x = 0; x < 64; x++) noise.setPixel(x, y, random.nextInt() | 0xFF000000);
		}
		convertAndExpect(openToVector(base(), noise),
				RuntimeEnvironment.getApplication().getString(R.string.adv_img_to_vector_error_upload_toobig, 2L));
		assertTrue(State.current.baseFigureProvider.getFigures().contains(img));
	}

	@Test
	public void aServerThatIsNotRunningEndsInTheUploadError() throws Exception {
		// Binding port 0 gets a free port from the system; closing it right away leaves nothing
		// listening there.
		ServerSocket free = new ServerSocket(0);
		free.close();
		convertAndExpect(openToVector("http://127.0.0.1:" + free.getLocalPort() + "/"),
				RuntimeEnvironment.getApplication().getString(R.string.adv_img_to_vector_error_upload));
		// A failed upload leaves the image figure in the drawing.
		assertTrue(State.current.baseFigureProvider.getFigures().contains(img));
	}
}
