/*
 * Hosts the editor's menu panels inflated from a layout and shows the right set for each editing
 * mode. Handlers live in an array indexed by static ids, and tmpM holds, per screen slot (left,
 * top, right, bottom), which id is shown or M_HIDE. Bus events drive it: mode_changed posts
 * switchMode, the menu-manager event swaps the bottom panel or collects tooltip layouts, debug
 * updates an overlay text, and group events toggle the exit-group strip. Every show starts from
 * hideAllMenus, so only the ids in tmpM end up visible.
 */
package plasma.editor.ver2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.menus.AlignDistributeMenuHandler;
import plasma.editor.ver2.menus.BaseMenuHandler;
import plasma.editor.ver2.menus.CreateBline2MenuHandler;
import plasma.editor.ver2.menus.CreateBlineMenuHandler;
import plasma.editor.ver2.menus.CreateFigureMenuHandler;
import plasma.editor.ver2.menus.EditColorsMenuHandler;
import plasma.editor.ver2.menus.EditMenuHandler;
import plasma.editor.ver2.menus.EditTransMenuHandler;
import plasma.editor.ver2.menus.MainMenuHandler;
import plasma.editor.ver2.menus.ModifyBlineMenuHandler;
import plasma.editor.ver2.menus.ModifyEllipseMenuHandler;
import plasma.editor.ver2.menus.ModifyImgMenuHandler;
import plasma.editor.ver2.menus.ModifyPathMenuHandler;
import plasma.editor.ver2.menus.ModifyRectMenuHandler;
import plasma.editor.ver2.menus.MoveMenuHandler;
import plasma.editor.ver2.menus.ObjectPropetiesMenuHandler;
import plasma.editor.ver2.menus.PathMenuHandler;
import plasma.editor.ver2.menus.RotateMenuHandler;
import plasma.editor.ver2.menus.SelectMenuHandler;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.Message.EventListener;
import plasma.graphics.utils.RenderUtils;
import plasma.vector.editor.app.common.R;

public class InterfaceView extends LinearLayout {
	
	private static final String TAG = "InterfaceView";

	/**
	 * Counter for the ids below; static initializers run in textual order, so the ids are 0 to 17
	 * and menuId ends as 18, the size used for the menus array.
	 */
	protected static int menuId = 0;
	
	/**
	 * Indexes into tmpM, one per screen edge.
	 */
	protected static final int M_LEFT = 0;
	protected static final int M_TOP = 1;
	protected static final int M_RIGHT = 2;
	protected static final int M_BOTTOM = 3;
	/**
	 * Marks a slot as empty; showMenus skips it, so it is never used as an index into menus.
	 */
	protected static final int M_HIDE = -1;

	/**
	 * Each id is both the index of its handler in menus and the value stored in tmpM slots.
	 */
	protected static int right_main = menuId++;
	protected static int left_select = menuId++;
	protected static int bottom_edit_colors = menuId++;
	protected static int bottom_edit = menuId++;
	protected static int bottom_edit_transform = menuId++;
	protected static int bottom_edit_rect = menuId++;
	protected static int bottom_edit_img = menuId++;
	protected static int bottom_edit_ellipse = menuId++;
	protected static int bottom_edit_bline = menuId++;
	protected static int bottom_edit_path = menuId++;
	protected static int bottom_create_bline = menuId++;
	protected static int bottom_create_bline2 = menuId++;
	protected static int bottom_path = menuId++;
	protected static int bottom_rotate = menuId++;
	protected static int bottom_move = menuId++;
	protected static int top_create = menuId++;
	protected static int bottom_edit_objProps = menuId++;
	protected static int bottom_align_distribute = menuId++;

	protected View view;
	/**
	 * Filled by registerMenus and indexed by the menu ids above.
	 */
	protected BaseMenuHandler[] menus;
	protected Modes currentMode;
	/**
	 * Bottom menu id saved by a show_bottom_menu command so restore_bottom can put it back; only
	 * one value is kept.
	 */
	private int hiddenBottom;
	/**
	 * Menu id per slot for the current screen, rewritten by setMenus and by the bottom-menu
	 * commands.
	 */
	protected int[] tmpM;
	
