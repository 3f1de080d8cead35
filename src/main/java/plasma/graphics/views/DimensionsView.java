/*
 * Compound control for a length: an edit field holding the number and a spinner listing every
 * Dimensions unit, inflated from R.layout.dimensions. The type field tracks the unit the text is
 * currently written in. When the spinner selection changes, the text is converted from that unit
 * to the new one and rewritten, so the shown length stays the same. The getters read the text and
 * convert it from the spinner's unit.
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
import plasma.editor.ver2.NumberWithDimension;
import plasma.vector.editor.app.common.R;

public class DimensionsView extends LinearLayout {

	private Spinner spinner;

	private EditText text;

	private Dimensions type = Dimensions.px;

	public DimensionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DimensionsView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dimensions, this, true);
		spinner = (Spinner) root.findViewById(R.id.dimensionType);
		text = (EditText) root.findViewById(R.id.dimensionText);
		text.setText("0");
		ArrayAdapter<Dimensions> adapter = new ArrayAdapter<Dimensions>(getContext(),
				android.R.layout.simple_spinner_item, Dimensions.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
				Dimensions newType = (Dimensions) (spinner.getSelectedItem());
				setDimensionType(newType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Text that does not parse is treated as 1 before conversion. type changes only after the text
	 * is rewritten, so it always names the text's unit.
	 */
	private void setDimensionType(Dimensions newType) {
		if (type != null) {
			float value = getValueInChosenType(1);
			value = Dimensions.convert(value, type, newType);
			text.setText("" + value);
			type = newType;
		}
	}

	/**
	 * Returns the parsed text, or the given default, after logging, when the text is not a number.
	 */
	public float getValueInChosenType(float defaultValue) {
		try {
			defaultValue = Float.parseFloat(text.getText().toString());
		} catch (Exception e) {
			Log.e("DimensionsView", "unable to read value", e);
		}
		return defaultValue;
	}

	public float getValueInPx(float defaultValue) {
		return Dimensions.convert(getValueInChosenType(defaultValue), (Dimensions) (spinner
				.getSelectedItem()), Dimensions.px);
	}

	public void setValue(NumberWithDimension value) {
		setValue(value.getNumber(), value.getDimension());
	}

	/**
	 * type is set before the spinner moves, so the selection callback converts from dim to dim and
	 * leaves the text unchanged. The ordinal works as the spinner position because the adapter
	 * lists Dimensions.values() in order.
	 */
	public void setValue(float value, Dimensions dim) {
		if (dim == null)
			dim = Dimensions.px;
		type = dim;
		text.setText("" + value);
		spinner.setSelection(dim.ordinal());
	}

	/**
	 * Unlike the other getters, this one throws NumberFormatException when the text is not a
	 * number.
	 */
	public NumberWithDimension getValue() {
		return new NumberWithDimension(Float.parseFloat(text.getText().toString()),
				(Dimensions) spinner.getSelectedItem());
	}

	public float getValue(Dimensions type) {
		float result = 0;
		try {
			result = Float.parseFloat(text.getText().toString());
			result = Dimensions.convert(result, (Dimensions) spinner.getSelectedItem(), type);
		} catch (Exception e) {
			Log.e("Dimensions", "unable to read value", e);
		}
		return result;
	}

	public Dimensions getType() {
		return type;
	}

	public EditText getText() {
		return text;
	}

	/**
	 * Only the two child controls are toggled; the layout's own enabled flag is left unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
		text.setEnabled(enabled);
	}

}
