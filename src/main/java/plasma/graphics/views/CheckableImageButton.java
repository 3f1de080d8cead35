/*
 * Image button that toggles a checked state on a single tap, tints its background while checked,
 * and tells single taps, double taps and long presses apart. performClick counts taps and posts
 * tapProcessor after the double-tap delay, and that runnable fires the listeners that match the
 * count. onTouchEvent posts longPressProcessor on touch down. If that runs before touch up, it
 * sets clickCanceled, so performClick swallows the click that follows the release. One Handler
 * runs every timer, and the flags and counter are shared by these callbacks.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import plasma.editor.ver2.config.ControlsConfig;

public class CheckableImageButton extends ImageButton {
	
	/**
	 * Defaults shared by new buttons: an ARGB tint and a mode that paints it only over the
	 * background's opaque pixels.
	 */
	private static int defaultFilterColor = 0xe0ffff00;
	private static PorterDuff.Mode defaultFilterMode = PorterDuff.Mode.SRC_ATOP;
	
	public CheckableImageButton(Context context) {
		super(context);
	}

	public CheckableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private int filterColor = defaultFilterColor;
	private PorterDuff.Mode filterMode = defaultFilterMode;
	
	private boolean checked;
	
	private View.OnClickListener singleTapListener;
	private View.OnClickListener doubleTapListener;
	private View.OnClickListener longPressListener;
	private View.OnClickListener checkListener;
	private View.OnClickListener uncheckListener;
	
	public boolean isChecked() {
		return checked;
	}
	
	public int getFilterColor() {
		return filterColor;
	}
	
	public void setFilterColor(int filterColor) {
		this.filterColor = filterColor;
	}
	
	public PorterDuff.Mode getFilterMode() {
		return filterMode;
	}
	
	public void setFilterMode(PorterDuff.Mode filterMode) {
		this.filterMode = filterMode;
	}

	/**
	 * mutate() gives this button its own drawable state, so the filter does not tint other views
	 * that share the background; postInvalidate may be called off the UI thread.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked)
			getBackground().mutate().setColorFilter(filterColor, filterMode);
		else
			getBackground().mutate().clearColorFilter();
		postInvalidate();
	};
	
	/**
	 * The Handler is created with the button, so posted runnables run on the thread that built it.
	 */
	private Handler handler = new Handler();
	
	// Runs after the tap delay: a single tap toggles the checked state,
	// two taps within the delay fire the double-tap listener.
	private Runnable tapProcessor = new Runnable() {
		@Override
		public void run() {
			// Trace: tap one sets the counter to 1 and posts this runnable, and tap two within the
			// delay makes it 2 and posts again. The first run sees 2, fires double-tap and resets
			// to 0, then the second run sees 0 and does nothing. Three or more taps in the window
			// fire nothing.
			if (tapCounter == 1) {
				setChecked(!isChecked());
				if (checked) {
					if (checkListener != null)
						checkListener.onClick(CheckableImageButton.this);
				} else {
					if (uncheckListener != null)
						uncheckListener.onClick(CheckableImageButton.this);
				}
				if (singleTapListener != null)
					singleTapListener.onClick(CheckableImageButton.this);
			}
			if (tapCounter == 2) {
				if (doubleTapListener != null)
					doubleTapListener.onClick(CheckableImageButton.this);
			}
			tapCounter = 0;
		}
	};
	
	private Runnable longPressProcessor = new Runnable() {
		@Override
		public void run() {
			// The posted runnable is never removed, so only the flag set on touch up stops a late
			// run from firing.
			if (!longPressCanceled && longPressListener != null) {
				clickCanceled = true;
				longPressListener.onClick(CheckableImageButton.this);
			}
		}
	};
	
	private boolean longPressCanceled;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			longPressCanceled = false;
			handler.postDelayed(longPressProcessor, ControlsConfig.longPressPeriodMS);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			longPressCanceled = true;
		}
		return super.onTouchEvent(event);
	}
	
	private boolean clickCanceled;
	private int tapCounter;
	
	@Override
	public boolean performClick() {
		boolean result;
		// A long press swallows exactly one click, which is reported as handled.
		if (clickCanceled) {
			result = true;
			clickCanceled = false; 
		} else {
			tapCounter++;
			handler.postDelayed(tapProcessor, ControlsConfig.doubleTapPeriodMS);
			result = super.performClick();
		}
		return result;
	}
	
	public void setSingleTapListener(View.OnClickListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}
	
	public void setDoubleTapListener(View.OnClickListener doubleTapListener) {
		this.doubleTapListener = doubleTapListener;
	}
	
	public void setCheckListener(View.OnClickListener checkListener) {
		this.checkListener = checkListener;
	}
	
	public void setUncheckListener(View.OnClickListener uncheckListener) {
		this.uncheckListener = uncheckListener;
	}
	
}
