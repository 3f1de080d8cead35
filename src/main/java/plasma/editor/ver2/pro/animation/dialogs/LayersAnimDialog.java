/*
 * Lists every base figure as a row with a checkbox and its name. On OK it writes the names back
 * and replaces the active selection with the checked figures. preShowInit rebuilds the rows each
 * time the dialog opens, starting each checkbox from the current selection, and the header
 * checkbox sets every row at once. Rows are built from the last figure to the first and read back
 * in reverse, so the figures reach selectForBaseEdit in their original list order.
 */
package plasma.editor.ver2.pro.animation.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class LayersAnimDialog extends AbstractDialog {
	
	public static void showDialog() {
		Message.sync("show_dialog", 772, null);
	}
	
	/**
	 * Ties one figure to the widgets of its row, so OK can read the edited state back.
	 */
	private class LayerRow {
		AbstractFigure figure;
		TextView name;
		CheckBox selected;
		View row;
	}
	
	private List<LayerRow> layers;

	public LayersAnimDialog(Context context) {
		super(context);
	}

	@Override
	public void preShowInit() {
		initTable();
	}

	@Override
	public void init() {
		baseInit(R.layout.film_layers);
		titleTextView.setText(R.string.filmLayersTitle);
		CheckBox selectAll=(CheckBox)findViewById(R.id.layerSelected);
		selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for(LayerRow row:layers) {
					row.selected.setChecked(isChecked);
				}				
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				//rename layers
				State.current.activeSelectionProvider.clearSelection();
				// The selection is cleared before the checked figures are selected, so unchecked
				// figures end up unselected.
				List<AbstractFigure> figs=new ArrayList<AbstractFigure>();
				// Walking the rows backwards undoes the reversed build order from initTable.
				for (int i = layers.size()-1;i >= 0; i--) {
					LayerRow layer=layers.get(i);
					layer.figure.setName(layer.name.getText().toString());
					if(layer.selected.isChecked()) {
						figs.add(layer.figure);
					}
				}
				AbstractFigure[] figsArray=new AbstractFigure[figs.size()];
				figs.toArray(figsArray);
				State.current.activeSelectionProvider.selectForBaseEdit(figsArray);
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				cancel();
			}
		});
	}
	
	private void refreshTable() {
		LinearLayout list=(LinearLayout)findViewById(R.id.layerList);
		// Old rows are removed before re-adding, so the layout mirrors the layers list exactly.
		list.removeAllViews();
		for(LayerRow row:layers) {
			list.addView(row.row);
		}
	}
	
	private void initTable() {
		// The row list is created once and cleared on later opens, so rows never pile up across
		// shows.
		if(layers==null) {
			layers=new ArrayList<LayerRow>(State.current.activeSelectionProvider.selectionSize());
		} else {
			layers.clear();
		}
		// All checkboxes share one set of layout params and all names share another, with sizes
		// scaled through GraphicsConfig.
		LinearLayout.LayoutParams chkBoxsL=new LinearLayout.LayoutParams(GraphicsConfig.scale(120),GraphicsConfig.scale(40));
		LinearLayout.LayoutParams nameL=new LinearLayout.LayoutParams(0, GraphicsConfig.scale(40));
		nameL.weight=0.5f;
		nameL.rightMargin=GraphicsConfig.scale(10);
		// Figures are visited from last to first, so the last figure gets the top row.
		for (int i = State.current.baseFigureProvider.getFigures().size()-1;i >= 0; i--) {
			AbstractFigure f = State.current.baseFigureProvider.getFigures().get(i);
			CheckBox selected=new CheckBox(getContext());
			selected.setChecked(State.current.activeSelectionProvider.isFigureSelected(f));
			selected.setLayoutParams(chkBoxsL);
			TextView name=new TextView(getContext());
			name.setText(f.getName());
			name.setTextSize(12);
			name.setLayoutParams(nameL);
			LinearLayout row=new LinearLayout(getContext());
			LayerRow r=new LayerRow();
			r.figure=f;
			r.name=name;
			r.selected=selected;
			r.row=row;
			layers.add(r);
			row.addView(selected);
			row.addView(name);
		}
		refreshTable();
	}

}
