/*
 * Draws colour palettes into new ARGB bitmaps and reads or edits palettes laid out as a grid of 8
 * columns by 4 rows. One builder fills that grid with a grey ramp and fixed colours. Two builders
 * blend the colours of control points by distance, either per pixel or per block. The user-palette
 * methods share one cell geometry, the bitmap size divided by 8 and by 4 with integer division:
 * generateUserPalette fills cells from a comma-separated colour string, userPaleteToString samples
 * the cells back in the same row-major order, and updateUserPaletteAt and updateUserPaletteCell
 * repaint single cells.
 */
package plasma.graphics.views;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import plasma.graphics.utils.RenderUtils;

public class PaletteGenerator {
	
	/**
	 * The first row is a grey ramp across the width, and the next three rows each draw eight fixed
	 * colours, stepping one cell to the right each time.
	 */
	public static Bitmap generateBasicRectPalette(int width,int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        float currentX = 0f;
        float currentY = 0f;
        
        // Float steps let the cells cover the whole bitmap even when width is not a multiple of 8
        // or height is not a multiple of 4.
        float stepX = width / 8f;
        float stepY = height / 4f;
        
        float color = 0; 
        // With eight cells, each step adds 255/7 ≈ 36.43, so the rounded grey levels are 0, 36,
        // 73, 109, 146, 182, 219 and 255.
        float colorStep = 255f / 7f;
        while(currentX < width) {
        	paint.setColor(Color.argb(255,Math.round(color),Math.round(color),Math.round(color)));
        	canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        	currentX += stepX;
        	color += colorStep;
        }
        // Each of the following rows restarts at the left edge one row lower.
        currentY += stepY;
        currentX = 0;
        paint.setColor(Color.RED);
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.argb(255,255,127,0));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.YELLOW);
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.GREEN);
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.CYAN);
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.BLUE);
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.argb(255,79,47,79));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#3232CD"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        
        currentY += stepY;
        currentX = 0;
        paint.setColor(Color.parseColor("#9370DB"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#7F00FF"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#70DBDB"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#DB7093"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#A68064"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#426F42"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#70DB93"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#FFE4C4"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        
        currentY += stepY;
        currentX = 0;
        paint.setColor(Color.parseColor("#5C4033"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#B5A642"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#5C3317"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#A62A2A"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#8C7853"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#93DB70"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#E47833"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        currentX += stepX;
        paint.setColor(Color.parseColor("#8E236B"));
        canvas.drawRect(currentX, currentY, currentX + stepX, currentY + stepY, paint);
        return bm;
	}
	
	/**
	 * Each entry of points is {x, y, colour}. A point's weight falls linearly from 1 at its own
	 * position to 0 at distance r, clamped to [0,1]. Weighted channels from all points are summed,
	 * so nearby points add up, and each channel is then capped at 255. An empty array gives opaque
	 * black.
	 */
	private static int calculateColor(final int x,final int y,final int width,final int height,final int[][] points) {
		double cR = 0,cG = 0,cB = 0;
    	// r shrinks as more points are given. For a 100x100 bitmap with 6 points, the diagonal ≈
    	// 141.42, so r ≈ 70.71, and a point 35.36 pixels away gets weight 0.5.
    	double r = 3 / (float) points.length * Math.sqrt(width * width + height * height);
    	for(int [] xyc: points) {
    		double part = (r - PointF.length(xyc[0] - x, xyc[1] - y)) / r; 
    		if(part > 1) {
    			part = 1;
    		}
    		if(part < 0) {
    			part = 0;
    		}
    		cR += Color.red(xyc[2]) * part;
    		cG += Color.green(xyc[2]) * part;
    		cB += Color.blue(xyc[2]) * part;
    	}
    	if(cR > 255) {
    		cR = 255;
    	}
    	if(cG > 255) {
    		cG = 255;
    	}
    	if(cB > 255) {
    		cB = 255;
    	}
      // The casts truncate, so a channel of 254.9 becomes 254, and alpha is always opaque.
      return Color.argb(255, (int)cR, (int)cG, (int)cB);				
	}
	
	/*
	 * Generates the palette pixel by pixel
	 */
	public static Bitmap generateInterpolatedPalettePixels(int width,int height,int[][] points) {
		long t0 = System.currentTimeMillis();
		
        Bitmap bm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setStyle(Style.STROKE);
		// calculateColor runs once per pixel and loops over every point, so the cost grows as
		// width × height × points.reasonably
		for(int x = 0;x < width;x++) {
			for(int y = 0;y < height;y++) {
				paint.setColor(calculateColor(x, y, width, height, points));
				canvas.drawPoint(x, y, paint);
			}
		}
        return bm;
	}
	
	/*
	 * Генерация прямоугольников 
	 */
	public static Bitmap generateInterpolatedPaletteRects(int width,int height,int[][] points) {
		long t0 = System.currentTimeMillis();
		
        Bitmap bm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        // The grid is 14 columns by 8 rows, and each block takes the colour computed at its
        // top-left corner. For example, a 280x160 bitmap gives 20x20 blocks, and the block at
        // (20,40) uses calculateColor(20,40).
        float stepX = width / 14f,stepY = height / 8f;
        for(float x = 0;x < width;x+=stepX) {
			for(float y = 0;y < height;y+=stepY) {
				paint.setColor(calculateColor((int)x, (int)y, width, height, points));
				canvas.drawRect(x, y, x + stepX, y + stepY, paint);
			}
		}
        return bm;
	}
	
	/**
	 * Color.parseColor throws on an entry it cannot parse. Cells are filled row by row. Entries
	 * past the 32nd are ignored. If fewer than 32 are given, the remaining cells reuse the last
	 * colour set, or the paint's default colour when the string yields none.
	 */
	public static Bitmap generateUserPalette(final int width,final int height,final String colors) {
		Bitmap bm = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		String[] cs = colors.split(",");
		int[] clrs = new int[cs.length];
		for(int i = 0;i < cs.length;i++) {
			clrs[i] =  Color.parseColor(cs[i]);
		}
		// Integer steps match the geometry used by userPaleteToString and updateUserPaletteCell. A
		// width of 100 gives stepX 12, so cells span 0..96 and the last 4 columns of pixels stay
		// transparent.
		int stepX = bm.getWidth() / 8;
		int stepY = bm.getHeight() / 4;
		int colorPos = 0;
		for(int y = 0;y < 4;y++) {
			for(int x = 0;x < 8;x++) {
				if(colorPos < clrs.length) {
					p.setColor(clrs[colorPos++]);				
				}
				c.drawRect(x * stepX, y * stepY, (x + 1) * stepX, (y + 1)*stepY, p);
			}
		}
		return bm;
		
	}
	
	/**
	 * Преобразование палитры в строку цветов через запятую
	 * @param bm Исходное изображение палитры
	 * @return
	 */
	public static String userPaleteToString(Bitmap bm) {
		// Reads one pixel one step inside each cell's top-left corner, in the same row-major order
		// generateUserPalette uses, so the result can be passed back to it. The sample stays
		// inside its cell only when cells are at least 2 pixels wide and tall.
		StringBuilder sb = new StringBuilder();
		int stepX = bm.getWidth() / 8;
		int stepY = bm.getHeight() / 4;
		for(int y = 0;y < 4;y++) {
			for(int x = 0;x < 8;x++) {
				int color = bm.getPixel(x * stepX + 1, y * stepY + 1);
				sb.append("#").append(RenderUtils.getArgbString(color)).append(",");
			}
		}
		// There are always 32 entries, so removing the last character only drops the trailing
		// comma.
		String s = sb.substring(0, sb.length() - 1);
		return s;
	}
	
	/**
	 * Maps a pixel position to its grid cell by integer division. On a 400x200 bitmap the steps
	 * are 50, so (130,70) falls in column 2, row 1.
	 */
	public static void updateUserPaletteAt(Bitmap bm,int x,int y, int color) {
		int stepX = bm.getWidth() / 8;
		int stepY = bm.getHeight() / 4;
		int column = x / stepX;
		int row = y / stepY;
		updateUserPaletteCell(bm, row, column, color);
	}
	
	public static void updateUserPaletteCell(Bitmap bm,int row,int column, int color) {
		int stepX = bm.getWidth() / 8;
		int stepY = bm.getHeight() / 4;
		int x0 = column * stepX;
		int y0 = row * stepY;
		int x1 = x0 + stepX;
		int y1 = y0 + stepY;
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		// SRC mode replaces the cell's pixels, alpha included, instead of blending over them, so a
		// translucent colour does not mix with the old one.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		p.setColor(color);
		c.drawRect(x0, y0, x1, y1, p);		
	}

}
