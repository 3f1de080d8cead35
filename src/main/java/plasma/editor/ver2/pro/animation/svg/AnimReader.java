/*
 * Parses the KeyFrames block stored in a drawing file, one SAX callback at a time, keeping its
 * progress in static fields between calls. startRead must run first to create the frame list. Each
 * KeyFrame element becomes the frame that later transformation elements attach to, and each
 * Transformations element sets the layer ids they apply to. endRead sorts the frames and publishes
 * them to AnimationState. startElement returns false for unrecognised elements so the caller can
 * pass them to the ordinary SVG handling.
 */
package plasma.editor.ver2.pro.animation.svg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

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
import plasma.graphics.utils.Message;

public class AnimReader {
	
	/**
	 * Film duration and step from the KeyFrames element; endRead replaces them with defaults only
	 * when no frame was read.
	 */
	private static int maxTime;
	private static int timeStep;
	/**
	 * Created by startRead; adding a KeyFrame before startRead has run throws a
	 * NullPointerException.
	 */
	private static List<KeyFrame> keyFrames;
	/**
	 * Target of every following transformation element; one that appears before any KeyFrame
	 * throws a NullPointerException.
	 */
	private static KeyFrame currentFrame;
	/**
	 * Raw value of the layers attribute, passed unchanged as the key to addTransformation.
	 */
	private static String currentIds;
	
	/**
	 * Copied in by ProSVGReadHandler before each element; it enables the BLineShape mirroring
	 * below.
	 */
	public static boolean oldFormat = false;
	
	public static void startRead() {
		keyFrames = new ArrayList<KeyFrame>();
	}
	
	public static void endRead() {
		// An empty read still leaves one frame at time 0, with a 10000 duration and a 100 step, so
		// selectFrame(0) has a frame to select.
		if (keyFrames.size() == 0) {
			keyFrames.add(new KeyFrame(0));
			maxTime = 10000;
			timeStep = 100;
		}
		// Frames are appended in file order, so they are sorted by KeyFrame's natural order before
		// being published.
		Collections.sort(keyFrames);
		AnimationState.keyFrames = keyFrames;
		AnimationState.maxTime = maxTime;
		AnimationState.timeStep = timeStep;
		// The loaded film replaces the previous one, so undo history and selection are reset
		// before frame 0 is selected and the tape rebuild is requested last.
		Message.sync("clear_undo");
		AnimationState.selection.clear();
		AnimationState.selectFrame(0);
		Message.sync("film_rebuild_tape");
	}
	
	/**
	 * Returns true when the element was handled here. The three container tags match
	 * case-insensitively, but transformation tags match case-sensitively through AnimMap. A
	 * missing required numeric attribute makes the parse call throw, which aborts the load.
	 */
	public static boolean startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("KeyFrames".equalsIgnoreCase(localName)) {
			String dur = attributes.getValue("dur");
			maxTime = Integer.parseInt(dur);
			String step = attributes.getValue("step");
			timeStep = Integer.parseInt(step);
			return true;
		}
		if ("KeyFrame".equalsIgnoreCase(localName)) {
			String time = attributes.getValue("time");
			currentFrame = new KeyFrame(Integer.parseInt(time));
			keyFrames.add(currentFrame);
			return true;
		}
		if ("Transformations".equalsIgnoreCase(localName)) {
			currentIds = attributes.getValue("layers");
			return true;
		}
			
