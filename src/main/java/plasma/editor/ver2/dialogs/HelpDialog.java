/*
 * Shows help pages from the app's raw resources in a full-screen WebView. Each showDialog overload
 * sets the static selectors and posts a show_dialog message. preShowInit then picks the page: the
 * explicit name, else the lowercased mode name plus .html, else index.html. The WebViewClient
 * hides the loading view when a page finishes and records the shown mode in Config.shownHelpSet.
 * It shows the donate button only on the about page and hands market, http and mailto links to the
 * activity through messages.
 */
package plasma.editor.ver2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class HelpDialog extends AbstractDialog {

	public static void showDialog(String page) {
		// Each overload clears the selectors it does not use, so an earlier call's choice cannot
		// leak into this one.
		modeToShow = null;
		detailsToShow = null;
		pageName = page;
		Message.sync("show_dialog", 269, null);
	}

	public static void showDialog(Modes toShow) {
		pageName = null;
		detailsToShow = null;
		modeToShow = toShow;
		Message.sync("show_dialog", 269, null);
	}

	public static void showDialog(Modes toShow, String details) {
		pageName = null;
		detailsToShow = details;
		modeToShow = toShow;
		Message.sync("show_dialog", 269, null);
	}

	public HelpDialog(Context context) {
		super(context);
	}

	private WebView help;
	private View loading;
	private Button donateBtn;
	private boolean needToFollowAnchor;

	private static Modes modeToShow;
	private static String detailsToShow;
	private static String pageName;

	private String initUrl;

	@Override
	public void preShowInit() {
		String page = "index.html";
		if (pageName != null) {
			page = pageName;
		} else {
			if (modeToShow != null) {
				// For example, a mode named BASE opens base.html.
				page = modeToShow.name().toLowerCase() + ".html";
			}
		}
		initUrl = "file:///android_res/raw/" + page;
		// For a page with an anchor, onPageFinished reloads the same URL once and then clears this
		// flag, so the reload does not repeat.
		needToFollowAnchor = page.contains("#");
		if (Config.fileLog) {
			FileLog.d("about to load [" + initUrl + "]");
		}
		help.clearCache(true);
		help.loadUrl(initUrl);
		help.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		donateBtn.setVisibility(View.GONE);
	}

	@Override
	public void init() {
		baseInit(R.layout.help);
		cancelBtn.setText(R.string.common_return);
		titleTextView.setText(R.string.simpleAlertTitle);
		fixWindowSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		help = (WebView) findViewById(R.id.helpWebView);
		loading = findViewById(R.id.helpLoading);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				help.stopLoading();
				// After a cancel the view is left holding a plain "..." text page.
				help.loadData("...", "text/plain", "UTF-8");
			}
		});
		donateBtn = (Button) findViewById(R.id.donateBtn);
		donateBtn.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View view) {
				HelpDialog.this.cancel();
				// Pro builds go straight to the donate options. Otherwise a warning offers to
				// continue anyway or to open the pro app's market page.
				if (Config.isPro) {
					DonateOptionsDialog.showDialog();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(HelpDialog.this.getContext());
					builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(R.string.donate_warning_pro);
					builder.setPositiveButton(R.string.common_ignore, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DonateOptionsDialog.showDialog();
						}
					});
					builder.setNeutralButton(R.string.msgBuySimplectorPro, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message.sync("instruction_to_processor_activity", "external", "market://details?id=plasma.vector.editor.app.pro");
						}
					});
					builder.create().show();
				}
			}
		});
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				if (Config.fileLog) {
					FileLog.d("onLoadResource [" + url + "]");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (Config.fileLog) {
					FileLog.d("onPageStarted [" + url + "]");
				}
				// Runs on every page start, so the donate button follows whichever page is being
				// loaded.
				if (url.contains("about.html")) {
					donateBtn.setVisibility(View.VISIBLE);
				} else {
					donateBtn.setVisibility(View.GONE);
				}
				// External schemes are not loaded in the WebView; loading is stopped and the URL
				// is passed to the activity.
				if (url.startsWith("market") || url.startsWith("http")) {
					help.stopLoading();
					Message.sync("instruction_to_processor_activity", "external", url);
				}
				if (url.startsWith("mailto:")) {
					help.stopLoading();
					// Only the trimmed text after the mailto: prefix is passed on.
					String mail = url.replaceFirst("mailto:", "");
					mail = mail.trim();
					Message.sync("instruction_to_processor_activity", "mail", mail);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (Config.fileLog) {
					FileLog.d("onPageFinished [" + url + "]");
				}
				loading.setVisibility(View.GONE);
				// The set only gains the mode the first time its help page finishes loading.
				if (modeToShow != null && !Config.shownHelpSet.contains(modeToShow)) {
					Config.shownHelpSet.add(modeToShow);
				}
				if (needToFollowAnchor) {
					needToFollowAnchor = false;
					help.loadUrl(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (Config.fileLog) {
					FileLog.d("onReceivedError code [" + errorCode + "], [" + description + "], [" + failingUrl + "]");
				}
				// Each reported error stops loading and, 100 ms later, reruns preShowInit. That
				// reloads the page picked from the current static selectors, so a page that keeps
				// failing is retried again on every error.
				help.stopLoading();
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						preShowInit();
					}
				}, 100);
			}
		};
		help.setWebViewClient(wvc);
		help.setWebChromeClient(new WebChromeClient());
	}

}
