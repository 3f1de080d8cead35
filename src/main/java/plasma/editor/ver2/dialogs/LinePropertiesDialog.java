/*
 * Edits the stroke settings held in the static fields: width, miter, cap and join. preShowInit
 * copies the static fields into the widgets, and every widget change redraws linePreview through
 * updatePreview. OK copies the preview paint's values back into the static fields and sets
 * changed, so callers can tell the dialog was confirmed. The preview paint is the working copy, so
 * text that does not parse leaves the previous value in place.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.graphics.utils.Message;
import plasma.graphics.views.DimensionsView;
import plasma.graphics.views.LineWidthView;
import plasma.vector.editor.app.common.R;

public class LinePropertiesDialog extends AbstractDialog {
	
	/**
	 * Opens through a show_dialog message with code 262, passing onOk along with it.
	 */
	public static void showDialog(final Runnable onOk) {
		Message.sync("show_dialog", 262, onOk);
	}
    
    /*
     * Публичные переменные, отражающие настройки толщины и прочих параметров линии
     */
    public static float strokeWidthPx;
    /**
     * strokeWidth carries a unit and takes precedence over strokeWidthPx when set. strokeCap and
     * strokeJoin must be non-null before showing, because preShowInit calls ordinal on them.
     */
    public static NumberWithDimension strokeWidth;
    public static float mitter;
    public static Paint.Cap strokeCap;
    public static Paint.Join strokeJoin;
    /**
     * Cleared in preShowInit and set only by OK.
     */
    public static boolean changed;
    
    
	public LinePropertiesDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit() {
		changed = false;
    	// strokeWidth с единицами измерения имеет приоритет над strokeWidthPx
    	if( strokeWidth != null )
    		lineWidthEdit.setValue( strokeWidth );
    	else
    		lineWidthEdit.setValue( strokeWidthPx, Dimensions.px );
    	
    	miterEdit.setText( "" + mitter );
    	// Spinner positions stand for enum ordinals, so the cap and join string arrays must list
    	// their entries in Paint.Cap and Paint.Join order; updatePreview indexes values() by the
    	// same position.
    	strokeCapSpinner.setSelection( strokeCap.ordinal() );
    	strokeJoinSpinner.setSelection( strokeJoin.ordinal() );
    	initialized = true;
    	updatePreview();
	}
	
	/**
	 * Keeps updatePreview from running until preShowInit has filled every widget.
	 */
	private boolean initialized;
    
    private LineWidthView linePreview;
    private DimensionsView lineWidthEdit;
    private EditText miterEdit;
    private Spinner strokeCapSpinner;
    private Spinner strokeJoinSpinner;
    
    /**
     * Pushes the widget values into the preview paint. A width or miter that fails to parse, such
     * as empty text, is ignored, and the paint keeps its last good value, which OK will then save.
     */
    private void updatePreview(){
    	if( !initialized )
    		return;
    	
    	try{
	        linePreview.getPaint().setStrokeWidth( lineWidthEdit.getValueInPx( strokeWidthPx ) );
        }catch (Exception e){
        }
        
    	String s = miterEdit.getText().toString();
    	try{
	        linePreview.getPaint().setStrokeMiter( Float.parseFloat( s ) );
        }catch (Exception e){
        }
        // The selected position maps straight to an enum value, in the order described in
        // preShowInit.
        linePreview.getPaint().setStrokeCap(Paint.Cap.values()[strokeCapSpinner.getSelectedItemPosition()]);
        linePreview.getPaint().setStrokeJoin(Paint.Join.values()[strokeJoinSpinner.getSelectedItemPosition()]);
        linePreview.invalidate();
    	
    }

	@Override
    public void init(){
	    baseInit(R.layout.line_properties);
	    titleTextView.setText(R.string.imgPropsDefaultLine);
	    
	    linePreview = (LineWidthView)findViewById(R.id.objPropsLinePreview);
	    lineWidthEdit = (DimensionsView)findViewById(R.id.objPropsLineWidthValue);
	    miterEdit = (EditText)findViewById(R.id.objPropsMiterValue);
	    strokeCapSpinner = (Spinner)findViewById(R.id.objPropsStrokeCap);
	    ArrayAdapter<CharSequence> capAdapter = ArrayAdapter.createFromResource(getContext(),
	            R.array.objPropsStrokeCap, android.R.layout.simple_spinner_item);
	    capAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    strokeCapSpinner.setAdapter(capAdapter);
	    strokeJoinSpinner = (Spinner)findViewById(R.id.objPropsStrokeJoin);
        ArrayAdapter<CharSequence> joinAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.objPropsStrokeJoin, android.R.layout.simple_spinner_item);
        joinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        strokeJoinSpinner.setAdapter(joinAdapter);
        
        TextWatcher tw = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	updatePreview();
            }
        };
        lineWidthEdit.getText().addTextChangedListener(tw);
        miterEdit.addTextChangedListener(tw);
        
        AdapterView.OnItemSelectedListener sl = new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				updatePreview();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        	
        };
        strokeCapSpinner.setOnItemSelectedListener(sl);
        strokeJoinSpinner.setOnItemSelectedListener(sl);
        
        
		// Values are read from the preview paint, not from the text fields, so they are the last
		// ones that parsed; strokeWidth is stored as a clone of the field's value.
		okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
        		changed = true;
            	strokeWidthPx = linePreview.getPaint().getStrokeWidth();
                strokeWidth = lineWidthEdit.getValue().clone();
                mitter = linePreview.getPaint().getStrokeMiter();
                strokeCap = linePreview.getPaint().getStrokeCap();
                strokeJoin = linePreview.getPaint().getStrokeJoin();
                
                cancel();
            }
        });
    }
}
