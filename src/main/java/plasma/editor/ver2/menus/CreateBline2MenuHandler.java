/*
 * Wires the second curve-creation menu. The draw button switches to CREATE_BLINE mode and the exit
 * button back to BASE. The loop, clear, sharp and smooth buttons each send an instruction under
 * create_bline_2 carrying their own name.
 */
package plasma.editor.ver2.menus;

import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.vector.editor.app.common.R;

public class CreateBline2MenuHandler extends BaseMenuHandler {

	@Override
	public void registerButtons(ViewGroup menu, InterfaceView ownerView) {
		super.registerButtons(menu,ownerView);

		ImageButton mi_create_bline_draw = (ImageButton) menu.findViewById(R.id.mi_create_bline_draw);
		mi_create_bline_draw.setOnClickListener(new SwitchModeOnClickListener(Modes.CREATE_BLINE));

		ImageButton mi_create_bline_loop = (ImageButton) menu.findViewById(R.id.mi_create_bline_loop);
		mi_create_bline_loop.setOnClickListener(new SendInstructionOnClickListener("create_bline_2","loop"));

		ImageButton mi_create_bline_clear = (ImageButton) menu.findViewById(R.id.mi_create_bline_clear);
		mi_create_bline_clear.setOnClickListener(new SendInstructionOnClickListener("create_bline_2","clear"));

		ImageButton mi_create_bline_sharp = (ImageButton) menu.findViewById(R.id.mi_create_bline_sharp);
		mi_create_bline_sharp.setOnClickListener(new SendInstructionOnClickListener("create_bline_2","sharp"));

		ImageButton mi_create_bline_smooth = (ImageButton) menu.findViewById(R.id.mi_create_bline_smooth);
		mi_create_bline_smooth.setOnClickListener(new SendInstructionOnClickListener("create_bline_2","smooth"));
		
		ImageButton mi_create_bline_exit = (ImageButton) menu.findViewById(R.id.mi_create_bline_exit);
		mi_create_bline_exit.setOnClickListener(new SwitchModeOnClickListener(Modes.BASE));
	}
}
