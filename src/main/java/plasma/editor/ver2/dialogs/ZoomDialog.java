/*
 * Lets the user pick a zoom scale and a region to centre on, then applies both to the editor's
 * shared transform matrix. init builds the views and listeners and fills the fixed list of zoom
 * levels. preShowInit runs before each showing: it rebuilds the zoom spinner from the matrix's
 * current scale and resets the other controls, so init must already have filled zoomValues. The OK
 * button combines the chosen or a fitted scale with either the viewport or the selection bounds,
 * sends "imagecache_invalidated" and closes the dialog.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class ZoomDialog extends AbstractDialog {
	
	/**
	 * Pairs a scale factor with its label; toString returns the label, which is the text
	 * ArrayAdapter shows for each entry.
	 */
	class SpinnerItem {
		SpinnerItem(float z, String str) {
			zoom = z;
			name = str;
		}
		float zoom;
		String name;
		@Override
		public String toString() {
			return name;
		}
	}

	private CheckBox panMode;
	private Spinner zoom;
	private Spinner show;
	private SpinnerItem items[];
	/**
	 * The scale used by "show" positions 0 and 2. It starts as the matrix scale, is replaced by
	 * each zoom spinner pick, and falls back to 1 when nothing is selected.
	 */
	private float currentScale;
	
	private List<Float> zoomValues;
	
	/**
	 * Asks for the dialog through a synchronous "show_dialog" message instead of building it here.
	 */
	public static void showDialog() {
		Message.sync("show_dialog", 271, null);
	}

	public ZoomDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
		refreshSpinner();
		panMode.setChecked(false);
		// Position 0 keeps the zoom spinner usable, which matches the setEnabled(true) call below.
		show.setSelection(0);
		zoom.setEnabled(true);
	}
	
	/**
	 * Reads only MSCALE_X as the current zoom; setScaleAndShowcenter always writes the same factor
	 * to both axes. With 27 fixed levels the array holds 28 entries. For example, a scale of 1.5
	 * gets the label "150 %".
	 */
	private void refreshSpinner() {
		float matrix[] = new float[9];
		State.current.matrix_transform.getValues(matrix);
		currentScale = matrix[Matrix.MSCALE_X];
		int size = zoomValues.size()+1;
		items = new SpinnerItem[size];
		int i = 0;
		// first entry is the current scale, followed by the fixed zoom levels
		items[i++] = new SpinnerItem(currentScale, Math.round(currentScale*100)+" %");
		for(float z: zoomValues) {
			items[i++] = new SpinnerItem(z, Math.round(z*100)+" %");
		}
		
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zoom.setAdapter(adapter);
		// Entry 0 holds the unchanged current scale, so pressing OK without touching the spinner
		// keeps the zoom as it is.
		zoom.setSelection(0);
	}

	@Override
	public void init() {
		baseInit(R.layout.zoom);
		titleTextView.setText(R.string.zoomTitle);
		
		panMode = (CheckBox)findViewById(R.id.zoomPanSingleChk);
		show = (Spinner)findViewById(R.id.zoomPositionSpinner);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.zoomShowValues, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		show.setAdapter(adapter);
		
		// Positions 1 and 3 compute a fitting scale themselves, so the zoom spinner is disabled
		// for them.
		show.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				zoom.setEnabled(pos == 0 || pos==2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				zoom.setEnabled(true);
			}
			
		});
		
		zoom = (Spinner)findViewById(R.id.zoomSpinner);
		zoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// The spinner position indexes items directly, because the adapter was built from
				// that same array.
				currentScale = items[pos].zoom;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				currentScale = 1;
			}
			
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(panMode.isChecked()) Message.sync("mode_changed", Modes.ONE_FINGER_PAN);
				RectF rect = null;
				// rect stays null when nothing is selected. Cases 2 and 3 then do nothing, because
				// setScaleAndShowcenter ignores a null rect.
				if(!State.current.activeSelectionProvider.getSelection().isEmpty()) {
					State.current.activeSelectionProvider.getSelection().calculateBounds();
					rect = State.current.activeSelectionProvider.getSelection().getBounds();
				}
				
				int pos = show.getSelectedItemPosition();
				// 0 means chosen scale on the viewport, 1 fit the viewport, 2 chosen scale on the
				// selection, 3 fit the selection.
				switch(pos) {
					case 0:
						setScaleAndShowcenter(currentScale, State.current.viewport);
						break;
					case 1:
						setScaleAndShowcenter(calculateScale(State.current.viewport), State.current.viewport);
						break;
					case 2:
						setScaleAndShowcenter(currentScale, rect);
						break;
					case 3:
						setScaleAndShowcenter(calculateScale(rect), rect);
						break;
				}
				Message.sync("imagecache_invalidated");
				cancel();
			}
		});
		
		// Fixed zoom levels from 10 % to 2000 %, listed in rising order after the current-scale
		// entry.
		zoomValues = new ArrayList<Float>();
		
		zoomValues.add(0.1f);
		zoomValues.add(0.25f);
		zoomValues.add(0.5f);
		zoomValues.add(0.75f);
		zoomValues.add(1.0f);
		zoomValues.add(1.25f);
		zoomValues.add(1.5f);
		zoomValues.add(1.75f);
		zoomValues.add(2.f);
		zoomValues.add(3.f);
		zoomValues.add(4.f);
		zoomValues.add(5.f);
		zoomValues.add(6.f);
		zoomValues.add(7.f);
		zoomValues.add(8.f);
		zoomValues.add(9.f);
		zoomValues.add(10.f);
		zoomValues.add(11.f);
		zoomValues.add(12.f);
		zoomValues.add(13.f);
		zoomValues.add(14.f);
		zoomValues.add(15.f);
		zoomValues.add(16.f);
		zoomValues.add(17.f);
		zoomValues.add(18.f);
		zoomValues.add(19.f);
		zoomValues.add(20.f);
	}
	
	/**
	 * Picks the largest scale at which the whole rect fits on screen, less 48 px at each edge. For
	 * example, on a 1080x1920 screen a 500x800 rect gives scaleH (1920-96)/800=2.28 and scaleW
	 * (1080-96)/500=1.968, so the result is 1.968. A null rect gives 1.
	 */
	private float calculateScale(RectF rect) {
		float scale = 1.f;
		if(rect != null) {
			// leave room for the menus on both sides of the screen
			float menuSize = 48.f;
			float scaleH = (GraphicsConfig.screenHeight - 2.f*menuSize)/rect.height();
		    float scaleW = (GraphicsConfig.screenWidth - 2.f*menuSize)/rect.width();
			scale = Math.min(scaleH, scaleW);
		}
		return scale;
	}

	/**
	 * Replaces the whole matrix with a pure scale, which drops any earlier translation. It then
	 * refreshes the derived matrix before centring on the rect's centre. A null rect leaves the
	 * state untouched.
	 */
	private void setScaleAndShowcenter(float scale, RectF rect) {
		if(rect != null) {
			State.current.matrix_transform.setScale(scale, scale);
			State.current.refreshCurrentMatrix();
			State.current.showAtCenter(rect.centerX(), rect.centerY());
		}
	}
}
