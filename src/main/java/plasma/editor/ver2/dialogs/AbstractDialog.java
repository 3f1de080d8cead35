package plasma.editor.ver2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.FileLog;
import plasma.vector.editor.app.common.R;

/**
 * Abstract class for dialogs
 */
public abstract class AbstractDialog extends Dialog {
	public AbstractDialog(final Context context) {
		super(context);
		// Subclasses close with cancel() from OK as well, so callBackListener runs after both OK
		// and Cancel; callers tell them apart by state the dialog leaves behind.
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (callBackListener != null) {
					callBackListener.run();
				}
			}
		});
	}

	/**
	 * Call this method before each show of Dialog
	 */
	public abstract void preShowInit();

	/**
	 * Call this method once, after first constructor call
	 */
	public abstract void init();

	/**
	 * Call this method to fit Window size to current view size
	 * 
	 * @param rootId1
	 *            the view id of first root view attached to the window
	 */
	protected void fitWindowSizeToView(final int rootId1) {
		// getWidth() and getHeight() are zero until the view has been laid out, so this only gives
		// a useful size once the dialog is on screen.
		View rootView = findViewById(rootId1);
		if (rootView != null) {
			if (Config.fileLog)
				FileLog.d("w:" + rootView.getWidth() + ", h:"
						+ rootView.getHeight());
			fixWindowSize(rootView.getWidth(), rootView.getHeight());
		}
	}

	protected void fixWindowSize(final int width, final int height) {
		final Window window = getWindow();
		WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
		// copyFrom keeps the window's other attributes, such as the fullscreen flag, so that only
		// width and height change.
		layoutparams.copyFrom(window.getAttributes());
		layoutparams.width = width;
		layoutparams.height = height;
		window.setAttributes(layoutparams);
	}

	protected void fitToWindowSize(final int maxWidth, final int maxHeight) {
		final Window window = getWindow();
		WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
		layoutparams.copyFrom(window.getAttributes());
		layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutparams.height = WindowManager.LayoutParams.MATCH_PARENT;
		// A cap applies only when it is positive and smaller than the screen. For example,
		// maxWidth 600 on an 800 px screen gives 600, but on a 480 px screen it stays
		// MATCH_PARENT. A cap of 0 means no cap.
		if (maxWidth > 0 && GraphicsConfig.screenWidth > maxWidth) {
			layoutparams.width = maxWidth;
		}
		if (maxHeight > 0 && GraphicsConfig.screenHeight > maxHeight) {
			layoutparams.height = maxHeight;
		}
		window.setAttributes(layoutparams);
	}

	protected void baseInit(int layoutId) {
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(layoutId);

		// Subclasses use titleTextView and okBtn without null checks, so their layouts must
		// contain these ids. The cancel button is optional.
		titleTextView = (TextView) findViewById(R.id.dialogTitle);

		okBtn = (Button) findViewById(R.id.dialogOkBtn);

		cancelBtn = (Button) findViewById(R.id.dialogCancelBtn);
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancel();
				}
			});
		}
	}

	protected void onCancel() {
	}

	/**
	 * Listener which can be set from outside, run when the dialog is
	 * cancelled
	 */
	public Runnable callBackListener;

	/**
	 * Common dialog elements like header, footer, etc.
	 */
	protected TextView titleTextView;
	protected Button okBtn;
	protected Button cancelBtn;

}
