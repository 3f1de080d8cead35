/*
 * Dialog that asks for X and Y scale factors and returns them through static fields. The callback
 * passed to showDialog reads x, y and change after the dialog closes.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class ScaleDialog extends AbstractDialog {

	private EditText dx, dy;
	
	/**
	 * True only after valid nonzero factors were accepted.
	 */
	public static boolean change;
	public static float x;
	public static float y;

	public static void showDialog(Runnable callback) {
		Message.sync("show_dialog", 514, callback);
	}
	
	public ScaleDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit() {
		// Each showing starts at 1, no scale, with change cleared.
		dx.setText("1");
		dy.setText("1");
		change = false;
	}
	
	@Override
	public void init() {
		baseInit(R.layout.adv_scale);
		titleTextView.setText(R.string.adv_scale);
		
		dx = (EditText) findViewById(R.id.advScaleX);
		dy = (EditText) findViewById(R.id.advScaleY);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					x = Float.parseFloat(dx.getText().toString());
					y = Float.parseFloat(dy.getText().toString());
					// A zero factor resets both fields to 1 and keeps the dialog open; text that
					// fails to parse is ignored, also leaving it open.
					if (x == 0 || y == 0) {
						preShowInit();
					} else {
						change = true;
						cancel();
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
