/*
 * Hosts the vector editor: onCreate shows a starting layout and starts a background thread that
 * registers message listeners, loads configuration and the cached drawing, then builds the editor
 * view on the UI thread and imports whatever the launching intent carries. Other components talk
 * to the activity only through Message events, which it turns into browser or mail intents,
 * dialogs, billing calls or shutdown. Shutdown writes the drawing back to the same cache file,
 * saves configuration, unbinds billing and kills the process. Billing runs from binding the
 * service, through listing and buying items, to consuming the purchase in onActivityResult.
 * Throwables reaching the activity go to storeError.
 */
package plasma.vector.editor.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONObject;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.DonateItem;
import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.NoSelectionException;
import plasma.editor.ver2.State;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.dialogs.HelpDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.svg.SVGReader;
import plasma.graphics.vectors.svg.SVGWriter;

public class VectorEditorActivity extends Activity {

	/**
	 * Assigned only on the UI thread once the background init has finished, so it is null while
	 * the starting layout is shown.
	 */
	private InterfaceView view;
	/**
	 * Assigned by the background init thread; onCreateDialog checks it for null because a dialog
	 * can be requested before init is done.
	 */
	private BaseDialogs dialogProvider;
	/**
	 * Binding callbacks are the only writers of gpService; clearing it on disconnect makes every
	 * billing method skip its work.
	 */
	private ServiceConnection billingConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("Donate", "Service disconnected");
			gpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("Donate", "Service connected");
			gpService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	/**
	 * Null until the binding completes, which happens some time after initBilling returns, so each
	 * billing path tests it first.
	 */
	private IInAppBillingService gpService;
	/**
	 * Debounce flag: set after each mail request so a second request within the 200 ms delay is
	 * skipped; cleared when the delayed runnable ends, on resume, or by a forced call.
	 */
	private boolean emailRequestSubmitted;
	/**
	 * Same debounce rule as emailRequestSubmitted, applied to openExternalLink.
	 */
	private boolean openExtRequestSubmitted;
	/**
	 * Set by initBilling and called back from the list-loading thread, so the "init" command must
	 * come before "get_list".
	 */
	private DonateItem.ItemListener donateListener;

