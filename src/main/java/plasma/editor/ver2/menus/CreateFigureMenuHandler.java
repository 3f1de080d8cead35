/*
 * Wires the figure-creation menu of checkable buttons. Each button switches to a creation mode, or
 * for text and images may insert at once instead. The buttons form one group: a single tap
 * unchecks the others, and unchecking any of them returns to BASE mode. A mode_changed listener
 * records the new mode and posts a runnable that resets the group and checks the button matching
 * that mode. This keeps the buttons in step with mode changes made from anywhere.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class CreateFigureMenuHandler extends BaseMenuHandler {

	/**
	 * Written by the mode_changed listener and read by the posted worker; it is null until the
	 * first mode change arrives.
	 */
	private Modes mode;

	@Override
	protected String name() {
		return "create-menu";
	}

	@Override
	public void registerButtons(ViewGroup menu, final InterfaceView ownerView) {
		super.registerButtons(menu, ownerView);

		final CheckableImageButton rect = (CheckableImageButton) menu.findViewById(R.id.mi_create_rect);
		rect.setCheckListener(new SwitchModeOnClickListener(Modes.CREATE_RECT));

		final CheckableImageButton ellipse = (CheckableImageButton) menu.findViewById(R.id.mi_create_ellipse);
        ellipse.setCheckListener(new SwitchModeOnClickListener(Modes.CREATE_ELLIPSE));

		final CheckableImageButton bline = (CheckableImageButton) menu.findViewById(R.id.mi_create_bline);
		bline.setCheckListener(new SwitchModeOnClickListener(Modes.CREATE_BLINE));

		final CheckableImageButton path = (CheckableImageButton) menu.findViewById(R.id.mi_create_path);
		// Besides sending the add instruction, the path button creates an empty PathFigure, makes
		// it the only selected figure, chooses the line element, and then enters CREATE_PATH mode,
		// in that order.
		path.setCheckListener(new SendInstructionOnClickListener("edit_path", "add") {
            @Override
            public void realOnClick(View v) {
                super.realOnClick(v);
                PathFigure pf = new PathFigure();
                State.current.addNewFigure(pf);
                State.current.baseSelectionProvider.clearSelection();
                State.current.baseSelectionProvider.getSelection().addFigure(pf);
                Message.sync("path_element_chosen", "line");
                Message.sync("mode_changed", Modes.CREATE_PATH);
            }
        });

		final SafeOnClickListener switchToTxtMode = new SwitchModeOnClickListener(Modes.CREATE_TEXT);
		final SafeOnClickListener insertTxtToCenter = new MenuActions.InsertTextAction(null);
		final CheckableImageButton txt = (CheckableImageButton) menu.findViewById(R.id.mi_create_text);
		txt.setCheckListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                // When the text setting is 0, the button is unchecked again and InsertTextAction
                // runs instead of a mode switch; any other value enters CREATE_TEXT mode.
                if (ControlsConfig.modeCreateTextType == 0) {
                    txt.setChecked(false);
                    insertTxtToCenter.realOnClick(view);
                } else {
                    switchToTxtMode.realOnClick(view);
                }
            }
        });

        final SafeOnClickListener switchToImgMode = new SwitchModeOnClickListener(Modes.CREATE_IMAGE);
        final SafeOnClickListener insertImgToCenter = new MenuActions.InsertImageAction(null);
        final CheckableImageButton img = (CheckableImageButton) menu.findViewById(R.id.mi_create_raster);
        img.setCheckListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                // Same scheme for images, keyed on the image setting and using InsertImageAction.
                if (ControlsConfig.modeCreateImgType == 0) {
                    img.setChecked(false);
                    insertImgToCenter.realOnClick(view);
                } else {
                    switchToImgMode.realOnClick(view);
                }
            }
        });

		final CheckableImageButton[] competitors = new CheckableImageButton[]{rect, ellipse, bline, path, txt, img};
		final ResetCompetitorsOnClickListener reset = new ResetCompetitorsOnClickListener(competitors);
		final SafeOnClickListener uncheck = new SwitchModeOnClickListener(Modes.BASE);
		// All six buttons share one reset listener for single taps and one uncheck listener that
		// switches to BASE mode.
		for (CheckableImageButton cib : competitors) {
			cib.setSingleTapListener(reset);
			cib.setUncheckListener(uncheck);
		}
        final Runnable worker = new Runnable() {
            @Override
            public void run() {
                // In video modes the current checks are kept. Otherwise reset receives null, so
                // every button is unchecked. For a creation mode the matching button is then
                // checked, and both curve modes check the same curve button.
                if (!mode.isVideoMode()) {
                    reset.onClick(null);
                }
                if (mode.isCreateMode()) {
                    if (mode == Modes.CREATE_BLINE || mode == Modes.CREATE_BLINE2) {
                        bline.setChecked(true);
                    }
                    if (mode == Modes.CREATE_PATH) {
                        path.setChecked(true);
                    }
                    if (mode == Modes.CREATE_ELLIPSE) {
                        ellipse.setChecked(true);
                    }
                    if (mode == Modes.CREATE_RECT) {
                        rect.setChecked(true);
                    }
                    if (mode == Modes.CREATE_TEXT) {
                        txt.setChecked(true);
                    }
                    if (mode == Modes.CREATE_IMAGE) {
                        img.setChecked(true);
                    }
                }
            }
        };

		Message.addEventListener("mode_changed", new Message.EventListener() {
			@Override
			public void event(Object... parameters) {
				// The first parameter must be a Modes value. The button update is not run inside
				// this listener but handed over through the post_runnable message.
				mode = (Modes) parameters[0];
				Message.sync("post_runnable", worker);
			}
		});
	}
}
