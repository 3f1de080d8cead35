/*
 * Edits a set of snap points as rows, one per point, each showing the point's key, x and y fields
 * and a delete button. The points live in the static points provider, which setInitValues fills;
 * OK writes the edited values back into it and sets change. Coordinates are shown multiplied by
 * 100 and divided by 100 when parsed. The delete, add and default buttons change points at once
 * and rebuild the rows through updateControls. preShowInit also calls updateControls, so init must
 * have run first to create list and the layout params.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.graphics.PointF;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.SnapPointsProvider;
import plasma.editor.ver2.SnapPointsProviderBase;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class SnapEditDialog extends AbstractDialog {

	public static void showDialog(Runnable r) {
		Message.sync("show_dialog", 525, r);
	}

	public static boolean change;
	public static SnapPointsProvider points;

	private LinearLayout list;
	private List<PointRow> inputs;
	
	public SnapEditDialog(final Context context) {
		super(context);
	}

	/**
	 * Creates the provider on first use and then fills it from orig with copyFrom. Every handler
	 * in this dialog edits this one object.
	 */
	public static void setInitValues(SnapPointsProvider orig) {
		if (points == null) points = new SnapPointsProviderBase();
		points.copyFrom(orig);
	}
	
	@Override public void preShowInit() {
		change = false;
		updateControls();
	}
	
	/**
	 * Rebuilds every row from the current contents of points, so values typed into rows but not
	 * yet applied are lost. inputs is filled in row order, which lets OK map each row back to its
	 * point by id.
	 */
	private void updateControls() {
		
		if (inputs == null) {
			inputs = new ArrayList<PointRow>();
		} else {
			inputs.clear();
		}
		
		list.removeAllViews();
		
		for (Map.Entry<Integer, PointF> point : points.getSnapPoints().entrySet()) {
			final PointF v = point.getValue();
			final int id = point.getKey();
			LinearLayout row = new LinearLayout(getContext());
			TextView i = new TextView(getContext());
			i.setLayoutParams(indexL);
			i.setText("" + id);
			i.setTextSize(12);
			// A stored 0.25 shows as "25.0".
			EditText x = getEditText("" + v.x*100);
			EditText y = getEditText("" + v.y*100);
			Button del = new Button(getContext());
			del.setOnClickListener(new SafeOnClickListener() {
				@Override public void realOnClick(View v) {
					// The point is removed from points right away, not when OK is pressed, and the
					// rebuild drops edits in other rows.
					points.getSnapPoints().remove(id);
					updateControls();
				}
			});
			del.setText("-");
			del.setLayoutParams(btnL);
			row.addView(i);
			row.addView(x);
			row.addView(y);
			row.addView(del);
			final PointRow pr = new PointRow();
			pr.id = id;
			pr.x = x;
			pr.y = y;
			pr.del = del;
			pr.indexView = i;
			inputs.add(pr);
			list.addView(row);
		}
		
	}

	private EditText getEditText(String value) {
		EditText input = new EditText(getContext());
		input.setLayoutParams(valueL);
		input.setText(value);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setTextSize(10);
		return input;
	}
	
	LinearLayout.LayoutParams indexL;
	LinearLayout.LayoutParams valueL;
	LinearLayout.LayoutParams btnL;
	
	@Override public void init() {
		baseInit(R.layout.adv_snap_edit);
		
		titleTextView.setText(R.string.adv_snap_edit_title);
		
		indexL = new LinearLayout.LayoutParams(GraphicsConfig.scale(20), LinearLayout.LayoutParams.WRAP_CONTENT);
		indexL.leftMargin = GraphicsConfig.scale(5);
		indexL.rightMargin = GraphicsConfig.scale(5);
		indexL.gravity = Gravity.CENTER;
		valueL = new LinearLayout.LayoutParams(GraphicsConfig.scale(100), LinearLayout.LayoutParams.WRAP_CONTENT);
		valueL.rightMargin = GraphicsConfig.scale(5);
		btnL = new LinearLayout.LayoutParams(GraphicsConfig.scale(40), LinearLayout.LayoutParams.WRAP_CONTENT);
		btnL.rightMargin = GraphicsConfig.scale(5);
		
		list = (LinearLayout) findViewById(R.id.advSnapPoints);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// Rows are written in order. If one fails to parse, earlier rows are already
					// updated, and the catch rebuilds the list from points, so the bad field
					// reverts while change stays false.
					for (PointRow pr : inputs) {
						PointF v2 = points.getSnapPoints().get(pr.id);
						v2.x = Float.parseFloat(pr.x.getText().toString())/100;
						v2.y = Float.parseFloat(pr.y.getText().toString())/100;
					}
					change = true;
					cancel();
				} catch (Exception e) {
					updateControls();
				}
			}
		});
		
		final EditText addX = (EditText) findViewById(R.id.advSnapPointsAddX);
		final EditText addY = (EditText) findViewById(R.id.advSnapPointsAddY);
		Button addBtn = (Button) findViewById(R.id.advSnapPointsAddBtn);
		addBtn.setOnClickListener(new SafeOnClickListener() {
			@Override public void realOnClick(View v) {
				try {
					PointF v2 = new PointF();
					// Inputs 50 and -10 add the point (0.5, -0.1). On a parse failure nothing is
					// added and the add fields keep their text.
					v2.x = Float.parseFloat(addX.getText().toString())/100;
					v2.y = Float.parseFloat(addY.getText().toString())/100;
					points.addSnapPoint(v2);
					addX.setText("");
					addY.setText("");
					updateControls();
				} catch (Exception e) {
					updateControls();
				}
			}
		});
		
		Button defaultBtn = (Button) findViewById(R.id.advSnapPointsDefaultBtn);
		defaultBtn.setOnClickListener(new SafeOnClickListener() {
			@Override public void realOnClick(View v) {
				// Resets points with initDefaultPoints and redraws the rows; like delete, this
				// takes effect without OK.
				points.initDefaultPoints();
				updateControls();
			}
		});
	}
	
	/**
	 * Ties one rendered row to its point key and its two input fields.
	 */
	private class PointRow {
		
		EditText x;
		EditText y;
		Button del;
		int id;
		TextView indexView;
		
	}
	
}
