/*
 * Collects a skew, given as two angles in degrees, and a rotation, given as an angle plus dx and
 * dy offsets, from five text fields, and publishes the values through static fields. preShowInit
 * resets every field to "0" and clears change. The OK handler parses the inputs and turns each
 * skew angle into a tangent coefficient. It sets change only when both coefficients are finite and
 * within ±100.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class SkewRotateDialog extends AbstractDialog {

	public static void showDialog(Runnable r) {
		Message.sync("show_dialog", 520, r);
	}

	/**
	 * Set true only by a successful OK; preShowInit clears it, so it describes just the latest
	 * showing.
	 */
	public static boolean change;
	public static float skewKx;
	public static float skewKy;
	public static float rotateAngle;
	public static float rotateDx;
	public static float rotateDy;
	
	private EditText angleX;
	private EditText angleY;
	private EditText angle;
	private EditText dx;
	private EditText dy;
	
	public SkewRotateDialog(final Context context) {
		super(context);
	}
	
	@Override public void preShowInit() {
		angleX.setText("0");
		angleY.setText("0");
		angle.setText("0");
		dx.setText("0");
		dy.setText("0");
		change = false;
	}

	@Override public void init() {
		baseInit(R.layout.adv_skew_rotate);
		
		titleTextView.setText(R.string.adv_rotate);
		
		angleX = (EditText) findViewById(R.id.advSkewAngleX);
		angleY = (EditText) findViewById(R.id.advSkewAngleY);
		angle = (EditText) findViewById(R.id.advRotateAngle);
		dx = (EditText) findViewById(R.id.advRotateDx);
		dy = (EditText) findViewById(R.id.advRotateDy);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A non-numeric field throws and the exception is swallowed, so the dialog stays
				// open with change still false. Statics parsed before the failing field keep their
				// new values.
				try {
					rotateAngle = Float.parseFloat(angle.getText().toString());
					rotateDx = Float.parseFloat(dx.getText().toString());
					rotateDy = Float.parseFloat(dy.getText().toString());
					// The coefficient is the tangent of the angle, so 45 degrees gives 1, while 90
					// degrees gives a huge value that the range check rejects.
					skewKx = (float) Math.tan(Math.toRadians(Float.parseFloat(angleX.getText().toString())));
					skewKy = (float) Math.tan(Math.toRadians(Float.parseFloat(angleY.getText().toString())));
					// A limit of ±100 is about 89.4 degrees. A rejected X resets only its own
					// field and keeps the dialog open; Y is checked only once X passes.
					if ((Float.isNaN(skewKx) || Float.isInfinite(skewKx) || skewKx > 100 || skewKx < -100)) {
						angleX.setText("0");
					} else if ((Float.isNaN(skewKy) || Float.isInfinite(skewKy) || skewKy > 100 || skewKy < -100)) {
						angleY.setText("0");
					} else {
						change = true;
						cancel();
					}
					
				} catch (Exception e) {}
			}
		});
		
	}
	
}
