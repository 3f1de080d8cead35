/*
 * A text view that also draws a list of tip lines stacked up from its bottom edge. appendText adds
 * a string or string-array resource and drops the oldest lines until the rest fit the height. The
 * list is synchronized, and onDraw locks it while drawing. postInvalidate lets callers add or
 * clear lines from any thread.
 */
package plasma.graphics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TipsAreaView extends TextView {
	private List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	public TipsAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TipsAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized(lines) {
			// With height 300, text size 30 and 4 lines, the baselines are 180, 210, 240 and 270.
			float startY = getHeight() - getTextSize() * lines.size();
			for(String line: lines) {
				canvas.drawText(line, 0, startY, getPaint());
				startY += getTextSize();
			}
		}
	}
	
	public void appendText(int id) {
		String st = getContext().getResources().getResourceTypeName(id);
		if("array".equals(st)) {
			String[] txt = getContext().getResources().getStringArray(id);
			for(String t: txt) {
				lines.add(t);
			}
		} else {
			String s = getContext().getResources().getText(id).toString();
			lines.add(s);
		}
		// Before layout the height is 0, so every appended line is removed again.
		while(getTextSize() * lines.size() > getHeight()) {
			lines.remove(0);
		}
		postInvalidate();
	}
	
	public void clearText() {
		lines.clear();
		postInvalidate();
	}

	
}
