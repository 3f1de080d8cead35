/*
 * Helpers for drawing vector figures onto Android canvases and bitmaps, plus small formatting and
 * view helpers for the editor UI. Both bitmap methods draw with State.current.matrix_reset into a
 * full-size ARGB_8888 bitmap and then scale it to the requested size. The job variant reports
 * progress per figure and stops early when its thread is interrupted.
 */
package plasma.graphics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import plasma.editor.ver2.State;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class RenderUtils {

	/**
	 * Formats with two truncated decimals: 3.5 gives a=3 and b=50, so "3.50". A one-digit b is
	 * zero-padded, so b=5 becomes "05". Math.abs drops the sign of the fractional part.
	 */
	public static String getCuteFloat(float f) {
		int a = (int) f;
		int b = (int) ((f - a) * 100);
		String sb = "" + Math.abs(b);
		if (sb.length() < 2) {
			sb = "0" + sb;
		}
		String s = a + "." + sb;
		return s;
	}
	
	/**
	 * Draws in list order, so later figures paint over earlier ones; invisible figures are
	 * skipped.
	 */
	public static void drawOnCanvas(List<AbstractFigure> figures, Canvas canvas, Matrix globalTransform) {
		for (int i = 0; i < figures.size(); i++) {
			AbstractFigure af = figures.get(i);
			if (af.isVisible()) {
				af.draw(canvas, globalTransform);
			}
		}
	}

	public static android.graphics.Bitmap getScaledDrawing(List<AbstractFigure> figures,
			int width, int height) {

		// The working bitmap matches the current viewport size rounded to whole pixels; width and
		// height only set the final scaled copy.
		Bitmap b = Bitmap
				.createBitmap(Math.round(State.current.viewport.width()), Math.round(State.current.viewport
						.height()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawOnCanvas(figures, c, State.current.matrix_reset);
		Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);

		return scaled;
	}
	
	public static android.graphics.Bitmap getScaledDrawingForJob(List<AbstractFigure> figures, float origWidth, float origHeight,
			int width, int height, JobProgressListener listener) {

		Bitmap b = Bitmap.createBitmap(Math.round(origWidth), Math.round(origHeight), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		for (int i = 0; i < figures.size(); i++) {
			AbstractFigure af = figures.get(i);
			if (listener != null) {
				// Progress is reported before the interrupt check, so the last figure announced
				// may not have been drawn.
				listener.nextJobUnit(R.string.renderFigure, af.getId());
			}
			// Thread.interrupted also clears the interrupt flag; the listener gets 0 and null is
			// returned, so callers must handle a null bitmap.
			if (Thread.interrupted()) {
				if (listener != null) {
					listener.interrupted(0);
				}
				return null;
			}
			if (af.isVisible()) {
				af.draw(c, State.current.matrix_reset);
			}
		}
		Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);

		return scaled;
	}
	
	public static void updateViewColor(View view, int color) {
		// Color 0 (fully transparent) shows the no-color drawable instead of an invisible fill.
		if (color == 0) {
			view.setBackgroundResource(R.drawable.no_color_bitmap);
		} else {
			// Resetting the resource first removes a no-color drawable left by an earlier call.
			view.setBackgroundResource(0);
			view.setBackgroundColor(color); 
		}
		view.invalidate();
	}
	
	public static String getArgbString(int color) {
		String colorText = Integer.toHexString(color);
		// Left-pads to eight hex digits: 0xFF gives "ff", then "000000" + "ff" = "000000ff".
		// Colors with the alpha high bit set are negative ints and already have eight digits.
		if (colorText.length() < 8) {
			String zeros = "00000000".substring(colorText.length());
			colorText = zeros + colorText;
		}
		return colorText;
	}
	
	public static View createTabView(Context ctx, int titleResId) {
		// Inflated without a parent; the caller is responsible for attaching the returned view.
		View view = LayoutInflater.from(ctx).inflate(R.layout.tab_header, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_header_title);
		tv.setText(titleResId);
		return view;
	}
}
