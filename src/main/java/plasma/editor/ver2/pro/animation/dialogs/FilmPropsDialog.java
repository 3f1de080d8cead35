/*
 * Edits the animation's total duration and time step held in AnimationState. preShowInit copies
 * both values into the text fields, and every button handler first re-parses and normalises the
 * fields into dur and step, adjusts them, and writes them back. OK commits through applyChanges,
 * but if AnimationState returns a keyframe for the new duration, it first asks before deleting
 * keyframes from that one onward. The delete button instead resets the film to a single keyframe
 * at time 0.
 */
package plasma.editor.ver2.pro.animation.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import plasma.editor.ver2.State;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class FilmPropsDialog extends AbstractDialog {

	public static void showDialog() {
		Message.sync("show_dialog", 771, null);
	}
	
	private EditText editDur;
    private EditText editStep;
    private Button durMin;
    private Button durPlus;
    private Button stepMin;
    private Button stepPlus;
    
    /**
     * Working copies of duration and step; they only mean something after refreshDurStepParams has
     * parsed the fields.
     */
    int dur;
    int step;
	
	public FilmPropsDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preShowInit() {
		editDur.setText(""+AnimationState.maxTime);
    	editStep.setText(""+AnimationState.timeStep);
	}

	@Override
	public void init() {
		baseInit(R.layout.film_props);
        
		titleTextView.setText(R.string.filmPropsTitle);
		Button deleteButton=(Button) findViewById(R.id.filmPropsDelete);
		editDur=(EditText) findViewById(R.id.filmPropsDur);
		editStep=(EditText) findViewById(R.id.filmPropsStep);
		durMin=(Button) findViewById(R.id.filmPropsDurMin);
		durPlus=(Button) findViewById(R.id.filmPropsDurPlus);
		stepMin=(Button) findViewById(R.id.filmPropsStepMin);
		stepPlus=(Button) findViewById(R.id.filmPropsStepPlus);
		durMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDurStepParams();
				dur-=step;				
				// The fields are rewritten only while the duration stays at least one step. A
				// lower dur stays only in this field and is replaced by the next parse.
				if(dur>= step) {
					refreshDurStepViews();
				}
			}
		});
		durPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDurStepParams();
				dur+=step;
				refreshDurStepViews();
			}
		});
		stepMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDurStepParams();
				step-=10;
				// Steps move by 10. For example, step 10 becomes 0, fails this test, and the
				// fields keep showing 10.
				if(step>1) {
					roundDur();
					refreshDurStepViews();
				}
			}
		});
		stepPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshDurStepParams();
				step+=10;
				// Re-rounding keeps the duration a whole number of steps: dur 100 with step going
				// from 20 to 30 gives round(3.33)=3 frames, so 90.
				roundDur();
				refreshDurStepViews();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				boolean save=true;
				refreshDurStepParams();
				refreshDurStepViews();
				if(step<1) {
					save=false;
					new AlertDialog.Builder(getContext())
				    .setMessage(R.string.filmPropsWrongStep)
				    .setPositiveButton(R.string.common_ok, null).show();			
				}
				// A non-null keyframe means existing keyframes conflict with the new duration, so
				// saving waits for the confirmation below.
				final KeyFrame kf=AnimationState.getNextKeyFrame(dur);
				if(kf!=null) {
					save=false;
					AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
					String mess=State.context.getString(R.string.filmPropsDelKeyframes, dur);
					builder.setMessage(mess)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//del frames
							int idx=AnimationState.keyFrames.indexOf(kf);
							// Removing at the same index shifts the tail down, so this drops the
							// found keyframe and every one after it in the list.
							while(idx<AnimationState.keyFrames.size()) {
								AnimationState.keyFrames.remove(idx);
							}
							applyChanges();
						}
					}).setNegativeButton(R.string.common_cancel, null).show();
				}
				if(save) {
					applyChanges();
				}
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.sync("save_state");
				// The list is refilled with one keyframe at time 0 rather than left empty, and
				// frame 0 is selected.
				AnimationState.keyFrames.clear();
				AnimationState.keyFrames.add(new KeyFrame(0));
				AnimationState.selectFrame(0);
				Message.sync("film_rebuild_tape");
				Message.sync("pointers_invalidated");
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				cancel();
			}
		});
	}
	
	private void roundDur() {
		// Snaps dur to the nearest multiple of step: dur 95 with step 20 gives round(4.75)=5
		// frames, so 100.
		int frames=Math.round(((float)dur)/step);
		dur=frames*step;
	}
	
	private void refreshDurStepParams() {
		// Unparsable text leaves the previous value in place, because the exception is swallowed.
		try {
			dur=Integer.parseInt(editDur.getText().toString());
		} catch(Exception e) {}
		try {
			step=Integer.parseInt(editStep.getText().toString());
		} catch(Exception e2) {}
		// Clamps step to at least 1 and dur to at least one step before rounding; step 0 with dur
		// 0 both become 1.
		if(step<1) {
			step=1;
		}
		if(dur<step) {
			dur=step;
		}			
		roundDur();
	}
	
	private void refreshDurStepViews() {
		editDur.setText(""+dur);
    	editStep.setText(""+step);
	}
	
	private void applyChanges() {
		// save_state is sent before the new values are written, and the rebuild and invalidation
		// messages follow. The dialog then closes.
		Message.sync("save_state");
		AnimationState.maxTime=dur;							
		AnimationState.timeStep=step;
		AnimationState.selectFrame(0);
		Message.sync("film_rebuild_tape");
		Message.sync("pointers_invalidated");
		Message.sync("view_invalidated");
		Message.sync("imagecache_invalidated");
		cancel();
	}

}
