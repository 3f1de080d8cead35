/*
 * Lets the user reorder, rename, show or hide, lock, delete, group and ungroup the current figures
 * through a table with one LayerRow per figure. initTable builds the rows from
 * State.current.baseFigureProvider, with the last figure first. Every edit then changes only the
 * layers list and its widgets. Nothing reaches the figures until saveAction rebuilds the figure
 * list from the rows in reverse and resets the selection. Rows reach the screen only through
 * refreshTable, so it has to follow any change to layers. selectedCheckboxesCounter counts the
 * checked select boxes and decides whether the action buttons are enabled.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

public class LayersDialog extends AbstractDialog{
	private TextView exitGroup;
	/**
	 * Rows in display order, index 0 at the top; the top row holds the last figure of the figure
	 * list, because initTable reads the list backwards and saveAction writes it back the same way.
	 */
	private List<LayerRow> layers;
	/**
	 * These layout params are shared by every row's widgets; initButtonsLayout creates them and
	 * addLayerRowToTable reads them.
	 */
	private LinearLayout.LayoutParams nameL;
	private LinearLayout.LayoutParams chkBoxsL;
	private LinearLayout.LayoutParams btnL;
	
	private ImageButton lockSelected;
	private ImageButton delSelected;
	private ImageButton groupSelected;

	private ImageButton upBtn;
	private ImageButton downBtn;
	private ImageButton topBtn;
	private ImageButton bottomBtn;
	
	
    /**
     * Ties one figure to its row widgets; the name text and the three check boxes hold pending
     * edits that saveAction later copies into the figure.
     */
    private class LayerRow {
    	AbstractFigure figure;
    	TextView name;
    	CheckBox selected;
    	CheckBox visible;
    	CheckBox locked;
		View row;
    }
    
	/**
	 * Opens the dialog by posting a show_dialog message with code 279 and no callback, instead of
	 * constructing it here.
	 */
	public static void showDialog(){
		Message.sync("show_dialog", 279, null);
	}

	public LayersDialog(Context context) {
		super(context);
	}
	
	/**
	 * Rebuilds the whole table from the current figures and selection, dropping any rows that were
	 * never saved.
	 */
	@Override
	public void preShowInit() {
		initTable();
	}
	
	/**
	 * Commits the table. save_state is sent before any figure is touched; then the figure list is
	 * cleared and refilled from the rows bottom to top, so the top row becomes the last figure.
	 * Each figure takes its row's name and its visible and locked states. Only rows that are
	 * selected, visible and unlocked enter the new selection; a checked but hidden row, for
	 * example, is saved but not selected.
	 */
	private SafeOnClickListener saveAction = new SafeOnClickListener() {
		@Override
		public void realOnClick(View v) {
			Message.sync("save_state");

			State.current.baseFigureProvider.getFigures().clear();
			List<AbstractFigure> toSelect = new ArrayList<AbstractFigure>();
			for (int i=layers.size()-1; i>=0; i--){
				LayerRow layer = layers.get(i);
				String nameText = layer.name.getText().toString();
				layer.figure.setName(nameText);
				layer.figure.setVisible(layer.visible.isChecked());
				layer.figure.setLocked(layer.locked.isChecked());
				State.current.baseFigureProvider.getFigures().add(layer.figure);
				if (layer.selected.isChecked() && layer.visible.isChecked() && !layer.locked.isChecked()){
					toSelect.add(layer.figure);
				}
			}
			
			AbstractFigure[] _toSelect = new AbstractFigure[toSelect.size()];
			toSelect.toArray(_toSelect);
			State.current.baseSelectionProvider.selectForBaseEdit(_toSelect);
			
			
			// These messages go out only after the list and the selection are final.
			Message.sync("pointers_invalidated");
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
	};
	
    /**
     * Number of checked select boxes, kept by checkBoxListener. Paths that drop or rebuild rows
     * set it to 0, because the boxes of removed rows stay checked but no longer count.
     */
    int selectedCheckboxesCounter;
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean selected) {
            if(selected)
                selectedCheckboxesCounter++;
            else
                selectedCheckboxesCounter--;
            
            // Clamp, so that an uncheck after a reset to 0 cannot drive the count negative.
            if(selectedCheckboxesCounter < 0)
                selectedCheckboxesCounter = 0;
            
            enableDisableButtons();
        }
    };
    
	/**
	 * Wraps the selected rows, in top-to-bottom order, into a new GroupFigure. It takes the next
	 * id from FiguresConfig.idCounter and a name such as GroupFigure-7 for id 7. insPosition ends
	 * as the index of the lowest selected row, and the group row goes there before the selected
	 * rows are removed. Example: rows A,B*,C,D* give insPosition 3, then A,B,C,G,D, then A,C,G.
	 */
	private void groupSelected() {
	    List<LayerRow> selected = new ArrayList<LayerRow>();
	    int insPosition  = 0;
	    int curPos = 0;
	    for(LayerRow row : layers){
            if (row.selected.isChecked()){
                selected.add(row);
                insPosition = curPos;
            }
            curPos++;
        }
	    
	    if(!selected.isEmpty()){
    	    GroupFigure group = new GroupFigure();
    	    for(LayerRow row : selected)
    	        group.addFigure(row.figure);

    	    group.setId(FiguresConfig.idCounter++);
    	    group.setName(GroupFigure.class.getSimpleName() + "-" + group.getId());
    	    
    	    LayerRow r = addLayerRowToTable(group, insPosition);
    	    layers.removeAll(selected);
    	    // Reset before checking the new row, so that its listener call leaves the count at
    	    // exactly 1.
    	    selectedCheckboxesCounter = 0;
    	    r.selected.setChecked(true);
	    }
    }
	
	/**
	 * Only the first selected row holding a GroupFigure is expanded. Its children replace it at
	 * the same index, in the order getFigures returns them, and each is checked, so the count ends
	 * equal to the number of children.
	 */
	private void ungroupSelected() {
	    GroupFigure gf = null;
	    LayerRow gr = null;
        for (LayerRow row : layers){
            if (row.selected.isChecked() && row.figure instanceof GroupFigure){
                gf = (GroupFigure)row.figure;
                gr = row;
                break;
            }
        }
        
        if(gf != null){
            int groupIdx = layers.indexOf(gr);
            layers.remove(groupIdx);
            selectedCheckboxesCounter = 0;
            for(AbstractFigure af : gf.getFigures()){
                LayerRow r = addLayerRowToTable(af, groupIdx++);
                r.selected.setChecked(true);
            }
        }
    }

    @Override
	public void init() {
		baseInit(R.layout.layers);
	    titleTextView.setText(R.string.layersTitle);
	    
	    lockSelected = (ImageButton) findViewById(R.id.layersLock);
        delSelected = (ImageButton) findViewById(R.id.layersDelete);
        groupSelected = (ImageButton) findViewById(R.id.layersGroup);
        
        // Sets each row's lock box to its select box, so selected rows are locked and every
        // unselected row is unlocked.
        lockSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                for(LayerRow row : layers){
                    row.locked.setChecked(row.selected.isChecked());
                }
            }
        });
        
        // Removes rows only; their figures leave the list when saveAction rebuilds it without
        // them.
        delSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                Collection<LayerRow> toRemove = new HashSet<LayerRow>();
                for(LayerRow row : layers){
                    if(row.selected.isChecked())
                        toRemove.add(row);
                }
                layers.removeAll(toRemove);
                selectedCheckboxesCounter = 0;
                
                refreshTable();
                enableDisableButtons();
            }
        });
        
        // With two or more rows checked this groups them; with one it tries to ungroup, which does
        // nothing unless that row holds a group.
        groupSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                if(selectedCheckboxesCounter > 1)
                    groupSelected();
                else
                    ungroupSelected();
                
                refreshTable();
                enableDisableButtons();
            }
        });
        
        // Each setChecked here that changes a box goes through checkBoxListener, so the count and
        // buttons stay in step; skipped rows keep their state.
        CheckBox selectAll = (CheckBox)findViewById(R.id.layerSelected);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(LayerRow row : layers)
                {
                    // Только видимые и незаблокированные
                    if (!row.locked.isChecked() && row.visible.isChecked())
                        row.selected.setChecked(isChecked);
                }
            }
        });
        
        // The visible and locked header boxes apply to every row with no filter, and change only
        // the pending row state.
        CheckBox visibleAll = (CheckBox)findViewById(R.id.layerVisible);
        visibleAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(LayerRow row : layers)
                    row.visible.setChecked(isChecked);
            }
        });
        
        CheckBox lockedAll = (CheckBox)findViewById(R.id.layerLocked);
        lockedAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for(LayerRow row : layers)
                    row.locked.setChecked(isChecked);
            }
        });

        
        upBtn = (ImageButton)findViewById(R.id.layersUpBtn);
        upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upSelected();
			}
		});
        downBtn = (ImageButton)findViewById(R.id.layersDownBtn);
        downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downSelected();
			}
		});
        topBtn = (ImageButton)findViewById(R.id.layersTopBtn);
        topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topSelected();
			}
		});
        bottomBtn = (ImageButton)findViewById(R.id.layersBottomBtn);
        bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSelected();
			}
		});
		
		// OK commits the table before closing the dialog.
		okBtn.setOnClickListener(new SafeOnClickListener() {
			@Override
			public void realOnClick(View v) {
				saveAction.realOnClick(null);
				cancel();
			}
		});

        // Leaving a group saves the current table first, so edits made inside the group are kept,
        // then rebuilds the table for the figures present after group_exit.
        exitGroup = (TextView) findViewById(R.id.layersExitGroup);
        exitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAction.realOnClick(null);
                Message.sync("group_exit");
                initTable();
            }
        });


		// Created last; addLayerRowToTable reads these params, so no row can be built before this
		// runs.
		initButtonsLayout();
	}
	
	/**
	 * Indexes of checked rows in ascending order; the move methods depend on that order.
	 */
	private List<Integer> getSelected(){
		List<Integer> positions = new ArrayList<Integer>();
		for (int i=0; i<layers.size(); i++){
			if (layers.get(i).selected.isChecked()){
				positions.add(i);
			}
		}
		return positions;
	}
	
	/**
	 * Moves the selected rows to the top, keeping their relative order. to starts at the first
	 * unchecked row. Rows already above it stay, and each later selected row is moved to to, which
	 * then advances. Example: A*,B,C*,D* gives to 1, then A,C,B,D, then A,C,D,B.
	 */
	private void topSelected(){
		List<Integer> sel = getSelected();
		int to = 0;
		for (; to<layers.size(); to++){
			if (!layers.get(to).selected.isChecked()){
				break;
			}
		}
		for (int i=0; i<sel.size(); i++){
			int pos = sel.get(i);
			if (pos > to){
				layers.add(to++, layers.remove(pos));
			}
		}
		refreshTable();
	}

	/**
	 * Each selected row swaps with the row above only if that row is unchecked, so a checked block
	 * already at the top stays put. Walking in ascending order moves a block as one: A,B*,C*
	 * becomes B,A,C, then B,C,A.
	 */
	private void upSelected(){
		List<Integer> sel = getSelected();
		for (int i=0; i<sel.size(); i++){
			int pos = sel.get(i);
			if (pos > 0){
				int to = pos - 1;
				if (!layers.get(to).selected.isChecked()){
					layers.add(to, layers.remove(pos));
				}
			}
		}
		refreshTable();
	}

	/**
	 * Mirror of upSelected, walked from the bottom so that a checked block moves down together.
	 */
	private void downSelected(){
		List<Integer> sel = getSelected();
		for (int i=sel.size()-1; i>=0; i--){
			int pos = sel.get(i);
			if (pos < layers.size()-1){
				int to = pos + 1;
				if (!layers.get(to).selected.isChecked()){
					layers.add(to, layers.remove(pos));
				}
			}
		}
		refreshTable();
	}

	/**
	 * Mirror of topSelected, with to starting at the last unchecked row. remove(pos) runs before
	 * the insert at to, so each row lands just after the row that was at to. Example: A*,B*,C,D
	 * gives to 3, then A,C,D,B, then C,D,A,B.
	 */
	private void bottomSelected(){
		List<Integer> sel = getSelected();
		int to = layers.size() - 1;
		for (; to>=0; to--){
			if (!layers.get(to).selected.isChecked()){
				break;
			}
		}
		for (int i=sel.size()-1; i>=0; i--){
			int pos = sel.get(i);
			if (pos < to){
				layers.add(to--, layers.remove(pos));
			}
		}
		refreshTable();
	}
	
	/**
	 * Detaches every row view and re-adds them in list order.
	 */
	private void refreshTable(){
		LinearLayout list = (LinearLayout)findViewById(R.id.layerList);
		list.removeAllViews();
		for (LayerRow row : layers){
			list.addView(row.row);
		}
	}
	
	/**
	 * All seven action buttons are enabled only while at least one row is checked.
	 */
	private void enableDisableButtons(){
		boolean enable = selectedCheckboxesCounter > 0;
        lockSelected.setEnabled(enable);
        delSelected.setEnabled(enable);
        groupSelected.setEnabled(enable);
        upBtn.setEnabled(enable);
        downBtn.setEnabled(enable);
        topBtn.setEnabled(enable);
        bottomBtn.setEnabled(enable);
	}
	
	/**
	 * Check boxes are 100 by 40 scaled units. The name has zero width with weight 0.5, so it takes
	 * the width left over. The edit button is 40 by 40, with 5-unit margins on every side but the
	 * right.
	 */
	private void initButtonsLayout(){
		chkBoxsL = new LinearLayout.LayoutParams(GraphicsConfig.scale(100), GraphicsConfig.scale(40));
		nameL = new LinearLayout.LayoutParams(0, GraphicsConfig.scale(40));
        nameL.weight = 0.5f;
        btnL = new LinearLayout.LayoutParams(GraphicsConfig.scale(40), GraphicsConfig.scale(40));
        btnL.bottomMargin = GraphicsConfig.scale(5);
        btnL.topMargin = GraphicsConfig.scale(5);
        btnL.leftMargin = GraphicsConfig.scale(5);
	}
	
	/**
	 * Builds one row and inserts it into layers at pos, but does not show it; refreshTable does
	 * that. The select listener is attached here, so checks made by callers afterwards are
	 * counted, while the visible and locked boxes are never counted.
	 */
	private LayerRow addLayerRowToTable(AbstractFigure figure, int pos){
	    CheckBox selected = new CheckBox(getContext());
        CheckBox locked = new CheckBox(getContext());
        CheckBox visible = new CheckBox(getContext());
        selected.setOnCheckedChangeListener(checkBoxListener);
        selected.setLayoutParams(chkBoxsL);
        visible.setChecked(figure.isVisible());
        visible.setLayoutParams(chkBoxsL);
        locked.setChecked(figure.isLocked());
        locked.setLayoutParams(chkBoxsL);
        
        final TextView name = new TextView(getContext());
        final String nameText = figure.getName();
		name.setText(nameText);
        name.setTextSize(12);
        name.setLayoutParams(nameL);
        
        ImageButton editName = new ImageButton(getContext());
        editName.setImageResource(R.drawable.btn_edit);
        editName.setLayoutParams(btnL);
        // The rename dialog starts from the figure's name as read when the row was built. The
        // result stays in the TextView until saveAction copies it into the figure.
        editName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNameDialog.showDialog(nameText, new Runnable() {
					@Override
					public void run() {
						name.setText(EditNameDialog.text);
					}
				});
			}
		});
        
        LinearLayout row = new LinearLayout(getContext());
        
        LayerRow r = new LayerRow();
        r.figure = figure;
        r.name = name;
        r.selected = selected;
        r.visible = visible;
        r.locked = locked;
        r.row = row;
        layers.add(pos, r);

        row.addView(selected);
        row.addView(visible);
        row.addView(locked);

        // Group rows get a bold name and an enter label in the same colour. Clicking either one
        // saves the table, sends group_enter with this group, then rebuilds the table.
        if (figure instanceof GroupFigure){
        	name.setTextColor(0xffe0e080);
            name.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        	
            TextView enter = new TextView(getContext());
            enter.setText(R.string.layersEnterGroup);
            enter.setTextColor(0xffe0e080);
            enter.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            enter.setTextSize(12);

            final GroupFigure gf = (GroupFigure)figure;
            View.OnClickListener enterListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					saveAction.realOnClick(null);
					Message.sync("group_enter", gf);
					initTable();
				}
			}; 
            name.setOnClickListener(enterListener);
            enter.setOnClickListener(enterListener);
           
            row.addView(enter);
        }
        
        row.addView(name);
        row.addView(editName);
        return r;
	}
	
	private void initTable() {
	    // The reset must come first, because the setChecked calls below fire checkBoxListener for
	    // each row in the current selection.
	    selectedCheckboxesCounter = 0;       
		if (State.current.enteredGroup == null){
			exitGroup.setVisibility(View.GONE);
		} else {
			exitGroup.setVisibility(View.VISIBLE);
			exitGroup.setText(getContext().getString(R.string.layersExitGroup) + State.current.enteredGroup.getName());
		}
		
		// The list is created once and cleared on later rebuilds.
		if (layers == null){
			layers = new ArrayList<LayerRow>(State.current.baseFigureProvider.getFigures().size());
		} else {
			layers.clear();
		}
	    // Figures are read from last to first and each row is appended, so the last figure becomes
	    // the top row, matching the reversed write in saveAction.
	    for (int i=State.current.baseFigureProvider.getFigures().size()-1; i>=0; i--) {
            AbstractFigure f = State.current.baseFigureProvider.getFigures().get(i);
            
            LayerRow r = addLayerRowToTable(f, layers.size());
            r.selected.setChecked(State.current.baseSelectionProvider.getSelection().contains(f));
        }
	    
	    refreshTable();
	    enableDisableButtons();
	}
	
}
