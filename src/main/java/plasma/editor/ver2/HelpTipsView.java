/*
 * Overlay view that shows quick-help tool tips over the editor, switched on and off by "show" and
 * "hide" messages on its listener channel. Enabling gathers tips by syncing a message to the menu
 * manager and adding the cache's permanent tips for the current modes, then splits them into
 * anchored and unanchored arrays. Drawing shows every unanchored tip, shows anchored tips only
 * near the last single tap, and adds fast tips the cache finds near that tap. A tap is forgotten
 * five seconds after the latest one; a double tap hides the overlay and opens the help dialog.
 */
package plasma.editor.ver2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.HelpDialog;
import plasma.editor.ver2.modes.ModeProcessor;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

/**
 * HelpTipsView implements quick help on toolbox elements capability
 * 
 *
 */
public class HelpTipsView extends View {
	
	/** timestamp for last instruction automatic reset scheduling  */
	private long resetTapTimestamp;
	/** automatic reset delay */
	private static final long resetTapTimeout = 5000;
	/** last touch coordinates */
	private PointF lastTap;
	/** standard Android activity gesture detector */
	private GestureDetector detector;
	/** tool tips to draw, attached and not attached to an anchor */
	private ToolTipsCacheEntry[] tipsToDrawAttached,tipsToDrawNotAttached;
	private ToolTipsCacheEntry mainTip;
	
	/**
	 * One job is posted per tap, so several can be pending; each checks the timestamp so only the
	 * one whose delay covers the latest tap acts. Example: taps at 0 and 3000 ms, the job at 5000
	 * sees 2000 ms elapsed and does nothing, the job at 8000 moves lastTap far off-screen so no
	 * anchored tip is within trigger distance.
	 */
	private Runnable resetLastTouchPointJob = new Runnable(){
		@Override
		public void run(){
			if((System.currentTimeMillis()-resetTapTimeout)>=resetTapTimestamp){
				lastTap.set(-10000000.0f,-10000000.0f);
				invalidate();
			}
		}
	};

	/**
	 * The timestamp must be set before posting, since the pending job compares against it when it
	 * runs.
	 */
	private void resetLastTouchPoint(){
		resetTapTimestamp = System.currentTimeMillis();
		postDelayed(resetLastTouchPointJob,resetTapTimeout);
	}
	
	/** tool tips cache */
	private ToolTipsCache ttCache;
	private static String messageName = "instruction_to_processor_menu_manager";
	private Object[] messageParams;
	private ModeProcessor currentModes[][]; 

	public HelpTipsView(Context context) {
		super(context);
		init(context);
	}

	public HelpTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HelpTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Paint toolTipsPaint;
	
	private void disable(){
    	setVisibility(View.GONE);
    	GraphicsConfig.quickHelpIndicator = false;
	}
	
	private void enable(){
		prepareTipsToDraw();
		// Starting the tap at the origin makes tips anchored near the top-left corner, such as
		// mainTip, visible right after enabling until the reset job fires.
		lastTap.set(0,0);
		resetLastTouchPoint();
    	setVisibility(View.VISIBLE);
    	GraphicsConfig.quickHelpIndicator = true;
	}
	
