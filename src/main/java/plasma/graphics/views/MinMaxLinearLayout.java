/*
 * LinearLayout whose measured width and height are clamped between optional limits read from its
 * layout attributes. The limits are scaled by GraphicsConfig.scale at construction. onMeasure
 * rewrites the incoming measure specs before the normal LinearLayout measurement runs.
 */
package plasma.graphics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import plasma.editor.ver2.config.GraphicsConfig;

public class MinMaxLinearLayout extends LinearLayout {

	public MinMaxLinearLayout(Context context) {
		super(context);
	}
	
	private int maxWidth;
	
	private int maxHeight;
	
	private int minWidth;
	
	private int minHeight;
	
	/**
	 * The attributes are read without a namespace, and a missing or 0 value means no limit; the
	 * one-argument constructor leaves every limit at 0.
	 */
	public MinMaxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxWidth = attrs.getAttributeIntValue(null, "maxWidthSp", 0);
		maxWidth = GraphicsConfig.scale(maxWidth); 
		maxHeight = attrs.getAttributeIntValue(null, "maxHeightSp", 0);
		maxHeight = GraphicsConfig.scale(maxHeight);
		minWidth = attrs.getAttributeIntValue(null, "minWidthSp", 0);
		minWidth = GraphicsConfig.scale(minWidth);
		minHeight = attrs.getAttributeIntValue(null, "minHeightSp", 0);
		minHeight = GraphicsConfig.scale(minHeight);
	}

	/**
	 * Only the spec size changes and the mode is kept: maxWidth 300 turns an AT_MOST 500 spec into
	 * AT_MOST 300. Minimums are applied after maximums, so a minimum above the maximum wins.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth, measureMode;
		if (maxWidth > 0) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (measuredWidth > maxWidth) {
				measureMode = MeasureSpec.getMode(widthMeasureSpec);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
			}
		}
		if (maxHeight > 0) {
			measuredWidth = MeasureSpec.getSize(heightMeasureSpec);
			if (measuredWidth > maxHeight) {
				measureMode = MeasureSpec.getMode(heightMeasureSpec);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
			}
		}
		if (minWidth > 0) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (measuredWidth < minWidth) {
				measureMode = MeasureSpec.getMode(widthMeasureSpec);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, measureMode);
			}
		}
		if (minHeight > 0) {
			measuredWidth = MeasureSpec.getSize(heightMeasureSpec);
			if (measuredWidth < minHeight) {
				measureMode = MeasureSpec.getMode(heightMeasureSpec);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(minHeight, measureMode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
