/*
 * Builds the general edit menu: delete, a colours button that switches mode or opens the style
 * dialog, group/ungroup, and buttons that ask "menu_manager" to show the align, transform,
 * object-properties and path-operation menus. preShowInit enables object properties only when
 * exactly one figure is selected and path operations only when exactly two are, so registerButtons
 * must have assigned objProps and boolOps before it runs. Grouping and ungrouping edit the layer
 * list of baseFigureProvider directly and keep the figures' stacking order.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.TreeMap;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.actions.DoubleClickListener;
import plasma.editor.ver2.actions.SendInstructionOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

public class EditMenuHandler extends BaseMenuHandler {

	/**
	 * Assigned in registerButtons and read by preShowInit, so registration must come first.
	 */
	private ImageButton objProps;
	private ImageButton boolOps;

	@Override
	public void preShowInit() {
		// Counts the figures of the active selection: e.g. one figure enables objProps, two enable
		// boolOps, three enable neither.
		objProps.setEnabled((State.current.activeSelectionProvider.getSelection().getFigures().size() == 1));
		boolOps.setEnabled((State.current.activeSelectionProvider.getSelection().getFigures().size() == 2));
	}

	public void registerButtons(ViewGroup menu, InterfaceView self) {
		super.registerButtons(menu, self);

		ImageButton del = (ImageButton)menu.findViewById(R.id.mi_edit_delete);
		del.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View view) {
				Message.sync("save_state");
				// Each selected figure is removed from the layer, then selectForBaseEdit is called
				// with no figures.
				for (AbstractFigure af: State.current.baseSelectionProvider.getSelection().getFigures()) {
					State.current.baseFigureProvider.removeFigure(af);
				}
				State.current.baseSelectionProvider.selectForBaseEdit();
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
			}
		});

		ImageButton colors = (ImageButton)menu.findViewById(R.id.mi_edit_colors);
		colors.setOnClickListener(new DoubleClickListener(
			new SwitchModeOnClickListener(Modes.EDIT_COLORS),
			new SendInstructionOnClickListener("edit-colors-menu", "show-properties") {
				public void realOnClick(View v) {
					// Only bit 0 of figureStyleDialogOpenFlag gates the style dialog: a flag of 1
					// or 3 sends "show-properties", while 0 or 2 sends nothing.
					if ((FiguresConfig.figureStyleDialogOpenFlag & 1) != 0) {
						super.realOnClick(v);
					}					
				}
			}
		));

		ImageButton group = (ImageButton)menu.findViewById(R.id.mi_edit_transform_group);
		group.setOnClickListener(new SafeOnClickListener() {
			public void realOnClick(View v) {
				// The base selection is cast to GroupFigure, treating it as a container of the
				// selected figures.
				GroupFigure selected = (GroupFigure) State.current.baseSelectionProvider.getSelection();
				if (selected.isEmpty()) {
					return;
				}
				// Exactly one selected figure that is itself a group means ungroup; two or more
				// means group; a single non-group figure does nothing.
				if (selected.getFigures().size() == 1 && selected.getOneFigure() instanceof GroupFigure) {
					//разгруппировать
					Message.sync("save_state");
					GroupFigure group = (GroupFigure) selected.getOneFigure();
					// убираем из слоя
					int groupIdx = State.current.baseFigureProvider.getFigures().indexOf(group);
					State.current.baseFigureProvider.getFigures().remove(groupIdx);
					// вставляем обратно фигуры 
					AbstractFigure[] figures = group.getFigures().toArray(new AbstractFigure[group.getFigures().size()]);
					for (AbstractFigure figure: figures) {
						State.current.baseFigureProvider.getFigures().add(groupIdx++, figure);
					}
				    State.current.baseSelectionProvider.selectForBaseEdit(figures);
				} else if (selected.getFigures().size() > 1) {
					//сгруппировать
					Message.sync("save_state");
					// используем временную tree map для того, чтобы попорядку вытащить все элементы из слоя
					TreeMap<Integer, AbstractFigure> orderedMap = new TreeMap<Integer, AbstractFigure>();
					for (AbstractFigure f: selected.getFigures()) {
						int order = State.current.baseFigureProvider.getFigures().indexOf(f);
						orderedMap.put(order, f);
					}
					// убираем из слоя
					for (AbstractFigure f: selected.getFigures()) {
						// Removal happens only after every index is recorded, because each removal
						// shifts the indices of later figures.
						State.current.baseFigureProvider.getFigures().remove(f);
					}
					// вставляем как группу
					GroupFigure group = new GroupFigure();
					for (AbstractFigure af: orderedMap.values()) {
						group.addFigure(af);
					}
					// The id comes from the global counter (post-increment), and the name becomes
					// "GroupFigure-" followed by that id.
					group.setId(FiguresConfig.idCounter++);
					group.setName(GroupFigure.class.getSimpleName() + "-" + group.getId());
					// The new group is appended at the end of the layer list, not at the original
					// figures' position.
					State.current.baseFigureProvider.getFigures().add(group);
					State.current.baseSelectionProvider.clearSelection();
					State.current.baseSelectionProvider.selectForBaseEdit(group);
				}
			}
		});
		
		ImageButton alignDistribute = (ImageButton)menu.findViewById(R.id.mi_edit_align_distribute);
		alignDistribute.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_bottom_menu", "alignDistribute"));

		ImageButton exit = (ImageButton)menu.findViewById(R.id.mi_edit_transform);
		exit.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_bottom_menu", "transform"));


		objProps = (ImageButton)menu.findViewById(R.id.mi_edit_object_properties);
		objProps.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_bottom_menu", "objProps"));

		boolOps = (ImageButton)menu.findViewById(R.id.mi_edit_path_ops);
		boolOps.setOnClickListener(new SendInstructionOnClickListener("menu_manager", "show_bottom_menu", "path_ops"));
		// Outside Config.isPro the path-operations button is hidden, though preShowInit still
		// toggles its enabled state.
		boolOps.setVisibility(Config.isPro ? View.VISIBLE : View.GONE);
	}
}
