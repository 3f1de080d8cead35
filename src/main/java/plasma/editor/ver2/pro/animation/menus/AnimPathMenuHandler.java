/*
 * Wires the animation path menu, whose one own button, the shape button, sends "show_pro_dialog"
 * with "shape_path" to the menu manager after the base registration has run.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.vector.editor.app.pro.R;

public class AnimPathMenuHandler extends BaseMenuHandler {
    @Override
    protected String name() {
        return "anim-path-menu";
    }

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        ImageButton shape = (ImageButton) menu.findViewById(R.id.mi_video_path_shape);
        shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_path"));
    }
}
