/*
 * Manages a row of style slots that mirror FiguresConfig.figureStyleSet, plus a preview of the
 * current style. Tapping the preview and then a slot copies the preview's style into that slot.
 * Tapping a non-empty slot and then the preview copies the slot's style into the preview. Each
 * sample is also wired to open in StylesEditDialog. Nothing reaches FiguresConfig until OK, which
 * writes every slot back and stores the preview's style in chosenStyle.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.graphics.utils.Message;
import plasma.graphics.views.StyleSampleView;
import plasma.vector.editor.app.common.R;

public class StylesOptionsDialog extends AbstractDialog {
	
	private static Runnable okAction;
	
	private StyleSampleView[] styles;
	private StyleSampleView currentStyle;
	private StyleSampleView chosenPalette;
	
	public static FigureStyle chosenStyle = new FigureStyle();

	
	public static void showDialog(Runnable action){
		okAction = action;
		Message.sync("show_dialog", 291, null);
	}

	public StylesOptionsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit(){
		// styles has one entry per figureStyleSet element and is built in init, so init must run
		// before this loop.
		for(int i=0;i<styles.length;i++){
			styles[i].setStyle(FiguresConfig.figureStyleSet[i]);
		}
		
		currentStyle.setStyle(chosenStyle);
	}
	
	@Override
	public void init(){
		baseInit(R.layout.dlg_styles_options);
		
		titleTextView.setText(R.string.dlgStyleTitle);
		
		//all views are instances of StyleSampleView
		currentStyle = (StyleSampleView) findViewById(R.id.stylePreview);
		
		SafeOnClickListener editStyleListener = new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				final StyleSampleView ssv = (StyleSampleView) v;
				
				// The edit dialog works on this sample's style. Its callback sets the result back
				// on the same view, which is captured as final for that purpose.
				StylesEditDialog.chosenStyle = ssv.getStyle();
				StylesEditDialog.showDialog(new Runnable() {
					
					@Override
					public void run() {
						ssv.setStyle(StylesEditDialog.chosenStyle);
					}
				});
			}
		};
		
		currentStyle.setOnClickListener(new DoubleClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// A selected slot takes priority: its style is copied into the preview and the
				// slot is deselected. Otherwise the tap only toggles the preview's selection.
				if(chosenPalette != null && chosenPalette.isSelected()){
					currentStyle.setStyle(chosenPalette.getStyle());
					chosenPalette.setSelected(false);
				} else {
					currentStyle.setSelected(!currentStyle.isSelected());
				}
			}
		}, editStyleListener));
		
		
		// Sized from figureStyleSet so that the index-by-index copies in preShowInit and on OK
		// line up.
		styles = new StyleSampleView[FiguresConfig.figureStyleSet.length];
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.styleSet);
		// A single parameter object, 100 by 100 scaled with 5-unit scaled margins, is shared by
		// every slot.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GraphicsConfig.scale(100), GraphicsConfig.scale(100));
		
		lp.leftMargin = GraphicsConfig.scale(5);
		lp.rightMargin = GraphicsConfig.scale(5);
		lp.topMargin = GraphicsConfig.scale(5);
		lp.bottomMargin = GraphicsConfig.scale(5);
		
		
		SafeOnClickListener selectListener = new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// While the preview is selected, tapping a slot pastes the preview's style into
				// that slot and clears the preview's selection.
				if(currentStyle.isSelected()){
					
					((StyleSampleView)v).setStyle(currentStyle.getStyle());
					currentStyle.setSelected(false);
					
				} else {

					// Only one slot stays selected at a time. An empty slot still becomes
					// chosenPalette but is never marked selected.
					if(chosenPalette != null && chosenPalette != v){
						chosenPalette.setSelected(false);
					}
					chosenPalette = (StyleSampleView)v;
					
					if(!chosenPalette.isEmpty()){
						chosenPalette.setSelected(!chosenPalette.isSelected());
					}
				}
			}
		};
		
		for(int i=0;i<styles.length;i++){
			StyleSampleView ssv = new StyleSampleView(getContext());
			
			ll.addView(ssv, lp);
			
			ssv.setOnClickListener(new DoubleClickListener(selectListener, editStyleListener));
						
			styles[i] = ssv;
		}
		
		okBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				for(int i=0;i<styles.length;i++){
					FiguresConfig.figureStyleSet[i] = styles[i].getStyle();
				}
				
				chosenStyle = currentStyle.getStyle();
				
				dismiss();
				if(okAction != null){
					okAction.run();
				}
			}
		});
	}

}
