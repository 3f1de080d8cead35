/*
 * Asks for an x and y offset and publishes the result through static fields. preShowInit sets both
 * inputs to 0 and clears change. OK sets change only after both values parse, so readers should
 * use x and y only while change is true.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class TranslateDialog extends AbstractDialog {
	public static float x;
	public static float y;
	/**
	 * Stays false when the dialog is closed without a successful OK.
	 */
	public static boolean change;
	
	private EditText dx;
	private EditText dy;
	
	public static void showDialog(Runnable r){
		Message.sync("show_dialog", 524, r);
	}
	
	@Override
	public void preShowInit() {
		dx.setText("0");
		dy.setText("0");
		change = false;
	}

	public TranslateDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		baseInit(R.layout.adv_translate);
		titleTextView.setText(R.string.adv_translate);
		
		dx = (EditText)findViewById(R.id.advTranslateX);
		dy = (EditText)findViewById(R.id.advTranslateY);
		
		okBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// If the y value fails to parse, x may already hold the new value while change
				// stays false and the dialog stays open.
				try{
					x = Float.parseFloat(dx.getText()+"");
					y = Float.parseFloat(dy.getText()+"");
					change = true;
					cancel();					
				}catch(Exception e){
					
				}
			}
		});
	}
}
