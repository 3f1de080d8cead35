/*
 * Sets up the animation bline menu. It has three point-type buttons in one group, plus a shape
 * button that opens a pro dialog. Each point-type button sends a "convert" instruction with its
 * own index when checked, and a shared "move" instruction when unchecked. A listener on the event
 * "instruction_to_processor_" plus name() lets other code reset the group: it unchecks every
 * button on the menu view's thread and sends the same "move" instruction.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.pro.R;

public class AnimBlineMenuHandler extends BaseMenuHandler {

    @Override
    protected String name() {
        // This value is also the suffix of the event name this handler listens on, so changing it
        // changes which "reset" messages reach it.
        return "anim-bline-menu";
    }

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        final CheckableImageButton point = (CheckableImageButton) menu.findViewById(R.id.mi_edit_bline_sharp);
        final CheckableImageButton smooth = (CheckableImageButton) menu.findViewById(R.id.mi_edit_bline_smooth);
        final CheckableImageButton corner = (CheckableImageButton) menu.findViewById(R.id.mi_edit_bline_separate);

        // Each single-tap listener is built over this same array, which ties the three buttons
        // into one group.
        final CheckableImageButton[] competitors = { point, smooth, corner };

        // One instance serves all three uncheck listeners and the reset path, so every way out of
        // a convert state sends the same "move" instruction.
        final SendInstructionOnClickListener uncheckInstruction = new SendInstructionOnClickListener("anim_bline", "move");
        point.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        // The convert arguments are 0 for point, 1 for smooth and 2 for corner.
        point.setCheckListener(new SendInstructionOnClickListener("anim_bline", "convert", 0));
        point.setUncheckListener(uncheckInstruction);
        smooth.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        smooth.setCheckListener(new SendInstructionOnClickListener("anim_bline", "convert", 1));
        smooth.setUncheckListener(uncheckInstruction);
        corner.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
        corner.setCheckListener(new SendInstructionOnClickListener("anim_bline", "convert", 2));
        corner.setUncheckListener(uncheckInstruction);

        // The shape button is not part of the group and only asks the menu manager for the
        // "shape_bline" pro dialog.
        ImageButton shape = (ImageButton) menu.findViewById(R.id.mi_edit_bline_shape);
        shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_bline"));


        final Runnable resetButtons = new Runnable() {
            @Override
            public void run() {
                for (CheckableImageButton btn : competitors) {
                    btn.setChecked(false);
                }
            }
        };

        // On "reset", uncheck all point-type buttons and return to move mode
        Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if ("reset".equals(params[0])) {
                    // View.post queues the unchecking on the view's UI thread, so it runs after
                    // this call returns, while the move instruction below is sent at once.
                    menuView.post(resetButtons);
                    uncheckInstruction.onClick(null);
                }
            }
        });
    }
}
