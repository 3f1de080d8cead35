/*
 * Adds the film tape menu's two property buttons, each of which opens its dialog only while the
 * animation is not playing. The frame properties dialog also needs a selected keyframe, so with
 * none selected the tap does nothing.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.dialogs.FilmFramePropsDialog;
import plasma.editor.ver2.pro.animation.dialogs.FilmPropsDialog;
import plasma.editor.ver2.pro.views.FilmTapeView;
import plasma.vector.editor.app.pro.R;

public class FilmTapeHandler extends BaseMenuHandler {

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        FilmTapeView filmTape = (FilmTapeView) menu.findViewById(R.id.pro_mi_film_tape);

        ImageButton frameProps = (ImageButton) menu.findViewById(R.id.pro_mi_frame_props);
        frameProps.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                // Both conditions are read from AnimationState at tap time; for example, being
                // paused with no selected keyframe still shows nothing.
                if (!AnimationState.isPlaying() && AnimationState.selectedKeyFrame != null) {
                    FilmFramePropsDialog.showDialog();
                }
            }
        });

        ImageButton filmProps = (ImageButton) menu.findViewById(R.id.pro_mi_film_props);
        filmProps.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // Unlike frame properties, no selected keyframe is required here.
                if (!AnimationState.isPlaying()) {
                    FilmPropsDialog.showDialog();
                }
            }
        });
    }

}
