/*
 * Horizontal slider whose track is a gradient between two base colours and whose position is a
 * fraction from 0 at the left edge to 1 at the right. The gradient is drawn once into bmCache at
 * the current view size and reused by onDraw, which overlays a marker at the position. New base
 * colours show only after invalidateCache or resetCache clears that bitmap. Touch down and move
 * inside the bounds set the position and notify listeners, while a direct setSliderPosition call
 * notifies no one.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.config.GraphicsConfig;

public class ColorComponentSlider extends View {
	
	public ColorComponentSlider(Context ctx) {
		super(ctx);
	}

	public ColorComponentSlider(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	private int baseColorStart;
	
	private int baseColorEnd;
	
	private float sliderPosition;
	
	private Bitmap bmCache;
	
	private Paint paint;
	
	public void resetCache() {
		bmCache = null;
	}
	
	public int getBaseColorStart() {
		return baseColorStart;
	}
	
	public void setBaseColorStart(int baseColorStart) {
		this.baseColorStart = baseColorStart;
	}
	
	public int getBaseColorEnd() {
		return baseColorEnd;
	}
	
	public void setBaseColorEnd(int baseColorEnd) {
		this.baseColorEnd = baseColorEnd;
	}
	
	public float getSliderPosition() {
		return sliderPosition;
	}
	
	public void setSliderPosition(float sliderPosition) {
		invalidate();
		this.sliderPosition = sliderPosition;
	}
	
	public void invalidateCache() {
		if (bmCache != null) {
			bmCache.recycle();
			bmCache = null;
		}
		invalidate();
	}
	
	public static interface ChangeListener {
		void valueChanged(ColorComponentSlider slider, float sliderPosition);
	}
	
	/**
	 * Created on the first add; being an ArrayList, a listener added twice is called twice, in the
	 * order added.
	 */
	private List<ChangeListener> changeListeners;
	
	public void addListener(ChangeListener cl) {
		if (cl != null) {
			if (changeListeners == null)
				changeListeners = new ArrayList<ColorComponentSlider.ChangeListener>();
			changeListeners.add(cl);
		}
	}
	
	public void removeListener(ChangeListener cl) {
		if (cl != null && changeListeners != null && !changeListeners.isEmpty())
			changeListeners.remove(cl);
	}
	
	public void notifyChangeListeners() {
		if (changeListeners != null && !changeListeners.isEmpty()) {
			for (ChangeListener cl : changeListeners) {
				cl.valueChanged(this, sliderPosition);
			}
		}
	}
	
	/**
	 * The paint is left in STROKE mode with no shader, so the rectangles that onDraw draws are
	 * outlines.
	 */
	private void checkBitmapCache() {
		if (bmCache == null) {
			bmCache = Bitmap.createBitmap(getWidth(), getHeight(), 
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmCache);
			Shader grad = new LinearGradient(0, 0, getWidth(), 0, 
					baseColorStart, baseColorEnd, Shader.TileMode.CLAMP);
			if (paint == null)
				paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(grad);
			paint.setAntiAlias(true);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			paint.setAntiAlias(false);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		checkBitmapCache();
		canvas.drawBitmap(bmCache, 0, 0, null);
		// Example: position 0.25 on a 200 wide view puts the marker at x = 50. Black outlines at 4
		// and 2 units each side frame a white one at 3, so the marker shows on both light and dark
		// gradients.
		int x = Math.round(sliderPosition * getWidth());
		int px = GraphicsConfig.scale(1);
		paint.setColor(0xffffffff);
		canvas.drawRect(x - px * 3, 0, x + px * 3, getHeight(), paint);
		paint.setColor(0xff000000);
		canvas.drawRect(x - px * 4, 0, x + px * 4, getHeight(), paint);
		canvas.drawRect(x - px * 2, 0, x + px * 2, getHeight(), paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch points outside the view are ignored, so dragging past an edge leaves the position
		// at its last in-bounds value.
		if ((event.getAction() == MotionEvent.ACTION_DOWN 
			|| MotionEvent.ACTION_MOVE == event.getAction())
			&& event.getX() >= 0 && event.getX() <= getWidth()
			&& event.getY() >= 0 && event.getY() <= getHeight()) {
				setSliderPosition(event.getX() / getWidth());
				notifyChangeListeners();
				return true;
			}
		return false;
	}
}
