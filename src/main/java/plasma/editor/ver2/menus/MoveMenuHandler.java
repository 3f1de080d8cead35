/*
 * Binds the eight nudge buttons of the move menu. Each button sends a fixed (dx, dy) pair through
 * one shared name provider built from "edit_move" and "anim_move". There are two step sizes, 1 and
 * 5, for each of the four directions, and the sign of the offset gives the direction.
 */
package plasma.editor.ver2.menus;

import android.view.ViewGroup;
import android.widget.Button;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.actions.VideoSwitchableInstructionNameProvider;
import plasma.vector.editor.app.common.R;

public class MoveMenuHandler extends BaseMenuHandler {
    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);
        Button l1 = (Button) menu.findViewById(R.id.mi_edit_move_l_1);
        Button l5 = (Button) menu.findViewById(R.id.mi_edit_move_l_5);

        Button r1 = (Button) menu.findViewById(R.id.mi_edit_move_r_1);
        Button r5 = (Button) menu.findViewById(R.id.mi_edit_move_r_5);

        Button u1 = (Button) menu.findViewById(R.id.mi_edit_move_u_1);
        Button u5 = (Button) menu.findViewById(R.id.mi_edit_move_u_5);

        Button d1 = (Button) menu.findViewById(R.id.mi_edit_move_d_1);
        Button d5 = (Button) menu.findViewById(R.id.mi_edit_move_d_5);

        // All eight listeners hold this same provider, so every direction gets its instruction
        // name from one place.
        SendInstructionOnClickListener.SwitchableEventNameProvider nameGen =
                new VideoSwitchableInstructionNameProvider("edit_move", "anim_move");

        // Offsets are passed as (dx, dy), with right as positive x: for example, r5 sends (5, 0)
        // and l5 sends (-5, 0).
        r1.setOnClickListener(new SendInstructionOnClickListener(nameGen, 1f, 0f));
        r5.setOnClickListener(new SendInstructionOnClickListener(nameGen, 5f, 0f));

        l1.setOnClickListener(new SendInstructionOnClickListener(nameGen, -1f, 0f));
        l5.setOnClickListener(new SendInstructionOnClickListener(nameGen, -5f, 0f));

        // Down uses positive y and up uses negative y, following Android view coordinates where y
        // grows downward: d1 sends (0, 1) and u1 sends (0, -1).
        d1.setOnClickListener(new SendInstructionOnClickListener(nameGen, 0f, 1f));
        d5.setOnClickListener(new SendInstructionOnClickListener(nameGen, 0f, 5f));

        u1.setOnClickListener(new SendInstructionOnClickListener(nameGen, 0f, -1f));
        u5.setOnClickListener(new SendInstructionOnClickListener(nameGen, 0f, -5f));
    }
}
