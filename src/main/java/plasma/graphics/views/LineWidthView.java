/*
 * Draws a zigzag sample line with a stroke paint that callers fetch through getPaint and adjust,
 * for example its width, to preview how a line will look.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LineWidthView extends View {
	
	private Paint paint;
	
	private Path path;

	public LineWidthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineWidthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineWidthView(Context context) {
		super(context);
	}
	
	public Paint getPaint() {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.STROKE);
		}
		return paint;
	}
	
	/**
	 * The path is built once from the size at the first draw and then kept. On a 200 by 100 view
	 * its points are (15,50), (50,20), (100,80), (150,20) and (185,50).
	 */
	private Path getPath() {
		if (path == null) {
			path = new Path();
			path.moveTo(15, getHeight() / 2f);
			path.lineTo(getWidth() / 4f, getHeight() / 5f);
			path.lineTo(getWidth() / 2f, getHeight() * 0.8f);
			path.lineTo(getWidth() * 0.75f, getHeight() / 5f);
			path.lineTo(getWidth() - 15, getHeight() / 2f);
		}
		return path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(getPath(), getPaint());
	}
}
