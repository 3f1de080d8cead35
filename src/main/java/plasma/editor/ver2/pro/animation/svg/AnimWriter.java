/*
 * Serialises key frames into the nested KeyFrames, KeyFrame and Transformations elements that
 * AnimReader parses, appending the text to a caller's StringBuilder. Tag names come from AnimMap,
 * and the attribute names match the ones the reader looks up, so a field added on one side needs
 * the same change on the other. Duration and step are taken from AnimationState rather than from
 * the arguments.
 */
package plasma.editor.ver2.pro.animation.svg;

import java.util.List;
import java.util.Map;

import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.editor.ver2.pro.animation.Transformation;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.editor.ver2.pro.animation.transform.ChangeAbstractColor;
import plasma.editor.ver2.pro.animation.transform.ChangeGradient;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewAbstract;

public class AnimWriter {
	
	/**
	 * Frames are written in list order. Each entry of a frame's transformation map becomes one
	 * Transformations element keyed by its layer string, holding one self-closing element per
	 * transformation. For example, a Move with dx 5 and dy 0 in layer "a" yields <Transformations
	 * layers="a"> containing <Move dx="5.0" dy="0.0" />.
	 */
	public static void writeProprietary(StringBuilder sb, List<KeyFrame> keyFrames) {
		sb.append("<KeyFrames dur=\"" + AnimationState.maxTime + "\" step=\"" + AnimationState.timeStep + "\">\n");
		for (KeyFrame kf: keyFrames) {
			sb.append("  <KeyFrame time=\"" + kf.getTime() + "\">\n");
			for (Map.Entry<String, List<Transformation>> entry : kf.getTransformations().entrySet()) {
				sb.append("    <Transformations layers=\"" + entry.getKey() + "\">\n");
				for (Transformation t : entry.getValue()) {
					// Every attribute ends with a space, so the element closes as " />" at the end
					// of the loop body.
					sb.append("      <" + AnimMap.getTagName(t) + " ");
					if (t instanceof BLineShape) {
						BLineShape bline = (BLineShape)t;
						sb.append("vertex=\"").append(bline.idx).append("\" ");
						sb.append("dpx=\"").append(bline.dpx).append("\" ");
						sb.append("dpy=\"").append(bline.dpy).append("\" ");
						sb.append("dcx=\"").append(bline.dcx).append("\" ");
						sb.append("dcy=\"").append(bline.dcy).append("\" ");
						// dcx2 and dcy2 are always written, so the reader's handling of their
						// absence only matters for files without them.
						sb.append("dcx2=\"").append(bline.dcx2).append("\" ");
						sb.append("dcy2=\"").append(bline.dcy2).append("\" ");
					}
					if (t instanceof PathShape) {
						PathShape path = (PathShape)t;
						sb.append("action=\"").append(path.idx).append("\" ");
						// Writes one dN attribute per element of deltas, starting at d0, which the
						// reader reads back using its own array length.
						for (int i = 0; i < path.deltas.length; i++)
							sb.append("d" + i + "=\"").append(path.deltas[i]).append("\" ");
					}
					if (t instanceof OvalShape) {
						OvalShape o = (OvalShape)t;
						sb.append("dcx=\"").append(o.dcx).append("\" ");
						sb.append("dcy=\"").append(o.dcy).append("\" ");
						sb.append("drx=\"").append(o.drx).append("\" ");
						sb.append("dry=\"").append(o.dry).append("\" ");
					}
					if (t instanceof RectShape) {
						RectShape r = (RectShape)t;
						sb.append("dLeft=\"").append(r.dLeft).append("\" ");
						sb.append("dRight=\"").append(r.dRight).append("\" ");
						sb.append("dTop=\"").append(r.dTop).append("\" ");
						sb.append("dBottom=\"").append(r.dBottom).append("\" ");
						sb.append("drx=\"").append(r.drx).append("\" ");
						sb.append("dry=\"").append(r.dry).append("\" ");
					}
					if (t instanceof ChangeAbstractColor) {
						ChangeAbstractColor c = (ChangeAbstractColor)t;
						// Colour deltas are written as the integers the reader parses with
						// Integer.parseInt.
						sb.append("dRed=\"").append(c.dRed).append("\" ");
						sb.append("dGreen=\"").append(c.dGreen).append("\" ");
						sb.append("dBlue=\"").append(c.dBlue).append("\" ");
						sb.append("dAlpha=\"").append(c.dAlpha).append("\" ");
					}
					
					if (t instanceof Move) {
						Move m = (Move)t;
						sb.append("dx=\"").append(m.dx).append("\" ");
						sb.append("dy=\"").append(m.dy).append("\" ");
					}
					
					if (t instanceof Rotate) {
						Rotate r = (Rotate)t;
						sb.append("cx=\"").append(r.cx).append("\" ");
						sb.append("cy=\"").append(r.cy).append("\" ");
						sb.append("angle=\"").append(r.degrees).append("\" ");
					}
					
					if (t instanceof SkewAbstract) {
						SkewAbstract s = (SkewAbstract)t;
						sb.append("k=\"").append(s.k).append("\" ");
					}
					
					if (t instanceof Scale) {
						Scale s = (Scale)t;
						sb.append("scaleX=\"").append(s.scaleX).append("\" ");
						sb.append("scaleY=\"").append(s.scaleY).append("\" ");
					}
					
					if (t instanceof ChangeGradient) {
						ChangeGradient cg = (ChangeGradient)t;
						sb.append("stroke=\"").append(cg.stroke).append("\" ");
						sb.append("dx1=\"").append(cg.dx1).append("\" ");
						sb.append("dx2=\"").append(cg.dx2).append("\" ");
						sb.append("dy1=\"").append(cg.dy1).append("\" ");
						sb.append("dy2=\"").append(cg.dy2).append("\" ");
						// The stop count comes from the dAlpha length, so the other three arrays
						// must be at least that long. Stops are numbered from 0 without gaps,
						// because the reader stops at the first missing dRed index.
						for (int i = 0; i < cg.dAlpha.length; i++) {
							sb.append("dRed" + i + "=\"").append(cg.dRed[i]).append("\" ");
							sb.append("dGreen" + i + "=\"").append(cg.dGreen[i]).append("\" ");
							sb.append("dBlue" + i + "=\"").append(cg.dBlue[i]).append("\" ");
							sb.append("dAlpha" + i + "=\"").append(cg.dAlpha[i]).append("\" ");
						}
					}
					// Closes the transformation element after the attributes of whichever type
					// blocks matched.
					sb.append("/>\n");
				}
				sb.append("    </Transformations>\n");
			}
			sb.append("  </KeyFrame>\n");
		}
		sb.append("</KeyFrames>\n");
	}

}
