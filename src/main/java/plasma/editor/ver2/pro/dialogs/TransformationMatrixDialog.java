/*
 * Lets the user inspect and edit a figure's 3x3 transformation, either as nine raw values or
 * through rotation, translation and scale fields. The static figure set by showDialog is shared
 * with the dialog instance, and preShowInit copies that figure's transformation into a working
 * matrix before filling every field. Each apply button turns the typed target into a change
 * relative to the current value, applies it to the figure, and then reloads the fields. OK writes
 * the parsed nine values back into the figure and sends invalidation messages. Reset sets the
 * figure's matrix to identity at once.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.TransformUtils;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class TransformationMatrixDialog extends AbstractDialog {
	/**
	 * Static so showDialog can set it before any instance exists; updateControls dereferences it,
	 * so it must be set before preShowInit runs.
	 */
	private static AbstractFigure figure;
	
	private EditText fields[];
	/**
	 * Working copy of the figure's transformation; tmp holds its nine values in Matrix.getValues
	 * order, so the figure is unchanged until OK or an apply button acts on it.
	 */
	private Matrix matrix;
	private float[] tmp = new float[9];
	
	private EditText editRotate;
	private EditText editTx;
	private EditText editTy;
	private EditText editSx;
	private EditText editSy;
	
	public static void showDialog(AbstractFigure figureToEdit){
		figure = figureToEdit;
		Message.sync("show_dialog", 523, null);
	}
	
	@Override
	public void preShowInit() {
		updateControls();		
	}

	public TransformationMatrixDialog(Context context) {
		super(context);
	}
	
	private void updateControls(){
		// Copied so that edits to the working matrix do not touch the figure's own transformation.
		matrix = new Matrix(figure.getTransformation());
		matrix.getValues(tmp);
		// Field i shows tmp[i] in Android's row-major order, so fields[2] is the x translation and
		// fields[5] is the y translation.
		for (int i=0; i<fields.length; i++){
			fields[i].setText(tmp[i] + "");
		}
		editRotate.setText(TransformUtils.getRotation(matrix)+"");
		editTx.setText(TransformUtils.getTranslationX(matrix)+"");
		editTy.setText(TransformUtils.getTranslationY(matrix)+"");
		editSx.setText(TransformUtils.getScaleX(matrix)+"");
		editSy.setText(TransformUtils.getScaleY(matrix)+"");
	}

	@Override
	public void init() {
		baseInit(R.layout.adv_matrix);
		titleTextView.setText(R.string.adv_matrix_title);
		
		// The order of the fields must match the tmp index order, because OK parses them back by
		// position.
		fields = new EditText[9];
		fields[0] = (EditText)findViewById(R.id.advMatrix0);
		fields[1] = (EditText)findViewById(R.id.advMatrix1);
		fields[2] = (EditText)findViewById(R.id.advMatrix2);
		fields[3] = (EditText)findViewById(R.id.advMatrix3);
		fields[4] = (EditText)findViewById(R.id.advMatrix4);
		fields[5] = (EditText)findViewById(R.id.advMatrix5);
		fields[6] = (EditText)findViewById(R.id.advMatrix6);
		fields[7] = (EditText)findViewById(R.id.advMatrix7);
		fields[8] = (EditText)findViewById(R.id.advMatrix8);
		
		// The bottom (perspective) row is shown read-only, but OK still parses these fields and
		// writes them back.
		fields[6].setEnabled(false);
		fields[7].setEnabled(false);
		fields[8].setEnabled(false);
		
		editRotate = (EditText)findViewById(R.id.advMatrixRotateEdit);
		editTx = (EditText)findViewById(R.id.advMatrixTransXEdit);
		editTy = (EditText)findViewById(R.id.advMatrixTransYEdit);
		editSx = (EditText)findViewById(R.id.advMatrixScaleXEdit);
		editSy = (EditText)findViewById(R.id.advMatrixScaleYEdit);
		
		Button rotateBtn = (Button)findViewById(R.id.advMatrixRotateBtn);
		rotateBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A value that fails to parse, or any other exception, makes the click do nothing.
				try{
					float angle = Float.parseFloat(editRotate.getText()+"");				
					// The rotation is applied as a difference about the centre of the freshly
					// computed bounds: with a current angle of 30 and a typed 45, the figure
					// rotates by 15.
					angle -= TransformUtils.getRotation(matrix);
					figure.calculateBounds();
					RectF rect = figure.getBounds();
					figure.rotate(angle, rect.centerX(), rect.centerY());
					// Reloads the working matrix, so the next difference is measured from the new
					// state.
					updateControls();
				}catch(Exception e){
				}				
			}
		});
		
		Button txBtn = (Button)findViewById(R.id.advMatrixTransXBtn);
		txBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					float tx = Float.parseFloat(editTx.getText()+"");				
					// With a current x translation of 10 and a typed 25, the figure moves by 15
					// along x.
					tx -= TransformUtils.getTranslationX(matrix);
					figure.move(tx, 0);
					updateControls();
				}catch(Exception e){
				}	
			}
		});
		
		Button tyBtn = (Button)findViewById(R.id.advMatrixTransYBtn);
		tyBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{					
					float ty = Float.parseFloat(editTy.getText()+"");				
					ty -= TransformUtils.getTranslationY(matrix);
					figure.move(0, ty);
					updateControls();
				}catch(Exception e){
				}	
			}
		});
		
		Button sxBtn = (Button)findViewById(R.id.advMatrixScaleXBtn);
		sxBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					float sx = Float.parseFloat(editSx.getText()+"");				
					// The scale is applied as a ratio: with a current x scale of 2 and a typed 3,
					// the figure scales by 1.5 along x.
					sx /= TransformUtils.getScaleX(matrix);
					figure.scale(sx, 1);
					updateControls();
				}catch(Exception e){
				}	
			}
		});
		
		Button syBtn = (Button)findViewById(R.id.advMatrixScaleYBtn);
		syBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
					float sy = Float.parseFloat(editSy.getText()+"");				
					sy /= TransformUtils.getScaleY(matrix);
					figure.scale(1, sy);
					updateControls();
				}catch(Exception e){
				}	
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A field that fails to parse keeps its previous tmp value and is rewritten to
				// show that value.
				for (int i=0; i<fields.length; i++){
					 try{
						 tmp[i] = Float.parseFloat(fields[i].getText()+"");
					 }catch(Exception e){
						 fields[i].setText(tmp[i]+"");
					 }					 
				}
				
				//apply changes to state
				matrix.setValues(tmp);
				// save_state is sent before the figure's transformation is overwritten.
				Message.sync("save_state");				
				figure.getTransformation().set(matrix);
				Message.sync("pointers_invalidated");
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				
				cancel();
			}
		});
		
		Button resetBtn = (Button)findViewById(R.id.advMatrixResetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Applied to the figure straight away, without OK and without a save_state
				// message.
				matrix.reset();
				figure.getTransformation().set(matrix);				
				updateControls();
			}
		});
	}
}
