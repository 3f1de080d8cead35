/*
 * Dialog that builds a new key frame at the selected frame time from the transformations of the
 * key frames between that time and a chosen source frame. The spinner lists every key frame time
 * except the selected one. On OK, the frames in between are copied forward or reversed into the
 * new frame, and the frame after the span receives the opposite changes.
 */
package plasma.editor.ver2.pro.animation.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Collections;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class CopyFrameDialog extends AbstractDialog {

	private Spinner copyFrom;

	public static void showDialog() {
		Message.sync("show_dialog",769,null);
	}

	public CopyFrameDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
		refreshSpinner();
	}

	private void refreshSpinner() {
		Integer[] items;
		// The selected key frame sits at selectedFrameTime and is skipped, so one slot fewer is
		// needed. With frames 0, 50 and 100 and 50 selected, items is [0, 100].
		if (AnimationState.selectedKeyFrame == null) {
			items = new Integer[AnimationState.keyFrames.size()];
		} else {
			items = new Integer[AnimationState.keyFrames.size()-1];
		}
		int index=0;
		for (KeyFrame kf:AnimationState.keyFrames) {
			if (kf.getTime() != AnimationState.selectedFrameTime) {
				items[index++] = kf.getTime();
			}
		}
		// With nothing to copy from, OK is disabled, so the click handler never reads an empty
		// spinner selection.
		if(items.length > 0) {
			copyFrom.setEnabled(true);
			okBtn.setEnabled(true);
			ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			copyFrom.setAdapter(adapter);
			copyFrom.setSelection(0);
		} else {
			copyFrom.setEnabled(false);
			okBtn.setEnabled(false);
		}
	}

	@Override
	public void init() {
		baseInit(R.layout.film_frame_copy);
		titleTextView.setText(R.string.filmFrameCopyTitle);
		copyFrom = (Spinner)findViewById(R.id.filmFrameCopySourceSpinner);
		refreshSpinner();
		okBtn.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				Message.sync("save_state");
				int sourceTime = (Integer)copyFrom.getSelectedItem();
				KeyFrame newKf = new KeyFrame(AnimationState.selectedFrameTime);
				// Source after target: each frame after the target, up to and including the
				// source, is copied into newKf and reversed into the frame after the source. With
				// frames 0, 100, 200 and 300, target 50 and source 200, frames 100 and 200 go into
				// newKf and their reverses into 300.
				if (sourceTime>newKf.getTime()) {
					AnimationState.removeKeyFrame(newKf.getTime());
					AnimationState.keyFrames.add(newKf);
					// Sorting by compareTo keeps the list in time order before getNextKeyFrame
					// walks it.
					Collections.sort(AnimationState.keyFrames);
					int time = newKf.getTime();
					KeyFrame next = AnimationState.getNextKeyFrame(sourceTime);
					for(KeyFrame current = AnimationState.getNextKeyFrame(time);(current != null) && (current.getTime() <= sourceTime);current = AnimationState.getNextKeyFrame(time) ) {
						newKf.addTransformationsFrom(current);
						if (next != null) next.addReverseTransformationsFrom(current);
						time = current.getTime();
					}
				} else {
					KeyFrame old = AnimationState.getKeyFrameForTime(newKf.getTime());
					if (old != null) AnimationState.keyFrames.remove(old);
					AnimationState.keyFrames.add(newKf);
					Collections.sort(AnimationState.keyFrames);
					KeyFrame next = AnimationState.getNextKeyFrame(newKf.getTime());					
					// Source before target: frames after the source and before newKf are reversed
					// into newKf and copied into the frame after it. With frames 0, 40 and 80,
					// target 120 and source 40, frame 80 is reversed into newKf; the next frame
					// found is newKf itself, which ends the loop.
					for(int time = sourceTime;time<newKf.getTime();) {
						KeyFrame prev = AnimationState.getNextKeyFrame(time);
						if (prev.getTime() == newKf.getTime()) break;
						newKf.addReverseTransformationsFrom(prev);
						if (next != null) next.addTransformationsFrom(prev);
						time = prev.getTime();
					}
					if (next != null) next.joinTransformations();
				}
				// Merges copied transformations that can absorb one another.
				newKf.joinTransformations();
				AnimationState.selectFrame(newKf.getTime());
				AnimationState.refreshSelectedKeyframe();
				Message.sync("film_rebuild_tape");
				Message.sync("film_frame_chosen");
				cancel();				
			}
		});
	}

}