	/**
	 * Tooltip boxes per menu view id, built on first request and reused after that, so they
	 * reflect the layout at that first call.
	 */
	private Map<Integer, List<ToolTipsCacheEntry>> toolTipsCache = new HashMap<Integer, List<ToolTipsCacheEntry>>();
	private Paint toolTipsPaint;
	
	private HelpTipsView helpTipsView;
	
	public InterfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public InterfaceView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Layout inflated into this view; registerMenus looks up its menu containers by id.
	 */
	protected int interfaceId() {
		return R.layout.main_interface;
	}

	/**
	 * Creates each handler and binds it to its container in the inflated layout; every id declared
	 * above gets a handler, which hideAllMenus relies on since it visits every slot.
	 */
	protected void registerMenus() {
		menus[right_main] = new MainMenuHandler();
		menus[right_main].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_right_main), this);

		menus[left_select] = new SelectMenuHandler();
		menus[left_select].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_left_select), this);

		menus[bottom_edit] = new EditMenuHandler();
		menus[bottom_edit].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit), this);
		
		menus[bottom_edit_colors] = new EditColorsMenuHandler();
		menus[bottom_edit_colors].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_colors), this);

		menus[bottom_edit_transform] = new EditTransMenuHandler();
		menus[bottom_edit_transform].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_transform), this);

		menus[bottom_edit_rect] = new ModifyRectMenuHandler();
		menus[bottom_edit_rect].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_rect), this);

		menus[bottom_edit_img] = new ModifyImgMenuHandler();
		menus[bottom_edit_img].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_img), this);

		menus[bottom_edit_ellipse] = new ModifyEllipseMenuHandler();
		menus[bottom_edit_ellipse].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_ellipse), this);

		menus[bottom_edit_bline] = new ModifyBlineMenuHandler();
		menus[bottom_edit_bline].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_bline), this);

		menus[bottom_edit_path] = new ModifyPathMenuHandler();
		menus[bottom_edit_path].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_path), this);

		menus[top_create] = new CreateFigureMenuHandler();
		menus[top_create].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_top_create), this);

		menus[bottom_create_bline] = new CreateBlineMenuHandler();
		menus[bottom_create_bline].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_create_bline), this);

		menus[bottom_create_bline2] = new CreateBline2MenuHandler();
		menus[bottom_create_bline2].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_create_bline2), this);

		menus[bottom_path] = new PathMenuHandler();
		menus[bottom_path].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_path), this);

		menus[bottom_rotate] = new RotateMenuHandler();
		menus[bottom_rotate].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_rotate), this);

		menus[bottom_move] = new MoveMenuHandler();
		menus[bottom_move].registerButtons((ViewGroup) view
				.findViewById(R.id.mi_menu_bottom_move), this);

		menus[bottom_edit_objProps] = new ObjectPropetiesMenuHandler();
		menus[bottom_edit_objProps].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_edit_object_properties), this);

		menus[bottom_align_distribute] = new AlignDistributeMenuHandler();
		menus[bottom_align_distribute].registerButtons(
				(ViewGroup) view.findViewById(R.id.mi_menu_bottom_align_distribute), this);
	}

	/**
	 * Order matters here: tmpM and menus must exist before registerMenus fills them, the layout
	 * must be inflated before its containers are looked up, and hideAllMenus needs every handler
	 * registered.
	 */
	protected void init() {
		
		toolTipsPaint = new Paint(); 
		toolTipsPaint.setAntiAlias(true); 
		toolTipsPaint.setDither(true); 
		toolTipsPaint.setStyle(Paint.Style.FILL_AND_STROKE); 
				
		tmpM = new int[4];
		menus = new BaseMenuHandler[menuId];

		// The switch is posted so it runs on this view's UI thread; currentMode is updated only
		// after the menus have been switched.
		Message.addEventListener("mode_changed", new EventListener() {
			@Override
			public void event(Object... params) {
				final Modes mode = (Modes) params[0];
				InterfaceView.this.post(new Runnable() {
					@Override
					public void run() {
						InterfaceView.this.switchMode(mode);
						InterfaceView.this.currentMode = mode;
					}
				});
			}
		});

		// Inflates with this view as parent, so the layout's children are added here and
		// findViewById on this view finds them.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(interfaceId(), this);

		registerMenus();
		hideAllMenus();
		
		// params[0] is the command; draw_tooltips runs at once on the calling thread, so params
		// holds the results when the event call returns, while other commands are posted to the UI
		// thread.
		Message.addEventListener("instruction_to_processor_menu_manager",
				new EventListener() {

					@Override
					public void event(final Object... params) {
						if (params != null) {
							if ("draw_tooltips".equals(params[0])) {
								drawMenuButtonsTooltips(params);
							} else {
								InterfaceView.this.post(new SafeRunnable() {
									@Override
									public void realRun() {
										processMenuManagerCommands(params);
									}
								});
							}
						}
					}
				});
		
		// Shown at start only if Config.debugInfo is set; the debug event can toggle it later.
		debugArea = (TextView) findViewById(R.id.debugArea);
		debugArea.setVisibility(Config.debugInfo ? VISIBLE : GONE);
		
		Message.addEventListener("debug", new EventListener() {
			
			@Override
			public void event(final Object... params) {
				InterfaceView.this.post(new Runnable() {

					@Override
					public void run() {
						// 'debug' with 'on' shows the overlay and anything else hides it; 'time'
						// and 'memory' store the latest value, and any other command only rebuilds
						// the text from the stored values and the Config monitor flags.
						String cmd = (String)params[0];
						if ("debug".equals(cmd)) {
							if("on".equals(params[1])) {
								debugArea.setVisibility(View.VISIBLE);
							} else {
								debugArea.setVisibility(View.GONE);
							}
						} else {
							if ("time".equals(cmd)) {
								debugLastTime = ((Number)params[1]).longValue();
							}
							if ("memory".equals(cmd)) {
								debugLastUsage = ((Number)params[1]).longValue();
							}
							StringBuilder sb = new StringBuilder();
							if(Config.monitorDrawTime) {
								sb.append("draw time: ").append(debugLastTime).append(", ms\n");
							}
							if(Config.monitorMemUsage) {
								sb.append("mem usage: ").append(RenderUtils.getCuteFloat(debugLastUsage)).append(", %\n");
							}
							debugArea.setText(sb.toString());
						}
					}
				});
			}
		});
		
		// Strip for leaving an entered group; hidden until a group event finds
		// State.current.enteredGroup set.
		final TextView exitGroupArea = (TextView)findViewById(R.id.exitGroupArea);
		exitGroupArea.setVisibility(View.GONE);
		
		exitGroupArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving the group is announced first, then selection and mode are reset, then a
				// redraw is requested.
				Message.sync("group_exit");
				State.current.activeSelectionProvider.clearSelectionAndBaseMode();
				Message.sync("view_invalidated");
			}
		});
		
		
		// Shared by all three group events; it reads the group state when it runs rather than
		// using event parameters.
		final Runnable exitAreaSwitcher = new Runnable() {
			
			@Override
			public void run() {
				if(State.current.enteredGroup == null) {
					exitGroupArea.setVisibility(GONE);
				} else {
					exitGroupArea.setVisibility(VISIBLE);
				}
			}
		};
		Message.EventListener listener = new EventListener() {
			
			@Override
			public void event(Object... params) {
				InterfaceView.this.post(exitAreaSwitcher);
			}
		};
		Message.addEventListener("group_exit", listener);
		Message.addEventListener("group_enter", listener);
		Message.addEventListener("group_exit_top", listener);
		
	}
	
	/**
	 * Debug overlay and the last values reported by debug events; the text is rebuilt from both
	 * stored values on each update.
	 */
	private TextView debugArea;
	private long debugLastTime;
	private float debugLastUsage;

	protected void processMenuManagerCommands(Object ... params) {
		// show_bottom_menu swaps only the bottom slot, keeping left, top and right from the last
		// mode switch. Example: in EDIT_RECT the bottom slot holds bottom_edit_rect (5); showing
		// 'rotate' saves 5 in hiddenBottom and shows 13, and restore_bottom puts 5 back. A second
		// show before a restore saves the temporary menu instead.
		if ("show_bottom_menu".equals(params[0])) {
			// show specific menu
			int menu_to_show = getBottomMenuId(params[1]);
			
			hiddenBottom = tmpM[M_BOTTOM];
			tmpM[M_BOTTOM] = menu_to_show;
			hideAllMenus();
			showMenus(tmpM);
			Message.sync("view_invalidated");
		}
		if ("restore_bottom".equals(params[0])) {
			tmpM[M_BOTTOM] = hiddenBottom;
			hiddenBottom = M_HIDE;
			hideAllMenus();
			showMenus(tmpM);
			Message.sync("view_invalidated");
		}
	}
	
	/**
	 * Maps a command name to a bottom menu id; unrecognised names, including null, give -1, which
	 * equals M_HIDE, so the bottom slot becomes empty.
	 */
	protected int getBottomMenuId(Object menu) {
		int menu_to_show = -1;
		if("path".equals(menu)) {
			menu_to_show = bottom_path;
		}
		if("rotate".equals(menu)) {
			menu_to_show = bottom_rotate;
		}
		if("move".equals(menu)) {
			menu_to_show = bottom_move;
		}
		if("transform".equals(menu)) {
			menu_to_show = bottom_edit_transform;
		}
		if("objProps".equals(menu)) {
			menu_to_show = bottom_edit_objProps;
		}
		if("alignDistribute".equals(menu)) {
			menu_to_show= bottom_align_distribute;
		}
		return menu_to_show;
	}

	private void hideAllMenus() {
		for (BaseMenuHandler m : menus) {
			m.setMenuVisibility(View.GONE);
		}
	}

	/**
	 * preShowInit runs before a menu becomes visible, each time it is shown.
	 */
	private void showMenus(int[] menuIds) {
		for (int i : menuIds) {
			if (i != M_HIDE) {
				menus[i].preShowInit();
				menus[i].setMenuVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Left, top and right always get the select, create and main menus; the bottom slot depends on
	 * the mode, and modes with no case here, such as BASE or CREATE_RECT, leave it empty.
	 */
	protected void setMenus(Modes newMode) {
		Arrays.fill(tmpM, M_HIDE);
		tmpM[M_RIGHT] = right_main;
		tmpM[M_LEFT] = left_select;
		tmpM[M_TOP] = top_create;

		// Entering BASE also clears the selection while the menus are being chosen.
		if (newMode == Modes.BASE) {
			State.current.selection.clear();
		}
		if (newMode == Modes.EDIT_SCALE || newMode == Modes.EDIT_SKEW_ROTATE || newMode == Modes.EDIT_MOVE || newMode == Modes.EDIT_SIMPLE_MOVE) {
			tmpM[M_BOTTOM] = bottom_edit;
		}
		if (newMode == Modes.EDIT_COLORS) {
			tmpM[M_BOTTOM] = bottom_edit_colors;
			// The colours menu is told to reset each time this mode is entered.
			Message.sync("instruction_to_processor_edit-colors-menu", "reset");
		}
		if (newMode == Modes.EDIT_RECT) {
			tmpM[M_BOTTOM] = bottom_edit_rect;
		}
		if (newMode == Modes.EDIT_IMAGE) {
			tmpM[M_BOTTOM] = bottom_edit_img;
		}
		if (newMode == Modes.EDIT_ELLIPSE) {
			tmpM[M_BOTTOM] = bottom_edit_ellipse;
		}
		if (newMode == Modes.EDIT_BLINE) {
			tmpM[M_BOTTOM] = bottom_edit_bline;
		}
		if (newMode == Modes.EDIT_PATH || newMode == Modes.CREATE_PATH) {
			tmpM[M_BOTTOM] = bottom_edit_path;
		}
		if (newMode == Modes.CREATE_BLINE) {
			tmpM[M_BOTTOM] = bottom_create_bline;
		}
		if (newMode == Modes.CREATE_BLINE2) {
			tmpM[M_BOTTOM] = bottom_create_bline2;
		}

		// Panning hides all four slots, overriding the defaults set above.
		if (newMode == Modes.ONE_FINGER_PAN) {
			Arrays.fill(tmpM, M_HIDE);
		}
	}

	/**
	 * Only switches menus; currentMode is set by the mode_changed listener, not here.
	 */
	public void switchMode(Modes newMode) {
		hideAllMenus();
		setMenus(newMode);
		showMenus(tmpM);
	}

	/**
	 * Writes one cached tooltip list per visible menu into params, starting at index 1 because
	 * index 0 holds the command, so the caller must pass an array with room for every visible
	 * menu.
	 */
	private void drawMenuButtonsTooltips(Object[] params) {
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		int menuPos = 1;
		float cx = GraphicsConfig.screenWidth / 2.0F;
		float cy = GraphicsConfig.screenHeight / 2.0F;
		for (BaseMenuHandler menu : this.menus) {
			ViewGroup vg = menu.getMenuView();
			if (vg.getVisibility() == View.VISIBLE) {
				List<ToolTipsCacheEntry> entry = toolTipsCache.get(vg.getId());
				if(entry == null) {
					entry = new ArrayList<ToolTipsCacheEntry>();
					boolean right = false;
					boolean vertical = false;
					boolean bottom = false;
					float px;
					float py;
					// Placement relative to the screen centre: a menu wholly left of it gets tips
					// at its right edge, wholly right of it at its left edge; otherwise a menu
					// above centre gets tips below it and one below centre gets them above.
					// Example: on a 1080 px wide screen cx is 540, so a menu whose right edge is
					// 120 is vertical with tips starting at x 120.
					if(vg.getRight() < cx) {
						vertical = true;
						px = vg.getRight();
						py = vg.getTop();
					} else {
						if(vg.getLeft() > cx) {
							px = vg.getLeft();
							py = vg.getTop();
							vertical = true;
							right = true;
						} else {
							if(vg.getBottom() < cy) {
								px = vg.getLeft();
								py = vg.getBottom();
							} else {
								px = vg.getLeft();
								py = vg.getTop();
								bottom = true;
							}
						}
					}
					for(int pos = 0; pos < vg.getChildCount(); pos++) {
						View v = vg.getChildAt(pos);
						CharSequence txt = v.getContentDescription();
						// Only visible children with a content description get a tip.
						if(txt != null) {
							if(v.getVisibility() == View.VISIBLE) {
								ToolTipsCacheEntry tip = new ToolTipsCacheEntry();
								tip.attached = true;
								tip.init(txt.toString(), toolTipsPaint);
								// Anchor is the child's centre in this view's coordinates; child
								// positions are relative to the menu container, hence the offset
								// by its left and top.
								tip.anchor = new PointF(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
								tip.anchor.offset(vg.getLeft(), vg.getTop());
								// The box starts at the child's position shifted by the menu's
								// edge point, so it sits just outside the menu beside that button.
								tip.rect.offsetTo(v.getLeft(), v.getTop());
								tip.rect.offset(px, py);
								// Right-hand and bottom menus move the box back by its own size
								// plus the edge stroke on both sides, so it ends at the menu edge
								// instead of starting there.
								if(right) {
									tip.rect.offset(-tip.rect.width() - 2 * GraphicsConfig.toolTipsEdgeStroke, 0);
								}
								if(bottom) {
									tip.rect.offset(0, -tip.rect.height() - 2 * GraphicsConfig.toolTipsEdgeStroke);
								}
								// Vertical menus centre the box on the button's height, horizontal
								// ones on its width.
								if(vertical) {
									tip.rect.offset(0, (v.getHeight() - tip.rect.height()) / 2);
								} else {
									float dx = (v.getWidth() - tip.rect.width()) / 2;									
									tip.rect.offset(dx, 0);
								}
								entry.add(tip);
							}
						}
					}
					toolTipsCache.put(vg.getId(), entry);
				}
				params[menuPos++] = entry;
			}
		}
	}
	
}
