/*
 * Base for the menu handlers. registerButtons stores the menu and owner view that the visibility
 * methods use later, so it has to run before them. The nested listeners turn clicks into messages,
 * either a mode change or a named event, or uncheck every other button of a group.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;

public class BaseMenuHandler implements MenuHandler {

	protected ViewGroup menuView;
	protected InterfaceView ownerView;

	protected String name() {
		return "base-menu";
	}

	public void registerButtons(ViewGroup menu, InterfaceView ownerView) {
		this.menuView = menu;
		this.ownerView = ownerView;
	}

	public ViewGroup getMenuView() {
		return menuView;
	}

	public void setMenuVisibility(int visibility) {
		menuView.setVisibility(visibility);
	}

	public void setTitlesVisibility(int visibility) {
		setTextVisibility(menuView, visibility);
	}

	/**
	 * Walks the view tree recursively: TextViews take the new visibility, other ViewGroups are
	 * searched in turn, and all other views are left unchanged.
	 */
	private void setTextVisibility(ViewGroup vg, int visibility) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof TextView) {
				v.setVisibility(visibility);
			} else if (v instanceof ViewGroup) {
				setTextVisibility((ViewGroup) v, visibility);
			}
		}
	}

	/**
	 * Initialize the menu before it is shown. Does nothing by default.
	 * Override it if you want to execute some actions before showing menu.
	 */
	public void preShowInit() {
	}

	public static class SwitchModeOnClickListener extends SafeOnClickListener {

		private Modes newMode;

		public SwitchModeOnClickListener(Modes newMode) {
			this.newMode = newMode;
		}

		public void realOnClick(View v) {
			Message.sync("mode_changed", newMode);
		}
	}

	protected class SendEventOnClickListener extends SafeOnClickListener {

		private String name;
		private Object[] parameters;

		/**
		 * The collected parameters are handed to Message.sync as one varargs array; calling with
		 * no extra arguments gives an empty array.
		 */
		public SendEventOnClickListener(String eventName,
				Object... parameters) {
			this.name = eventName;
			this.parameters = parameters;
		}

		public void realOnClick(View v) {
			Message.sync(name, parameters);
		}
	}

	protected class ResetCompetitorsOnClickListener extends SafeOnClickListener {
		private CheckableImageButton[] competitors;

		public ResetCompetitorsOnClickListener(CheckableImageButton[] competitors) {
			this.competitors = competitors;
		}

		@Override
		public void realOnClick(View view) {
			// Unchecks every competitor except the clicked view; the comparison is by identity, so
			// a null view unchecks all of them.
			for (CheckableImageButton competitor : competitors) {
				if (competitor != view) {
					competitor.setChecked(false);
				}
			}
		}
	}

}
