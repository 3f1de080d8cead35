/*
 * Configures the selection menu. Add and remove are checkable buttons that form a competing pair:
 * a single tap goes to a ResetCompetitorsOnClickListener given both buttons. Checking either one
 * sends its "base_select" mode and then "tap_ignore", while unchecking either sends "base_select"
 * "free" and then "tap_process". A double tap selects all on add and clears the selection on
 * remove. Copy, paste and layers act through SelectActions and dialogs, and the video-base switch
 * is shown only in pro builds.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.ChainOnClickListener;
import plasma.editor.ver2.actions.SelectActions;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.LayersDialog;
import plasma.editor.ver2.dialogs.PasteOptionsDialog;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class SelectMenuHandler extends BaseMenuHandler{
    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        CheckableImageButton add = (CheckableImageButton) menu.findViewById(R.id.mi_select_add);
        CheckableImageButton del = (CheckableImageButton) menu.findViewById(R.id.mi_select_remove);
        final CheckableImageButton [] competitors = {add, del};

        ImageButton layers = (ImageButton) menu.findViewById(R.id.mi_select_layers);
        layers.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                LayersDialog.showDialog();
            }
        });

        // Both buttons share this one uncheck chain, so leaving either mode sends "free" to
        // base_select and then "tap_process" to tap_ignore, in that order.
        final ChainOnClickListener uncheckListener = new ChainOnClickListener(new SendInstructionOnClickListener("base_select", "free"),
                new SendInstructionOnClickListener("tap_ignore", "tap_process"));

        // Both check chains share this listener, and each chain sends it after its mode
        // instruction.
        final SendInstructionOnClickListener ignoreTapListener = new SendInstructionOnClickListener("tap_ignore", "tap_ignore");

        add.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        add.setDoubleTapListener(new SendInstructionOnClickListener("base_select", "all"));
        add.setCheckListener(new ChainOnClickListener(new SendInstructionOnClickListener("base_select", "add"), ignoreTapListener));
        add.setUncheckListener(uncheckListener);

        del.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        // A double tap on remove calls SelectActions.clearSelection directly instead of sending an
        // instruction.
        del.setDoubleTapListener(SelectActions.clearSelection);
        del.setCheckListener(new ChainOnClickListener(new SendInstructionOnClickListener("base_select", "del"), ignoreTapListener));
        del.setUncheckListener(uncheckListener);

        ImageButton copy = (ImageButton) menu.findViewById(R.id.mi_select_copy);
        copy.setOnClickListener(SelectActions.copyAction);

        ImageButton paste = (ImageButton) menu.findViewById(R.id.mi_select_paste);
        paste.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // Pasting is skipped while copyBuffer is empty, so a tap before any copy does
                // nothing.
                if (!SelectActions.copyBuffer.isEmpty())
                    SelectActions.pasteToCenter.realOnClick(v);
            }
        });

        paste.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false for an empty buffer leaves the long press unconsumed; returning
                // true after the dialog is shown consumes it.
                if (!SelectActions.copyBuffer.isEmpty()) {
                    PasteOptionsDialog.showDialog();
                    return true;
                } else
                    return false;
            }
        });

        ImageButton proSwitchToVideoBase = (ImageButton) menu.findViewById(R.id.pro_mi_switch_to_video);
        ImageButton proSwitchToImageBase = (ImageButton) menu.findViewById(R.id.pro_mi_switch_to_image);

        proSwitchToVideoBase.setOnClickListener(new SwitchModeOnClickListener(Modes.VIDEO_BASE));
        // The image-base switch is always hidden; only the visibility of the video-base switch
        // depends on Config.isPro.
        proSwitchToImageBase.setVisibility(View.GONE);

        if (Config.isPro)
            proSwitchToVideoBase.setVisibility(View.VISIBLE);
        else
            proSwitchToVideoBase.setVisibility(View.GONE);
    }
}
