/*
 * Turns the rectangle dragged by the inherited rectangle-creation flow into a text insertion.
 * Instead of building a figure, createFigure hands the finished area to an insert-text action
 * through a provider that copies the area out and then clears it.
 */
package plasma.editor.ver2.modes;

import android.graphics.Paint;
import android.graphics.RectF;

import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.menus.MenuActions;

public class CreateTextProcessor extends CreateRectProcessor {

	private MenuActions.InsertTextAction insertTextAction = new MenuActions.InsertTextAction(
			new MenuActions.TargetAreaProvider() {

				@Override
				public void setAreaTo(RectF target) {
					target.set(area);
					area = null;
				}

			});

	@Override
	protected void prepareFillPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x4000FF00);
	}

	@Override
	protected void prepareStrokePaint() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(ControlsConfig.editLineWidth);
	}

	/**
	 * Overridden with an empty body, so whatever the base class does at this step is skipped for
	 * this mode.
	 */
	@Override
	protected void checkProportion() {}
	
	@Override
	protected void createFigure() {
		if (area != null) {
			insertTextAction.realOnClick(null);
		}
	}

}
