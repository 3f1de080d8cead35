/*
 * Wires the bline editing menu's buttons to "edit_bline" instructions. Six tool buttons form an
 * exclusive group: a tap first resets the others, checking sends that tool's instruction and
 * unchecking sends "move". A "reset" instruction addressed to this menu unchecks the whole group
 * and sends "move" as well. Loop sends its instruction directly, and the shape button, shown only
 * in the pro build, asks the menu manager for the pro dialog.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

/**
 * handler for final bline polygon modifying
 */
public class ModifyBlineMenuHandler extends BaseMenuHandler {
	
	@Override
	protected String name() {
		// Also builds the event name "instruction_to_processor_edit-bline-menu" that this handler
		// listens to below.
		return "edit-bline-menu";
	}

	@Override
	public void registerButtons(ViewGroup menuView, InterfaceView view) {
		super.registerButtons(menuView, view);
		
		CheckableImageButton add = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_add);
		CheckableImageButton del = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_del);
		CheckableImageButton point = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_sharp);
		CheckableImageButton smooth = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_smooth);
		CheckableImageButton corner = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_separate);
		CheckableImageButton breakPath = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_bline_break);
		ImageButton loop = (ImageButton) menuView.findViewById(R.id.mi_edit_bline_loop);
		loop.setOnClickListener(new SendInstructionOnClickListener("edit_bline", "loop"));
		ImageButton shape = (ImageButton) menuView.findViewById(R.id.mi_edit_bline_shape);
		shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_bline"));
		shape.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);
		
		// Every button's ResetCompetitorsOnClickListener gets this same array, so checking one
		// tool clears the rest.
		final CheckableImageButton[] competitors = new CheckableImageButton[] {add, del, point, smooth, corner, breakPath};		
		
		// One listener instance serves every button's uncheck, so leaving any tool sends "move".
		final SendInstructionOnClickListener uncheckInstruction = new SendInstructionOnClickListener("edit_bline", "move");
		
		add.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		add.setCheckListener(new SendInstructionOnClickListener("edit_bline", "add"));
		add.setUncheckListener(uncheckInstruction);
		del.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		del.setCheckListener(new SendInstructionOnClickListener("edit_bline", "del"));
		del.setUncheckListener(uncheckInstruction);
		point.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		// The three convert buttons differ only in the argument: 0 for point, 1 for smooth, 2 for
		// corner.
		point.setCheckListener(new SendInstructionOnClickListener("edit_bline", "convert", 0));
		point.setUncheckListener(uncheckInstruction);
		smooth.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		smooth.setCheckListener(new SendInstructionOnClickListener("edit_bline", "convert", 1));
		smooth.setUncheckListener(uncheckInstruction);
		corner.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		corner.setCheckListener(new SendInstructionOnClickListener("edit_bline", "convert", 2));
		corner.setUncheckListener(uncheckInstruction);
		breakPath.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		breakPath.setCheckListener(new SendInstructionOnClickListener("edit_bline", "break"));
		breakPath.setUncheckListener(uncheckInstruction);
			
		final Runnable resetButtons = new Runnable() {
			@Override
			public void run() {
				for (CheckableImageButton btn : competitors) {
					btn.setChecked(false);
				}
			}
		};
		Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {

			@Override
			public void event(Object... params) {
				if ("reset".equals(params[0])) {
					// Unchecking is posted to the menu view's thread, while "move" is sent at once
					// by calling the shared listener with a null view; params must hold at least
					// one element.
					ModifyBlineMenuHandler.this.menuView.post(resetButtons);
					uncheckInstruction.realOnClick(null);
				}
			}
			
		});
		
		
	}


}
