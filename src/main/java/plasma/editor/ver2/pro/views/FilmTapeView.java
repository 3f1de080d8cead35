/*
 * Draws a horizontal film strip for the animation timeline: one frame bitmap per time step, a time
 * label on every fifth frame, markers at key frames and a highlight on the chosen frame. The view
 * sits two levels inside a HorizontalScrollView, whose scroll position limits drawing to the
 * visible frames and which is scrolled to center the chosen frame. Message events trigger a
 * rebuild, a new selection or centering, each handed to the UI thread. onDraw draws nothing until
 * rebuildFilmTape has filled titles. Clicks are counted and resolved after a delay, so a quick
 * second tap adds a key frame.
 */
package plasma.editor.ver2.pro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class FilmTapeView extends View {

    /**
     * frame's width is the pixel width of one time step in every position and index calculation
     * below.
     */
    private Bitmap frame, keyFrame, currFrame;
    /**
     * Key frame x positions in pixels, not times or indices, filled by rebuildFilmTape.
     */
    private int[] keyFrames;
    /**
     * One label slot per frame index; only every fifth entry is non-null.
     */
    private String[] titles;
    private Paint paint;
    private Runnable frameCentering, tapProcessor;
    /**
     * chosenFrameIdx is -1 until a frame is chosen; tapCounter counts clicks since the last
     * tapProcessor run.
     */
    private int chosenFrameIdx, tapCounter;
    private Handler handler;
    /**
     * Last touch x within this view, read by tapProcessor to find the tapped frame.
     */
    private float touchX;
    private Runnable tapeRebuild;

    public FilmTapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FilmTapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilmTapeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setTextSize(ControlsConfig.editTextSize);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);

        frame = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mi_film_frame);
        keyFrame = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mi_film_keyframe);
        currFrame = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mi_film_curr_frame);
        chosenFrameIdx = -1;

        // The runnable fields are read when an event fires, not here, so assigning them further
        // down in init is enough.
        Message.addEventListener("film_rebuild_tape", new Message.EventListener() {
            @Override
            public void event(Object... args) {
                post(tapeRebuild);
            }
        });

        Message.addEventListener("film_frame_chosen", new Message.EventListener() {
            @Override
            public void event(Object... args) {
                chosenFrameIdx = AnimationState.getSelectedFrameIdx();
                postInvalidate();
            }
        });

        Message.addEventListener("film_chosen_frame_centered", new Message.EventListener() {
            @Override
            public void event(Object... args) {
                post(frameCentering);
                postInvalidate();
            }
        });

        tapeRebuild = new Runnable() {
            @Override
            public void run() {
                rebuildFilmTape();
            }
        };

        frameCentering = new Runnable() {
            @Override
            public void run() {
                HorizontalScrollView hsv = (HorizontalScrollView) getParent().getParent();
                // Puts the chosen frame's left edge at the middle of the viewport: with 40 px
                // frames, index 10 and a 400 px scroll view it scrolls to 400 - 200 = 200.
                hsv.scrollTo(chosenFrameIdx * frame.getWidth() - hsv.getWidth() / 2, 0);
            }
        };
        tapProcessor = new Runnable() {
            @Override
            public void run() {
                // Tap x divided by frame width gives the frame index, e.g. x 95 with 40 px frames
                // gives 2.
                int idx = Math.round(touchX) / frame.getWidth();
                // Two clicks within the delay count as a double tap, which saves state and adds a
                // key frame unless playback is running. Each click posts its own run, so once the
                // first run resets the counter the second only reselects the same frame.
                if ((tapCounter == 2) && !AnimationState.isPlaying()) {
                    Message.sync("save_state");
                    AnimationState.addNewKeyFrameAtFrameIdx(idx);
                }
                AnimationState.selectFrameByIndex(idx);
                Message.sync("mode_changed", State.current.currentMode);
                tapCounter = 0;
            }
        };
        handler = new Handler();
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Only counts the click; the delayed tapProcessor decides between single and double tap.
        tapCounter++;

        handler.postDelayed(tapProcessor, ControlsConfig.doubleTapPeriodMS);

        return super.performClick();
    }

    public void rebuildFilmTape() {
        // Frames span 0 to maxTime inclusive, e.g. maxTime 2000 and timeStep 100 give 21 frames.
        int frames = AnimationState.maxTime / AnimationState.timeStep + 1;
        int totalPixels = frames * frame.getWidth();

        titles = new String[frames];
        for (int i = 0; i < frames; i++) {
            if (i % 5 == 0) {
                int t = i * AnimationState.timeStep;
                int seconds = t / 1000;
                int millis = t % 1000;
                // Millis are left-padded to three digits, so at step 100 frame 5 is labelled 0.500
                // and frame 25 is 2.500.
                String sb = "" + millis;
                while (sb.length() < 3) {
                    sb = "0" + sb;
                }
                String s = seconds + "." + sb;
                titles[i] = s;
            }
        }

        keyFrames = new int[AnimationState.keyFrames.size()];
        for (int idx = 0; idx < keyFrames.length; idx++) {
            // Time is scaled to pixels before dividing by the step, e.g. time 300, 40 px frames
            // and step 100 give x 120.
            keyFrames[idx] = AnimationState.keyFrames.get(idx).getTime() * frame.getWidth()
                    / AnimationState.timeStep;
        }

        // Widening the layout makes the scroll view's content span the whole tape; without layout
        // params the width stays as it was.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = totalPixels;
            setLayoutParams(lp);
        }

        // On the first rebuild no frame is chosen yet, so frame 0 is selected and the canvas and
        // image cache are told to refresh.
        if (chosenFrameIdx < 0) {
            AnimationState.selectFrame(0);
            Message.sync("view_invalidated");
            Message.sync("imagecache_invalidated");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        if (titles == null) {
            return;
        }

        // Only frames inside the visible scroll window are drawn, plus one extra for the frame cut
        // by the right edge, e.g. scroll 100, width 400 and 40 px frames give frames 2 to 13.
        HorizontalScrollView hsv = (HorizontalScrollView) getParent().getParent();
        int startX = hsv.getScrollX(), lastX = startX + hsv.getWidth();
        int firstFrame = startX / frame.getWidth();
        int lastFrame = lastX / frame.getWidth() + 1;

        if ((chosenFrameIdx >= firstFrame) && (chosenFrameIdx <= lastFrame)) {
            // Bitmaps are drawn at y equal to the text size so the labels fit in the band above
            // them.
            canvas.drawBitmap(currFrame, chosenFrameIdx * currFrame.getWidth(), paint.getTextSize(), null);
        }

        int currX = firstFrame * frame.getWidth();
        for (int frameIdx = firstFrame; frameIdx <= lastFrame; frameIdx++) {
            canvas.drawBitmap(frame, currX, paint.getTextSize(), null);
            currX += frame.getWidth();
        }

        currX = firstFrame * frame.getWidth();
        for (int frameIdx = firstFrame; frameIdx < lastFrame; frameIdx++) {
            // lastFrame can pass the last frame index, so the title index is bounds-checked.
            if ((frameIdx < titles.length) && (titles[frameIdx] != null)) {
                canvas.drawText(titles[frameIdx], currX, paint.getTextSize(), paint);
            }
            currX += frame.getWidth();
        }

        // Key frame values are already pixels and are tested against the visible range directly.
        for (int x : keyFrames) {
            if ((x >= startX) && (x < lastX)) {
                canvas.drawBitmap(keyFrame, x, paint.getTextSize(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records x for tapProcessor; super.onTouchEvent calls performClick on release because the
        // view is clickable.
        touchX = event.getX();
        return super.onTouchEvent(event);
    }
}
