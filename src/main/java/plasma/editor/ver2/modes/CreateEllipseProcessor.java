/*
 * Reuses the rectangle drag to draw and create an ellipse inscribed in the dragged box. For
 * example, a box from (0,0) to (40,20) gives a center of (20,10) with radii 20 and 10.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.RectF;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.OvalFigure;

public class CreateEllipseProcessor extends CreateRectProcessor {

	@Override
	protected void drawShape(Canvas canvas) {
		canvas.drawOval(area, paint);
	}
	
	@Override
	protected AbstractFigure prepareFigureFromRect(RectF rect) {
		OvalFigure oval = new OvalFigure();
		oval.cx = rect.centerX();
		oval.cy = rect.centerY();
		oval.rx = rect.width()/2f;
		oval.ry = rect.height()/2f;
		return oval;
	}
	
}
