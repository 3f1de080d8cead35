/*
 * Shows a bitmap stretched over the whole view and reports the pixel under the finger as the
 * picked colour. onDraw fills the view with black and scales the bitmap to it. onTouchEvent maps
 * the touch back into bitmap space, reads that pixel and passes it, with its bitmap coordinates,
 * to every listener. Nothing is drawn or picked until setBitmap supplies a bitmap.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ColorPalette extends View {

	public ColorPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPalette(Context context) {
		super(context);
	}
	
	private Bitmap bitmap;

	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	
	/**
	 * Being a HashSet, registering the same listener twice has no extra effect, and the call order
	 * is not fixed.
	 */
	private Set<ColorPickerListener> listeners;
	
	public void addListener(ColorPickerListener listener) {
		if (listener != null) {
			if (listeners == null)
				listeners = new HashSet<ColorPickerListener>();
			listeners.add(listener);
		}
	}
	
	public void removeListener(ColorPickerListener listener) {
		if (listener != null && listeners != null && !listeners.isEmpty())
			listeners.remove(listener);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawColor(0xff000000);
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN
			|| MotionEvent.ACTION_MOVE == event.getAction()) {
			// Example: a 100 px wide bitmap in a 400 px wide view gives kx = 0.25, so a touch at x
			// = 200 reads bitmap column 50.
			float kx = bitmap.getWidth() / (float)getWidth();
			float ky = bitmap.getHeight() / (float)getHeight();
			float x = event.getX() * kx;
			float y = event.getY() * ky;
			// The strict upper bounds keep getPixel inside the bitmap; touches off it are not
			// consumed.
			if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
				int color = bitmap.getPixel((int)x, (int)y);
				if (listeners != null && !listeners.isEmpty()) {
					for (ColorPickerListener listener : listeners) {
						listener.colorSelected(this, color);
						listener.touchedAt((int)x, (int)y);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public static interface ColorPickerListener {
		void colorSelected(ColorPalette panel, int color);
		void touchedAt(int x, int y);
	}

}
