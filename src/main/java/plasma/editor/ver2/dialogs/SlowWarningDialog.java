/*
 * Offers steps to speed up slow drawing: preview caching, no group cache, zoom reset, hiding the
 * grid and figures, simple edit mode and turning off draw-time monitoring. showDialog posts id 280
 * with an optional callback, and preShowInit clears every box before each showing. Apply runs each
 * checked step in turn, closes the dialog and then broadcasts invalidations and the current mode.
 */
package plasma.editor.ver2.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class SlowWarningDialog extends AbstractDialog
{

	public static void showDialog()
	{
		showDialog(null);
	}

	public static void showDialog(Runnable callback)
	{
		Message.sync("show_dialog", 280, callback);
	}

	private CheckBox chkCache;
	private CheckBox chkGroupCache;
	private CheckBox chkZoom;
	private CheckBox chkGrid;
	private CheckBox chkFigures;
	private CheckBox stopWarn;
	private CheckBox simpleEdit;

	public SlowWarningDialog(Context context)
	{
		super(context);
	}

	public void preShowInit()
	{
		chkCache.setChecked(false);
		chkGroupCache.setChecked(false);
		chkZoom.setChecked(false);
		chkGrid.setChecked(false);
		chkFigures.setChecked(false);
		stopWarn.setChecked(false);
		simpleEdit.setChecked(false);
	}

	private void applyResetZoom()
	{
		// After the reset the current matrix is recomputed from the transform, and then the
		// viewport centre is shown.
		State.current.matrix_transform.reset();
		State.current.refreshCurrentMatrix();
		State.current.showViewPortCenter();
	}

	private void applyHideGrid()
	{
		ControlsConfig.gridShow = false;
	}

	private void applySimpleEdit()
	{
		GraphicsConfig.simpleEditMode = true;
	}

	private void applyHideFigures()
	{
		// Each figure in the base provider's list is made invisible; none are removed.
		for(int i = 0; i < State.current.baseFigureProvider.getFigures().size(); i++)
			((AbstractFigure) State.current.baseFigureProvider.getFigures().get(i)).setVisible(false);
	}

	private void applyCache()
	{
		// Unlike the low-memory dialog, this turns preview caching on at a scale of 4 and releases
		// the existing cached images.
		GraphicsConfig.enablePreviewCache = true;
		GraphicsConfig.previewScale = 4f;
		Message.sync("imagecache_release");
	}

	private void applyGroupCache()
	{
		// Group caching is switched off here, as in the low-memory dialog.
		GraphicsConfig.enableGroupCache = false;
		Message.sync("imagecache_release");
	}

	private void applyStopWarn()
	{
		Config.monitorDrawTime = false;
	}

	public void init()
	{
		baseInit(R.layout.slow_warn);
		titleTextView.setText(R.string.slowWarnTitle);
		okBtn.setText(R.string.common_apply);
		cancelBtn.setText(R.string.common_ignore);

		chkCache = (CheckBox) findViewById(R.id.slowWarnChkCache);
		chkGroupCache = (CheckBox) findViewById(R.id.slowWarnChkGroupCache);
		chkZoom = (CheckBox) findViewById(R.id.slowWarnChkZoom);
		chkGrid = (CheckBox) findViewById(R.id.slowWarnChkGrid);
		chkFigures = (CheckBox) findViewById(R.id.slowWarnChkHideFigures);
		stopWarn = (CheckBox) findViewById(R.id.slowWarnDisableMonitoring);
		simpleEdit = (CheckBox) findViewById(R.id.slowWarnChkSimpleEdit);

		okBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(chkCache.isChecked())
					applyCache();

				if(chkGroupCache.isChecked())
					applyGroupCache();

				if(chkZoom.isChecked())
					applyResetZoom();

				if(chkGrid.isChecked())
					applyHideGrid();

				if(chkFigures.isChecked())
					applyHideFigures();

				if(stopWarn.isChecked())
					applyStopWarn();

				if(simpleEdit.isChecked())
					applySimpleEdit();

				cancel();

				// Sent after cancel, ending with the unchanged current mode, so listeners redo
				// pointers, view and image cache under the settings just applied.
				Message.sync("pointers_invalidated");
				Message.sync("view_invalidated");
				Message.sync("imagecache_invalidated");
				Message.sync("mode_changed", State.current.currentMode);
			}
		});
	}
}
