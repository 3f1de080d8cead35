package plasma.editor.ver2.dialogs.color;

import android.graphics.Paint;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;

/**
 * Styling information about figure (general data about stroke / fill colors and so on)
 *
 */
public class FigureStyle {

	/**
	 * Colors are packed int values; the serialized form writes them as signed decimals, e.g.
	 * opaque black is -16777216.
	 */
	private int strokeColor;
	private int fillColor;
	private float strokeWidthPx;
	private NumberWithDimension strokeWidth;
	private float strokeMiter;
	private Paint.Cap strokeCap;
	private Paint.Join strokeJoin;
	
	
    /**
     * @return the strokeColor
     */
    public int getStrokeColor() {
        return strokeColor;
    }
    /**
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
    /**
     * @return the fillColor
     */
    public int getFillColor() {
        return fillColor;
    }
    /**
     * @param fillColor the fillColor to set
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
    /**
     * @return the strokeWidthPx
     */
    public float getStrokeWidthPx() {
        return strokeWidthPx;
    }
    /**
     * @param strokeWidthPx the strokeWidthPx to set
     */
    public void setStrokeWidthPx(float strokeWidthPx) {
        this.strokeWidthPx = strokeWidthPx;
    }
    /**
     * @return the strokeMiter
     */
    public float getStrokeMiter() {
        return strokeMiter;
    }
    /**
     * @param strokeMiter the strokeMiter to set
     */
    public void setStrokeMiter(float strokeMiter) {
        this.strokeMiter = strokeMiter;
    }
    /**
     * @return the strokeCap
     */
    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }
    /**
     * @param strokeCap the strokeCap to set
     */
    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }
    /**
     * @return the strokeJoin
     */
    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }
    /**
     * @param strokeJoin the strokeJoin to set
     */
    public void setStrokeJoin(Paint.Join strokeJoin) {
        this.strokeJoin = strokeJoin;
    }
    /**
     * @return the strokeWidth
     */
    public NumberWithDimension getStrokeWidth() {
        return strokeWidth;
    }
    /**
     * @param strokeWidth the strokeWidth to set
     */
    public void setStrokeWidth(NumberWithDimension strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    
    
    
    /**
     * Transfer another style to this style
     *
     * @param fs style to copy from, ignored if null
     */
    public void setStyleFrom(FigureStyle fs) {
    	if(fs != null) {
    		strokeColor = fs.strokeColor;
    		fillColor = fs.fillColor;
    		strokeWidthPx = fs.strokeWidthPx;
    		// strokeWidthPx is copied before this check because the fallback below builds the
    		// width from it.
    		if(fs.strokeWidth == null) {
    		    // fallback to simple px version
    			strokeWidth = new NumberWithDimension(strokeWidthPx, Dimensions.px);
    		} else {
    		    strokeWidth = fs.strokeWidth.clone();
    		}
    		strokeMiter = fs.strokeMiter;
    		strokeCap = fs.strokeCap;
    		strokeJoin = fs.strokeJoin;
    	}
    }
    
    
    /**
     * Format is six colon-separated fields: color:fill:widthPx:miter:cap:join, plus an optional
     * seventh strokeWidth field, e.g. "-16777216:0:2.0:4.0:ROUND:MITER". Cap and join are written
     * by enum name so parsing can read them back with valueOf, which means both must be set for
     * the text to parse back.
     */
    public String toStringRepresentation() {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(strokeColor).append(":");
    	sb.append(fillColor).append(":");
    	sb.append(strokeWidthPx).append(":");
    	sb.append(strokeMiter).append(":");
    	sb.append(strokeCap).append(":");
    	sb.append(strokeJoin);
    	
    	// Parsing reads only the seventh field, so the width text must contain no colon.
    	if(strokeWidth != null) {
	    	sb.append(":").append(strokeWidth.toString());
    	}

    	return sb.toString();
    }
    
    /**
     * Returns null for null input or fewer than six fields. A bad number throws
     * NumberFormatException, and an unknown cap or join name throws IllegalArgumentException.
     */
    public static FigureStyle parseStringRepresentation(String txt) {
    	FigureStyle res = null;
    	
    	if(txt != null) {
    		// String.split drops trailing empty fields, so a trailing colon does not add a seventh
    		// item.
    		String[] items = txt.split("\\:");
    		if(items != null && items.length >= 6) {
    			res = new FigureStyle();
    			res.strokeColor = Integer.parseInt(items[0].trim());
    			res.fillColor = Integer.parseInt(items[1].trim());
    			res.strokeWidthPx = Float.parseFloat(items[2].trim());
    			res.strokeMiter = Float.parseFloat(items[3].trim());
    			res.strokeCap = Paint.Cap.valueOf(items[4].trim());
    			res.strokeJoin = Paint.Join.valueOf(items[5].trim());   
    			
    			if(items.length >= 7) {
    			    res.strokeWidth = NumberWithDimension.createFromString(items[6].trim());
    			}
    			// initing stroke width if necessary
    			if(res.strokeWidth == null) {
    			    res.strokeWidth = new NumberWithDimension(res.strokeWidthPx, Dimensions.px);
    			}
    		}
    	}
    	
    	return res;
    }
}
