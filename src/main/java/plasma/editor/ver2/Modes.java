/*
 * Editor modes, where range checks on declaration order classify each constant.
 */
package plasma.editor.ver2;

public enum Modes {
	// normal
	BASE, ONE_FINGER_PAN, EDIT_SIMPLE_MOVE, EDIT_SCALE, EDIT_SKEW_ROTATE, EDIT_MOVE,
	EDIT_COLORS, EDIT_SNAP_POINTS,
	EDIT_ELLIPSE, EDIT_RECT, EDIT_BLINE, EDIT_PATH, EDIT_IMAGE,
	CREATE_RECT, CREATE_ELLIPSE, CREATE_BLINE, CREATE_BLINE2, CREATE_PATH,
	CREATE_IMAGE, CREATE_TEXT,
	
	// video
	VIDEO_BASE, VIDEO_EDIT_SIMPLE_MOVE,
	VIDEO_EDIT_SCALE, VIDEO_EDIT_SKEW_ROTATE, VIDEO_EDIT_MOVE,
	VIDEO_EDIT_COLORS,
	VIDEO_EDIT_ELLIPSE, VIDEO_EDIT_RECT, VIDEO_EDIT_BLINE, VIDEO_EDIT_PATH, VIDEO_EDIT_IMAGE,
	VIDEO_PLAY,
	LAST_PLACEHOLDER;

    /**
     * Order-dependent: every constant from VIDEO_BASE on, LAST_PLACEHOLDER included, counts as
     * video, and create modes are CREATE_RECT through CREATE_TEXT.
     */
    public boolean isVideoMode() {
    	return ordinal() >= VIDEO_BASE.ordinal();
    }
    
    public boolean isCreateMode() {
    	return ordinal() >= CREATE_RECT.ordinal() && ordinal() <= CREATE_TEXT.ordinal();
    }
}
