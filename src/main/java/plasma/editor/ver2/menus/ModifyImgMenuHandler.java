/*
 * Connects the image rect menu to instructions whose target name comes from a
 * VideoSwitchableInstructionNameProvider choosing between "edit_img" and "anim_img". The lock
 * toggle sends "prop" when checked and "free" when unchecked, the square button sends "square",
 * and the shape button, visible only in the pro build, asks the menu manager for the pro dialog.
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

/**
 * Image rect controller
 * 
 */
public class ModifyImgMenuHandler extends BaseMenuHandler {
	
	public ModifyImgMenuHandler() {	
		
	}

	@Override
	public void registerButtons(ViewGroup menuView, InterfaceView view) {
		super.registerButtons(menuView, view);
		
		// Shared by the lock and square buttons, so both always address the same processor.
		final SendInstructionOnClickListener.SwitchableEventNameProvider nameGen = new VideoSwitchableInstructionNameProvider("edit_img", "anim_img");
		final CheckableImageButton prop = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_img_lock);
		prop.setCheckListener(new SendInstructionOnClickListener(nameGen, "prop"));
		prop.setUncheckListener(new SendInstructionOnClickListener(nameGen, "free"));

		ImageButton square = (ImageButton) menuView.findViewById(R.id.mi_edit_img_square);
		square.setOnClickListener(new SendInstructionOnClickListener(nameGen, "square"));
		ImageButton shape = (ImageButton) menuView.findViewById(R.id.mi_edit_img_shape);
		shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_img"));
		shape.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);		
		
	}

}
