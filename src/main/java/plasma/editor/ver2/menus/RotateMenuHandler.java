/*
 * Binds six rotation buttons. Each sends one fixed signed angle (-45, -15, -5, 5, 15 or 45)
 * through a name provider built from "edit_skew_rotate" and "anim_skew_rotate". Negative and
 * positive buttons mirror each other in size.
 */
package plasma.editor.ver2.menus;

import android.view.ViewGroup;
import android.widget.Button;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.actions.VideoSwitchableInstructionNameProvider;
import plasma.vector.editor.app.common.R;

public class RotateMenuHandler extends BaseMenuHandler{
    @Override
    public void registerButtons(ViewGroup holder, InterfaceView owner) {
        super.registerButtons(holder, owner);

        Button m45 = (Button) holder.findViewById(R.id.mi_edit_rotate_m_45);
        Button m15 = (Button) holder.findViewById(R.id.mi_edit_rotate_m_15);
        // The "05" in this id and variable stands for 5, not 0.5: m05 is bound to -5f below.
        Button m05 = (Button) holder.findViewById(R.id.mi_edit_rotate_m_05);

        Button p05 = (Button) holder.findViewById(R.id.mi_edit_rotate_p_05);
        Button p15 = (Button) holder.findViewById(R.id.mi_edit_rotate_p_15);
        Button p45 = (Button) holder.findViewById(R.id.mi_edit_rotate_p_45);

        // All six listeners share this provider, so every angle button sends under the same name
        // pair.
        SendInstructionOnClickListener.SwitchableEventNameProvider nameGen =
                new VideoSwitchableInstructionNameProvider("edit_skew_rotate", "anim_skew_rotate");

        // Each angle is passed as a single float argument, with no second component as in the move
        // menu; for example, m15 sends -15.
        m45.setOnClickListener(new SendInstructionOnClickListener(nameGen, -45f));
        m15.setOnClickListener(new SendInstructionOnClickListener(nameGen, -15f));
        m05.setOnClickListener(new SendInstructionOnClickListener(nameGen, -5f));

        p05.setOnClickListener(new SendInstructionOnClickListener(nameGen, 5f));
        p15.setOnClickListener(new SendInstructionOnClickListener(nameGen, 15f));
        p45.setOnClickListener(new SendInstructionOnClickListener(nameGen, 45f));
    }
}
