/*
 * Converts a text figure into a group of path figures, one per glyph, by reading outlines from a
 * TrueType file with Batik's font classes. doConvertTextToPath runs the conversion on a background
 * thread under a progress dialog whose cancel action interrupts that thread. Each character is
 * mapped through the cmap table to a glyph, its contours become move, line and quadratic commands,
 * and glyphs are laid side by side by advance width in font units. The group is then scaled to the
 * text's width, flipped, centred on the text box, and given the text's transformation and skew.
 * Results and cancellation are passed to a ConvertCallback.
 */
package plasma.editor.ver2.pro.fonts;

import android.graphics.RectF;
import android.graphics.Typeface;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.Glyph;
import org.apache.batik.svggen.font.Point;
import org.apache.batik.svggen.font.table.CmapFormat;
import org.apache.batik.util.SVGConstants;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.dialogs.ProgressDialog;
import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.vector.editor.app.pro.R;

public class TTF2SVGPath implements SVGConstants{
	public interface ConvertCallback{		
		public void progress(int pos, String txt, boolean success);
		public void cancel();
		public void done(GroupFigure gf, TextFigure tf);
	}	
	
	/**
	 * Static so that the cancel runnable can reach the running thread; a later conversion replaces
	 * this reference.
	 */
	private static Thread worker;
	
	//entry point
	public static void doConvertTextToPath(final TextFigure tf){
		
		worker = new Thread(new Runnable() {				
			@Override
			public void run() {
				ConvertCallback callback = new ConvertCallbackImpl();					
				// Cancelling interrupts the worker, and the character loop checks for that
				// interruption after each character.
				ProgressDialog.startProgress(State.context.getString(R.string.adv_text_to_vector_info), new Runnable() {						
					@Override
					public void run() {
						worker.interrupt();
					}
				});
				convertTextFigureToPath(tf, callback);					
			}			
		});
		worker.start();		
	}
	
