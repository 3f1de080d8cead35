/*
 * Dialog for editing every vertex of a BLineFigure as numbers. setInitValues copies the figure's
 * linked vertex chain into the static vertexes list, and preShowInit builds one row of inputs per
 * vertex from that list. The rows hold the position and two control offsets. On OK, each row is
 * parsed back into the matching vertex and change is set, so the caller's callback can apply
 * vertexes to the figure. init must run before preShowInit because it creates the layout params
 * and the list container that updateControls uses.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.BLineFigure;
import plasma.vector.editor.app.pro.R;

public class ShapeBlineDialog extends AbstractDialog {

	private List<PointRow> inputs; 
	
	public static boolean change;
	/**
	 * Working copies of the vertices; holds the result after the dialog closes.
	 */
	public static List<BLineFigure.Vertex> vertexes;
	
	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", 515, callback);
	}
	
	public ShapeBlineDialog(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before showing, since updateControls reads vertexes. Vertices are cloned so
	 * edits do not touch the figure until the caller applies them.
	 */
	public static void setInitValues(BLineFigure orig) {
		if (vertexes == null) {
			vertexes = new ArrayList<BLineFigure.Vertex>();
		} else {
			vertexes.clear();
		}
		// Walks the chain from first through next until null; an empty chain gives an empty list.
		for (BLineFigure.Vertex v = orig.first; v != null; v = v.next) {
			vertexes.add(orig.cloneVertex(v));
		}
	}
	
	@Override
	public void preShowInit() {
		change = false;
		updateControls();
	}
	
	/**
	 * Rebuilds every row from vertexes, so inputs stays index-aligned with vertexes, which the OK
	 * handler relies on.
	 */
	private void updateControls() {
		if (inputs == null) {
			inputs = new ArrayList<PointRow>();
		} else {
			inputs.clear();
		}
		list.removeAllViews();
		for (int i = 0; i < vertexes.size(); i++) {
			BLineFigure.Vertex v = vertexes.get(i);
			
			LinearLayout row = new LinearLayout(getContext());
			
			TextView indexText = new TextView(getContext());
			indexText.setLayoutParams(indexL);
			indexText.setText("" + i);
			indexText.setTextSize(12);
			
			// The same x and y labels are reused for the position and for both control offsets.
			TextView lx = getLabel(R.string.adv_bline_x);
			TextView ly = getLabel(R.string.adv_bline_y);
			TextView lcx = getLabel(R.string.adv_bline_x);
			TextView lcy = getLabel(R.string.adv_bline_y);
			TextView lcx2 = getLabel(R.string.adv_bline_x);
			TextView lcy2 = getLabel(R.string.adv_bline_y);
			
			EditText vx = getEditText("" + v.x);
			EditText vy = getEditText("" + v.y);
			EditText vcdx = getEditText("" + v.cdx);
			EditText vcdy = getEditText("" + v.cdy);
			EditText vcdx2 = getEditText("" + v.c2dx);
			EditText vcdy2 = getEditText("" + v.c2dy);
			
			row.addView(indexText);
			row.addView(lx);
			row.addView(vx);
			row.addView(ly);
			row.addView(vy);
			
			row.addView(lcx);
			row.addView(vcdx);
			row.addView(lcy);
			row.addView(vcdy);
			
			row.addView(lcx2);
			row.addView(vcdx2);
			row.addView(lcy2);
			row.addView(vcdy2);
			
			PointRow pr = new PointRow();
			pr.x = vx;
			pr.y = vy;
			pr.cdx = vcdx;
			pr.cdy = vcdy;
			pr.cdx2 = vcdx2;
			pr.cdy2 = vcdy2;
			inputs.add(pr);
			
			list.addView(row);
		}
		
	}
	
	private EditText getEditText(String value) {
		EditText input = new EditText(getContext());
		input.setLayoutParams(valueL);
		input.setText(value);
		// Restricts the keyboard to signed decimal numbers; the text is still parsed on OK.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setTextSize(10f);
		return input;
	}	
	
	private TextView getLabel(int textId) {
		TextView label = new TextView(getContext());
		label.setLayoutParams(labelL);
		label.setText(textId);
		label.setTextSize(12);
		return label;
	}	
	
	@Override
	public void init() {
		baseInit(R.layout.adv_shape_bline);
		titleTextView.setText(R.string.adv_bline_title);
		
		indexL = new LinearLayout.LayoutParams(GraphicsConfig.scale(20), LinearLayout.LayoutParams.WRAP_CONTENT);
		indexL.leftMargin = GraphicsConfig.scale(5);
		indexL.rightMargin = GraphicsConfig.scale(5);
		indexL.gravity = Gravity.CENTER;
		
		labelL = new LinearLayout.LayoutParams(GraphicsConfig.scale(15), LinearLayout.LayoutParams.WRAP_CONTENT);
		labelL.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		valueL = new LinearLayout.LayoutParams(GraphicsConfig.scale(70), LinearLayout.LayoutParams.WRAP_CONTENT);
		valueL.rightMargin = GraphicsConfig.scale(5);

		chkBoxL = new LinearLayout.LayoutParams(GraphicsConfig.scale(40), LinearLayout.LayoutParams.WRAP_CONTENT);
		chkBoxL.rightMargin = GraphicsConfig.scale(5);
		
		list = (LinearLayout) findViewById(R.id.advBlinePoints);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				try {
					// Values are written into vertexes row by row. If a later row fails to parse,
					// the earlier rows are already stored, and updateControls then redisplays the
					// list as it now stands.
					for (int i = 0; i < vertexes.size(); i++){
						BLineFigure.Vertex v = vertexes.get(i);
						PointRow pr = inputs.get(i);
						v.x = Float.parseFloat(pr.x.getText().toString());
						v.y = Float.parseFloat(pr.y.getText().toString());
						v.cdx = Float.parseFloat(pr.cdx.getText().toString());
						v.cdy = Float.parseFloat(pr.cdy.getText().toString());
						v.c2dx = Float.parseFloat(pr.cdx2.getText().toString());
						v.c2dy = Float.parseFloat(pr.cdy2.getText().toString());
					}
					change = true;
					cancel();
				} catch (Exception e) {
					updateControls();
				}
			}
		});
	}

	LinearLayout.LayoutParams indexL;
	LinearLayout.LayoutParams labelL;
	LinearLayout.LayoutParams valueL;
	LinearLayout.LayoutParams chkBoxL;
	
	private LinearLayout list;

	private class PointRow {
		EditText x, y, cdx, cdy, cdx2, cdy2;
	}
	
}
