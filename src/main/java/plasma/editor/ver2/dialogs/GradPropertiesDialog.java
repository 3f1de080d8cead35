/*
 * Edits a gradient's type, tile mode and color stops. showDialog stores a new Gradient built from
 * the caller's one in a static field, then posts a show_dialog message carrying the caller's
 * runnable. preShowInit resets the changed flag, sets both spinners and builds one GradStopRow per
 * stop color. The add and remove stop listeners build new position and color arrays, pass them to
 * initStopPoints and rebuild the rows. The color button writes the palette's choice straight into
 * the gradient's colors. OK copies the spinner choices into the gradient, sets changed and closes
 * the dialog.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.vectors.Gradient;
import plasma.vector.editor.app.common.R;

public class GradPropertiesDialog extends AbstractDialog {

	private static final String TAG = "GradPropertiesDialog";
	/**
	 * Set from outside and read in preShowInit to enable or disable both spinners.
	 */
	public static boolean enableTypeEdit;
	public static Gradient gradient;
	/**
	 * Only the OK button sets this to true. Stop and color edits change the static gradient
	 * immediately, whether or not OK is pressed.
	 */
	public static boolean changed;

	public static void showDialog(Gradient gradientToEdit, Runnable onChangedRunnable) {
		// Edits go to this new object in the static field, not to gradientToEdit.
		gradient = new Gradient(gradientToEdit);
		Message.sync("show_dialog", 265, onChangedRunnable);
	}

	public GradPropertiesDialog(Context context) {
		super(context);
	}

	Spinner typeSpinner;
	Spinner modeSpinner;
	ViewGroup stopsPanel;
	GradStopRow[] stops;
	Button addStopButtons[];

	@Override
	public void preShowInit() {
		changed = false;
		// Spinner positions are used as values. The type index and the TileMode ordinal must match
		// the order of the gradient_type and gradient_tile_mode arrays; the OK handler maps them
		// back the same way.
		typeSpinner.setSelection(gradient.type);
		modeSpinner.setSelection(gradient.mode.ordinal());
		modeSpinner.setEnabled(enableTypeEdit);
		typeSpinner.setEnabled(enableTypeEdit);
		rebuildStopsPanel();
	}

	private void rebuildStopsPanel() {
		// While the rows are being replaced, rebuildLock makes the add and remove listeners ignore
		// clicks.
		rebuildLock = true;
		stopsPanel.removeAllViews();
		stops = new GradStopRow[gradient.colors.length];
		addStopButtons = new Button[stops.length - 1];
		for (int i = 0; i < stops.length; i++) {
			GradStopRow vg = new GradStopRow(getContext());
			ViewGroup.inflate(getContext(), R.layout.grad_stop_line, vg);
			// The row index is how the listeners map a clicked button back to the stop it edits.
			vg.initControls(i);
			vg.labelText.setText(RenderUtils.getCuteFloat(gradient.pointsPositions[i]));
			vg.changeColorBtn.setOnClickListener(changeColorBtnListener);
			vg.addStopBtn.setOnClickListener(attStopBtnListener);
			vg.removeStopBtn.setOnClickListener(delStopBtnListener);
			vg.colorText.setText(RenderUtils.getArgbString(gradient.colors[i]));
			vg.colorPreview.setBackgroundColor(gradient.colors[i]);
			// The first stop cannot be removed and the last can be neither removed nor given a
			// stop after it. So add always has a stop at pos + 1, and remove never deletes an
			// endpoint. For example, with three stops only the middle row shows both buttons.
			if (i == 0) {
				vg.removeStopBtn.setVisibility(View.GONE);
				vg.labelText.setText(getContext().getString(R.string.gradient_start_label));
			}
			if (i == stops.length - 1) {
				vg.removeStopBtn.setVisibility(View.GONE);
				vg.addStopBtn.setVisibility(View.GONE);
				vg.labelText.setText(getContext().getString(R.string.gradient_end_label));
			}
			stops[i] = vg;
			stopsPanel.addView(vg);
		}
		rebuildLock = false;
	}

	@Override
	public void init() {
		baseInit(R.layout.grad_properties);
		titleTextView.setText(R.string.gradient_props_title);
		stopsPanel = (ViewGroup) findViewById(R.id.gradStops);
		typeSpinner = (Spinner) findViewById(R.id.gradPropsType);
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.gradient_type,
				android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		modeSpinner = (Spinner) findViewById(R.id.gradPropsTileMode);
		ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.gradient_tile_mode,
				android.R.layout.simple_spinner_item);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(modeAdapter);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changed = true;
				gradient.type = typeSpinner.getSelectedItemPosition();
				gradient.mode = Shader.TileMode.values()[modeSpinner.getSelectedItemPosition()];
				GradPropertiesDialog.this.cancel();
			}
		});
	}

	private SafeOnClickListener changeColorBtnListener = new SafeOnClickListener() {
		@Override
		public void realOnClick(View view) {
			// The button sits two levels below its GradStopRow in the inflated grad_stop_line
			// layout, so this cast depends on that nesting depth.
			final GradStopRow gv = (GradStopRow) view.getParent().getParent();
			// The palette starts from the color currently shown in the row's text.
			ColorPaletteDialog.chosenColor = Color.parseColor("#" + gv.colorText.getText());
			ColorPaletteDialog.showDialog(new Runnable() {
				public void run() {
					if (ColorPaletteDialog.isColorChosen) {
						RenderUtils.updateViewColor(gv.colorPreview, ColorPaletteDialog.chosenColor);
						String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
						gv.colorText.setText(cText);
						// The new color is written into the gradient without setting changed.
						gradient.colors[gv.rowNum] = ColorPaletteDialog.chosenColor;
					}
				}
			});
		}
	};

	private boolean rebuildLock;

	private SafeOnClickListener attStopBtnListener = new SafeOnClickListener() {
		public void realOnClick(View view) {
			if (!rebuildLock) {
				GradStopRow gv = (GradStopRow) view.getParent().getParent();
				int pos = gv.rowNum;
				// New stops stop being added once there are 30.
				if (gradient.pointsPositions.length < 30) {
					float[] positions = new float[gradient.pointsPositions.length + 1];
					int[] colors = new int[positions.length];
					// The new stop goes between pos and pos + 1. For example, with positions [0,
					// 0.5, 1] and pos 0, the copies give [0, _, 0.5, 1]. The gap gets (0 + 0.5) /
					// 2 = 0.25, giving [0, 0.25, 0.5, 1].
					System.arraycopy(gradient.pointsPositions, 0, positions, 0, pos + 1);
					System.arraycopy(gradient.colors, 0, colors, 0, pos + 1);
					System.arraycopy(gradient.pointsPositions, pos + 1, positions, pos + 2, gradient.pointsPositions.length - pos - 1);
					System.arraycopy(gradient.colors, pos + 1, colors, pos + 2, gradient.colors.length - pos - 1);
					positions[pos + 1] = (gradient.pointsPositions[pos] + gradient.pointsPositions[pos + 1]) / 2;
					// The inserted stop takes the color of the stop after it, so the gradient
					// looks the same until it is edited.
					colors[pos + 1] = gradient.colors[pos + 1];
					gradient.initStopPoints(positions, colors);
					rebuildStopsPanel();
				} else {
					Log.w(TAG, "gradient points limit riched");
				}
			}
		}
	};

	private SafeOnClickListener delStopBtnListener = new SafeOnClickListener() {
		public void realOnClick(View view) {
			if (!rebuildLock) {
				GradStopRow gv = (GradStopRow) view.getParent().getParent();
				int pos = gv.rowNum;
				// Drops index pos from both arrays. For example, [0, 0.25, 0.5, 1] with pos 2
				// becomes [0, 0.25, 1]. Because the end rows hide the remove button, pos is always
				// an inner index.
				float[] positions = new float[gradient.pointsPositions.length - 1];
				int[] colors = new int[positions.length];
				System.arraycopy(gradient.pointsPositions, 0, positions, 0, pos);
				System.arraycopy(gradient.colors, 0, colors, 0, pos);
				System.arraycopy(gradient.pointsPositions, pos + 1, positions, pos, gradient.pointsPositions.length - pos - 1);
				System.arraycopy(gradient.colors, pos + 1, colors, pos, gradient.colors.length - pos - 1);
				gradient.initStopPoints(positions, colors);
				rebuildStopsPanel();
			}
		}
	};

	/**
	 * A LinearLayout that holds one inflated stop line, caches its child views and remembers which
	 * stop it shows.
	 */
	private static class GradStopRow extends LinearLayout {

		public GradStopRow(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GradStopRow(Context context) {
			super(context);
		}

		private Button addStopBtn;
		private Button removeStopBtn;
		private View colorPreview;
		private TextView labelText;
		private TextView colorText;
		private Button changeColorBtn;
		private int rowNum;

		/**
		 * Must run after the layout has been inflated into the row, since findViewById searches
		 * the row's children.
		 */
		private void initControls(int rowNum) {
			this.rowNum = rowNum;
			colorPreview = findViewById(R.id.gradStopPreviewId);
			labelText = (TextView) findViewById(R.id.gradStopLabelId);
			colorText = (TextView) findViewById(R.id.gradStopColorTextId);
			changeColorBtn = (Button) findViewById(R.id.gradStopColorBtnId);
			addStopBtn = (Button) findViewById(R.id.gradStopAddBtnId);
			removeStopBtn = (Button) findViewById(R.id.gradStopRemoveBtnId);
		}

	}

}
