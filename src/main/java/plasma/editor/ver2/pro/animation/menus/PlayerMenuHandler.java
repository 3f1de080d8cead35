/*
 * Wires the player controls. Previous and next each take a DoubleClickListener with two actions.
 * The first steps one keyframe; the second jumps to time 0 or to the last keyframe's time. Both
 * actions then send "film_frame_chosen" and "film_chosen_frame_centered". Play and pause only
 * switch to Modes.VIDEO_PLAY and Modes.VIDEO_BASE.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class PlayerMenuHandler extends BaseMenuHandler {
    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        ImageButton prev = (ImageButton) menu.findViewById(R.id.mi_video_prev);
        ImageButton next = (ImageButton) menu.findViewById(R.id.mi_video_next);
        ImageButton play = (ImageButton) menu.findViewById(R.id.mi_video_play);
        ImageButton pause = (ImageButton) menu.findViewById(R.id.mi_video_pause);

        next.setOnClickListener(new DoubleClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                AnimationState.selectNextKeyFrame();
                // After every selection change these two messages are sent in this order: chosen
                // first, then centered.
                Message.sync("film_frame_chosen");
                Message.sync("film_chosen_frame_centered");
            }
        }, new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // Requires keyFrames to be non-empty, because an empty list makes get(-1) throw.
                // The time comes from the last stored element; for example, times 0, 500 and 1200
                // stored in that order select 1200.
                int t = AnimationState.keyFrames.get(AnimationState.keyFrames.size() - 1).getTime();
                AnimationState.selectFrame(t);
                Message.sync("film_frame_chosen");
                Message.sync("film_chosen_frame_centered");
            }
        }));



        prev.setOnClickListener(new DoubleClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                AnimationState.selectPrevKeyFrame();
                Message.sync("film_frame_chosen");
                Message.sync("film_chosen_frame_centered");
            }
        }, new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // Jumps to time 0 rather than to the first keyframe's time, so it does not read
                // the list.
                AnimationState.selectFrame(0);
                Message.sync("film_frame_chosen");
                Message.sync("film_chosen_frame_centered");
            }
        }));

        // Playback is driven by mode changes alone; these two buttons do not touch AnimationState
        // directly.
        play.setOnClickListener(new SwitchModeOnClickListener(Modes.VIDEO_PLAY));

        pause.setOnClickListener(new SwitchModeOnClickListener(Modes.VIDEO_BASE));
    }
}
