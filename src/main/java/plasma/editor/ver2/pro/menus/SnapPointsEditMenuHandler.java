/*
 * Sets up the snap-point edit menu that drives the snap-edit processor. The add and delete buttons
 * are checkable and grouped as competitors. Checking one sends its mode on the snap-edit channel,
 * and unchecking either sends move. When the processor resets, it messages this menu, which
 * unchecks both buttons. The details button edits the selected figure's snap points in a dialog,
 * and exit selects that figure for base editing.
 */
package plasma.editor.ver2.pro.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.pro.dialogs.SnapEditDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.pro.R;

public class SnapPointsEditMenuHandler extends BaseMenuHandler {
	private SendInstructionOnClickListener exitAction = new SendInstructionOnClickListener("menu_manager", "restore_bottom");
	
	@Override
	protected String name() {
		return "snap-edit-menu";
	}
	
	@Override
	public void registerButtons(final ViewGroup menu, InterfaceView v) {
		super.registerButtons(menu, v);
		
		final CheckableImageButton add = (CheckableImageButton)menu.findViewById(R.id.mi_snap_edit_add);
		final CheckableImageButton del = (CheckableImageButton)menu.findViewById(R.id.mi_snap_edit_del);
		final ImageButton details = (ImageButton)menu.findViewById(R.id.mi_snap_edit_details);
		
		// Both buttons share the same competitors array and the same move listener, so unchecking
		// either one returns the processor to move mode.
		final CheckableImageButton competitors[] = new CheckableImageButton[] {add, del};
		final SendInstructionOnClickListener uncheckInstruction = new SendInstructionOnClickListener("snap-edit", "move");
		
		add.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		add.setCheckListener(new SendInstructionOnClickListener("snap-edit", "add"));
		add.setUncheckListener(uncheckInstruction);
		del.setSingleTapListener(new ResetCompetitorsOnClickListener(competitors));
		del.setCheckListener(new SendInstructionOnClickListener("snap-edit", "del"));
		del.setUncheckListener(uncheckInstruction);
		
		//set up reset when processor reset
		final Runnable resetButtons = new Runnable() {
			@Override
			public void run() {
				for(CheckableImageButton btn : competitors) {
					btn.setChecked(false);
				}
			}
		};
		// The event name becomes instruction_to_processor_snap-edit-menu, the one
		// SnapEditPointsProcessor.resetMenu sends with reset. The button states are changed
		// through menuView.post rather than directly, while the move instruction is sent at once
		// so the processor's mode matches the unchecked buttons.
		Message.addEventListener("instruction_to_processor_"+name(), new Message.EventListener() {
			@Override
			public void event(Object... params) {
				if("reset".equals(params[0])) {
					menuView.post(resetButtons);
					uncheckInstruction.realOnClick(null);
				}
			}
		});
		
		details.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// Assumes exactly one figure is selected. Its snap points change only when the
				// dialog closes with OK (change is true) and its callback copies the points back.
				final AbstractFigure figure = State.current.activeSelectionProvider.getSelection().getOneFigure();
				SnapEditDialog.setInitValues(figure.getSnapPointsProvider());
				SnapEditDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						if (!SnapEditDialog.change) return;
						Message.sync("save_state");
						figure.getSnapPointsProvider().copyFrom(SnapEditDialog.points);
						Message.sync("pointers_invalidated");
						Message.sync("view_invalidated");
						Message.sync("imagecache_invalidated");
					}
				});
			}
		});
		
		ImageButton exit = (ImageButton)menu.findViewById(R.id.mi_snap_edit_exit);
		exit.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				// Expects exactly one selected figure, as the details button does, and hands it to
				// selectForBaseEdit to leave snap editing.
				State.current.activeSelectionProvider.selectForBaseEdit(State.current.activeSelectionProvider.getSelection().getOneFigure());
			}
		});
	}
}
