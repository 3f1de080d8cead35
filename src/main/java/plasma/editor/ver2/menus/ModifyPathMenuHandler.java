/*
 * Wires the path node editing menu to "edit_path" instructions and keeps its buttons in step with
 * the processor. Add, delete and convert form an exclusive group: checking sends that mode,
 * unchecking sends "free". One message listener mirrors each mode sent to the processor by
 * checking the matching button; another swaps the element button's icon when "path_element_chosen"
 * fires. Close sends its own instruction, and exit returns to the base mode.
 */
package plasma.editor.ver2.menus;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

/**
 * handler for path node -modifying mode
 */
public class ModifyPathMenuHandler extends BaseMenuHandler {	

	@Override
	protected String name() {
		return "edit_path_menu";
	}

	@Override
	public void registerButtons(ViewGroup menuView, InterfaceView view) {
		super.registerButtons(menuView, view);
		
		final ImageButton element = (ImageButton) menuView.findViewById(R.id.mi_edit_path_element);
		// The drawable is mutated before tinting so the colour filter does not spread to other
		// views sharing it.
		element.getBackground().mutate().setColorFilter(0x4000FFFF, PorterDuff.Mode.SRC_ATOP);
		final CheckableImageButton add = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_path_add);
		final CheckableImageButton del = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_path_del);
		final CheckableImageButton change = (CheckableImageButton) menuView.findViewById(R.id.mi_edit_path_convert);
		final ImageButton close = (ImageButton) menuView.findViewById(R.id.mi_edit_path_close);
		final ImageButton exit = (ImageButton) menuView.findViewById(R.id.mi_edit_path_exit);
		ImageButton shape = (ImageButton) menuView.findViewById(R.id.mi_edit_path_shape);
		shape.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "shape_path"));
		shape.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);
		
		final CheckableImageButton[] competitors = new CheckableImageButton[] {add, del, change};		
		
		final SendInstructionOnClickListener uncheckInstruction = new SendInstructionOnClickListener("edit_path", "free");
		
		// Listens to the instructions sent to the path processor, so the checked button follows
		// the mode whoever sent it; "close" returns early and leaves the buttons as they are.
		Message.addEventListener("instruction_to_processor_edit_path", new Message.EventListener() {

			@Override
			public void event(Object... params) {
				String mode = (String) params[0];
				if (Config.fileLog) FileLog.d("command [" + mode + "]");
				if ("close".equals(mode))
					return;
				// Any other mode, such as "free", leaves toCheck null, so all three end up
				// unchecked; e.g. "del" clears add and convert and checks del.
				CheckableImageButton toCheck = null;
				if ("add".equals(mode)) {
					toCheck = add; 
				} 
				if ("del".equals(mode)) {
					toCheck = del;
				}
				if ("convert".equals(mode)) {
					toCheck = change;
				} 
				for (CheckableImageButton cib : competitors) {
					cib.setChecked(false);
				}
				if (toCheck != null)
					toCheck.setChecked(true);
				if (Config.fileLog) FileLog.d("mode changed");
			}
			
		});

		add.setCheckListener(new SendInstructionOnClickListener("edit_path", "add"));
		add.setUncheckListener(uncheckInstruction);
		del.setCheckListener(new SendInstructionOnClickListener("edit_path", "del"));
		del.setUncheckListener(uncheckInstruction);
		change.setCheckListener(new SendInstructionOnClickListener("edit_path", "convert"));
		change.setUncheckListener(uncheckInstruction);
		// Asks the menu manager for the "path" bottom menu; this button's icon changes only
		// through the "path_element_chosen" listener below.
		element.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_bottom_menu", "path"));
		Message.addEventListener("path_element_chosen", new Message.EventListener() {
			
			@Override
			public void event(Object... params) {
				final String el = (String) params[0];
				// The icon change is posted to the button's thread; a name matching none of the
				// cases leaves the icon unchanged.
				element.post(new Runnable() {
					@Override
					public void run() {
						if (Config.fileLog)
							FileLog.d("new element " + el);
						if ("move".equals(el))
							element.setImageResource(R.drawable.mi_point);
						if ("line".equals(el))
							element.setImageResource(R.drawable.mi_line);
						if ("cubic".equals(el))
							element.setImageResource(R.drawable.mi_cube);
						if ("scubic".equals(el))
							element.setImageResource(R.drawable.mi_scubic);
						if ("quad".equals(el))
							element.setImageResource(R.drawable.mi_quad);
						if ("squad".equals(el))
							element.setImageResource(R.drawable.mi_squad);
						if ("arc".equals(el))
							element.setImageResource(R.drawable.mi_arc);
						if ("close".equals(el))
							element.setImageResource(R.drawable.mi_loop);
					}
				});
			}
		});
		
		// Close is a plain button outside the exclusive group, matching the mode listener's early
		// return for "close".
		close.setOnClickListener(new SendInstructionOnClickListener("edit_path", "close"));

		// Leaves path editing for Modes.BASE.
		exit.setOnClickListener(new SwitchModeOnClickListener(Modes.BASE));
	}
}
