package plasma.editor.ver2.menus;

import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;

/**
 * A menu panel: buttons are bound once through registerButtons, and preShowInit runs before each
 * show.
 */
public interface MenuHandler {

	/**
	 * some pre-show logic, setting menu handler's internal props to
	 * initial values
	 */
	void preShowInit();

	/**
	 * Register event listeners for menu buttons
	 */
	void registerButtons(ViewGroup menuView, InterfaceView owner);

	/**
	 * change titles visibility correspondingly to current modes and
	 * configuration.
	 * 
	 * @param element
	 *            parameter, can be interpreted differently in different calls
	 */
	void setTitlesVisibility(int element);

	/**
	 * @return top-level view grouping all menu buttons, description fields etc.
	 */
	ViewGroup getMenuView();
	

	/**
	 * As with setTitlesVisibility, each implementation decides how element is read.
	 */
	void setMenuVisibility(int element);


}
