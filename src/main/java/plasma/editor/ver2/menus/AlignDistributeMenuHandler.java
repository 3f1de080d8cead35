/*
 * Wires the align and distribute menu. Each action button gets a double-click listener that either
 * runs its action at once or first opens a dialog, and the exit button sends a restore instruction
 * to the menu manager. A DialogCallback bundles a button with its action so that either the
 * listener or the dialog can run it later, wrapped in state saving and redraw messages.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.actions.AlignDistributeActions;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.AlignDistributeConfig;
import plasma.editor.ver2.dialogs.AlignDialog;
import plasma.editor.ver2.dialogs.DistributeDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class AlignDistributeMenuHandler extends BaseMenuHandler {

	@Override
	public void registerButtons(ViewGroup menu, InterfaceView ownerView) {
		super.registerButtons(menu, ownerView);

		ImageButton mi_align_left = (ImageButton) menu
				.findViewById(R.id.mi_align_left);
		mi_align_left.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_left,
						AlignDistributeActions.alignLeftAction)));

		ImageButton mi_align_center_hor = (ImageButton) menu
				.findViewById(R.id.mi_align_center_hor);
		mi_align_center_hor.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_center_hor,
						AlignDistributeActions.alignCenterHorAction)));

		ImageButton mi_align_right = (ImageButton) menu
				.findViewById(R.id.mi_align_right);
		mi_align_right.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_right,
						AlignDistributeActions.alignRightAction)));

		ImageButton mi_align_top = (ImageButton) menu
				.findViewById(R.id.mi_align_top);
		mi_align_top.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_top,
						AlignDistributeActions.alignTopAction)));

		ImageButton mi_align_center_ver = (ImageButton) menu
				.findViewById(R.id.mi_align_center_ver);
		mi_align_center_ver.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_center_ver,
						AlignDistributeActions.alignCenterVerAction)));

		ImageButton mi_align_bottom = (ImageButton) menu
				.findViewById(R.id.mi_align_bottom);
		mi_align_bottom.setOnClickListener(new AlignDialogOpenAction(
				new DialogCallback(mi_align_bottom,
						AlignDistributeActions.alignBottomAction)));

		ImageButton mi_distribute_hor = (ImageButton) menu
				.findViewById(R.id.mi_distribute_hor);
		mi_distribute_hor
				.setOnClickListener(new DistributeDialogOpenAction(
						new DialogCallback(
								mi_distribute_hor,
								AlignDistributeActions.distributeHorizontallyAction)));

		ImageButton mi_distribute_ver = (ImageButton) menu
				.findViewById(R.id.mi_distribute_ver);
		mi_distribute_ver
				.setOnClickListener(new DistributeDialogOpenAction(
						new DialogCallback(
								mi_distribute_ver,
								AlignDistributeActions.distributeVerticallyAction)));

		ImageButton mi_align_exit = (ImageButton) menu
				.findViewById(R.id.mi_align_exit);
		mi_align_exit
				.setOnClickListener(new SendInstructionOnClickListener(
						"menu_manager", "restore_bottom"));
	}

	/**
	 * The first listener passed to DoubleClickListener opens the dialog only when the
	 * distribute-dialog setting is on, and otherwise runs the action directly. The second listener
	 * always opens the dialog, so the dialog stays reachable while the setting is off.
	 */
	private class DistributeDialogOpenAction extends DoubleClickListener {

		DistributeDialogOpenAction(final DialogCallback callback) {
			super(new SafeOnClickListener() {
				public void realOnClick(View v) {
					if(AlignDistributeConfig.showDistributeDialog){
						DistributeDialog.showDialog(callback);						
					} else {
						callback.run();
					}
				}

			}, new SafeOnClickListener() {
				@Override
				public void realOnClick(View view) {
					DistributeDialog.showDialog(callback);
				}
			});
		}

	}

	/**
	 * Same two-listener scheme as the distribute action, keyed on the align-dialog setting.
	 */
	private class AlignDialogOpenAction extends DoubleClickListener {

		AlignDialogOpenAction(final DialogCallback callback) {
			super(new SafeOnClickListener() {
				public void realOnClick(View v) {
					if(AlignDistributeConfig.showAlignDialog){
						AlignDialog.showDialog(callback);
					} else {
						callback.run();
					}
				}

			}, new SafeOnClickListener() {
				@Override
				public void realOnClick(View view) {
					AlignDialog.showDialog(callback);
				}
			});
		}

	}

	private class DialogCallback implements Runnable {
		View.OnClickListener actionToRun;
		View view;

		DialogCallback(View v, View.OnClickListener action) {
			this.actionToRun = action;
			this.view = v;
		}

		@Override
		public void run() {
			Message.sync("save_state");
			actionToRun.onClick(view);
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
	}

}
