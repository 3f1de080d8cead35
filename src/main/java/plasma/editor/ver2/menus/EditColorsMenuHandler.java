/*
 * Wires the colour menu's buttons to edits of the current base selection: fill and stroke colour
 * through the palette dialog, fill and stroke gradient toggles through "edit_grad" instructions,
 * clearing fill or stroke, and stroke line properties. Every edit sends "save_state" before
 * changing the figure, then "view_invalidated" and "imagecache_invalidated", so the undo snapshot
 * holds the old values and the canvas redraws afterwards. Dialogs are driven through their static
 * fields: the handler seeds a field, shows the dialog, and reads the fields back in the Runnable
 * it passes in. A message listener keyed by name() handles the "reset" and "show-properties"
 * instructions sent from elsewhere.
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
import plasma.editor.ver2.dialogs.LinePropertiesDialog;
import plasma.editor.ver2.dialogs.StylesOptionsDialog;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

/**
 * Общее - цвета
 *
 */
public class EditColorsMenuHandler extends BaseMenuHandler {

	@Override
	protected String name() {
		// This string forms the "instruction_to_processor_" event key registered below, and
		// EditMenuHandler sends "edit-colors-menu" as its instruction target, so both must stay
		// identical.
		return "edit-colors-menu";
	}
	@Override
	public void registerButtons(ViewGroup menu, final InterfaceView self) {
		super.registerButtons(menu, self);
		
		ImageButton fill = (ImageButton)menu.findViewById(R.id.mi_edit_colors_fill);
		fill.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				// Seeds the palette with the selection's current fill so the dialog opens on it;
				// the callback writes chosenColor back only when isColorChosen is set.
				ColorPaletteDialog.chosenColor = State.current.baseSelectionProvider.getSelection().getFillColor();
				ColorPaletteDialog.showDialog(new Runnable() {
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
				    		// The state is saved inside the callback, after the user confirms, so
				    		// cancelling the palette leaves no extra undo step.
				    		Message.sync("save_state");
							State.current.baseSelectionProvider.getSelection().setFillColor(ColorPaletteDialog.chosenColor);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
				});
			}
		});
		
		ImageButton strokecolor = (ImageButton)menu.findViewById(R.id.mi_edit_colors_strokecolor);
		strokecolor.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				// Here getColor/setColor is the stroke colour, the same property the nostroke
				// button clears to 0.
				ColorPaletteDialog.chosenColor = State.current.baseSelectionProvider.getSelection().getColor();
				ColorPaletteDialog.showDialog(new Runnable() {
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
				    		Message.sync("save_state");
							State.current.baseSelectionProvider.getSelection().setColor(ColorPaletteDialog.chosenColor);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
				});
			}
		});

		CheckableImageButton fillgrad = (CheckableImageButton)menu.findViewById(R.id.mi_edit_colors_grad);
		CheckableImageButton strokegrad = (CheckableImageButton)menu.findViewById(R.id.mi_edit_colors_grad_stroke);
		// The fill and stroke gradient buttons are handed as one array to the shared single-tap
		// listener, which receives both so it can act on the pair.
		final CheckableImageButton[] competitors = new CheckableImageButton[] {
				fillgrad,
				strokegrad
		};
		
		final ResetCompetitorsOnClickListener resetListener = new ResetCompetitorsOnClickListener(competitors);
		// A double tap sends "props" only if the tapped gradient button is currently checked, so
		// double-tapping an inactive gradient does nothing.
		final SendInstructionOnClickListener propsListener = new SendInstructionOnClickListener("edit_grad", "props") {
			public void realOnClick(View v) {
				if (((CheckableImageButton) v).isChecked()) {
					super.realOnClick(v);
				}
			}
		};
		// One disable listener is shared by both buttons' uncheck events, since "disable" carries
		// no fill or stroke target.
		final SendInstructionOnClickListener disableGradListener = new SendInstructionOnClickListener("edit_grad", "disable");
		
		fillgrad.setSingleTapListener(resetListener);
		// Checking sends "init_fill" here and "init_stroke" on the other button, which is how the
		// "edit_grad" processor learns which gradient to start.
		fillgrad.setCheckListener(new SendInstructionOnClickListener("edit_grad", "init_fill"));
		fillgrad.setUncheckListener(disableGradListener);
		fillgrad.setDoubleTapListener(propsListener);
		
		strokegrad.setSingleTapListener(resetListener);
		strokegrad.setCheckListener(new SendInstructionOnClickListener("edit_grad", "init_stroke"));
		strokegrad.setUncheckListener(disableGradListener);
		strokegrad.setDoubleTapListener(propsListener);
		
		ImageButton nofill = (ImageButton)menu.findViewById(R.id.mi_edit_colors_nofill);
		nofill.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				Message.sync("save_state");
				// Clears both the flat fill colour (0) and the fill gradient in one undo step.
				State.current.baseSelectionProvider.getSelection().setFillColor(0);
				State.current.baseSelectionProvider.getSelection().setFillGradient(null);
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton nostroke = (ImageButton)menu.findViewById(R.id.mi_edit_colors_nostroke);
		nostroke.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				Message.sync("save_state");
				State.current.baseSelectionProvider.getSelection().setColor(0);
				State.current.baseSelectionProvider.getSelection().setStrokeGradient(null);
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton strokeprops = (ImageButton)menu.findViewById(R.id.mi_edit_colors_strokeprops);
		strokeprops.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				// The figure is captured once as final, so the callback writes to the same figure
				// that seeded the dialog even if the selection changes while it is open.
				final AbstractFigure af = State.current.baseSelectionProvider.getSelection();
				LinePropertiesDialog.strokeCap = af.getStrokeCap();
				LinePropertiesDialog.strokeJoin = af.getStrokeJoin();
				LinePropertiesDialog.strokeWidthPx = af.getStrokeWidthPx();
				LinePropertiesDialog.strokeWidth = af.getStrokeWidth();
				LinePropertiesDialog.mitter = af.getStrokeMitter();
				LinePropertiesDialog.showDialog(new Runnable() {
					public void run() {
						// Nothing is saved or applied unless the dialog reports a change.
						if (LinePropertiesDialog.changed) {
				    		Message.sync("save_state");
							af.setStrokeCap(LinePropertiesDialog.strokeCap);
							af.setStrokeJoin(LinePropertiesDialog.strokeJoin);
							af.setStrokeMitter(LinePropertiesDialog.mitter);
							af.setStrokeWidthPx(LinePropertiesDialog.strokeWidthPx);
							af.setStrokeWidth(LinePropertiesDialog.strokeWidth);
							Message.sync("view_invalidated");
							Message.sync("imagecache_invalidated");
						}
					}
				});
			}
		});

		ImageButton exit = (ImageButton)menu.findViewById(R.id.mi_edit_colors_exit);
		// Leaving the colour menu switches to EDIT_SCALE mode.
		exit.setOnClickListener(new SwitchModeOnClickListener(Modes.EDIT_SCALE));

		// Each call to registerButtons adds another listener for this handler's instruction key.
		Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {
			public void event(Object...param) {
				if ("reset".equals(param[0])) {
					// Reset calls both listeners directly with a null view: first the competitors
					// reset, then the "edit_grad" "disable" instruction.
					resetListener.onClick(null);
					disableGradListener.onClick(null);
				}
				
				// Ignored in video mode; note it reads activeSelectionProvider, while the buttons
				// above edit baseSelectionProvider.
				if ("show-properties".equals(param[0]) && !State.current.currentMode.isVideoMode()) {
					final AbstractFigure af = State.current.activeSelectionProvider.getSelection();
					StylesOptionsDialog.chosenStyle.setStrokeColor(af.getColor());
					StylesOptionsDialog.chosenStyle.setFillColor(af.getFillColor());
					StylesOptionsDialog.chosenStyle.setStrokeWidthPx(af.getStrokeWidthPx());
					StylesOptionsDialog.chosenStyle.setStrokeMiter(af.getStrokeMitter());
					StylesOptionsDialog.chosenStyle.setStrokeCap(af.getStrokeCap());
					StylesOptionsDialog.chosenStyle.setStrokeJoin(af.getStrokeJoin());
					// Unlike the palette and line dialogs, this callback has no chosen/changed
					// check: whenever it runs it saves state and writes all six style fields back.
					StylesOptionsDialog.showDialog(new Runnable() {
						public void run() {
							Message.sync("save_state");
							af.setColor(StylesOptionsDialog.chosenStyle.getStrokeColor());
							af.setFillColor(StylesOptionsDialog.chosenStyle.getFillColor());
							af.setStrokeWidthPx(StylesOptionsDialog.chosenStyle.getStrokeWidthPx());
							af.setStrokeMitter(StylesOptionsDialog.chosenStyle.getStrokeMiter());
							af.setStrokeCap(StylesOptionsDialog.chosenStyle.getStrokeCap());
							af.setStrokeJoin(StylesOptionsDialog.chosenStyle.getStrokeJoin());
							Message.sync("imagecache_invalidated");
							Message.sync("view_invalidated");
						}
					});
				}
			}
		});
	}
}
