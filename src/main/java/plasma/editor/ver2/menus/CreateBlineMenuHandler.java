/*
 * Wires the single add button of the curve menu so that a click sends a mode change to
 * CREATE_BLINE2, after the base class has stored the menu and owner view.
 */
package plasma.editor.ver2.menus;

import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.vector.editor.app.common.R;

public class CreateBlineMenuHandler extends BaseMenuHandler {

	@Override
	public void registerButtons(ViewGroup menu, InterfaceView ownerView) {
        super.registerButtons(menu,ownerView);
        ImageButton manual = (ImageButton) menu.findViewById(R.id.mi_create_bline_add);
        manual.setOnClickListener(new SwitchModeOnClickListener(Modes.CREATE_BLINE2));
	}
}
