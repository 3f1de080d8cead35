/*
 * A custom view that previews a figure style by painting a sample shape, filling it with the fill
 * colour and then outlining it with the stroke settings. Each setter stores its value and
 * invalidates the view, so the next onDraw uses it. When empty is set, a localized message on
 * black is drawn instead of the shape. When selected is set, a yellow border is drawn on top in
 * either state. setStyle and getStyle convert between FigureStyle and these fields, with null
 * meaning empty.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.util.AttributeSet;
import android.view.View;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.vector.editor.app.common.R;

public class StyleSampleView extends View {
	private int strokeColor = Color.WHITE;
	private int fillColor = Color.GREEN;
	private float strokeWidth = 3;
	private float strokeMiter = 0.5f;
	private Paint paint;
	private Path path;
	private boolean selected;
	private boolean empty;
	private Paint.Cap strokeCap = Paint.Cap.BUTT;
	private Paint.Join strokeJoin = Paint.Join.ROUND;
	
	public StyleSampleView(Context context) {
		super(context);
	}

	public StyleSampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleSampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The paint is created once and reused. onDraw overwrites its colour, style and stroke
	 * settings on every draw, so callers see whatever was set last.
	 */
	public Paint getPaint() {
		if(paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		return paint;
	}

	/**
	 * Built once, from the view size at the first draw. It is a quadrilateral inset by 5 scaled
	 * pixels, plus a circle centred at two thirds of the width and one third of the height, with a
	 * radius of one third of the smaller side minus the inset.
	 */
	private Path getPath() {
		if(path == null) {
			path = new Path();
			path.moveTo(5 * GraphicsConfig.scaleFactor,5 * GraphicsConfig.scaleFactor);
			path.lineTo(getWidth() - 5 * GraphicsConfig.scaleFactor, getHeight() * 2 / 3f);
			path.lineTo(getWidth() - 5 * GraphicsConfig.scaleFactor, getHeight() - 5 * GraphicsConfig.scaleFactor);
			path.lineTo(5*GraphicsConfig.scaleFactor, getHeight() - 5 * GraphicsConfig.scaleFactor);
			path.close();
			path.addCircle(getWidth() * 2 / 3f, getHeight() / 3f, Math.min(getWidth(),getHeight())/3f - 5 * GraphicsConfig.scaleFactor, Direction.CW);
		}
		return path;
	}
	
	protected void onDraw(Canvas canvas) {
		Paint p = getPaint();
		if(empty) {
			canvas.drawColor(Color.BLACK);
			p.setTextSize(14 * GraphicsConfig.scaleFactor);
			p.setColor(Color.LTGRAY);
			p.setStrokeWidth(0);
			p.setStyle(Style.FILL_AND_STROKE);		
			String text = getContext().getString(R.string.dlgStyleEmpty);
			float sx = p.measureText(text);
			float sy = p.getTextSize();
			// Centres the text horizontally. Placing the baseline half a text size below the
			// middle roughly centres it vertically.
			canvas.drawText(text, (getWidth() - sx)/2, getHeight() /2 + sy/2, p);
		} else {
			canvas.drawColor(Color.DKGRAY);
			// The fill is drawn first so the stroke outline lies on top of it.
			p.setColor(fillColor);
			p.setStyle(Style.FILL);
			canvas.drawPath(getPath(), p);
			p.setColor(strokeColor);
			p.setStyle(Style.STROKE);
			p.setStrokeWidth(strokeWidth);
			p.setStrokeMiter(strokeMiter);
			p.setStrokeCap(strokeCap);
			p.setStrokeJoin(strokeJoin);
			canvas.drawPath(getPath(), p);
		}
		// Drawn last so the border covers whatever state was painted.
		if(selected) {
			p.setColor(Color.YELLOW);
			p.setStrokeWidth(3*GraphicsConfig.scaleFactor);
			p.setStyle(Style.STROKE);
			canvas.drawRect(0, 0, getWidth(), getHeight(), p);
		}		
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
		invalidate();
	}

	public void setStrokeJoin(Paint.Join strokeJoin) {
		this.strokeJoin = strokeJoin;
		invalidate();
	}

	public void setStrokeMiter(float strokeMiter) {
		this.strokeMiter = strokeMiter;
		invalidate();
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
		invalidate();
	}

	/**
	 * A null style only sets the empty flag and keeps the earlier colours and stroke values, so a
	 * later setEmpty(false) shows them again.
	 */
	public void setStyle(FigureStyle fs) {
		if(fs == null) {
			empty = true;
		} else {
			strokeColor = fs.getStrokeColor();
			fillColor = fs.getFillColor();
			strokeWidth = fs.getStrokeWidthPx();
			strokeMiter = fs.getStrokeMiter();
			strokeCap = fs.getStrokeCap();
			strokeJoin = fs.getStrokeJoin();	
			empty = false;
		}
		invalidate();
	}
	
	/**
	 * Returns null while empty, mirroring setStyle(null). Otherwise it returns a new FigureStyle
	 * filled from the current fields.
	 */
	public FigureStyle getStyle() {
		FigureStyle res = null;
		if(!empty) {
			res = new FigureStyle();
			res.setStrokeColor(strokeColor);
			res.setFillColor(fillColor);
			res.setStrokeWidthPx(strokeWidth);
			res.setStrokeMiter(strokeMiter);
			res.setStrokeJoin(strokeJoin);
			res.setStrokeCap(strokeCap);
		}
		return res;
	}
}