		// The transformation is added to the frame before its fields are set, so the frame holds
		// the very instance filled in below.
		Transformation t = AnimMap.getTransformationByTag(localName);
		if (t != null) {
			currentFrame.addTransformation(currentIds, t);
			if (t instanceof BLineShape) {
				BLineShape bline = (BLineShape)t;
				String v = attributes.getValue("vertex");
				bline.idx = Integer.parseInt(v);
				
				bline.dpx = Float.parseFloat((attributes.getValue("dpx")));
				bline.dpy = Float.parseFloat((attributes.getValue("dpy")));
				bline.dcx = Float.parseFloat((attributes.getValue("dcx")));
				bline.dcy = Float.parseFloat((attributes.getValue("dcy")));
				
				// dcx2 and dcy2 are optional and keep the constructor's values when absent.
				v = attributes.getValue("dcx2");
				if (v != null)
					bline.dcx2 = Float.parseFloat(v);
				v = attributes.getValue("dcy2");
				if (v != null)
					bline.dcy2 = Float.parseFloat(v);
				// Mirrors the first control delta when both second deltas are zero in an
				// old-format file. For example, dcx=3 and dcy=-2 give dcx2=-3 and dcy2=2.
				if (oldFormat && bline.dcx2 == 0 && bline.dcy2 == 0) {
					bline.dcx2 = -bline.dcx;
					bline.dcy2 = -bline.dcy;
				}
			}
			if (t instanceof PathShape) {
				PathShape path = (PathShape)t;
				String v = attributes.getValue("action");
				path.idx = Integer.parseInt(v);
				// The number of dN attributes read comes from the length of the new object's
				// deltas array, not from the file, so every index must be present.
				for (int i = 0; i < path.deltas.length; i++) {
					v = attributes.getValue("d" + i);
					path.deltas[i] = Float.parseFloat(v);
				}
			}
			
			if (t instanceof OvalShape) {
				OvalShape o = (OvalShape)t;
				String v = attributes.getValue("dcx");
				o.dcx = Float.parseFloat((v));
				o.dcy = Float.parseFloat((attributes.getValue("dcy")));
				o.drx = Float.parseFloat((attributes.getValue("drx")));
				o.dry = Float.parseFloat((attributes.getValue("dry")));
			}
			
			if (t instanceof RectShape) {
				RectShape r = (RectShape)t;
				String v = attributes.getValue("dLeft");
				r.dLeft = Float.parseFloat((v));
				r.dRight = Float.parseFloat((attributes.getValue("dRight")));
				r.dTop = Float.parseFloat((attributes.getValue("dTop")));
				r.dBottom = Float.parseFloat((attributes.getValue("dBottom")));
				r.drx = Float.parseFloat((attributes.getValue("drx")));
				r.dry = Float.parseFloat((attributes.getValue("dry")));
			}
			
			// Colour deltas are parsed as whole integers, unlike the float fields of the other
			// types.
			if (t instanceof ChangeAbstractColor) {
				ChangeAbstractColor c = (ChangeAbstractColor)t;
				String v = attributes.getValue("dRed");
				c.dRed = Integer.parseInt((v));
				c.dGreen = Integer.parseInt((attributes.getValue("dGreen")));
				c.dBlue = Integer.parseInt((attributes.getValue("dBlue")));
				c.dAlpha = Integer.parseInt((attributes.getValue("dAlpha")));
			}
			
			if (t instanceof Move) {
				Move m = (Move)t;
				String v = attributes.getValue("dx");
				m.dx = Float.parseFloat((v));
				m.dy = Float.parseFloat((attributes.getValue("dy")));
			}
			
			if (t instanceof Rotate) {
				Rotate r = (Rotate)t;
				String v = attributes.getValue("cx");
				r.cx = Float.parseFloat((v));
				r.cy = Float.parseFloat((attributes.getValue("cy")));
				r.degrees = Float.parseFloat((attributes.getValue("angle")));
			}
			
			// Any SkewAbstract reads a single k factor.
			if (t instanceof SkewAbstract) {
				SkewAbstract s = (SkewAbstract)t;
				String v = attributes.getValue("k");
				s.k = Float.parseFloat((v));
			}
			
			if (t instanceof Scale) {
				Scale s = (Scale)t;
				String v = attributes.getValue("scaleX");
				s.scaleX = Float.parseFloat((v));
				s.scaleY = Float.parseFloat((attributes.getValue("scaleY")));
			}
			
			if (t instanceof ChangeGradient) {
				ChangeGradient cg = (ChangeGradient)t;
				String v = attributes.getValue("stroke");
				cg.stroke = Boolean.parseBoolean(v);
				cg.dx1 = Float.parseFloat((attributes.getValue("dx1")));
				cg.dx2 = Float.parseFloat((attributes.getValue("dx2")));
				cg.dy1 = Float.parseFloat((attributes.getValue("dy1")));
				cg.dy2 = Float.parseFloat((attributes.getValue("dy2")));
			
				List<Integer> dred = new ArrayList<Integer>();
				List<Integer> dgreen = new ArrayList<Integer>();
				List<Integer> dblue = new ArrayList<Integer>();
				List<Integer> dalpha = new ArrayList<Integer>();
				
				// read indexed gradient stops until the first missing one
				for (int i = 0; ; i++) {
					v = attributes.getValue("dRed" + i);
					if (v == null) {
						// All four arrays take the red count as their length. A stop that has a
						// dRed value but lacks dGreen, dBlue or dAlpha throws during parsing
						// instead of leaving the arrays uneven. For example, dRed0 and dRed1
						// present with dRed2 absent give four arrays of length 2.
						cg.dRed = new int[dred.size()];
						cg.dGreen = new int[dred.size()];
						cg.dBlue = new int[dred.size()];
						cg.dAlpha = new int[dred.size()];
						for (int i1 = 0; i1 < dred.size(); i1++) {
							cg.dRed[i1] = dred.get(i1);
							cg.dGreen[i1] = dgreen.get(i1);
							cg.dBlue[i1] = dblue.get(i1);
							cg.dAlpha[i1] = dalpha.get(i1);
						}
						break;
					}
					dred.add(Integer.parseInt(v));
					dgreen.add(Integer.parseInt(attributes.getValue("dGreen" + i)));
					dblue.add(Integer.parseInt(attributes.getValue("dBlue" + i)));
					dalpha.add(Integer.parseInt(attributes.getValue("dAlpha" + i)));
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false for every closing tag, so each one, including g, reaches the base SVG handler.
	 */
	public static boolean endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("g".equals(localName)) {
			
		}
		return false;
	}

}
