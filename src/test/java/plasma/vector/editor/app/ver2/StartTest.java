/*
 * Starts the editor from scratch in each test and checks what it shows: the pro layout with its
 * three menus and draw area, and the confirmation dialog the back key raises under the default
 * setting.
 */
package plasma.vector.editor.app.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.pro.ProDrawAreaView;
import plasma.editor.ver2.pro.ProInterfaceView;
import plasma.vector.editor.app.pro.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void editorStartsWithItsMenus() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		// The right menu's parent is the layout that find searches; that layout's own parent must
		// be the pro interface view.
		assertTrue(activity.findViewById(R.id.mi_menu_right_main).getParent().getParent() instanceof ProInterfaceView);
		assertTrue(activity.findViewById(R.id.mi_menu_right_main).isShown());
		assertTrue(activity.findViewById(R.id.mi_menu_left_select).isShown());
		assertTrue(activity.findViewById(R.id.mi_menu_top_create).isShown());
		assertNotNull(EditorApp.find(activity, ProDrawAreaView.class));
		assertTrue(Config.isPro);
	}

	@Test
	public void backKeyAsksBeforeExiting() throws Exception {
		ProVectorEditorActivity activity = EditorApp.start();
		// The default back action is checked first, so a changed default fails here rather than as
		// a missing dialog.
		assertEquals(0, ControlsConfig.backButtonAction);
		// onKeyDown is called directly with no settle afterwards, so the test needs the dialog to
		// be shown synchronously.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exitConfirmation), shadowOf(dialog).getMessage().toString());
	}
}
