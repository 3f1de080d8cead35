/*
 * Sets up the animation selection menu. Add and remove are a checkable pair: checking one sends
 * its anim_select instruction together with tap_ignore. Unchecking either sends "free" and then
 * "tap_process", and double-tapping sends "all" or "clear". The other buttons open the layers or
 * copy-frame dialogs or switch back to Modes.BASE, while paste and the switch-to-video button are
 * hidden.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.ChainOnClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.pro.animation.dialogs.CopyFrameDialog;
import plasma.editor.ver2.pro.animation.dialogs.LayersAnimDialog;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.pro.R;

/**
 * Does not override name(), so it uses whatever BaseMenuHandler returns.
 */
public class AnimSelectMenuHandler extends BaseMenuHandler {

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        final CheckableImageButton add = (CheckableImageButton) menu.findViewById(R.id.mi_select_add);
        final CheckableImageButton del = (CheckableImageButton) menu.findViewById(R.id.mi_select_remove);

        // Both single-tap listeners are built over this array, which ties add and remove into one
        // group.
        final CheckableImageButton[] competitors = { add, del };


        ImageButton layers = (ImageButton) menu.findViewById(R.id.mi_select_layers);
        layers.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                LayersAnimDialog.showDialog();
            }
        });

        // The chain is given "free" before "tap_process", and both buttons share this one instance
        // as their uncheck listener.
        final ChainOnClickListener uncheckListener = new ChainOnClickListener(
                new SendInstructionOnClickListener("anim_select", "free"),
                new SendInstructionOnClickListener("tap_ignore", "tap_process"));
        // Sent with add or del on check; the "tap_process" in the uncheck chain follows it when
        // the button is unchecked.
        final SendInstructionOnClickListener ignoreTapListener = new SendInstructionOnClickListener("tap_ignore", "tap_ignore");

        add.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        // Double-tap on add sends "all", while double-tap on remove sends "clear" below.
        add.setDoubleTapListener(new SendInstructionOnClickListener("anim_select", "all"));
        add.setCheckListener(new ChainOnClickListener( new SendInstructionOnClickListener("anim_select", "add"), ignoreTapListener));
        add.setUncheckListener(uncheckListener);

        final SendInstructionOnClickListener clearAll = new SendInstructionOnClickListener("anim_select", "clear");
        del.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        del.setDoubleTapListener(clearAll);

        del.setCheckListener(new ChainOnClickListener( new SendInstructionOnClickListener("anim_select", "del"), ignoreTapListener));
        del.setUncheckListener(uncheckListener);

        ImageButton copy = (ImageButton) menu.findViewById(R.id.mi_select_copy);
        copy.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                CopyFrameDialog.showDialog();
            }
        });

        ImageButton paste = (ImageButton) menu.findViewById(R.id.mi_select_paste);
        // Hidden, so this menu offers no paste action.
        paste.setVisibility(View.GONE);


        ImageButton switchToVideoButton = (ImageButton) menu.findViewById(R.id.pro_mi_switch_to_video);
        ImageButton switchToImageButton = (ImageButton) menu.findViewById(R.id.pro_mi_switch_to_image);

        // Only the switch-to-image button is wired, and it goes to Modes.BASE; the switch-to-video
        // button is hidden below.
        switchToImageButton.setOnClickListener(new SwitchModeOnClickListener(Modes.BASE));

        switchToVideoButton.setVisibility(View.GONE);
    }
}