	private void init(final Context context) {		
		detector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e){
				lastTap.x = e.getX();
				lastTap.y = e.getY();
				postInvalidate();
				resetLastTouchPoint();
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e){
				disable();
				HelpDialog.showDialog(State.current.currentMode);
				return true;
			}
		});
		ttCache = new ToolTipsCache();
		// Slot 0 names the command; the slots after it are filled by whoever answers the synced
		// message, each with a list of tips.
		messageParams = new Object[]{"draw_tooltips",null,null,null,null,null,null,null};
		Message.addEventListener("instruction_to_processor_helptipsview", new Message.EventListener() {
			@Override
			public void event(Object... params) {
				if(params == null || params.length <= 0)
					return;
				if("show".equals(params[0]))
					enable();
				if("hide".equals(params[0]))
					disable();
				// Stored modes are used later for both the permanent and the fast tip lookups.
				if("modes".equals(params[0]))
					currentModes = (ModeProcessor[][])params[1];
			}
		});
		toolTipsPaint = new Paint();
		toolTipsPaint.setAntiAlias(true);
		toolTipsPaint.setDither(true);
		toolTipsPaint.setStyle(Paint.Style.FILL_AND_STROKE);		
		lastTap = new PointF();
		
		mainTip = ttCache.getToolTips(R.string.ht_main,0);
		// The main tip sits two edge strokes in from the corner and is anchored at the origin,
		// matching the tap position that enable sets.
		mainTip.rect.offsetTo(GraphicsConfig.toolTipsEdgeStroke*2, GraphicsConfig.toolTipsEdgeStroke*2);
		mainTip.anchor = new PointF(0, 0);
		mainTip.attached = true;
	}

	private void prepareTipsToDraw(){
		List<ToolTipsCacheEntry> tipsAttached = new ArrayList<ToolTipsCacheEntry>();
		List<ToolTipsCacheEntry> tipsNotAttached = new ArrayList<ToolTipsCacheEntry>();
		List<ToolTipsCacheEntry> tips = new ArrayList<ToolTipsCacheEntry>();
		// Earlier answers are cleared before syncing so stale tip lists are not read again.
		Arrays.fill(messageParams, 1, messageParams.length-1, null);
		Message.sync(messageName, messageParams);
		// Reading stops at the first empty slot, so lists placed after a gap are skipped.
		for(int i=1;i<messageParams.length && messageParams[i] != null;i++)
			tips.addAll((List)messageParams[i]);
		tips.addAll(ttCache.getPermanentToolTips(currentModes));
		for(ToolTipsCacheEntry e : tips){
			if(e.attached)
				tipsAttached.add(e);
			else
				tipsNotAttached.add(e);
		}
		tipsAttached.add(mainTip);
		tipsToDrawNotAttached = new ToolTipsCacheEntry[tipsNotAttached.size()];
		tipsToDrawNotAttached = tipsNotAttached.toArray(tipsToDrawNotAttached);
		tipsToDrawAttached = new ToolTipsCacheEntry[tipsAttached.size()];
		tipsToDrawAttached = tipsAttached.toArray(tipsToDrawAttached);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any Throwable while drawing is reported on the activity channel instead of escaping
		// onDraw.
		try{
		canvas.setMatrix(State.current.matrix_reset);
		canvas.drawColor(0x20000000);
		toolTipsPaint.setTextSize(GraphicsConfig.toolTipsFontSize);
		float distance;
		// Trigger radius scales with the display, e.g. a scaleFactor of 2 gives 100 px.
		final float distanceTrigger = 50.0f*GraphicsConfig.scaleFactor;
		RectF prevTip = null;
		for(ToolTipsCacheEntry tip : tipsToDrawNotAttached)
			tip.draw(canvas, toolTipsPaint);
		for(ToolTipsCacheEntry tip : tipsToDrawAttached){
			if(tip.anchor != null){
				distance = PointF.length(lastTap.x-tip.anchor.x, lastTap.y-tip.anchor.y);
			}else
				distance = PointF.length(lastTap.x-tip.rect.centerX(), lastTap.y-tip.rect.centerY());
			if(distance < distanceTrigger){
				// Overlapping tips are stacked: with the previous bottom at 120 and this top at
				// 100, the tip moves down 20. The shift changes the entry's own rect, so it
				// carries into later draws.
				if(prevTip != null && RectF.intersects(prevTip, tip.rect)){
					float dy = prevTip.bottom - tip.rect.top;
					tip.rect.offset(0, dy);
				}
				tip.draw(canvas, toolTipsPaint);
				prevTip = tip.rect;
			}
		}
		ToolTipsCacheEntry fastInfo[] = ttCache.getFastToolTips(currentModes, lastTap.x, lastTap.y, distanceTrigger);
		prevTip = null;
		// The fast tips array may be padded with nulls, so the loop ends at the first one.
		for(ToolTipsCacheEntry tip : fastInfo){
			if(tip == null)
				break;
			if(prevTip != null && RectF.intersects(prevTip, tip.rect)){
				float dy = prevTip.bottom - tip.rect.top;
				tip.rect.offset(0, dy);
			}
			tip.draw(canvas, toolTipsPaint);
			prevTip = tip.rect;
		}}catch(Throwable e){
			Message.sync("instruction_to_processor_activity", "error", e);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		detector.onTouchEvent(event);
		// Returning true consumes every touch so the detector receives whole gesture sequences.
		return true;
	}

}
