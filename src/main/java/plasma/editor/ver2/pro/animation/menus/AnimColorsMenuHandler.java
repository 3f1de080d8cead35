/*
 * Builds the animation colours menu, where colour edits become keyframe transformations rather
 * than direct changes. The fill and stroke buttons open the shared colour palette, and the no-fill
 * and no-stroke buttons target colour 0. A "show-properties" event opens the style dialog. All of
 * these end in proceedWithTransformation, which saves state, adds the transformations for the
 * selection to the current keyframe and requests a redraw. Two gradient buttons form a checkable
 * group that sends anim_grad instructions, and a "reset" event clears that group and sends
 * "disable".
 */
package plasma.editor.ver2.pro.animation.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.dialogs.StylesOptionsDialog;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.Transformation;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.editor.ver2.pro.animation.transform.ChangeLineColor;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.pro.R;

public class AnimColorsMenuHandler extends BaseMenuHandler {
    @Override
    protected String name() {
        // This value also names the event this handler listens on, and it is the target
        // VideoTransMenuHandler uses to send "show-properties".
        return "anim-colors-menu";
    }

    /**
     * Sends save_state before touching the keyframe, then adds every given transformation in
     * argument order. It then refreshes the selected keyframe and invalidates the view and the
     * image cache last, so the redraw follows the refresh. With no arguments, only the messages
     * are sent.
     */
    private void proceedWithTransformation(Transformation... tt) {
        Message.sync("save_state");
        for (Transformation t : tt) {
            AnimationState.addTransformationForSelectionToCurrentKeyFrame(t);
        }
        AnimationState.refreshSelectedKeyframe();
        Message.sync("view_invalidated");
        Message.sync("imagecache_invalidated");
    }

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        ImageButton fill = (ImageButton) menu.findViewById(R.id.mi_edit_colors_fill);
        fill.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View view) {
                // The fill is read before the dialog opens and captured by the callback, so the
                // transformation starts from the colour at tap time. chosenColor, a shared static
                // field, is set to the same value before the dialog is shown.
                int initialColor = State.current.activeSelectionProvider.getSelection().getFillColor();
                ColorPaletteDialog.chosenColor = initialColor;
                ColorPaletteDialog.showDialog(new Runnable() {
                    @Override
                    public void run() {
                        // When isColorChosen is false the callback does nothing, so neither
                        // save_state nor a transformation is sent.
                        if (ColorPaletteDialog.isColorChosen) {
                            ChangeFillColor cfc = new ChangeFillColor(initialColor, ColorPaletteDialog.chosenColor);
                            proceedWithTransformation(cfc);
                        }
                    }
                });
            }
        });

        ImageButton strokecolor = (ImageButton) menu.findViewById(R.id.mi_edit_colors_strokecolor);
        strokecolor.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // This follows the same flow as the fill button, but uses the line colour from
                // getColor() and records a ChangeLineColor.
                int initialColor = State.current.activeSelectionProvider.getSelection().getColor();
                ColorPaletteDialog.chosenColor = initialColor;
                ColorPaletteDialog.showDialog(new Runnable() {
                    @Override
                    public void run() {
                        if (ColorPaletteDialog.isColorChosen) {
                            ChangeLineColor clc = new ChangeLineColor(initialColor, ColorPaletteDialog.chosenColor);
                            proceedWithTransformation(clc);
                        }
                    }
                });
            }
        });

        final CheckableImageButton fillgrad = (CheckableImageButton) menu.findViewById(R.id.mi_edit_colors_grad);
        final CheckableImageButton strokegrad = (CheckableImageButton) menu.findViewById(R.id.mi_edit_colors_grad_stroke);

        // Both gradient buttons share this array and the one reset listener built from it.
        final CheckableImageButton[] competitors = { fillgrad, strokegrad };

        final ResetCompetitorsOnClickListener resetListener = new ResetCompetitorsOnClickListener(competitors);

        // A double-tap sends "props" only while the tapped button is checked. The cast requires
        // the listener to be attached to a CheckableImageButton.
        final SendInstructionOnClickListener propsListener = new SendInstructionOnClickListener("anim_grad", "props") {
            @Override
            public void realOnClick(View v) {
                if (((CheckableImageButton) v).isChecked()) {
                    super.realOnClick(v);
                }
            }
        };

        final SendInstructionOnClickListener initStroke = new SendInstructionOnClickListener("anim_grad", "init_stroke");
        final SendInstructionOnClickListener initFill = new SendInstructionOnClickListener("anim_grad", "init_fill");
        final SendInstructionOnClickListener disable = new SendInstructionOnClickListener("anim_grad", "disable");

        // Checking the fill-gradient button only works if the selection already has a fill
        // gradient; it then sends init_fill and runs the group reset. Without a gradient, the
        // button unchecks itself at once, so it does not stay checked with nothing to animate.
        fillgrad.setCheckListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                if (State.current.activeSelectionProvider.getSelection().getFillGradient() != null) {
                    initFill.realOnClick(v);
                    resetListener.realOnClick(v);
                } else {
                    ((CheckableImageButton) v).setChecked(false);
                }
            }
        });
        // Unchecking either gradient button sends the same "disable" instruction.
        fillgrad.setUncheckListener(disable);
        fillgrad.setDoubleTapListener(propsListener);

        // Mirrors the fill-gradient rule, keyed on getStrokeGradient() and sending init_stroke.
        strokegrad.setCheckListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                if (State.current.activeSelectionProvider.getSelection().getStrokeGradient() != null) {
                    initStroke.realOnClick(v);
                    resetListener.realOnClick(v);
                } else {
                    ((CheckableImageButton) v).setChecked(false);
                }
            }
        });
        strokegrad.setUncheckListener(disable);
        strokegrad.setDoubleTapListener(propsListener);

        ImageButton nofill = (ImageButton) menu.findViewById(R.id.mi_edit_colors_nofill);
        nofill.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // This applies only when there is no fill gradient. The fill animates to no colour.
                if (State.current.activeSelectionProvider.getSelection().getFillGradient() == null) {
                    // Records a ChangeFillColor from the current fill to 0; for example,
                    // 0xFF00FF00 becomes a transformation from 0xFF00FF00 to 0.
                    int initialColor = State.current.activeSelectionProvider.getSelection().getFillColor();
                    ChangeFillColor cfc = new ChangeFillColor(initialColor, 0);
                    proceedWithTransformation(cfc);
                }
            }
        });

        ImageButton nostroke = (ImageButton) menu.findViewById(R.id.mi_edit_colors_nostroke);
        nostroke.setOnClickListener(new SafeOnClickListener() {
            @Override
            public void realOnClick(View v) {
                // This applies only when there is no stroke gradient. The stroke animates to no colour.
                if (State.current.activeSelectionProvider.getSelection().getStrokeGradient() == null) {
                    // Same as the no-fill button, but reads the line colour and records a
                    // ChangeLineColor.
                    int initialColor = State.current.activeSelectionProvider.getSelection().getColor();
                    ChangeLineColor clc = new ChangeLineColor(initialColor, 0);
                    proceedWithTransformation(clc);
                }
            }
        });

        ImageButton strokeprops = (ImageButton) menu.findViewById(R.id.mi_edit_colors_strokeprops);
        strokeprops.setVisibility(View.GONE);

        ImageButton exit = (ImageButton) menu.findViewById(R.id.mi_edit_colors_exit);
        // Leaves colour editing by switching to Modes.VIDEO_EDIT_SCALE.
        exit.setOnClickListener(new SwitchModeOnClickListener(Modes.VIDEO_EDIT_SCALE));

        Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if ("reset".equals(params[0])) {
                    // No button was tapped here, so both listeners are invoked with a null view.
                    resetListener.realOnClick(null);
                    disable.realOnClick(null);
                }

                // The event is handled only while the current mode is a video mode; otherwise
                // show-properties does nothing here.
                if ("show-properties".equals(params[0]) && State.current.currentMode.isVideoMode()) {
                    AbstractFigure af = State.current.activeSelectionProvider.getSelection();
                    // The start colours are captured before the dialog opens, so the
                    // transformations run from the values before the dialog.
                    final int initialStroke = State.current.activeSelectionProvider.getSelection().getColor();
                    final int initialFill = State.current.activeSelectionProvider.getSelection().getFillColor();

                    // The shared chosenStyle is seeded from the figure's stroke colour, fill,
                    // width, miter, cap and join before the dialog is shown.
                    StylesOptionsDialog.chosenStyle.setStrokeColor(af.getColor());
                    StylesOptionsDialog.chosenStyle.setFillColor(af.getFillColor());
                    StylesOptionsDialog.chosenStyle.setStrokeWidthPx(af.getStrokeWidthPx());
                    StylesOptionsDialog.chosenStyle.setStrokeMiter(af.getStrokeMitter());
                    StylesOptionsDialog.chosenStyle.setStrokeCap(af.getStrokeCap());
                    StylesOptionsDialog.chosenStyle.setStrokeJoin(af.getStrokeJoin());

                    StylesOptionsDialog.showDialog(new Runnable() {
                        @Override
                        public void run() {
                            // Only the two colours become transformations; the width, miter, cap
                            // and join from the dialog are not recorded here. Both are always
                            // added, line colour first, so an unchanged colour still yields a
                            // transformation from a value to itself.
                            ChangeFillColor cfc = new ChangeFillColor(initialFill, StylesOptionsDialog.chosenStyle.getFillColor());
                            ChangeLineColor clc = new ChangeLineColor(initialStroke, StylesOptionsDialog.chosenStyle.getStrokeColor());
                            proceedWithTransformation(clc, cfc);
                        }
                    });
                }


            }
        });
    }
}
