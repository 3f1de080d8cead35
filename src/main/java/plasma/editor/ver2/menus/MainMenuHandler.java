/*
 * Builds the main menu: undo/redo events, zoom/pan, image settings, the file menu with a save
 * shortcut, and help. It also blinks the help button when the editor enters a mode whose help is
 * not in Config.shownHelpSet while Config.notifyHelp is on. onModeChanged starts the chain,
 * helpTask applies the next tint and reposts itself through nextHelpBlink every 100 ms, and once
 * the colour table is used up it clears the tint. helpEffectColorsProgress keeps a second chain
 * from starting while one is running.
 */
package plasma.editor.ver2.menus;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.FileDialog;
import plasma.editor.ver2.dialogs.HelpDialog;
import plasma.editor.ver2.dialogs.SettingsDialog;
import plasma.editor.ver2.dialogs.ZoomDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class MainMenuHandler extends BaseMenuHandler {

	private CheckableImageButton help;
	private boolean helpEffectColorsProgress;
	/**
	 * Three tints of rising alpha over the same yellow, repeated three times; at 100 ms per step,
	 * nine tinted steps plus a final clearing step make a blink of about one second.
	 */
	private static int[] helpEffectColors = new int[] {
		0x40ffff00, 0xa0ffff00, 0xffffff00,
		0x40ffff00, 0xa0ffff00, 0xffffff00,
		0x40ffff00, 0xa0ffff00, 0xffffff00,
	};
	
	private int helpEffectColorsPos;
	
	private Runnable helpTask = new Runnable() {
		@Override
		public void run() {
			if (MainMenuHandler.this.helpEffectColorsProgress && helpEffectColorsPos < helpEffectColors.length) {
				// mutate() gives the button its own drawable state so the filter does not tint
				// other drawables sharing it.
				MainMenuHandler.this.help.getBackground().mutate().setColorFilter(helpEffectColors[MainMenuHandler.this.helpEffectColorsPos], PorterDuff.Mode.SRC_ATOP);
				MainMenuHandler.this.helpEffectColorsPos++;
				nextHelpBlink();
			} else {
				// Clearing the flag here lets the next qualifying mode change start a fresh blink.
				MainMenuHandler.this.help.getBackground().mutate().clearColorFilter();
				MainMenuHandler.this.helpEffectColorsProgress = false;
			}
		}
	};


	public void registerButtons(ViewGroup menu, InterfaceView self) {
		super.registerButtons(menu, self);

		ImageButton undo = (ImageButton)menu.findViewById(R.id.mi_main_undo);
		undo.setOnClickListener(new SendEventOnClickListener("undo"));

		ImageButton redo = (ImageButton)menu.findViewById(R.id.mi_main_redo);
		redo.setOnClickListener(new SendEventOnClickListener("redo"));

		CheckableImageButton btn = (CheckableImageButton)menu.findViewById(R.id.mi_main_zoompan);
		btn.setSingleTapListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				((CheckableImageButton)v).setChecked(false);
				ZoomDialog.showDialog();
			}
		});
		// A double tap switches to ONE_FINGER_PAN mode.
		btn.setDoubleTapListener(new SwitchModeOnClickListener(Modes.ONE_FINGER_PAN));

		ImageButton img = (ImageButton)menu.findViewById(R.id.mi_main_imgprops);
		img.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				SettingsDialog.showDialog();
			}
		});

		final CheckableImageButton sysmenu = (CheckableImageButton)menu.findViewById(R.id.mi_main_sysmenu);
		sysmenu.setSingleTapListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				sysmenu.setChecked(false);
				FileDialog.showDialog();
			}
		});
		// A single tap opens the file dialog; a double tap saves directly through
		// MenuActions.SaveFileAction.
		sysmenu.setDoubleTapListener(new MenuActions.SaveFileAction());

		help = (CheckableImageButton)menu.findViewById(R.id.mi_main_help);
		help.setSingleTapListener(new SafeOnClickListener() {
			public void realOnClick(View view) {
				help.setChecked(false);
				// Help sends two instructions in order: first to the draw area ("setmodes"), then
				// to the help tips view ("show").
				Message.sync("instruction_to_processor_drawareaview", "setmodes");
				Message.sync("instruction_to_processor_helptipsview", "show");
			}
		});
		help.setDoubleTapListener(new SafeOnClickListener() {
			public void realOnClick(View view) {
				HelpDialog.showDialog(State.current.currentMode);
			}
		});
		Message.addEventListener("mode_changed", new Message.EventListener() {
			public void event(Object...param) {
				// The first event parameter is expected to be the new Modes value.
				onModeChanged((Modes) param[0]);
			}
			
		});
	}
	
	protected void onModeChanged(Modes newMode) {
		if (Config.notifyHelp && !Config.shownHelpSet.contains(newMode)) {
			// A mode change during a running blink is ignored; otherwise the position resets so
			// the blink starts from the first colour.
			if (!helpEffectColorsProgress) {
				helpEffectColorsProgress = true;
				helpEffectColorsPos = 0;
				nextHelpBlink();
			}
		}
	}

	private void nextHelpBlink() {
		// View.postDelayed runs helpTask on the UI thread, which the drawable changes in helpTask
		// require.
		help.postDelayed(helpTask, 100);
	}
}
