/*
 * Maps each animation transformation type to an element name and back, so that AnimWriter and
 * AnimReader agree on tag names. Both methods hold the same twelve pairs. A new transformation
 * type needs an entry in each method to survive a save and reload.
 */
package plasma.editor.ver2.pro.animation.svg;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.editor.ver2.pro.animation.transform.ChangeGradient;
import plasma.editor.ver2.pro.animation.transform.ChangeLineColor;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewX;
import plasma.editor.ver2.pro.animation.transform.SkewY;

public class AnimMap {

	/**
	 * Tests instanceof in a fixed order and returns the first match, so a subclass of another
	 * listed class must stay ahead of it. Any unlisted type yields null. For example, a Move gives
	 * "Move", and the two colour types are written without their Change prefix.
	 */
	public static String getTagName(Transformation t) {
		return t instanceof BLineShape ? "BLineShape" : (
				t instanceof PathShape ? "PathShape" : (
				t instanceof OvalShape ? "OvalShape" : (
				t instanceof RectShape ? "RectShape" : (
				t instanceof ChangeLineColor ? "LineColor" : (
				t instanceof ChangeFillColor ? "FillColor" : (
				t instanceof Move ? "Move" : (
				t instanceof Rotate ? "Rotate" : (
				t instanceof SkewX ? "SkewX" : (
				t instanceof SkewY ? "SkewY" : (
				t instanceof Scale ? "Scale" : (
				t instanceof ChangeGradient ? "Gradient" : 
				null )))))))))));
	}
	
	/**
	 * Builds a fresh default-constructed transformation for a tag name, and AnimReader fills in
	 * its fields afterwards. The match is case-sensitive, and a null or unknown name yields null,
	 * which AnimReader treats as not an animation element.
	 */
	public static Transformation getTransformationByTag(String name) {
		return "BLineShape".equals(name) ? new BLineShape() : (
				"PathShape".equals(name) ? new PathShape() : (
				"OvalShape".equals(name) ? new OvalShape() : (
				"RectShape".equals(name) ? new RectShape() : (
				"LineColor".equals(name) ? new ChangeLineColor() : (
				"FillColor".equals(name) ? new ChangeFillColor() : (
				"Move".equals(name) ? new Move() : (
				"Rotate".equals(name) ? new Rotate() : (
				"SkewX".equals(name) ? new SkewX() : (
				"SkewY".equals(name) ? new SkewY() : (
				"Scale".equals(name) ? new Scale() : (
				"Gradient".equals(name) ? new ChangeGradient() : 
				null )))))))))));
	}

}
