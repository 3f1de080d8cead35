/*
 * Wires the path-operation menu buttons to boolean operations on the two selected figures. Each of
 * the four operation buttons calls doOperation with its own code. That method reads the base
 * selection and converts the chosen figures to BLineFigure form through BitwiseUtils. It then
 * replaces both figures with the single result in the base figure list. Every press, whether it
 * changes the drawing or not, ends by firing the same restore_bottom instruction as the exit
 * button, so the menu closes after one operation.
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
import plasma.editor.ver2.pro.utils.BitwiseUtils;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.vector.editor.app.pro.R;

public class PathOpsMenuHandler extends BaseMenuHandler {
	private static final int UNION = 1;
	private static final int EXCLUDE = 2;
	private static final int DIFF = 3;
	private static final int INTERSEC = 4;
	private SendInstructionOnClickListener exitAction = new SendInstructionOnClickListener("menu_manager", "restore_bottom");
	
	/**
	 * Applies op with blines[0] as the first operand, which matters for DIFF, where the second
	 * figure is subtracted from the first. A null from either BitwiseUtils step or from the
	 * operation, or an op outside the four codes, leaves the drawing untouched.
	 */
	private void doOperation(int op) {
		AbstractFigure[] figs = BitwiseUtils.get2TopFiguresForBitwiseOps(State.current.baseSelectionProvider.getSelection().getFigures());
		if(figs != null) {
			BLineFigure[] blines = BitwiseUtils.prepareFiguresForBitwiseOperations(figs);
			if(blines != null) {
				BLineFigure result = null;
				switch(op) {
					case UNION:
						result = BitwiseUtils.union(blines[0],blines[1]);
						break;
					case EXCLUDE:
						result = BitwiseUtils.exclude(blines[0],blines[1]);
						break;
					case DIFF:
						result = BitwiseUtils.substract(blines[0],blines[1]);
						break;
					case INTERSEC:
						result = BitwiseUtils.intersection(blines[0],blines[1]);
						break;
				}
				if(result != null) {
					// save_state is sent before the originals are removed, so the saved state
					// still holds both source figures.
					Message.sync("save_state");
					State.current.baseFigureProvider.removeFigure(figs[0]);
					State.current.baseFigureProvider.removeFigure(figs[1]);
					// The result is appended to the end of the list, and the selection is cleared
					// because it held the two removed figures.
					State.current.baseFigureProvider.getFigures().add(result);
					State.current.baseSelectionProvider.clearSelectionAndBaseMode();
					Message.sync("view_invalidated");
					Message.sync("imagecache_invalidated");
				}
			}
		}
		exitAction.onClick(null);
	}
	
	@Override
	public void registerButtons(final ViewGroup menu, InterfaceView v) {
		super.registerButtons(menu, v);
		
		ImageButton union = (ImageButton)menu.findViewById(R.id.mi_path_op_union);
		union.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				doOperation(UNION);
			}
		});
		
		ImageButton exclude = (ImageButton)menu.findViewById(R.id.mi_path_op_exclude);
		exclude.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				doOperation(EXCLUDE);
			}
		});
		
		ImageButton diff = (ImageButton)menu.findViewById(R.id.mi_path_op_diff);
		diff.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				doOperation(DIFF);
			}
		});
		
		ImageButton intersec = (ImageButton)menu.findViewById(R.id.mi_path_op_intersec);
		intersec.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				doOperation(INTERSEC);
			}
		});
		
		
		ImageButton exit = (ImageButton)menu.findViewById(R.id.mi_path_op_exit);
		exit.setOnClickListener(exitAction);;
	}

}
