/*
 * Turns Android MotionEvents into TouchEvents and delivers them to a Listener on a separate
 * thread. Single-pointer input goes through a GestureDetector, with UP emitted directly;
 * multi-pointer input becomes pinch events without the detector. Each event is written into a
 * 256-slot ring of preallocated TouchEvent objects and published by advancing the write position,
 * and the reader thread drains the ring and waits on a lock when it catches up. block_taps and
 * block_fling messages suppress taps and flings for a fixed period. start must be called before
 * events are delivered, and stop interrupts the reader.
 */
package plasma.editor.ver2.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;

/**
 * Handler for touch events
 *
 */
public class TouchEventWorker {

    private static final String TAG = "touch-worker";
    private GestureDetector defaultDetector;
    /**
     * Positions only grow and are mapped to slots with & 0xff.
     */
    private TouchEvent[] buffer;
    /**
     * volatile so the reader thread sees positions advanced by the input thread.
     */
    private volatile int bufferWritePos, bufferReadPos;
    private Object bufferLock;
    private Thread readThread;
    private Listener listener;

    /**
     * Block flags set by messages and cleared lazily once the block period has passed.
     */
    private boolean blockFling, blockTaps;
    private long blockFlingTimestamp, blockTapsTimestamp;

    /**
     * Create worker. This class uses primitive buffer of events and ref event. And event listener
     * to send events asynchronously
     */
    public TouchEventWorker(Context ctx, Listener l) {
        this.listener = l;
        buffer = new TouchEvent[0x100];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = new TouchEvent(i);
        }

