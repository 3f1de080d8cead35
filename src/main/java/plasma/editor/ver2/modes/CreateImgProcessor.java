/*
 * Reuses the rectangle drag to choose where an image goes. The preview uses a translucent fill and
 * a white outline, and release runs the insert-image action instead of adding a figure.
 */
package plasma.editor.ver2.modes;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.menus.MenuActions;

public class CreateImgProcessor extends CreateRectProcessor {

	private MenuActions.InsertImageAction insertImageAction;
	
	{
		insertImageAction = new MenuActions.InsertImageAction(
			new MenuActions.TargetAreaProvider() {
				@Override
				public void setAreaTo(RectF target) {
					// Hands the dragged area to the action and clears it, so the preview stops
					// drawing.
					target.set(area);
					area = null;
				}
				
			}
		);
	}
	
	@Override
	protected void prepareFillPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x400000ff);
	}
	
	@Override
	protected void prepareStrokePaint() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(ControlsConfig.editLineWidth);
	}
	
	@Override
	protected void createFigure() {
		if (area != null) {
			insertImageAction.realOnClick(null);
		}
	}
	
}