	/**
	 * The UI runnable is posted only after onCreateAsyncInitSequence returns, because checkVersion
	 * reads Config.appVersion and handOnIntent sends import messages that need Config, the SVG
	 * reader and the listeners to exist. The handler only covers throwables on initThread itself;
	 * the posted UI runnable runs on the main thread.
	 */
	protected void createInit() {
		Thread initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				onCreateAsyncInitSequence();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view = interfaceViewInstance();
						setContentView(view);
						Message.sync("mode_changed", Modes.BASE);
						State.current.showViewPortCenter();
						checkVersion();
						handOnIntent(getIntent());
					}
				});
			}
		});
		initThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				storeError(ex);
			}
		});
		initThread.start();
	}

	/**
	 * An SVG to view or shared, or an image shared to the app, is loaded once the editor is up.
	 */
	private void handOnIntent(Intent intent) {
		// ACTION_VIEW always imports the data URI as SVG; ACTION_SEND imports EXTRA_STREAM, as SVG
		// only for type image/svg+xml, so for example image/png goes to import_image. Any other
		// intent imports nothing.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			Message.sync("import_svg", intent.getData());
		} else if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			Message.sync("image/svg+xml".equals(intent.getType()) ? "import_svg" : "import_image", intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	protected void resumeInit() {
		// Resetting both flags on resume keeps a request left pending when the user switched apps
		// from blocking the next one.
		emailRequestSubmitted = false;
		openExtRequestSubmitted = false;
		// State is rebound to this activity instance on every resume, before app_resume is
		// broadcast to listeners.
		State.init(VectorEditorActivity.this);
		Message.sync("app_resume");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("MAIN", "onCreate [" + this + "]");
		super.onCreate(savedInstanceState);
		try {
			// Placeholder layout until the init thread replaces it with the editor view.
			setContentView(R.layout.starting);
			createInit();
		} catch (Throwable t) {
			storeError(t);
		}
	}

	@Override
	protected void onResume() {
		Log.i("MAIN", "onResume [" + this + "]");
		super.onResume();
		try {
			resumeInit();
		} catch (Throwable t) {
			storeError(t);
		}
	}

	/**
	 * force drops a pending request's block. The intent is started 200 ms later through a Handler
	 * bound to the calling thread's looper; a failure to open the link is shown as an alert
	 * instead of being thrown.
	 */
	private void openExternalLink(final String url, boolean force) {
		if (force) {
			openExtRequestSubmitted = false;
		}
		if (!openExtRequestSubmitted) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} catch (Throwable e) {
						Log.e("MAIN", "Unable to open google play [" + url + "]", e);
						AlertDialog.Builder builder = new AlertDialog.Builder(VectorEditorActivity.this);
						builder.setMessage(R.string.error_open_browser);
						builder.setTitle(R.string.generic_error_title);
						builder.setPositiveButton(R.string.common_ok, null);
						builder.create().show();
					} finally {
						openExtRequestSubmitted = false;
					}
				}
			}, 200);
		} else {
			Log.w("MAIN", "skip ext request");
		}
		// Set even when the request was skipped; only the runnable's finally, a forced call or
		// resumeInit clears it.
		openExtRequestSubmitted = true;
	}

	private void openMail(final String mail, final String subject, final String text, final String fileName, boolean force) {
		if (force) {
			emailRequestSubmitted = false;
		}
		if (!emailRequestSubmitted) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
						i.putExtra(Intent.EXTRA_TEXT, text);
						if (fileName != null) {
							File f = new File(fileName);
							if (f.exists() && f.canRead()) {
								Uri uri = Uri.parse("file://" + f.getAbsoluteFile());
								i.putExtra(Intent.EXTRA_STREAM, uri);
							}
						}
						startActivity(i);
					} catch (Throwable e) {
						Log.e("MAIN", "Unable to open mail [" + mail + "]", e);
						AlertDialog.Builder builder = new AlertDialog.Builder(VectorEditorActivity.this);
						builder.setMessage(R.string.error_open_mail);
						builder.setTitle(R.string.generic_error_title);
						builder.setPositiveButton(R.string.common_ok, null);
						builder.create().show();
					} finally {
						emailRequestSubmitted = false;
					}
				}
			}, 200);
		} else {
			Log.w("MAIN", "skip email request");
		}
		emailRequestSubmitted = true;
	}

	/**
	 * Listeners are registered before Config and the SVG reader are set up. The reader loads
	 * tmp.svg from the cache directory, the same file asyncDestroy writes, so the drawing carries
	 * over between runs. With Config.fileLog on, a warning dialog is posted to the UI thread.
	 */
	protected void onCreateAsyncInitSequence() {
		Message.addEventListener("app_destroy", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				asyncDestroy();
			}
		});
		Message.addEventListener("app_kill", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("MAIN", "Trying to restart");
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								Log.i("APPKILLER", "stopping");
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
					}
				});
			}
		});
		Message.addEventListener("instruction_to_processor_activity", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				// params[0] picks the action; the checks are separate ifs, but since the strings
				// differ at most one branch runs per event.
				if ("save_config".equals(params[0])) {
					Config.save(VectorEditorActivity.this);
				}
				if ("external".equals(params[0])) {
					openExternalLink((String) params[1], false);
				}
				// Arguments are positional: 1 address, 2 subject, 3 body, 4 attachment path. A
				// missing or null entry keeps its default, so a bare "mail" event sends an empty
				// body with the app name as subject and no attachment.
				if ("mail".equals(params[0])) {
					String mail = "feedback@app.example";
					String subj = Config.longAppName;
					String text = "";
					String attach = null;
					if (params.length > 1 && params[1] != null) {
						mail = params[1].toString();
					}
					if (params.length > 2 && params[2] != null) {
						subj = params[2].toString();
					}
					if (params.length > 3 && params[3] != null) {
						text = params[3].toString();
					}
					if (params.length > 4 && params[4] != null) {
						attach = params[4].toString();
					}
					openMail(mail, subj, text, attach, false);
				}
				if ("error".equals(params[0])) {
					storeError((Throwable) params[1]);
				}
				// For donate, params[1] is the subcommand and params[2] its argument: a listener
				// for init, a DonateItem for purchase, nothing for get_list.
				if ("donate".equals(params[0])) {
					if ("init".equals(params[1])) {
						initBilling((DonateItem.ItemListener) params[2]);
					} else if ("get_list".equals(params[1])) {
						createDonateItemsList();
					} else if ("purchase".equals(params[1])) {
						proceedWithDonation((DonateItem) params[2]);
					}
				}
			}
		});
		Message.addEventListener("show_dialog", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				// showDialog takes only an id, so the optional callback is parked under the
				// subscriber key "dialog-<id>" for onPrepareDialog to pick up. A null is stored
				// when no callback is given, clearing one left by an earlier show.
				final int dialogId = ((Number) params[0]).intValue();
				Runnable callback = null;
				if (params.length > 1 && params[1] instanceof Runnable) {
					callback = (Runnable) params[1];
				}
				Message.getMessagesForSubscriber("dialog-" + dialogId).put("callback", callback);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Showing a dialog on a finishing activity is skipped and only logged.
						if (isFinishing()) {
							Log.w("Activity", "is finishing? " + isFinishing());
						} else {
							showDialog(dialogId);
						}
					}
				});
			}
		});
		dialogProvider = dialogProviderInstance();
		Config.init(this);
		State.current.svgReader = svgReaderInstance();
		State.current.svgWriter = svgWriterInstance();
		// Reads the cache file written by asyncDestroy.
		State.current.svgReader.load(this, getCacheDir().getAbsolutePath() + "/tmp.svg");
		if (Config.fileLog) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(VectorEditorActivity.this);
					builder.setMessage(R.string.sys_settings_logFileName_warn);
					builder.setTitle(R.string.common_warning);
					builder.setPositiveButton(R.string.common_ok, null);
					builder.create().show();
				}
			});
		}
	}

	/**
	 * Protected factories like this and the next three let a subclass supply its own reader,
	 * writer, view or dialog provider without changing the init sequence.
	 */
	protected SVGReader svgReaderInstance() {
		return new SVGReader();
	}

	protected SVGWriter svgWriterInstance() {
		return new SVGWriter();
	}

	protected InterfaceView interfaceViewInstance() {
		return new InterfaceView(this);
	}

	protected BaseDialogs dialogProviderInstance() {
		return new BaseDialogs();
	}

	/**
	 * The provider is asked first and init runs once per created dialog; when the provider is
	 * missing or returns null the platform default is used.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (dialogProvider != null) {
			AbstractDialog abstractDialog = dialogProvider.create(id, this);
			dialog = abstractDialog;
			if (abstractDialog != null) {
				abstractDialog.init();
			}
		}
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.d("DIALOG", "prepare dialog [" + dialog.getClass().getSimpleName() + "]");
		// preShowInit and the callback are refreshed on every show, so the callback always comes
		// from the latest show_dialog event for this id.
		if (dialog instanceof AbstractDialog) {
			((AbstractDialog) dialog).preShowInit();
			((AbstractDialog) dialog).callBackListener = (Runnable) Message.getMessagesForSubscriber("dialog-" + id).get("callback");
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * The placeholder layout goes up first, then a background thread saves: drawing to tmp.svg,
	 * config, billing unbind, log close. app_pause goes out before app_kill, whose listener kills
	 * the process on the UI thread, so nothing is saved after app_kill. Reached from onDestroy and
	 * from the exit confirmation.
	 */
	protected void asyncDestroy() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.starting);
			}
		});
		Thread stopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				State.current.svgWriter.write(getCacheDir().getAbsolutePath() + "/tmp.svg");
				Config.save(VectorEditorActivity.this);
				closeBilling();
				FileLog.close();
				Message.sync("app_pause");
				Message.sync("app_kill");
				Log.i("MAIN", "onPause [" + this + "] finalized");
			}
		});
		stopThread.start();
	}

	@Override
	protected void onDestroy() {
		Log.i("MAIN", "onDestroy [" + this + "]");
		super.onDestroy();
		asyncDestroy();
	}

	@Override
	protected void onStop() {
		Log.i("MAIN", "onStop [" + this + "]");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i("MAIN", "onPause [" + this + "]");
		super.onPause();
		// Only broadcasts app_pause; the drawing is written to the cache file only by
		// asyncDestroy.
		Message.sync("app_pause");
	}

	/**
	 * On a first run or any change of installed versionName, the help page is opened at the pro or
	 * base anchor and the new name is stored in Config.appVersion; it reaches disk when
	 * Config.save next runs.
	 */
	protected void checkVersion() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String ver = pi.versionName;
			if (!ver.equals(Config.appVersion)) {
				HelpDialog.showDialog("about.html#" + (Config.isPro ? "proVersion" : "baseVersion"));
				Config.appVersion = ver;
			}
		} catch (Exception e) {
			Log.e("MAIN", "unable to check version", e);
			if (Config.fileLog) {
				FileLog.d("unable to check version", e);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys go to State first; only keys it does not consume reach the default handling.
		return State.current.processKey(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (State.current.processKey(keyCode, event)) {
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// backButtonAction: 0 asks before exiting, 1 goes to the home screen
			if (ControlsConfig.backButtonAction == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.common_warning);
				builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Confirming exit runs the same save-and-kill path as onDestroy.
						asyncDestroy();
					}
				});
				builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setMessage(R.string.exitConfirmation);
				builder.create().show();
				result = true;
			} else if (ControlsConfig.backButtonAction == 1) {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * A NoSelectionException is treated as an expected result of asynchronous tap handling and
	 * only resets the mode, to VIDEO_BASE or BASE according to the current mode. Any other
	 * throwable builds a report of device, display, package, editor state and stack trace and
	 * offers to mail it.
	 */
	private void storeError(Throwable tr) {
		Log.e("MAIN", "uncaught error", tr);
		if (Config.fileLog) {
			FileLog.d("uncaught error", tr);
		}
		if (tr instanceof NoSelectionException) {
			Log.w("MAIN", "Special case of asynchronous tap event processing");
			if (Config.fileLog) {
				FileLog.d("Special case of asynchronous tap event processing");
			}
			if (State.current.currentMode.isVideoMode()) {
				Message.sync("mode_changed", Modes.VIDEO_BASE);
			} else {
				Message.sync("mode_changed", Modes.BASE);
			}
		} else {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				ps.println("====================\n");
				ps.println("SDK code:" + android.os.Build.VERSION.SDK);
				ps.println("SDK name:" + android.os.Build.VERSION.CODENAME);
				ps.println("BRAND:" + android.os.Build.BRAND);
				ps.println("DEVICE:" + android.os.Build.DEVICE);
				ps.println("MANUFACTURER:" + android.os.Build.MANUFACTURER);
				ps.println("MODEL:" + android.os.Build.MODEL);
				ps.println("PRODUCT:" + android.os.Build.PRODUCT);
				Display d = getWindowManager().getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				d.getMetrics(dm);
				ps.println("DISPLAY dpi:" + dm.densityDpi);
				ps.println("DISPLAY width:" + dm.widthPixels);
				ps.println("DISPLAY height:" + dm.heightPixels);
				ps.println("DISPLAY scale:" + dm.density);
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				ps.println("APP:" + pi.packageName);
				ps.println("VER code:" + pi.versionCode);
				ps.println("VER name:" + pi.versionName);
				ps.println("Current mode:" + State.current.currentMode);
				ps.println("Previous mode:" + State.current.previousMode);
				ps.println("Current scale:" + State.current.scale);
				ps.println("Thread name:" + Thread.currentThread().getName());
				tr.printStackTrace(ps);
				ps.println("\n====================\n");
				ps.println(getResources().getString(R.string.generic_error_details));
				ps.flush();
				// The report text is taken before the stream is closed; the UI runnable keeps only
				// this string.
				final String errorMessage = baos.toString();
				Log.i("MAIN", "report text to send:\n" + errorMessage);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(VectorEditorActivity.this);
						builder.setMessage(R.string.generic_error);
						builder.setTitle(R.string.generic_error_title);
						builder.setPositiveButton(R.string.generic_error_send, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// force is true so a mail request still marked pending cannot
								// block sending the report.
								openMail("feedback@app.example", "[ERROR] " + Config.longAppName, errorMessage, null, true);
							}
						});
						builder.setNegativeButton(R.string.generic_error_skip, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						// Both buttons call cancel, so this listener runs either way and returns
						// the editor to BASE mode.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Message.sync("mode_changed", Modes.BASE);
							}
						});
						builder.create().show();
						Log.e("MAIN", "stop");
					}
				});
				baos.close();
			} catch (Throwable e) {
				Log.e("MAIN", "Unable to report an error", e);
				if (Config.fileLog) {
					FileLog.d("Unable to report an error", e);
				}
			}
			Log.e("MAIN", "done");
		}
	}

	/**
	 * The billing query is a binder call and runs on its own thread. It asks for a fixed list of
	 * item ids; only RESPONSE_CODE 0 notifies the listener, as onStartSearch, one onItemFound per
	 * entry parsed from productId, price and title, then onStopSearch. A JSON error mid-list stops
	 * the loop before onStopSearch. Nothing happens while the service is not bound.
	 */
	private void createDonateItemsList() {
		if (gpService != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("Donate", "Load list of donate options");
					ArrayList<String> idList = new ArrayList<String>();
					idList.add("donate_001");
					idList.add("donate_002");
					idList.add("donate_003");
					idList.add("donate_005");
					idList.add("donate_010");
					idList.add("donate_025");
					idList.add("donate_050");
					Bundle queryList = new Bundle();
					queryList.putStringArrayList("ITEM_ID_LIST", idList);
					Log.d("Donate", "request result for id list [" + idList + "]");
					try {
						String packName = getPackageName();
						Bundle details = gpService.getSkuDetails(3, packName, "inapp", queryList);
						int code = details.getInt("RESPONSE_CODE");
						Log.d("Donate", "request result for package [" + packName + "] " + code);
						if (code == 0) {
							donateListener.onStartSearch();
							ArrayList<String> responseList = details.getStringArrayList("DETAILS_LIST");
							for (String response : responseList) {
								Log.d("Donate", "product: " + response);
								JSONObject object = new JSONObject(response);
								String id = object.getString("productId");
								String price = object.getString("price");
								String title = object.getString("title");
								donateListener.onItemFound(new DonateItem(id, title, price));
							}
							donateListener.onStopSearch();
						}
					} catch (Exception e) {
						Log.e("Donate", "unable to get products", e);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * bindService's result only says whether the billing service exists; gpService is set later by
	 * billingConn, so a get_list sent right after init can find it still null and do nothing.
	 */
	private void initBilling(final DonateItem.ItemListener donateListener) {
		VectorEditorActivity.this.donateListener = donateListener;
		boolean result = bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billingConn, Context.BIND_AUTO_CREATE);
		Log.d("Donate", "billing APIs found [" + result + "]");
		donateListener.onServiceFound(result);
	}

	/**
	 * On RESPONSE_CODE 0 the returned pending intent is launched with request code 22001, the same
	 * code onActivityResult checks.
	 */
	private void proceedWithDonation(final DonateItem item) {
		if (gpService != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("Donate", "about to request billing [" + item + "]");
					try {
						Bundle buyIntent = gpService.getBuyIntent(3, getPackageName(), item.id, "inapp", "developerPayload");
						int code = buyIntent.getInt("RESPONSE_CODE");
						Log.d("Donate", "code [" + code + "]");
						if (code == 0) {
							PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
							startIntentSenderForResult(pendingIntent.getIntentSender(), 22001, new Intent(), 0, 0, 0);
						}
					} catch (Exception e) {
						Log.e("Donate", "unable to donate", e);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Handled only while bound and for request code 22001. On RESULT_OK the user is thanked, then
	 * the purchase token is consumed so the same item can be bought again; getString throws if
	 * orderId, purchaseToken or developerPayload is absent, which skips consumption and is only
	 * logged.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (gpService != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("Donate", "requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
					if (requestCode == 22001) {
						int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
						String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
						data.getStringExtra("INAPP_DATA_SIGNATURE");
						Log.d("Donate", "buy responseCode [" + responseCode + "]");
						if (resultCode == RESULT_OK) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(VectorEditorActivity.this, R.string.donate_thanks, Toast.LENGTH_SHORT);
									toast.show();
								}
							});
							try {
								JSONObject jo = new JSONObject(purchaseData);
								Log.d("Donate", purchaseData);
								jo.getString("orderId");
								String purchaseToken = jo.getString("purchaseToken");
								jo.getString("developerPayload");
								Log.d("Donate", "about to consume [" + purchaseToken + "]");
								int response = gpService.consumePurchase(3, getPackageName(), purchaseToken);
								Log.d("Donate", "consume response code " + response);
							} catch (Exception e) {
								Log.e("Donate", "unable to donate", e);
							}
						}
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Unbinds only while gpService is set; after a disconnect it is null and unbindService is not
	 * called.
	 */
	private void closeBilling() {
		Log.d("Donate", "On destroy");
		if (gpService != null) {
			Log.d("Donate", "Unbind service");
			unbindService(billingConn);
		}
	}
}
