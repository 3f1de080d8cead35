/*
 * Turns one slider, a numeric text field and minus, plus and apply buttons found under a root view
 * into an editor for one colour channel, holding an integer from 0 to maxValue. The slider
 * position from 0 to 1 is the stored value; getValue scales it to an integer, and the text field
 * mirrors that integer. Dragging, the buttons and typed text all end by passing the new value to
 * the change listener. The static factories set the slider's gradient and the maximum: 255 for
 * ARGB channels and 100 for CMYK channels.
 */
package plasma.editor.ver2.dialogs.color;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import plasma.graphics.views.ColorComponentSlider;
import plasma.vector.editor.app.common.R;

public class ColorComponent {
	/**
	 * Receives the component that changed and its new integer value.
	 */
	interface ColorComponentValueChangedListener {
		void change(ColorComponent cc, int value);
	}
	
	private ColorComponentSlider slider;
	private TextView valueView;
	
	/**
	 * Stays 0 until setMaxValue is called; every factory sets it right after construction.
	 */
	private int maxValue;
	private ColorComponentValueChangedListener listener;
	
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	public ColorComponentSlider getSlider() {
		return slider;
	}
	
	/**
	 * Values outside 0..maxValue are ignored, so the slider and text keep their old value. For
	 * example, with max 255 a value of 128 puts the slider at about 0.502. This method does not
	 * call the listener itself.
	 */
	public void setValue(int value) {
		if(value>=0 && value <=maxValue) {
			slider.setSliderPosition(((float)value)/((float)maxValue));
			valueView.setText(""+value);
		}
	}
	
	/**
	 * Rounds the slider fraction to the nearest integer. For example, 0.5 with max 255 gives
	 * 127.5, which rounds to 128.
	 */
	public int getValue() {
		return Math.round(slider.getSliderPosition()*(float)maxValue);
	}
	
	private void notifyListener() {
		if(listener != null) listener.change(this, getValue());
	}
	
	/**
	 * Accepts typed text only if it is an integer within range; only then is the slider moved and
	 * the listener told. In every case the field is rewritten from the slider. For example, typing
	 * "300" with max 255 reverts the field to the previous value.
	 */
	private void applyTextChange() {
		String value = valueView.getText().toString();
		try {
			int newValue = Integer.parseInt(value);
			if(newValue>=0 && newValue<=maxValue) {
				slider.setSliderPosition(((float)newValue)/((float)maxValue));
				notifyListener();
			}
		} catch (Exception e) {
			//BAD value
		}
		valueView.setText(""+getValue());
	}
	
	
	public ColorComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		this.listener = changeListener;
		slider = (ColorComponentSlider)rootView.findViewById(R.id.colorComponentSlider);
		valueView = (TextView)rootView.findViewById(R.id.colorComponentValue);
		valueView.setText("0");
		
		Button minus = (Button)rootView.findViewById(R.id.colorComponentMinusButton);
		Button plus = (Button)rootView.findViewById(R.id.colorComponentPlusButton);
		Button apply = (Button)rootView.findViewById(R.id.colorComponentApplyButton);
		
		// Dragging updates the text and notifies; the value reported is the rounded integer, not
		// the raw fraction.
		slider.addListener(new ColorComponentSlider.ChangeListener() {
			@Override
			public void valueChanged(ColorComponentSlider slider, float valueInPercent) {
				valueView.setText(""+getValue());
				notifyListener();
			}
		});
		
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 0, setValue ignores -1, but the listener is still called with the unchanged
				// value.
				setValue(getValue()-1);
				notifyListener();
			}
		});
		
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(getValue()+1);
				notifyListener();
			}
		});
		
		// Typed text is applied only when the field loses focus.
		valueView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					applyTextChange();
				}
			}
		});
		// Clearing focus fires the focus listener above, so this button goes through
		// applyTextChange.
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valueView.clearFocus();
			}
		});
	}
	
	/**
	 * Red channel: gradient from black to red, range 0..255. The green, blue and alpha factories
	 * below differ only in the end colour.
	 */
	public static ColorComponent redComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.BLACK);
		ccs.setBaseColorEnd(Color.RED);
		cc.setMaxValue(255);
		return cc;
	}
	
	
	public static ColorComponent greenComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.BLACK);
		ccs.setBaseColorEnd(Color.GREEN);
		cc.setMaxValue(255);
		return cc;
	}
	
	public static ColorComponent blueComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.BLACK);
		ccs.setBaseColorEnd(Color.BLUE);
		cc.setMaxValue(255);
		return cc;
	}
	
	
	public static ColorComponent alphaComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.BLACK);
		ccs.setBaseColorEnd(Color.WHITE);
		cc.setMaxValue(255);
		return cc;
	}

	
	/**
	 * CMYK channels run from white to the ink colour in percent, 0..100; K ends at black.
	 */
	public static ColorComponent cCmykComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.WHITE);
		ccs.setBaseColorEnd(Color.CYAN);
		cc.setMaxValue(100);
		return cc;
	}
	
	public static ColorComponent mCmykComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.WHITE);
		ccs.setBaseColorEnd(Color.MAGENTA);
		cc.setMaxValue(100);
		return cc;
	}
	
	public static ColorComponent yCmykComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.WHITE);
		ccs.setBaseColorEnd(Color.YELLOW);
		cc.setMaxValue(100);
		return cc;
	}
	
	public static ColorComponent kCmykComponent(View rootView, ColorComponentValueChangedListener changeListener) {
		ColorComponent cc = new ColorComponent(rootView, changeListener);
		ColorComponentSlider ccs = cc.getSlider();
		ccs.setBaseColorStart(Color.WHITE);
		ccs.setBaseColorEnd(Color.BLACK);
		cc.setMaxValue(100);
		return cc;
	}
}
