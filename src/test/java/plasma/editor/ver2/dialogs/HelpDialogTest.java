/*
 * Drives the help dialog end to end through the running editor activity, checking which page it
 * loads, how links on a page leave the app, and how the help button behaves. Robolectric's web
 * view loads nothing, so each page load is played by calling the dialog's own web view client with
 * the last loaded URL, in start-then-finish order. Every case first starts the app, which shows
 * the help dialog on the about page. Clicks, taps and page loads are followed by EditorApp.settle,
 * so that work posted to the main looper has run before the assertions read views or config.
 */
package plasma.editor.ver2.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import plasma.editor.ver2.HelpTipsView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

	/**
	 * Raw resources are loaded through this asset URL prefix, so expected page URLs are built as
	 * this prefix plus the resource name and extension.
	 */
	private static final String RAW = "file:///android_res/raw/";

	private ProVectorEditorActivity activity;

	/**
	 * The shadow exposes the URL the dialog last asked the web view to load and the WebViewClient
	 * it installed; both are read back from the dialog's own view.
	 */
	private static ShadowWebView page(Dialog help) {
		return shadowOf((WebView) help.findViewById(R.id.helpWebView));
	}

	/** What the web view reports when its page has loaded; Robolectric loads nothing. */
	private static void pageLoads(Dialog help) throws InterruptedException {
		WebView web = (WebView) help.findViewById(R.id.helpWebView);
		String url = page(help).getLastLoadedUrl();
		// Start before finish matches the real callback order, which is what switches the loading
		// indicator from visible to gone.
		page(help).getWebViewClient().onPageStarted(web, url, null);
		page(help).getWebViewClient().onPageFinished(web, url);
		EditorApp.settle();
	}

	/** The help dialog shown at the first start, with its about page loaded. */
	private Dialog startOnAboutPage() throws Exception {
		activity = EditorApp.start();
		Dialog help = EditorApp.latestDialog();
		assertTrue(help instanceof HelpDialog);
		// Before any load is played the indicator must still show, so its hiding is owed to the
		// played page load.
		assertEquals(View.VISIBLE, help.findViewById(R.id.helpLoading).getVisibility());
		pageLoads(help);
		return help;
	}

	/** The blink tints the button's background (a nine-patch in this theme). */
	private static ColorFilter filter(View button) {
		// getCurrent is used because the background may be a state drawable; a null filter means
		// the button is not tinted.
		return ((NinePatchDrawable) button.getBackground().getCurrent()).getPaint().getColorFilter();
	}

	private static void doubleClick(View v) throws InterruptedException {
		// Two clicks before settling count as a double click, which opens the mode's page, while
		// one click only shows the quick tips.
		v.performClick();
		v.performClick();
		EditorApp.settle();
	}

	@Test
	public void aboutPageOpensOnceAfterAVersionChange() throws Exception {
		Dialog help = startOnAboutPage();
		// The about page is opened at the proVersion anchor, and only this page shows the donate
		// button.
		assertEquals(RAW + "about.html#proVersion", page(help).getLastLoadedUrl());
		assertEquals(View.GONE, help.findViewById(R.id.helpLoading).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.donateBtn).getVisibility());
		assertEquals("2.0", plasma.editor.ver2.config.Config.appVersion);

		// After a restart the latest dialog is still the one from the first start, so no new help
		// dialog was opened.
		EditorApp.restart();
		assertSame(help, EditorApp.latestDialog());
	}

	@Test
	public void helpButtonOpensThePageOfTheCurrentMode() throws Exception {
		startOnAboutPage();
		// The page name is the mode name in lower case, so CREATE_RECT leads to create_rect.html.
		EditorApp.click(activity.findViewById(R.id.mi_create_rect));
		assertEquals(Modes.CREATE_RECT, State.current.currentMode);
		doubleClick(activity.findViewById(R.id.mi_main_help));
		Dialog help = EditorApp.latestDialog();
		assertTrue(help.isShowing());
		assertEquals(RAW + "create_rect.html", page(help).getLastLoadedUrl());
		pageLoads(help);
		assertEquals(View.GONE, help.findViewById(R.id.helpLoading).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.donateBtn).getVisibility());
		// Opening the page records the mode as seen, which stops the help button blinking for it.
		assertTrue(plasma.editor.ver2.config.Config.shownHelpSet.contains(Modes.CREATE_RECT));
	}

	/** A mode without its page would make the dialog reload it forever. */
	@Test
	public void everyModeHasItsPage() throws Exception {
		activity = EditorApp.start();
		for (Modes mode : Modes.values()) {
			if (mode != Modes.LAST_PLACEHOLDER) {
				// getIdentifier returns 0 when no raw resource has that name, e.g. CREATE_RECT
				// must have a raw resource named create_rect; the placeholder mode is not a real
				// mode and is skipped.
				assertNotEquals(mode.name(), 0, activity.getResources().getIdentifier(mode.name().toLowerCase(), "raw", activity.getPackageName()));
			}
		}
	}

	/** A link followed on the about page: the activity started for it. */
	private Intent follow(String url) throws Exception {
		Dialog help = startOnAboutPage();
		WebView web = (WebView) help.findViewById(R.id.helpWebView);
		// Only onPageStarted is called with the link URL, so the dialog must catch the link when
		// the page starts and hand it to an activity.
		page(help).getWebViewClient().onPageStarted(web, url, null);
		EditorApp.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void feedbackLinkOnTheAboutPageOpensTheMail() throws Exception {
		Intent mail = follow("mailto:feedback@app.example");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mailto address ends up as the single entry of the EXTRA_EMAIL array of a send
		// intent, not as the intent's data.
		assertArrayEquals(new String[] { "feedback@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void storeLinkOnAHelpPageOpensOutsideTheApp() throws Exception {
		Intent link = follow("market://details?id=plasma.vector.editor.app.pro");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is passed unchanged as the data of a view intent, so it opens outside the app.
		assertEquals(Uri.parse("market://details?id=plasma.vector.editor.app.pro"), link.getData());
	}

	@Test
	public void quickHelpTipsOpenFromTheHelpButtonAndLeadToTheModePage() throws Exception {
		startOnAboutPage();
		HelpTipsView tips = EditorApp.find(activity, HelpTipsView.class);
		assertEquals(View.GONE, tips.getVisibility());
		EditorApp.click(activity.findViewById(R.id.mi_main_help));
		assertEquals(View.VISIBLE, tips.getVisibility());

		// A double tap on the visible tips hides them and opens the page of the current mode,
		// which right after start is base.html.
		EditorApp.doubleTap(tips, 100, 100);
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(RAW + "base.html", page(EditorApp.latestDialog()).getLastLoadedUrl());
	}

	@Test
	public void helpButtonBlinksOnAModeWhoseHelpWasNotShown() throws Exception {
		startOnAboutPage();
		EditorApp.click(activity.findViewById(R.id.mi_main_imgprops));
		Dialog settings = EditorApp.latestDialog();
		// Toggling the help-notification box in the settings and pressing OK turns the blink on
		// for modes whose help was not shown.
		EditorApp.click(settings.findViewById(R.id.checkBoxSysSettingsHelpNotification));
		EditorApp.click(settings.findViewById(R.id.dialogOkBtn));
		View help = activity.findViewById(R.id.mi_main_help);
		activity.findViewById(R.id.mi_create_ellipse).performClick();
		// Only 400 ms are run, so the blink is caught while the tint is on; the full settle after
		// it must clear the tint again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Modes.CREATE_ELLIPSE, State.current.currentMode);
		assertNotNull(filter(help));
		EditorApp.settle();
		assertNull(filter(help));
	}
}
