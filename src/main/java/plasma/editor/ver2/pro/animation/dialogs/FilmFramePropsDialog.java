/*
 * Dialog for the selected key frame that edits its time, deletes it, and lists the figure groups
 * it transforms. preShowInit refreshes the time field and the list each time the dialog is shown.
 * OK retimes the frame only when the new time lies between its neighbours and within maxTime. Each
 * row's edit button opens TransformationListDialog for that group, passing a callback that
 * rebuilds the list.
 */
package plasma.editor.ver2.pro.animation.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class FilmFramePropsDialog extends AbstractDialog{

	private Button deleteButton;
	private EditText editTime;

	public static void showDialog() {
		Message.sync("show_dialog",770,null);
	}

	public FilmFramePropsDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
		// The key frame at time 0 cannot be retimed, so the field and OK are disabled for it.
		if (AnimationState.selectedKeyFrame.getTime() == 0) {
			editTime.setEnabled(false);
			okBtn.setEnabled(false);
		} else {
			editTime.setEnabled(true);
			okBtn.setEnabled(true);
		}
		editTime.setText(""+AnimationState.selectedFrameTime);
		buildListContents();
	}

	@Override
	public void init() {
		baseInit(R.layout.film_frame_props);
		titleTextView.setText(R.string.filmFramePropsTitle);
		fitToWindowSize(GraphicsConfig.scale(500), GraphicsConfig.scale(500));
		deleteButton = (Button)findViewById(R.id.filmFramePropsDelete);
		editTime = (EditText)findViewById(R.id.filmFramePropsTime);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int oldTime = AnimationState.selectedKeyFrame.getTime();
				// Empty or non-numeric input makes parseInt throw NumberFormatException; such input is ignored.
				int time;
				try {
					time = Integer.parseInt(editTime.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// All three checks run, and each failing one shows its own alert. The time is
				// saved only if prev < time < next (when there is a next) and time <= maxTime.
				// With neighbours at 0 and 200 and maxTime 150, 120 is saved, while 250 raises two
				// alerts.
				boolean save = true;
				if (time > AnimationState.maxTime) {
					save = false;
					new AlertDialog.Builder(getContext()).setMessage(R.string.filmFramePropsWrongTimeTooLong).
						setPositiveButton(R.string.common_ok, null).show();
				}
				KeyFrame next = AnimationState.getNextKeyFrame(oldTime);
				if (next != null && next.getTime() <= time) {
					save = false;
					new AlertDialog.Builder(getContext()).setMessage(R.string.filmFramePropsWrongTimeNext).
						setPositiveButton(R.string.common_ok, null).show();
				}
				KeyFrame prev = AnimationState.getPrevKeyFrame(oldTime);
				if (prev.getTime() >= time) {
					save = false;
					new AlertDialog.Builder(getContext()).setMessage(R.string.filmFramePropsWrongTimePrev).
						setPositiveButton(R.string.common_ok, null).show();
				}
				if (save) {
					Message.sync("save_state");
					// The frame object is retimed in place. Because the new time stays strictly
					// between its neighbours, the key frame list keeps its time order without
					// re-sorting.
					AnimationState.selectedKeyFrame.setTime(time);
					AnimationState.selectFrame(time);
					Message.sync("film_rebuild_tape");
					cancel();
				}				
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.sync("save_state");
				// The time is read before removal and reselected, so the same frame time stays
				// selected once the key frame is gone.
				int time = AnimationState.selectedKeyFrame.getTime();
				AnimationState.removeKeyFrame(time);
				AnimationState.selectFrame(time);
				Message.sync("pointers_invalidated");
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				Message.sync("film_rebuild_tape");
				cancel();
			}
		});
	}
	
	private void buildListContents() {
		LinearLayout transList = (LinearLayout)findViewById(R.id.filmFramePropsTransList);
		// Cleared first so that a rebuild from the edit callback does not duplicate rows.
		transList.removeAllViews();
		LinearLayout.LayoutParams numL = new LinearLayout.LayoutParams(GraphicsConfig.scale(20),LinearLayout.LayoutParams.WRAP_CONTENT);
		numL.leftMargin = GraphicsConfig.scale(10);
		numL.rightMargin = GraphicsConfig.scale(10);
		numL.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		// Zero width plus a weight lets the name column take whatever width the fixed-size count
		// and button leave.
		LinearLayout.LayoutParams nameL = new LinearLayout.LayoutParams(0,GraphicsConfig.scale(40));
		nameL.gravity = Gravity.CENTER_VERTICAL;
		nameL.weight = 0.5f;
		LinearLayout.LayoutParams btnL = new LinearLayout.LayoutParams(GraphicsConfig.scale(40),GraphicsConfig.scale(40));
		btnL.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		btnL.bottomMargin = GraphicsConfig.scale(5);
		btnL.topMargin = GraphicsConfig.scale(5);
		btnL.leftMargin = GraphicsConfig.scale(5);
		// Each key is a comma-separated list of figure ids. Its row shows how many figures the key
		// names, their names joined by commas, and an edit button.
		for (final String key: AnimationState.selectedKeyFrame.getTransformations().keySet()) {
			String[] keys = key.split(",");
			StringBuilder names = new StringBuilder();
			for (int i=0;i<keys.length;i++) {
				long id = Long.parseLong(keys[i]);
				names.append(AbstractFigure.findFigureById(State.current.baseFigureProvider.getFigures(), id).getName());
				if (i<keys.length-1) names.append(", ");
			}
			TextView num = new TextView(getContext());
			num.setText(""+keys.length);
			num.setTextSize(16);
			num.setLayoutParams(numL);
			TextView name = new TextView(getContext());
			name.setText(names.toString());
			name.setTextSize(12);
			name.setLayoutParams(nameL);			
			ImageButton edit = new ImageButton(getContext());
			edit.setImageResource(R.drawable.btn_edit);
			edit.setLayoutParams(btnL);
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The key is final so this row's listener passes its own figure group. The
					// callback rebuilds the whole list so that edits show up.
					TransformationListDialog.showDialog(key, new Runnable() {
						@Override
						public void run() {
							buildListContents();
						}
					});
				}
			});
			LinearLayout row = new LinearLayout(getContext());
			row.addView(num);
			row.addView(name);
			row.addView(edit);
			transList.addView(row);
		}
	}

}