        readThread = new Thread(reader);
        readThread.setName("touch-queue");
        // Reports a crash of the reader thread to the processor activity as an error.
        readThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Message.sync("instruction_to_processor_activity", "error", ex);
            }
        });

        bufferLock = new Object();
        defaultDetector = new GestureDetector(ctx, gestureListener);
        defaultDetector.setOnDoubleTapListener(gestureListener);
        // Long press is disabled, so the detector does not call onLongPress below.
        defaultDetector.setIsLongpressEnabled(false);

        Message.addEventListener("block_taps", new Message.EventListener() {
            @Override
            public void event(Object... args) {
                blockTaps = true;
                blockTapsTimestamp = System.currentTimeMillis();
            }
        });

        Message.addEventListener("block_fling", new Message.EventListener() {
            @Override
            public void event(Object... args) {
                blockFling = true;
                blockFlingTimestamp = System.currentTimeMillis();
            }
        });
    }

    private Runnable reader = new Runnable() {
        @Override
        public void run() {
            // Runs until interrupted; each pass drains all published events, then sleeps until
            // submitEvent notifies.
            while (!Thread.interrupted()) {
                try {
                    TouchEvent event = null;
                    while ((event = readNext()) != null) {
                        // Blocking is judged by the event's creation time, so a tap created just
                        // before a block message is also dropped, since a negative period counts
                        // as blocked.
                        if (((event.isSingleTap() || event.isDoubleTap()) && isTapStillBlocked(event.timestamp)) ||
                                (event.isFling() && isFlingStillBlocked(event.timestamp))) {
                            continue;
                        }
                        if (Config.fileLog) {
                            FileLog.d("queue tis: " + event);
                        }
                        listener.process(event);
                    }
                    synchronized (bufferLock) {
                        // Checking again under the lock keeps a submit made between the drain and
                        // this check from being missed, because notifyAll also needs the lock.
                        if (bufferReadPos >= bufferWritePos) {
                            bufferLock.wait();
                        }
                    }

                } catch (InterruptedException e) {
                    // Restores the interrupt flag that wait cleared, so the while condition ends
                    // the loop.
                    Thread.currentThread().interrupt();
                    if (Config.fileLog) {
                        FileLog.d("interrupted");
                    }
                } catch (Throwable e) {
                    if (Config.fileLog) {
                        FileLog.d("severe error during event processing", e);
                    }
                }
            }
            if (Config.fileLog) {
                FileLog.d("stopped");
            }
        }
    };

    private boolean isFlingStillBlocked(long timestamp) {
        boolean result = false;
        if (blockFling) {
            // With a 500 ms period, a block at 1000 ms holds an event at 1400 ms, while one at
            // 1600 ms lifts the block and passes.
            long period = timestamp - blockFlingTimestamp;
            if (period > ControlsConfig.BLOCK_TOUCH_PERIOD) {
                blockFling = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private boolean isTapStillBlocked(long timestamp) {
        boolean result = false;
        if (blockTaps) {
            long period = timestamp - blockTapsTimestamp;
            if (period > ControlsConfig.BLOCK_TOUCH_PERIOD) {
                blockTaps = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the slot at the write position without advancing, so the caller fills it and then
     * calls submitEvent; until then the reader cannot see it.
     */
    private TouchEvent getNextForWrite() {
        TouchEvent r = buffer[bufferWritePos & 0xff];
        r.timestamp = System.currentTimeMillis();
        return r;
    }

    private void submitEvent() {
        synchronized (bufferLock) {
            // Incrementing under the lock pairs with the reader's check-then-wait, and notifyAll
            // wakes it.
            bufferWritePos++;
            bufferLock.notifyAll();
        }
    }

    private TouchEvent readNext() {
        TouchEvent r = null;
        // Returns null once the reader has caught up with the writer.
        if (bufferReadPos < bufferWritePos) {
            r = buffer[bufferReadPos & 0xff];
            bufferReadPos++;
        }
        return r;
    }

    public void clearQueue() {
        // Drops every unread event by moving the reader up to the writer.
        bufferReadPos = bufferWritePos;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each callback writes one event the same way: take the slot, set type and
            // coordinates, then submit.
            TouchEvent tis = getNextForWrite();
            tis.makeDown();
            tis.setMainCoords(e);

            if (Config.fileLog) {
                FileLog.d("gl down tis: " + tis);
            }
            submitEvent();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            TouchEvent tis = getNextForWrite();
            tis.makeLongPress();
            tis.setMainCoords(e);

            if (Config.fileLog) {
                FileLog.d("gl long tis: " + tis);
            }
            submitEvent();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are throttled to one per TRASH_EVENT_DELAY; scroll callbacks in between are
            // dropped, not merged.
            if ((System.currentTimeMillis() - lastDrag) > ControlsConfig.TRASH_EVENT_DELAY) {
                TouchEvent tis = getNextForWrite();
                tis.makeDrag();
                // The current position is main and the gesture's first down is secondary.
                tis.setMainCoords(e2);
                tis.setSecondaryCoords(e1);

                if (Config.fileLog) {
                    FileLog.d("gl scroll tis: " + tis);
                }

                submitEvent();
                lastDrag = System.currentTimeMillis();
            }
            return true;
        }

        // Time of the last queued drag, kept across gestures.
        long lastDrag;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float testV = PointF.length(velocityX, velocityY);
            // Slow flings return false and are not queued; fast ones are checked against the block
            // now and again by the reader.
            if (testV > ControlsConfig.FLING_VELOCITY_LIMIT) {
                long timestamp = System.currentTimeMillis();
                if (isFlingStillBlocked(timestamp)) {
                    return true;
                }
                TouchEvent tis = getNextForWrite();
                tis.makeFling();
                tis.setMainCoords(e2);
                tis.setSecondaryCoords(e1);

                if (Config.fileLog) {
                    FileLog.d("gl fling tis: " + tis);
                }

                submitEvent();
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            long timestamp = System.currentTimeMillis();
            if (!isTapStillBlocked(timestamp)) {
                TouchEvent tis = getNextForWrite();
                tis.makeSingleTap();
                tis.setMainCoords(e);

                if (Config.fileLog) {
                    FileLog.d("gl stap tis: " + e);
                }
                submitEvent();
            }
            return true;
        }

        long lastDoubleTap;

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            long timestamp = System.currentTimeMillis();
            // onDoubleTapEvent fires for the down, moves and up of the second tap, so the delay
            // check keeps it to one DOUBLE_TAP per burst.
            if (!isTapStillBlocked(timestamp)) {
                long timediff = timestamp - lastDoubleTap;
                if (timediff > ControlsConfig.TRASH_EVENT_DELAY) {
                    TouchEvent tis = getNextForWrite();
                    tis.makeDoubleTap();
                    tis.setMainCoords(e);
                    lastDoubleTap = System.currentTimeMillis();

                    if (Config.fileLog) {
                        FileLog.d("gl dtap tis: " + tis);
                    }
                    submitEvent();
                }
            }
            return true;
        }
    };

    public void processMotionEvent(MotionEvent e) {
        if (Config.fileLog) {
            FileLog.d("orig: " + e);
        }
        // Two or more pointers bypass the gesture detector entirely and become pinch events.
        if (e.getPointerCount() > 1) {
            TouchEvent tis = getNextForWrite();
            // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            int m = (e.getAction() & 0xFF);
            switch (m) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    tis.makePinchStart();
                    break;
                // Lifting any finger while two or more are down ends the pinch.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    tis.makePinchEnd();
                    break;
                default:
                    tis.makePinch();
            }
            tis.setPinchCoords(e);

            if (Config.fileLog) {
                FileLog.d("p2 tis: " + tis);
            }

            submitEvent();
        } else {
            // UP is queued before the detector sees the event, so it comes ahead of a fling raised
            // on the same release.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                TouchEvent tis = getNextForWrite();
                tis.makeUp();
                tis.setMainCoords(e);

                if (Config.fileLog) {
                    FileLog.d("p1 up tis: " + tis);
                }
                submitEvent();
            }
            defaultDetector.onTouchEvent(e);
        }

    }

    public void start() {
        // A Java thread can be started only once, so a stopped worker cannot be restarted.
        readThread.start();
    }

    public void stop() {
        readThread.interrupt();
    }

    public interface Listener {
        public void process(TouchEvent event);
    }

}
