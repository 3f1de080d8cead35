/*
 * A compound widget that inflates width and height text fields and a spinner of Dimensions units.
 * Choosing a unit converts both shown numbers from the previous unit into the new one, then
 * notifies the listener. The type field records which unit the fields are written in, and the
 * setters update it together with the spinner. Getters return the values either as typed or
 * converted to pixels.
 */
package plasma.graphics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import plasma.editor.ver2.Dimensions;
import plasma.vector.editor.app.common.R;

public class WidthHeightDimensionsView extends LinearLayout  {
	private EditText textWidth;
	private EditText textHeight;
	private Spinner spinner;
	private DimensionListener listener;
	/**
	 * The unit in which the numbers in the two text fields are currently written.
	 */
	private Dimensions type = Dimensions.px;
	
	public WidthHeightDimensionsView(Context context) {
		super(context);
		init();
	}

	public WidthHeightDimensionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.width_height, this,true);
		spinner = (Spinner)root.findViewById(R.id.dimensionType);
		textWidth = (EditText)root.findViewById(R.id.widthText);
		textWidth.setText("0");
		textHeight = (EditText)root.findViewById(R.id.heightText);
		textHeight.setText("0");
		ArrayAdapter<Dimensions> adapter = new ArrayAdapter<Dimensions>(getContext(), android.R.layout.simple_spinner_item, Dimensions.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// The fields are already converted by the time the listener hears of the new unit.
				// After setValuesFromPixels or setValuesAs, type already equals the selected unit,
				// so this converts between the same unit.
				Dimensions newType =  (Dimensions)spinner.getSelectedItem();
				setDimensionType(newType);
				if(listener != null) {
					listener.onDimensionChosen(newType);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}

	/**
	 * Both fields must be converted while type still holds the old unit, so type is updated only
	 * at the end.
	 */
	private void setDimensionType(Dimensions newType) {
		if(type != null) {
			float value = getValueUnknownType(textWidth);
			value = Dimensions.convert(value, type, newType);
			textWidth.setText("" + value);		
			 value = getValueUnknownType(textHeight);
			 value = Dimensions.convert(value, type, newType);
			textHeight.setText("" + value);
			type = newType;
		}		
	}
	
	public void selectDimensionType(Dimensions newType) {
		spinner.setSelection(newType.ordinal());
	}
	
	public void setValuesFromPixels(float width,float height,Dimensions shownType) {
		type = shownType;
		float widthInType = Dimensions.convert(width, Dimensions.px, type);
		textWidth.setText("" + widthInType);
		float heightInType = Dimensions.convert(height, Dimensions.px, type);
		textHeight.setText("" + heightInType);		
		spinner.setSelection(type.ordinal());
	}
	
	public void setValuesAs(float width,float height,Dimensions shownType) {
		type = shownType;
		textWidth.setText("" + width);
		textHeight.setText("" +height);
		spinner.setSelection(type.ordinal());		
	}
	/**
	 * Empty or unparseable text is logged and read as 0.
	 */
	private float getValueUnknownType(EditText source) {
		float result = 0;
		try {
			result = Float.parseFloat(source.getText().toString());
		} catch(Exception e) {
			Log.e("Dimensions", "unable to read value",e);
		}
		return result;
	}
	/**
	 * Converts from the spinner's selected unit rather than from type, and the two match once the
	 * selection callback has run.
	 */
	public float getWidthPxValue() {
		return Dimensions.convert(getValueUnknownType(textWidth), (Dimensions)spinner.getSelectedItem(), Dimensions.px);
	}
	
	public float getHeightPxValue() {
		return Dimensions.convert(getValueUnknownType(textHeight), (Dimensions)spinner.getSelectedItem(), Dimensions.px);
	}	
	
	public float getWidthInChosenDimension() {
		return getValueUnknownType(textWidth);
	}
	
	public float getHeightInChosenDimension() {
		return getValueUnknownType(textHeight);
	}
	public Dimensions getChosenDimension() {
		return type;
	}
	
	public static interface DimensionListener {
		public void onDimensionChosen(Dimensions newDimension);
	}
	
	public void setDimensionListener(DimensionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Enables or disables only the two fields and the spinner. The layout's own enabled state is
	 * left as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		textWidth.setEnabled(enabled);
		textHeight.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}
}