	public static void convertTextFigureToPath(TextFigure tf, ConvertCallback callback){
		if (Config.fileLog){
			FileLog.d("convertTextFigureToPath");
		}
		Font font = null;
		GroupFigure gf = new GroupFigure();
		tf.copyMainParams(gf);
		gf.setId(FiguresConfig.idCounter++);
		
		float fakeScaleFactor = 1;
		
		float scale = 1;        
        float dx = 0F;
        float dy = 0F;
        
        tf.calculateBoundsUntransformed();
        
        boolean fakeBold = tf.getCurrentPaint().isFakeBoldText();
		
		// Empty text or no font skips the conversion; the group then stays empty and done reports
		// failure.
		if (tf != null && tf.text != null && tf.text.length() > 0 && tf.font != null){
			plasma.editor.ver2.fonts.Font appFont = (plasma.editor.ver2.fonts.Font) FontManager.getPersitentFontMap().get(tf.font);
			try{
				// Bold plus italic gives BOLD|ITALIC, and the font picks the file that best
				// matches that style.
				int style = (tf.isBold ? Typeface.BOLD : Typeface.NORMAL) | (tf.isItalic ? Typeface.ITALIC : Typeface.NORMAL);
				String file = appFont.getBestMatchingFontPath(style);
				if (Config.fileLog){
					FileLog.d("font file ["+file+"]");
				}
				if (file != null){
					font = Font.create(file);
					// The font's average character width, used as the pen advance for characters
					// that report a zero advance.
					float horiz_advance_x = font.getOS2Table().getAvgCharWidth();
					if (fakeBold){
						horiz_advance_x /= fakeScaleFactor; 
					}
					
					TTF2SVGResult res = new TTF2SVGResult();
					
					int symCount = 0;
					for (int i=0; i<tf.text.length(); i++){
						//convert symbol
						int symbol = (int)tf.text.charAt(i);
						writeSymbolAsSVGFragment(res, font, symbol);
						if (Config.fileLog){
							FileLog.d("char ["+symbol+"], xAdvance=["+res.horizAdvanceX+"], sym ["+res.symbol+"]");
						}
						if (res.horizAdvanceX == 0){
							//not drawable char
							dx += horiz_advance_x;
							continue;
						}
						
						if (res.symbol != null && !res.symbol.isEmpty()){
							//set location
							res.symbol.translate(dx, dy);
							tf.copyMainParams(res.symbol);
							// Cleared so the glyph keeps raw font coordinates until the whole
							// group is transformed.
							res.symbol.getTransformation().reset();
							res.symbol.setId(FiguresConfig.idCounter++);
							res.symbol.setName("unit-"+symCount+" ("+tf.text.charAt(i)+")");
							
							gf.addFigure(res.symbol);								
							symCount++;
						}
						float horizAdvance = res.horizAdvanceX;
						if (fakeBold){
							horizAdvance /= fakeScaleFactor;
						}
						// dx sums advances in font units; its total sets the final scale.
						dx += res.horizAdvanceX;
						
						callback.progress(i, tf.text, res.symbol != null);
						// Thread.interrupted clears the flag, and this path returns without
						// calling done.
						if (Thread.interrupted()){
							//we're interrupted
							callback.cancel();
							return;
						}
					}
				}
				
			}catch(Exception e){
				if (Config.fileLog){
					FileLog.d("unable to convert", e);
				}
			}finally{
				if (font != null){				
					font.close();
				}
			}
		}
		
		if (!gf.isEmpty()){
			//postresize
			tf.calculateBoundsUntransformed();
			RectF textB = tf.getBounds();
			RectF pathB = gf.getBounds();
			
			// The text box is rebuilt vertically from the baseline using the font metrics: top is
			// negative and bottom is positive.
			textB.top = textB.bottom + tf.getCurrentPaint().getFontMetrics().top;
			textB.bottom+= tf.getCurrentPaint().getFontMetrics().bottom;
			
			// For example, a text width of 200 px and dx of 4000 font units give a scale of 0.05.
			scale = textB.width()/dx;
			gf.calculateBounds();
			gf.scale(scale, scale);
			gf.calculateBounds();
			// Font outlines have y pointing up, while the canvas has y pointing down.
			gf.flipY();
			gf.calculateBounds();
			gf.move(textB.centerX()-pathB.centerX(), textB.centerY()-pathB.centerY());
			gf.calculateBounds();
			gf.postTransform(tf.getTransformation());
			gf.calculateBounds();
			// For example, a stroke of 2 px at scale 0.05 becomes 40.
			gf.setStrokeWidthPx(gf.getStrokeWidthPx()/scale);
			
			if (fakeBold){
				gf.scale(fakeScaleFactor, fakeScaleFactor);
			}
			gf.calculateBounds();					
			// Applies the paint's x skew about the centre in pathB.
			gf.skew(tf.getCurrentPaint().getTextSkewX(), 0, pathB.centerX(), pathB.centerY());
		}
		
		// A second check, so a cancel that arrives during post-processing also skips done.
		if (Thread.interrupted()){
			//we're interrupted
			callback.cancel();
		}else{			
			callback.done(gf, tf);
		}
	}
	
	
	
	private static void writeSymbolAsSVGFragment(TTF2SVGResult res, Font font, int symbol)
	throws Exception{
		int horiz_advance_x = font.getOS2Table().getAvgCharWidth();

		// Select cmap format to use
		CmapFormat cmapFmt = font.getCmapTable().getCmapFormat((short) 3, (short) 1);
		if (cmapFmt == null){
			cmapFmt = font.getCmapTable().getCmapFormat((short) 3, (short) 0);
		}
		
		if (cmapFmt == null){
			throw new Exception("Cannot find a suitable cmap table");
		}
		
		// Convert symbol
		try{
			int glyphIndex = cmapFmt.mapCharCode(symbol);
			// Glyph index 0 is the missing-glyph entry, so symbol is set to null and progress
			// counts it as a failure.
			if (glyphIndex > 0){
				res.symbol = new PathFigure();
				setGlyphAsSVG(res, font, font.getGlyph(glyphIndex), glyphIndex, horiz_advance_x);								
			}else{
				res.symbol = null;
			}
		}catch (Exception x){
			System.err.println(x.getMessage());
		}	
	}
	
	private static void setGlyphAsSVG(TTF2SVGResult res, Font font, Glyph glyph, int glyphIndex, int defaultHorizAdvanceX) {
		int startPointIndex = 0;
		int pointCount = 0;
		
		// Takes the per-glyph advance from the hmtx table.
		int horiz_advance_x = font.getHmtxTable().getAdvanceWidth(glyphIndex);
		res.horizAdvanceX = horiz_advance_x;
		
		if (glyph != null){
			// Splits the points into contours at endOfContour flags: an end flag on point 3 gives
			// a contour that starts at 0 and has 4 points.
			for (int i = 0; i < glyph.getPointCount(); i++){
				pointCount++;
				if (glyph.getPoint(i).endOfContour){				
					setContourAsSVGPathData(res.symbol, glyph, startPointIndex, pointCount);
					startPointIndex = i + 1;
					pointCount = 0;
				}
			}
		}		
	}
	
