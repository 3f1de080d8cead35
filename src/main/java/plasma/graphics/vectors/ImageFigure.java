/*
 * Draws a bitmap inside the inherited rect. prepareBounds picks the bitmap's source rectangle and
 * the on-canvas target: NONE stretches the whole bitmap over rect, MEET shrinks the target to keep
 * the bitmap's proportions and aligns it inside rect, and SLICE fills all of rect and crops the
 * source instead. Drawing and hit testing each call prepareBounds with their own pair of
 * rectangles, so a touch test does not overwrite the pair that drawing and the two getters expose.
 */
package plasma.graphics.vectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageFigure extends RectFigure {
	public static final int MEET = 0, SLICE = 1, NONE = 2;
	/**
	 * Alignment for xAlign and yAlign: MIN takes the left or top edge, MID centers, and MAX takes
	 * the right or bottom edge.
	 */
	public static final int MIN = -1, MID = 0, MAX = 1;
	
	public Bitmap bitmap;
	public int xAlign;
	public int yAlign;
	
	/**
	 * Поддерживаемые значения: {@link #MEET}, {@link #SLICE}, {@link #NONE}.
	 * 
	 */
	public int aspectRatio;
	
	/**
	 * Returns the internal Rect itself, filled by drawing or by calculateNativeAndRenderBounds;
	 * later calls overwrite it.
	 */
	public Rect getNativeBounds() {
		return imgNativeBounds;
	}

	public RectF getRenderBounds() {
		return imgTarget;
	}
	
	public void calculateNativeAndRenderBounds() {
		prepareBounds(imgNativeBounds, imgTarget);
	}

	/**
	 * Needs a non-null bitmap. An aspectRatio or alignment value outside the listed constants
	 * leaves the matching rectangle fields as they were from the previous call.
	 */
	private void prepareBounds(Rect cimgNativeBounds, RectF cimgTarget) {
		if (aspectRatio==NONE) {
			cimgNativeBounds.set(0,0,bitmap.getWidth(),bitmap.getHeight());
			cimgTarget.set(rect);
		} else if (aspectRatio == MEET) {
			cimgNativeBounds.set(0,0,bitmap.getWidth(),bitmap.getHeight());
			
			float nativeAspectRatio = ((float)bitmap.getWidth()) / ((float)bitmap.getHeight());

			// Пытаться вписаться по высоте. Тогда, если ширины не хватает, то
			// сократить изображение до уровня ширины
			float targetHeight = rect.height();
			// Example: a 200x100 bitmap (ratio 2) in a 100x100 rect fits the height to 100, needs
			// a width of 200, which is too wide, so the width becomes 100 and the height 50.
			float targetWidth = targetHeight * nativeAspectRatio;
			if (targetWidth > rect.width()) {
				targetWidth = rect.width();
				targetHeight = targetWidth / nativeAspectRatio;
			}

			float w2 = targetWidth / 2;
			float h2 = targetHeight / 2;

			float cx = rect.centerX();
			float cy = rect.centerY();

			if (xAlign == MIN) {
				cimgTarget.left = rect.left;
				cimgTarget.right = rect.left + targetWidth;
			}
			if (xAlign == MID) {
				cimgTarget.left = cx - w2;
				cimgTarget.right = cx + w2;
			}
			if (xAlign == MAX) {
				cimgTarget.left = rect.right - targetWidth;
				cimgTarget.right = rect.right;
			}

			if (yAlign == MIN) {
				cimgTarget.top = rect.top;
				cimgTarget.bottom = rect.top + targetHeight;
			}
			if (yAlign == MID) {
				cimgTarget.top = cy - h2;
				cimgTarget.bottom = cy + h2;
			}
			if (yAlign == MAX) {
				cimgTarget.top = rect.bottom - targetHeight;
				cimgTarget.bottom = rect.bottom;
			}
		} else if (aspectRatio==SLICE) {
			// In SLICE mode the target is always the whole rect; only the source part of the
			// bitmap shrinks.
			cimgTarget.set(rect);

			float scaleW = rect.width() / bitmap.getWidth();
			float scaleH = rect.height() / bitmap.getHeight();
			float slicedWidth = bitmap.getWidth();
			float slicedHeight = bitmap.getHeight();
			// Example: a 100x100 bitmap in a 200x100 rect gives scaleW 2 and scaleH 1, so
			// slicedHeight becomes 100*1/2 = 50. With MID this takes rows 25..75, and a 100x50
			// region stretched to 200x100 keeps its proportions.
			if (scaleH<scaleW) {
				// То есть, растягиваем в ширину, а высоту прийдётся сократить (взять только её часть)
				slicedHeight *= scaleH / scaleW;
			} else {
				// То есть, растягиваем в высоту, а ширину прийдётся сократить (взять только её часть)
				slicedWidth *= scaleW / scaleH;
			}
			
			

			float w2 = slicedWidth / 2;
			float h2 = slicedHeight / 2;

			float cx = bitmap.getWidth() / 2;
			float cy = bitmap.getHeight() / 2;

			if (xAlign == MIN) {
				cimgNativeBounds.left = 0;
				// Source edges are cast to int, so fractional crop sizes are truncated.
				cimgNativeBounds.right = (int)slicedWidth;
			}
			if (xAlign == MID) {
				cimgNativeBounds.left = (int)(cx - w2);
				cimgNativeBounds.right = (int)(cx + w2);
			}
			if (xAlign == MAX) {
				cimgNativeBounds.left = (int)(bitmap.getWidth() - slicedWidth);
				cimgNativeBounds.right = bitmap.getWidth();
			}

			if (yAlign == MIN) {
				cimgNativeBounds.top = 0;
				cimgNativeBounds.bottom = (int)slicedHeight;
			}
			if (yAlign == MID) {
				cimgNativeBounds.top = (int)(cy - h2);
				cimgNativeBounds.bottom = (int)(cy + h2);
			}
			if (yAlign == MAX) {
				cimgNativeBounds.top = (int)(bitmap.getHeight() - slicedHeight);
				cimgNativeBounds.bottom = bitmap.getHeight();
			}
		}
	}
	
	private Rect imgNativeBounds = new Rect();
	private RectF imgTarget = new RectF();
	
	@Override
	protected void drawUntransformed(Canvas canvas) {
		// Zero or negative rect sizes and a missing bitmap draw nothing. The bitmap is drawn with
		// the paint as configured by prepareStrokePaint.
		if (rect.width()>0 && rect.height()>0 && bitmap!=null) {
			prepareStrokePaint();
			prepareBounds(imgNativeBounds, imgTarget);
			canvas.drawBitmap(bitmap, imgNativeBounds, imgTarget, paint);				
		}
	}
	
	private Rect imgNativeBoundsTouch = new Rect();
	private RectF imgTargetTouch = new RectF();
	
	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle) {
		boolean result = false;
		if (rect.width()>0 && rect.height()>0 && bitmap!=null) {
			prepareBounds(imgNativeBoundsTouch, imgTargetTouch);
			// The hit test uses only the target rectangle and ignores fillStyle and pixel
			// transparency. In MEET mode, the empty margins of rect are misses.
			result = imgTargetTouch.contains(x, y);	
		}
		return result;
	}

	@Override
	public AbstractFigure clone() {
		ImageFigure clone = new ImageFigure();
		copyMainParams(clone);
		// The clone shares the same Bitmap object; only the reference is copied.
		clone.bitmap = bitmap;
		clone.rect.set(rect);
		clone.xAlign = xAlign;
		clone.yAlign = yAlign;
		clone.aspectRatio = aspectRatio;	
		return clone;
	}
	
}
