/*
 * Animates image figures with the rectangle mode's logic, but with four-float buffers for touch
 * and drawing.
 */
package plasma.editor.ver2.pro.animation.modes;

public class AnimImgProcessor extends AnimRectProcessor {

	@Override
	public String name() {
		return "anim_img";
	}

	@Override
	protected void initBuff() {
		pointsBufTouch = new float[4];
		pointsBufDraw = new float[4];
	}
}