	/**
	 * Integer midpoint: for 10 and 15 it gives 12.
	 */
	private static int midValue(int a, int b) {
		return (b - a) / 2 + a;
	}	
	
	/**
	 * Indices wrap modulo arrayLength, so the last segments reach back to the contour's first
	 * points.
	 */
	private static void setContourAsSVGPathData(PathFigure pf, Glyph glyph, int startPointIndex,int arrayLength) {
		int index = 0;
		// A contour whose first point already ends it (a single point) is skipped.
		if (glyph.getPoint(startPointIndex).endOfContour) return;
		while (index < arrayLength) {
			Point point = glyph.getPoint(index%arrayLength+startPointIndex);
			Point point_plus1 = glyph.getPoint((index+1)%arrayLength+startPointIndex);
			Point point_plus2 = glyph.getPoint((index+2)%arrayLength+startPointIndex);
			if (index==0) {
				pf.addMoveTo(point.x, point.y);
			}
			// Two on-curve points in a row form a straight line.
			if (point.onCurve && point_plus1.onCurve) {
				pf.addLineTo(point_plus1.x, point_plus1.y);
				index+=1;
			} else if (point.onCurve && !point_plus1.onCurve
					&& point_plus2.onCurve) {
				pf.addQuadTo(point_plus1.x, point_plus1.y, point_plus2.x, point_plus2.y);
				index+=2;
			} else if (point.onCurve && !point_plus1.onCurve
					&& !point_plus2.onCurve) {
				// Two off-curve points in a row imply an on-curve point at their midpoint, which
				// ends this quadratic curve.
				pf.addQuadTo(point_plus1.x, point_plus1.y, midValue(
						point_plus1.x, point_plus2.x), midValue(point_plus1.y,
						point_plus2.y));
				index+=2;
			} else if (!point.onCurve && !point_plus1.onCurve){
				// An off-curve point followed by another off-curve point: the curve ends at their
				// implied midpoint, and its control point is left to addSmoothQuadTo.
				pf.addSmoothQuadTo(midValue(point.x, point_plus1.x), midValue(point.y, point_plus1.y));
				index+=1;
			} else if (!point.onCurve && point_plus1.onCurve){
				pf.addSmoothQuadTo(point_plus1.x, point_plus1.y);
				index+=1;
			} else {
				if (Config.fileLog) {
					FileLog.d("drawGlyph case not catered for!!"); 
				}
				// Any unmatched case stops the walk, but the contour is still closed.
				break;
			}
		}
		pf.addCloseAction();
	}
	
	/**
	 * Counts characters that gave no outline and reports progress as a percentage: position 3 of
	 * 10 characters shows 30.
	 */
	private static class ConvertCallbackImpl implements ConvertCallback{
		int failCount = 0;
		
		@Override
		public void progress(int pos, String txt, boolean success) {
			if (!success){
				failCount++;
			}
			ProgressDialog.progress(pos*100/txt.length(), null);
		}

		@Override
		public void cancel() {
			ProgressDialog.close();
		}

		@Override
		public void done(GroupFigure gf, TextFigure tf) {
			if (Config.fileLog){
				FileLog.d("done. failures ["+failCount+"]");
			}
			// An empty group reports failure; otherwise a warning names the unresolved count, and
			// the group replaces the text figure in the figure list.
			if (gf == null || gf.isEmpty()){
				ProgressDialog.stopProgress(State.context.getString(R.string.adv_text_to_vector_fail));
			}else{
				if (failCount > 0){
					ProgressDialog.stopProgress(State.context.getString(R.string.adv_text_to_vector_warn_unresolved, failCount, tf.text.length()));
				}else{
					ProgressDialog.close();
				}
				State.current.activeSelectionProvider.getSelection().removeFigure(tf);
				State.current.baseFigureProvider.getFigures().remove(tf);
				State.current.baseFigureProvider.getFigures().add(gf);
				Message.sync("imagecache_invalidated");
				Message.sync("view_invalidated");
			}
		}		
	}
}
