/*
 * Builds positioned tooltip boxes for the active mode processors and caches one measured box per
 * string resource and row. Both public builders clear the shared parallel arrays. They then let
 * each processor in the first row of drawTouchModes, and each processor in the second row not
 * already present, write its rows starting at the running index. Each row then becomes an entry
 * through buildToolTip. Rows with no given position are stacked downward from a point at 20% of
 * the screen width and height. The arrays and the returned entries are reused across calls, so
 * results hold only until the next call.
 */
package plasma.editor.ver2;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.modes.ModeProcessor;

public class ToolTipsCache {
	
	private static final String TAG = ToolTipsCache.class.getSimpleName();
	
	/**
	 * Keyed by the packed value built in getToolTips; entries are never removed, so each box is
	 * measured once and afterwards only repositioned.
	 */
	private Map<Integer, ToolTipsCacheEntry> toolTipsCache = new HashMap<Integer, ToolTipsCacheEntry>();
	private Paint toolTipsPaint;
	
	/**
	 * Parallel per-row arrays of 20 slots filled by ModeProcessor.setToolTipsInfo: row i holds a
	 * string resource id, an optional top-left position and an optional anchor point.
	 */
	private int[] stringResourceId;
	private float[] leftCoord;
	private float[] topCoord;
	private float[] anchorX;
	private float[] anchorY;
	/**
	 * Holds a processor at the index of its first row, and only for first-row processors that
	 * wrote at least one row; tipsPresent searches it by identity.
	 */
	private ModeProcessor[] tipModes;
	/**
	 * Reused result array of getFastToolTips; slots from the row count onward stay null.
	 */
	private ToolTipsCacheEntry[] fastToolTips;
	
	public ToolTipsCache() {
		toolTipsPaint = new Paint();
		toolTipsPaint.setAntiAlias(true);
		toolTipsPaint.setDither(true);
		toolTipsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		stringResourceId = new int[20];
		leftCoord = new float[stringResourceId.length];
		topCoord = new float[stringResourceId.length];
		anchorX = new float[stringResourceId.length];
		anchorY = new float[stringResourceId.length];
		tipModes = new ModeProcessor[stringResourceId.length];
		fastToolTips = new ToolTipsCacheEntry[stringResourceId.length];
	}
	
