/*
 * Wires the video transform menu. Scale, skew-rotate, colours and move each get a
 * DoubleClickListener whose first action switches to the matching video edit mode and whose second
 * opens a dialog. For most of them that is a named pro dialog sent through the menu manager. For
 * colours it is the "show-properties" instruction aimed at the colours menu. The shape button
 * hands one figure from the selection to shape editing.
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class VideoTransMenuHandler extends BaseMenuHandler {


    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        ImageButton scale = (ImageButton) menu.findViewById(R.id.mi_video_edit_transform_scale);
        scale.setOnClickListener(new DoubleClickListener(new SwitchModeOnClickListener(Modes.VIDEO_EDIT_SCALE), new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_scale")));

        ImageButton skew = (ImageButton) menu.findViewById(R.id.mi_video_edit_transform_skew);
        skew.setOnClickListener(new DoubleClickListener(new SwitchModeOnClickListener(Modes.VIDEO_EDIT_SKEW_ROTATE), new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_skew_rotate")));

        ImageButton colors = (ImageButton) menu.findViewById(R.id.mi_video_edit_colors);
        // The target "anim-colors-menu" is the value AnimColorsMenuHandler.name() returns, and
        // that handler's listener reacts to "show-properties".
        colors.setOnClickListener(new DoubleClickListener(new SwitchModeOnClickListener(Modes.VIDEO_EDIT_COLORS), new SendInstructionOnClickListener("anim-colors-menu", "show-properties") {
            @Override
            public void realOnClick(View v) {
                // The lowest bit of figureStyleDialogOpenFlag gates the dialog. A flag of 3 gives
                // 3 & 1 = 1 and the instruction is sent; a flag of 2 gives 0 and the second action
                // does nothing.
                if ((FiguresConfig.figureStyleDialogOpenFlag & 1) != 0) {
                    super.realOnClick(v);
                }
            }
        }));

        ImageButton move = (ImageButton) menu.findViewById(R.id.mi_video_edit_transform_move);
        move.setOnClickListener(new DoubleClickListener(new SwitchModeOnClickListener(Modes.VIDEO_EDIT_MOVE), new SendInstructionOnClickListener("menu_manager", "show_pro_dialog", "trans_move")));

        ImageButton shape = (ImageButton) menu.findViewById(R.id.mi_video_edit_transform_shape);
        shape.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                // Only the figure returned by getOneFigure() goes to selectForShapeEdit, not the
                // whole selection.
                AbstractFigure af = State.current.activeSelectionProvider.getSelection().getOneFigure();
                State.current.activeSelectionProvider.selectForShapeEdit(af);
            }
        });
    }


}
