/*
 * Wires the rectangle-edit menu buttons to instruction listeners after the base handler has
 * registered its own. One name provider, built from the pair "edit_rect"/"anim_rect", is shared by
 * the lock and square buttons, so both send under whichever of those two names it yields. The
 * shape button instead sends a fixed "show_pro_dialog" instruction with "shape_rect" to the menu
 * manager.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.actions.VideoSwitchableInstructionNameProvider;
import plasma.editor.ver2.config.Config;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class ModifyRectMenuHandler extends BaseMenuHandler{
    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        SendInstructionOnClickListener.SwitchableEventNameProvider nameGen = new VideoSwitchableInstructionNameProvider("edit_rect", "anim_rect");

        CheckableImageButton prop = (CheckableImageButton) menu.findViewById(R.id.mi_edit_rect_lock);
        // The lock button is checkable: checking it sends "prop" and unchecking it sends "free",
        // both through the same name provider.
        prop.setCheckListener(new SendInstructionOnClickListener(nameGen, "prop"));
        prop.setUncheckListener(new SendInstructionOnClickListener(nameGen, "free"));

        ImageButton square = (ImageButton) menu.findViewById(R.id.mi_edit_rect_square);
        square.setOnClickListener(new SendInstructionOnClickListener(nameGen, "square"));

        ImageButton shape = (ImageButton) menu.findViewById(R.id.mi_edit_rect_shape);
        shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_rect"));
        // The shape button is shown only when Config.isPro is set; otherwise View.GONE removes it
        // from the layout instead of leaving an empty slot.
        shape.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);
    }
}
