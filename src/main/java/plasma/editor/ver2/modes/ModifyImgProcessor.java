/*
 * Edits images as rectangles, but with four-float buffers that leave out the radius handles.
 */
package plasma.editor.ver2.modes;

public class ModifyImgProcessor extends ModifyRectProcessor {
	
	@Override
	public String name() {
		return "edit_img";
	}
	
	@Override
	protected void initBuff() {
		pointsBufTouch = new float[4];
		pointsBufDraw = new float[4];		
	}

}
