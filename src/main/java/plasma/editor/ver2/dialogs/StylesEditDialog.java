/*
 * Lets the user edit one figure style, held in the static chosenStyle: its stroke color, its fill
 * color and its line properties. showDialog stores the callback and posts a show_dialog message.
 * init binds the views and click handlers, and preShowInit fills them from chosenStyle. The color
 * and line buttons open ColorPaletteDialog and LinePropertiesDialog, pass values to them through
 * their static fields, and copy the results back into chosenStyle in their callbacks. OK closes
 * the dialog and runs the stored callback, which can read the edited chosenStyle.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.views.LineWidthView;
import plasma.vector.editor.app.common.R;

public class StylesEditDialog extends AbstractDialog {

	/**
	 * Shared with callers: set it before showDialog to edit a given style, and read it in the OK
	 * callback. A null value makes preShowInit start from the current figure settings in
	 * FiguresConfig.
	 */
	public static FigureStyle chosenStyle;
	
	/**
	 * Static, so each showDialog call replaces the callback stored by the previous one.
	 */
	private static Runnable okAction;
	
	private TextView colorText;
	private View colorView;
	
	private TextView fillText;
	private View fillView;
	
	private LineWidthView linePreview;
	
	public static void showDialog(Runnable action){
		okAction = action;
		Message.sync("show_dialog", 292, null);
	}
	
	
	public StylesEditDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit(){
		// Only a null style is seeded; a style left from an earlier edit, or one set by a caller,
		// is shown as it is.
		if(chosenStyle == null){
			chosenStyle = new FigureStyle();
			chosenStyle.setStrokeColor(FiguresConfig.currentFigureColor);
			chosenStyle.setFillColor(FiguresConfig.currentFigureFillColor);
			chosenStyle.setStrokeWidthPx(FiguresConfig.currentFigureLineWidthPx);
			chosenStyle.setStrokeMiter(FiguresConfig.currentFigureMiter);
			chosenStyle.setStrokeCap(FiguresConfig.currentFigureStrokeCap);
			chosenStyle.setStrokeJoin(FiguresConfig.currentFigureStrokeJoin);
		}
		
		colorText.setText(RenderUtils.getArgbString(chosenStyle.getStrokeColor()));
		fillText.setText(RenderUtils.getArgbString(chosenStyle.getFillColor()));
		
		RenderUtils.updateViewColor(colorView, chosenStyle.getStrokeColor());
		RenderUtils.updateViewColor(fillView, chosenStyle.getFillColor());
		
		// preShowInit reads colorText, fillText and the preview views, which are assigned only in
		// init, so init must run before it.
		updateLineWidth();
	}
	
	@Override
	public void init(){
		baseInit(R.layout.dlg_style_edit);
		
		titleTextView.setText(R.string.dlgStyleEditTitle);
		
		colorText = (TextView) findViewById(R.id.imgPropsColorText);
		colorView = findViewById(R.id.imgPropsColorPreview);
		
		fillText = (TextView) findViewById(R.id.imgPropsFillText);
		fillView = findViewById(R.id.imgPropsFillPreview);
		
		linePreview = (LineWidthView) findViewById(R.id.imgPropsLineWidthPreview);
		
		Button changeColorButton = (Button) findViewById(R.id.imgPropsColorBtn);
		Button changeFillButton = (Button) findViewById(R.id.imgPropsFillBtn);
		Button changeLineButton = (Button) findViewById(R.id.imgPropsLineWidthBtn);
		
		changeColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The palette starts on the current stroke color. That color is parsed back from
				// the label text that preShowInit or an earlier pick wrote, with a leading '#'
				// added.
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + colorText.getText());
				
				ColorPaletteDialog.showDialog(new Runnable() {
					
					@Override
					public void run() {
						// If the palette is cancelled, the preview, the label and the style all
						// stay as they were.
						if(ColorPaletteDialog.isColorChosen){
							
							
							RenderUtils.updateViewColor(colorView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							
							colorText.setText(cText);
							
							chosenStyle.setStrokeColor(ColorPaletteDialog.chosenColor);
						}
					}
					
				});
			}
		});
		
		changeFillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + fillText.getText());
				
				ColorPaletteDialog.showDialog(new Runnable() {
					
					@Override
					public void run() {
						if(ColorPaletteDialog.isColorChosen){
							RenderUtils.updateViewColor(fillView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
								
							fillText.setText(cText);
							
							chosenStyle.setFillColor(ColorPaletteDialog.chosenColor);
						}
					}
					
				});
			}
		});
		
		changeLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values pass through LinePropertiesDialog's static fields in both directions, so
				// they must be loaded before showDialog is called.
				LinePropertiesDialog.strokeCap = chosenStyle.getStrokeCap();
				LinePropertiesDialog.strokeJoin = chosenStyle.getStrokeJoin();
				LinePropertiesDialog.strokeWidthPx = chosenStyle.getStrokeWidthPx();
				LinePropertiesDialog.strokeWidth = chosenStyle.getStrokeWidth();
				LinePropertiesDialog.mitter = chosenStyle.getStrokeMiter();
				
				LinePropertiesDialog.showDialog(new Runnable() {
					
					@Override
					public void run() {
						if(LinePropertiesDialog.changed){
							chosenStyle.setStrokeCap(LinePropertiesDialog.strokeCap);
							chosenStyle.setStrokeJoin(LinePropertiesDialog.strokeJoin);
							chosenStyle.setStrokeWidthPx(LinePropertiesDialog.strokeWidthPx);
							// Cloned so the style keeps its own width object instead of sharing
							// the one that the line dialog holds.
							chosenStyle.setStrokeWidth(LinePropertiesDialog.strokeWidth.clone());
							chosenStyle.setStrokeMiter(LinePropertiesDialog.mitter);
							
							updateLineWidth();
						}
					}
					
				});
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs first, so the callback runs with this dialog already closed.
				dismiss();
				if(okAction != null){
					okAction.run();
				}
			}
		});
	}
	
	/**
	 * Copies the style's stroke width, miter, cap and join onto the preview's Paint, then
	 * invalidates the preview so the sample line redraws; used on show and after line edits.
	 */
	private void updateLineWidth(){
		Paint p = linePreview.getPaint();
		
		p.setStrokeWidth(chosenStyle.getStrokeWidthPx());
		p.setStrokeMiter(chosenStyle.getStrokeMiter());
		p.setStrokeCap(chosenStyle.getStrokeCap());
		p.setStrokeJoin(chosenStyle.getStrokeJoin());
		
		linePreview.invalidate();
	}

}
