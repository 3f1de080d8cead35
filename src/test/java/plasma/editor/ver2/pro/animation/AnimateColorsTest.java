/*
 * Animates a rectangle's colours at the 1 s mark through the animation colours menu and reads the
 * figure back at 0, 500 and 1000 ms through Film. The Film rule builds the scene; before each case
 * the rectangle gets a red fill, black stroke and a horizontal fill gradient, is selected by a tap
 * at 1 s, and the colours mode is entered. Intermediate values show linear interpolation between
 * the keyframe at 0 and the one at 1 s.
 */
package plasma.editor.ver2.pro.animation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;
import plasma.vector.editor.app.ver2.EditorApp;

/** Fill and stroke colours and a fill gradient of a rectangle changed at 1 s from the animation colours menu. */
@RunWith(RobolectricTestRunner.class)
public class AnimateColorsTest {

	private static final int MENU = R.id.pro_mi_menu_bottom_video_colors;
	@Rule
	public final Film f = new Film();
	private long id;

	@Before
	public void start() throws Exception {
		RectFigure rect = f.rect(100, 100, 300, 200);
		rect.setFillColor(0xFFFF0000);
		rect.setColor(0xFF000000);
		Gradient g = new Gradient();
		// The gradient runs across the middle of the rectangle, from its left to its right edge at
		// y 150.
		g.pointStart.set(100, 150);
		g.pointEnd.set(300, 150);
		rect.setFillGradient(g);
		id = rect.getId();
		// The tap is at the rectangle's centre, so it selects this figure.
		f.selectAt1s(200, 150);
		f.click(R.id.pro_mi_menu_bottom_video_transform, R.id.mi_video_edit_colors);
		assertEquals(Modes.VIDEO_EDIT_COLORS, State.current.currentMode);
	}

	private void pick(int button, String argb) throws InterruptedException {
		f.click(MENU, button);
		Dialog d = EditorApp.latestDialog();
		((EditText) d.findViewById(R.id.colorArgbValue)).setText(argb);
		EditorApp.click(d.findViewById(R.id.colorArgbApplyButton));
		Film.ok(d);
	}

	@Test
	public void fillColour() throws Exception {
		pick(R.id.mi_edit_colors_fill, "FF0000FF");
		assertEquals(0xFF0000FF, Film.at(1000, id).getFillColor());
		// Halfway from 0xFFFF0000 to 0xFF0000FF, red falls from 0xFF to 0x80 and blue rises from
		// 0x00 to 0x80.
		assertEquals(0xFF800080, Film.at(500, id).getFillColor());
		assertEquals(0xFFFF0000, Film.at(0, id).getFillColor());
	}

	@Test
	public void strokeColour() throws Exception {
		pick(R.id.mi_edit_colors_strokecolor, "FFFFFFFF");
		assertEquals(0xFFFFFFFF, Film.at(1000, id).getColor());
		assertEquals(0xFF808080, Film.at(500, id).getColor());
		// Only the stroke is keyed, so the fill stays red at 500 ms.
		assertEquals(0xFFFF0000, Film.at(500, id).getFillColor());
	}

	@Test
	public void noStrokeAnimatesToNoColour() throws Exception {
		pick(R.id.mi_edit_colors_fill, "FF0000FF");
		f.click(MENU, R.id.mi_edit_colors_nostroke);
		// No stroke is stored as colour 0 at 1 s, while the earlier fill change stays.
		assertEquals(0, Film.at(1000, id).getColor());
		assertEquals(0xFF0000FF, Film.at(1000, id).getFillColor());
	}

	@Test
	public void gradientEndPoint() throws Exception {
		f.click(MENU, R.id.mi_edit_colors_grad);
		// The gradient end point is dragged from (300,150) down to (300,200), so at 500 ms its y
		// is halfway at 175.
		f.dragPoint(300, 150, 300, 200);
		assertEquals(200, Film.at(1000, id).getFillGradient().pointEnd.y, 1);
		assertEquals(175, Film.at(500, id).getFillGradient().pointEnd.y, 1);
		assertEquals(150, Film.at(0, id).getFillGradient().pointEnd.y, 0);
	}
}
