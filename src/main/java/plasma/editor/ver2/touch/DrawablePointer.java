/*
 * Pointer that also draws a bitmap, supplied per point by the bound object, centered on the handle
 * ball.
 */
package plasma.editor.ver2.touch;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class DrawablePointer extends Pointer {

    public DrawablePointer(int pointId, Object2PointerWithBitmap object) {
        super(pointId, object);
    }

    public interface Object2PointerWithBitmap extends Pointer.Object2Pointer {
        public Bitmap getBitmap(int pointId);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw must run first, since it sets cx and cy used to center the bitmap.
        super.draw(canvas);
        Bitmap bitmap = ((Object2PointerWithBitmap) object).getBitmap(pointId);
        canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2, cy - bitmap.getHeight() / 2, null);
    }
}