	/**
	 * Linear identity search over tipModes, so a processor listed in both rows of drawTouchModes
	 * contributes rows only once.
	 */
	private boolean tipsPresent(ModeProcessor modeProcessor) {
		boolean found = false;
		for (ModeProcessor test: tipModes) {
			if (test == modeProcessor) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public Paint getPaint() {
		// Text size is reapplied on each call so a changed GraphicsConfig font size takes effect,
		// since draw also changes color and style on this same Paint.
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		return toolTipsPaint;
	}

	public List<ToolTipsCacheEntry> getPermanentToolTips(ModeProcessor[][] drawTouchModes) {
		List<ToolTipsCacheEntry> res = new ArrayList<ToolTipsCacheEntry>();
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		// A slot left at -1 reads as "no tip" (getToolTips returns null) and as an unset
		// position, so tips from the previous call never leak in.
		Arrays.fill(stringResourceId, -1);
		Arrays.fill(leftCoord, -1f);
		Arrays.fill(topCoord, -1f);
		Arrays.fill(anchorX, -1f);
		Arrays.fill(anchorY, -1f);
		Arrays.fill(tipModes, null);
        int pos = 0;
        // setToolTipsInfo returns how many rows it wrote from index pos, so pos always points at
        // the next free slot; e.g. processors writing 2 and 1 rows fill slots 0–1 and 2, leaving
        // pos at 3.
        for (ModeProcessor mp: drawTouchModes[0]) {
            if (mp != null) {
            	int rows = mp.setToolTipsInfo(pos, stringResourceId, leftCoord, topCoord, anchorX, anchorY);
            	if (rows > 0)
            		tipModes[pos] = mp;
            	pos += rows;
            }
        }
        for (ModeProcessor mp: drawTouchModes[1]) {
            // only add tips for modes that did not already add them from the first set
            if (mp != null && !tipsPresent(mp)) {
            	pos += mp.setToolTipsInfo(pos, stringResourceId, leftCoord, topCoord, anchorX, anchorY);
            }
        }			            
		// Unplaced tips stack from this point; each one pushes y down by its box height plus six
		// edge strokes, while placed tips leave y unchanged.
		float x = GraphicsConfig.screenWidth * 0.2f, y = GraphicsConfig.screenHeight * 0.2f;
		for (int i = 0; i < pos; i++) {
			ToolTipsCacheEntry tip = buildToolTip(i, stringResourceId, leftCoord, topCoord, anchorX, anchorY, x, y);
			if (tip != null) {
				if (!tip.attached) {
					y += tip.rect.height() + 6 * GraphicsConfig.toolTipsEdgeStroke;
				}
				res.add(tip);
			}
		}
		return res;
	}
	
	/**
	 * Same pass as getPermanentToolTips, but each processor also receives the touch point and
	 * trigger distance, and the result is the shared fastToolTips array rather than a new list.
	 */
	public ToolTipsCacheEntry[] getFastToolTips(ModeProcessor[][] drawTouchModes, float touchX, float touchY, float triggerDistance) {
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		Arrays.fill(stringResourceId, -1);
		Arrays.fill(leftCoord, -1f);
		Arrays.fill(topCoord, -1f);
		Arrays.fill(anchorX, -1f);
		Arrays.fill(anchorY, -1f);
		Arrays.fill(tipModes, null);
		Arrays.fill(fastToolTips, null);
		int pos = 0;
        for (ModeProcessor mp: drawTouchModes[0]) {
            if (mp != null) {
            	int rows = mp.setToolTipsInfo(pos, stringResourceId, leftCoord, topCoord, anchorX, anchorY, touchX, touchY, triggerDistance);
            	if (rows > 0)
            		tipModes[pos] = mp;
            	pos += rows;
            }
        }
        for (ModeProcessor mp: drawTouchModes[1]) {
            // only add tips for modes that did not already add them from the first set
            if (mp != null && !tipsPresent(mp)) {
            	pos += mp.setToolTipsInfo(pos, stringResourceId, leftCoord, topCoord, anchorX, anchorY, touchX, touchY, triggerDistance);
            }
        }			            
		float x = GraphicsConfig.screenWidth * 0.2f, y = GraphicsConfig.screenHeight * 0.2f;
		for (int i = 0; i < pos; i++) {
			ToolTipsCacheEntry tip = buildToolTip(i, stringResourceId, leftCoord, topCoord, anchorX, anchorY, x, y);
			// Each slot keeps its row index here, so fastToolTips[i] always corresponds to row i.
			fastToolTips[i] = tip;
			if (!tip.attached) {
				y += tip.rect.height() + 6 * GraphicsConfig.toolTipsEdgeStroke;
			}
		}
		return fastToolTips;
	}

	/**
	 * Takes the cached entry for row i and moves its rect in place. A row with both left and top
	 * above zero is placed there and marked attached; otherwise the rect goes to the stacking
	 * point x, y. An anchor is copied only when its x is above zero, and its PointF is created
	 * once and then reused.
	 */
	private ToolTipsCacheEntry buildToolTip(int i, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY, float x, float y) {
		int stringResource = stringResourceId[i];
		float left = leftCoord[i], top = topCoord[i];
		float aX = anchorX[i], aY = anchorY[i];
		ToolTipsCacheEntry tip = getToolTips(stringResource, i);
		if (tip != null) {
			if (left > 0 && top > 0) {
				tip.rect.offsetTo(left, top);
				tip.attached = true;
				if (aX > 0) { // anchor explicitly set
					if (tip.anchor == null) {
						tip.anchor = new PointF();
					}
					tip.anchor.set(aX, aY);
				}
			} else {
				tip.rect.offsetTo(x, y);
			}
		}
		return tip;
	}

	/**
	 * Returns null for -1, the cleared-slot marker; otherwise returns the cached entry, loading
	 * the text from State.context and measuring it on first use.
	 */
	public ToolTipsCacheEntry getToolTips(int stringId, int subKey) {
		ToolTipsCacheEntry entry;
		if (stringId == -1) {
			entry = null;
		} else {
			// Packs the low 24 bits of the resource id with the low 8 bits of the row index in the
			// top byte; e.g. row 3 gives top byte 0x03. One string shown in different rows
			// therefore gets separate entries with separate positions.
			int key = stringId & 0x00FFFFFF;
			key |= (subKey << 24) & 0xFF000000;
			entry = toolTipsCache.get(key);
			if (entry == null) {
				entry = new ToolTipsCacheEntry();
				String text = State.context.getString(stringId);
				entry.init(text, toolTipsPaint);
				toolTipsCache.put(key, entry);
			}
		}
		return entry;
	}
}
