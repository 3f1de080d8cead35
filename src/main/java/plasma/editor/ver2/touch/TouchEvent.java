/*
 * Mutable record of one touch step, reused in place: the make methods set the type, the is methods
 * test it and the setters copy coordinates from a MotionEvent. points holds two x,y pairs, the
 * main position in slots 0 and 1 and a secondary or second-finger position in slots 2 and 3.
 * TouchEventWorker sets timestamp and keeps one instance per buffer slot.
 */
package plasma.editor.ver2.touch;

import android.view.MotionEvent;

import java.util.Arrays;

public class TouchEvent {
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int DRAG = 2;
    public static final int SINGLE_TAP = 3;
    public static final int DOUBLE_TAP = 4;
    public static final int FLING = 5;
    public static final int LONG_PRESS = 6;

    /**
     * Pinch types sit in a separate 0x10 range from the single-pointer types.
     */
    public static final int PINCH_START = 0x10;
    public static final int PINCH = 0x11;
    public static final int PINCH_END = 0x12;

    public int type;
    public float[] points;
    public long timestamp;
    /**
     * Fixed slot number given at creation, shown only by toString.
     */
    private int id;

    public TouchEvent(int id) {
        this.id = id;
        // Allocated once; each setter overwrites slots in place, so slots a setter skips keep
        // older values.
        points = new float[4];
    }

    public String getName() {
        String s = null;
        // A type outside the listed constants leaves the name null.
        switch (type) {
            case DOWN:
                s = "DOWN";
                break;
            case UP:
                s = "UP";
                break;
            case DRAG:
                s = "DRAG";
                break;
            case SINGLE_TAP:
                s = "SINGLE_TAP";
                break;
            case DOUBLE_TAP:
                s = "DOUBLE_TAP";
                break;
            case FLING:
                s = "FLING";
                break;
            case LONG_PRESS:
                s = "LONG_PRESS";
                break;
            case PINCH_START:
                s = "PINCH_START";
                break;
            case PINCH:
                s = "PINCH";
                break;
            case PINCH_END:
                s = "PINCH_END";
                break;

        }
        return s;
    }

    /**
     * setters
     */
    public void makeDown() {
        this.type = DOWN;
    }

    public void makeUp() {
        this.type = UP;
    }

    public void makeDrag() {
        this.type = DRAG;
    }

    public void makeSingleTap() {
        this.type = SINGLE_TAP;
    }

    public void makeDoubleTap() {
        this.type = DOUBLE_TAP;
    }

    public void makeFling() {
        this.type = FLING;
    }

    public void makeLongPress() {
        this.type = LONG_PRESS;
    }

    public void makePinch() {
        this.type = PINCH;
    }

    public void makePinchStart() {
        this.type = PINCH_START;
    }

    public void makePinchEnd() {
        this.type = PINCH_END;
    }

    /**
     * tests
     */
    public boolean isDownOrDragOrUp() {
        // True for the raw pointer types, false for detector gestures and pinches.
        return (this.type == DOWN) || (this.type == DRAG) || (this.type == UP);
    }

    public boolean isDown() {
        return this.type == DOWN;
    }

    public boolean isUp() {
        return this.type == UP;
    }

    public boolean isDrag() {
        return this.type == DRAG;
    }

    public boolean isSingleTap() {
        return this.type == SINGLE_TAP;
    }

    public boolean isDoubleTap() {
        return this.type == DOUBLE_TAP;
    }

    public boolean isFling() {
        return this.type == FLING;
    }

    public boolean isLongPress() {
        return this.type == LONG_PRESS;
    }

    public boolean isPinchStart() {
        return this.type == PINCH_START;
    }

    public boolean isPinch() {
        return this.type == PINCH;
    }

    public boolean isPinchEnd() {
        return this.type == PINCH_END;
    }

    /**
     * setting points coords
     */
    public void setMainCoords(MotionEvent e) {
        // Drag and fling put the current position here and the gesture start in the secondary
        // pair.
        points[0] = e.getX();
        points[1] = e.getY();
    }

    public void setSecondaryCoords(MotionEvent e) {
        points[2] = e.getX();
        points[3] = e.getY();
    }

    public void setPinchCoords(MotionEvent e) {
        // With a single pointer nothing is written and the previous coordinates remain.
        if (e.getPointerCount() > 1) {
            points[0] = e.getX(0);
            points[1] = e.getY(0);
            points[2] = e.getX(1);
            points[3] = e.getY(1);
        }
    }

    @Override
    public String toString() {
        // Prints both the numeric type and its name, e.g. type=4, DOUBLE_TAP.
        return "TouchEvent [type=" + type + ", " + getName() + ", id=" + id + ", points="
                + Arrays.toString(points) + "]";
    }
}
