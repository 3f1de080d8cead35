/*
 * Dialog for editing an ellipse's center and radii, or for asking to convert it to a path.
 * setInitValues copies the figure's values into static fields, and preShowInit shows them and
 * enables the convert button only when enableToPath is true. OK parses the four fields back and
 * sets change. Convert sets converted instead, so the caller's callback can tell which action
 * closed the dialog.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.OvalFigure;
import plasma.vector.editor.app.pro.R;

public class ShapeEllipseDialog extends AbstractDialog {

	private EditText centerx, centery, radx, rady;
	private Button convertBtn;
	
	public static boolean change;
	public static boolean converted;
	public static boolean enableToPath;
	public static float cx, cy, rx, ry;
	
	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", 516, callback);
	}
	
	public ShapeEllipseDialog(Context context) {
		super(context);
	}
	
	public static void setInitValues(OvalFigure orig) {
		// The convert button starts disabled on every new figure; the caller must set enableToPath
		// after this call to allow conversion.
		enableToPath = false;
		rx = orig.rx;
		ry = orig.ry;
		cx = orig.cx;
		cy = orig.cy;
	}
	
	@Override
	public void preShowInit() {
		change = false;
		converted = false;
		updateControls();
		convertBtn.setEnabled(enableToPath);
	}
	
	private void updateControls() {
		centerx.setText("" + cx);
		centery.setText("" + cy);
		radx.setText("" + rx);
		rady.setText("" + ry);
	}
	
	@Override
	public void init() {
		baseInit(R.layout.adv_shape_oval);
		titleTextView.setText(R.string.adv_ellipse_title);
		
		centerx = (EditText) findViewById(R.id.advEllipseCx);
		centery = (EditText) findViewById(R.id.advEllipseCy);
		radx = (EditText) findViewById(R.id.advEllipseRx);
		rady = (EditText) findViewById(R.id.advEllipseRy);
		convertBtn = (Button) findViewById(R.id.advOvalToPath);

		convertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Conversion discards any edits typed into the fields.
				change = false;
				converted = true;
				cancel();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				try {
					// Fields are stored one by one, so if a later field fails to parse, the
					// earlier ones are already updated, and updateControls redisplays them with
					// the rest.
					cx = Float.parseFloat(centerx.getText().toString());
					cy = Float.parseFloat(centery.getText().toString());
					rx = Float.parseFloat(radx.getText().toString());
					ry = Float.parseFloat(rady.getText().toString());
					change = true;
					converted = false;
					cancel();
				} catch (Exception e) {
					updateControls();
				}
			}
		});
	}
	
}
