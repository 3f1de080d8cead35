/*
 * Edits a TextFigure's text, its size with unit, its font, and its bold, italic, underline and
 * strike-through settings. showDialog stores the figure in a static field and posts a show_dialog
 * message with the callback. preShowInit loads that figure into the widgets, rebuilds the font
 * list and resets changed. The edit box previews the chosen typeface and paint flags as options
 * change. OK and Convert to path both run saveFigure to write the widgets back into the figure and
 * then close; convert also sends a text_to_path instruction for the figure.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.fonts.Font;
import plasma.editor.ver2.fonts.FontListAdapter;
import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.views.DimensionsView;
import plasma.vector.editor.app.common.R;

public class TextPropsDialog extends AbstractDialog {

	/**
	 * Reset to false when the dialog opens and set to true only by saveFigure.
	 */
	public static boolean changed;

	/**
	 * Placeholder kept at position 0 of the font list; choosing it means the default typeface is
	 * used.
	 */
	private Font dummyFont = new Font(){{
		this.fontFamily = "-- default --";
	}}; 
	
	/**
	 * Passes the figure from showDialog to preShowInit; figure is the field used while the dialog
	 * is open.
	 */
	private static TextFigure fgr;
	
	
	private TextFigure figure;

	private EditText editText;
	private DimensionsView textSize;
	
	private Spinner fontSelector;
	
	private CheckBox bold;
	private CheckBox italic;
	private CheckBox underline;
	private CheckBox strike;
	
	private Button convertToPath;
	
	private FontListAdapter fontNames;
	
	public static void showDialog(TextFigure figure, Runnable callback){
		fgr = figure;
		Message.sync("show_dialog", 263, callback);
	}
	
	public TextPropsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit(){
		figure = fgr;
		editText.setText(figure.text);
		
		textSize.setValue(figure.dimSize, figure.dim);

		bold.setChecked(figure.isBold);
		italic.setChecked(figure.isItalic);
		underline.setChecked(figure.isUnderline);
		strike.setChecked(figure.isStrike);
		
		changed = false;
		
		// The list must be rebuilt before the figure's font position is looked up.
		refreshFonts();
		
		int pos = fontNames.getPosition(FontManager.getPersitentFontMap().get(figure.font));
		
		// A font that is not in the list falls back to the default entry at position 0.
		if(pos < 0) pos = 0;
		
		fontSelector.setSelection(pos);
		
		refreshEditTextTypeface();
		refreshEditTextPaintFlags();
		
		// Converting to a path needs the pro flag and a real font, not the default entry.
		convertToPath.setEnabled(Config.isPro && pos>0);
	}
	
	@Override
	public void init(){
		baseInit(R.layout.text);
		
		titleTextView.setText(R.string.textPropertiesTitle);
		
		Button plusButton;
		Button minusButton;
		
		plusButton = ((Button)findViewById(R.id.textTextSizePlusButton));
		minusButton = ((Button)findViewById(R.id.textTextSizeMinusButton));
		
		editText = (EditText)findViewById(R.id.textEdit);
		
		textSize = (DimensionsView)findViewById(R.id.textSize);
		
		fontSelector = (Spinner)findViewById(R.id.textFontSpinner);
		
		bold = (CheckBox)findViewById(R.id.textChkBold);
		italic = (CheckBox)findViewById(R.id.textChkItalic);
		
		underline = (CheckBox)findViewById(R.id.textChkUnderline);
		strike = (CheckBox)findViewById(R.id.textChkStrike);
		// Draws the checkbox's own label with strike-through so it shows the effect it controls.
		strike.setPaintFlags(strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveFigure();
				cancel();
				Message.sync("view_invalidated");
			}
		});
		
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Adds 1 in the field's unit and rounds the result: if the value reads 11.6, it
				// becomes 13.
				checkTextSizeAndSetField(Math.round(1.0f + textSize.getValueInChosenType(Dimensions.convert(figure.fontSize, Dimensions.px, 
						textSize.getType()) )) );
			}
		});
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtracts 1 and rounds: 0.4 gives -1, which checkTextSizeAndSetField then clamps
				// to 0.
				checkTextSizeAndSetField(Math.round(-1.0f + textSize.getValueInChosenType(Dimensions.convert(figure.fontSize, Dimensions.px, 
						textSize.getType()) )) );
			}
	
		});
		fontNames = new FontListAdapter(getContext(), android.R.layout.simple_spinner_item);
		fontNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		fontSelector.setAdapter(fontNames);
		fontSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				refreshEditTextTypeface();
				convertToPath.setEnabled(Config.isPro && pos>0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			
		});
		bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshEditTextTypeface();
			}
		});
		italic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshEditTextTypeface();
			}
		});
		strike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshEditTextPaintFlags();
			}
		});
		underline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshEditTextPaintFlags();
			}
		});
		
		convertToPath = (Button) findViewById(R.id.textConvertToPath);
		
		convertToPath.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				saveFigure();
				cancel();
				Message.sync("instruction_to_processor_menu_manager", "text_to_path", fgr);
			}
		});
	}
	
	private int getTypefaceStyle(){
		// Bold and italic combine: both checked gives BOLD|ITALIC, and neither checked gives 0.
		int style = (bold.isChecked()?Typeface.BOLD:0)|(italic.isChecked()?Typeface.ITALIC:0);		
		return style;
	}
	
	private int getPaintFlags(){
		int origFlags = editText.getPaintFlags();
		
		// Of the current flags, only fake bold is kept. Anti-alias is always set, and strike and
		// underline follow their checkboxes, so unchecking both leaves anti-alias plus any fake
		// bold.
		int flags = origFlags & Paint.FAKE_BOLD_TEXT_FLAG; 
		flags  |= Paint.ANTI_ALIAS_FLAG;
		flags |= strike.isChecked()?Paint.STRIKE_THRU_TEXT_FLAG:0;
		flags |= underline.isChecked()?Paint.UNDERLINE_TEXT_FLAG:0;

		return flags; 
	}
	
	private void refreshEditTextPaintFlags(){
		editText.setPaintFlags(getPaintFlags());
	}
	
	private void refreshEditTextTypeface(){
		Typeface tf = loadTypeface();
		editText.setTypeface(tf, getTypefaceStyle());
	}
	
	private Typeface loadTypeface(){
		Typeface typeface;
		
		// Position 0 is the default entry and gives a null typeface. Any other entry is loaded by
		// the string form of the selected font, using the checked style.
		if(fontSelector.getSelectedItemPosition() == 0){
			typeface = null;
		} else {
			String fontFamily = fontSelector.getSelectedItem() + "";
			typeface = FontManager.loadTypeface(fontFamily, getTypefaceStyle());
		}
		return typeface;
	}
	
	private void checkTextSizeAndSetField(float textS){
		// Negative sizes become 0; any other value passes through unchanged.
		float f = textS < 0?0:textS;
		
		textSize.setValue(f, textSize.getType());
	}
	
	private void saveFigure(){
		
		// Clamps the field first so that a negative size is never saved.
		checkTextSizeAndSetField(textSize.getValueInChosenType(Dimensions.convert(figure.fontSize, Dimensions.px, 
						textSize.getType()) ));
		
		figure.dimSize = textSize.getValueInChosenType(figure.dimSize);
		figure.dim = textSize.getType();
		
		// The pixel size is derived after the unit and size are stored, by converting the new
		// dimSize to px.
		figure.fontSize = textSize.getValueInPx( Dimensions.convert(figure.dimSize, figure.dim, Dimensions.px) );
		
		figure.isBold = bold.isChecked();
		figure.isItalic = italic.isChecked();
		figure.isUnderline = underline.isChecked();
		figure.isStrike = strike.isChecked();
		
		figure.text = editText.getText().toString();
		
		// The font name and typeface are stored only when a typeface loaded; a null typeface
		// clears both so the figure falls back to the default.
		Typeface tf = loadTypeface();
		if(tf != null){
			figure.font = fontSelector.getSelectedItem() + "";
			if(fontSelector.getSelectedItemPosition() == 0){
				figure.font = null;
			}
			figure.typeface = tf;
		} else {
			figure.font = null;
			figure.typeface = null;
		}
		
		figure.invalidateTypeFace();
		
		// Signals that cached images are out of date, because the figure's appearance may have
		// changed.
		Message.sync("imagecache_invalidated");
		
		changed = true;
	}
	
	private void refreshFonts(){
		fontNames.clear();
		
		List<Font> fonts = new ArrayList<Font>();
		fonts.addAll(FontManager.getPersitentFontMap().values());
		// The sorted fonts go after the default placeholder, so position 0 always means default,
		// as loadTypeface expects.
		Collections.sort(fonts);

		fontNames.add(dummyFont);
		
		for(Font font:fonts){
			fontNames.add(font);
		}
	}

}
