/*
 * Sets up the object properties menu. One button hands the single selected figure to the active
 * selection provider for shape editing, and one switches to snap-point editing mode. One sends a
 * "show_pro_dialog" request with "matrix" to the menu manager, and one asks the menu manager to
 * restore the bottom menu.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class ObjectPropetiesMenuHandler extends BaseMenuHandler {
    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        ImageButton shape = (ImageButton) menu.findViewById(R.id.mi_edit_shape);
        shape.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // Both the selection lookup and the shape-edit request go through
                // State.current.activeSelectionProvider at click time, so the figure used is
                // whatever getOneFigure returns then, not when the menu was built.
                AbstractFigure af = State.current.activeSelectionProvider.getSelection().getOneFigure();
                State.current.activeSelectionProvider.selectForShapeEdit(af);
            }
        });

        ImageButton snapPoints = (ImageButton) menu.findViewById(R.id.mi_edit_snap_points);
        snapPoints.setOnClickListener(new SwitchModeOnClickListener(Modes.EDIT_SNAP_POINTS));
        // setEnabled keeps the button visible but unclickable when the build is not pro, rather
        // than hiding it.
        snapPoints.setEnabled(Config.isPro);

        ImageButton matrix = (ImageButton) menu.findViewById(R.id.mi_edit_transform_matrix);
        matrix.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "matrix"));
        matrix.setEnabled(Config.isPro);

        ImageButton exit = (ImageButton) menu.findViewById(R.id.mi_edit_objProps_exit);
        exit.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "restore_bottom"));
    }
}
