/*
 * Shows bitmapToEdit in a palette view. A single touch writes colorToSet into that bitmap at the
 * touched point, redraws the view and closes the dialog. Both static fields must be set before
 * showDialog is called.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Bitmap;

import plasma.graphics.utils.Message;
import plasma.graphics.views.ColorPalette;
import plasma.graphics.views.PaletteGenerator;
import plasma.vector.editor.app.common.R;

public class UserPaletteDialog extends AbstractDialog {
    public static int colorToSet;
	public static Bitmap bitmapToEdit;
	
	ColorPalette	cp;
	
	public static void showDialog(Runnable callback){
		Message.sync("show_dialog", 267, callback);
	}
	
	public UserPaletteDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit(){
		cp.setBitmap(bitmapToEdit);
	}
	
	@Override
	public void init(){
		baseInit(R.layout.user_palette);
	
		cp	=(ColorPalette)findViewById(R.id.colorPickerUserPalette);
		cp.addListener(new ColorPalette.ColorPickerListener() {
			
			@Override
			public void touchedAt(int x, int y) {
				
				PaletteGenerator.updateUserPaletteAt(bitmapToEdit, x, y, colorToSet);

				cp.invalidate();
				
				// Closing right after the update limits each opening of the dialog to one change.
				cancel();
			}
			
			@Override
			public void colorSelected(ColorPalette palette, int color) {
			}
		});
	}
}
