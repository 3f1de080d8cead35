/*
 * Builds the transform sub-menu: the scale, move and skew/rotate buttons each pair a mode switch
 * with a "show_pro_dialog" instruction to "menu_manager" through DoubleClickListener; the two flip
 * buttons mirror the base selection at once; exit asks "menu_manager" to restore the bottom menu.
 * Flips follow the same save-state, edit, invalidate sequence used by the other menus.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

/**
 * Общее - трансформации
 *
 */
public class EditTransMenuHandler extends BaseMenuHandler {

	public void registerButtons(ViewGroup menu, InterfaceView self) {
		super.registerButtons(menu, self);

		ImageButton scale = (ImageButton)menu.findViewById(R.id.mi_edit_transform_scale);
		// The first listener switches to EDIT_SCALE mode; the second names "trans_scale" as the
		// dialog for "menu_manager" to show.
		scale.setOnClickListener(new DoubleClickListener(
			new SwitchModeOnClickListener(Modes.EDIT_SCALE),
			new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_scale")
		));

		ImageButton move = (ImageButton)menu.findViewById(R.id.mi_edit_transform_move);
		move.setOnClickListener(new DoubleClickListener(
			new SwitchModeOnClickListener(Modes.EDIT_MOVE),
			new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_move")
		));

		ImageButton skew = (ImageButton)menu.findViewById(R.id.mi_edit_transform_skew);
		skew.setOnClickListener(new DoubleClickListener(
			new SwitchModeOnClickListener(Modes.EDIT_SKEW_ROTATE),
			new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_skew_rotate")
		));

		ImageButton fliph = (ImageButton)menu.findViewById(R.id.mi_edit_transform_flip_h);
		fliph.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View view) {
				// Saving and invalidation happen even when the selection is empty, so an empty
				// flip still records an undo snapshot.
				Message.sync("save_state");
				GroupFigure group = (GroupFigure) State.current.baseSelectionProvider.getSelection();
				if (!group.isEmpty()) {
					// The whole selection is mirrored as one unit through its group container.
					group.flipX();
				}
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton flipv = (ImageButton)menu.findViewById(R.id.mi_edit_transform_flip_v);
		flipv.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				Message.sync("save_state");
				GroupFigure group = (GroupFigure) State.current.baseSelectionProvider.getSelection();
				if (!group.isEmpty()) {
					// Same flow as the horizontal flip, using flipY.
					group.flipY();
				}
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton exit = (ImageButton)menu.findViewById(R.id.mi_edit_transform_exit);
		// Exit sends "restore_bottom" instead of switching mode.
		exit.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "restore_bottom"));
	}
}
