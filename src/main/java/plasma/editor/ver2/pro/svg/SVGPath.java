/*
 * Converts an SVG path element into one of three editor figures: an OvalFigure for Inkscape
 * full-ellipse arcs, a BLineFigure approximation, or a PathFigure of path actions. build chooses
 * among them from Config flags and the sodipodi attributes. The BLine and PathFigure builders both
 * run parseData first, which turns the "d" string into single-letter command tokens and number
 * tokens. They then walk those tokens with one index, tracking the current point and the subpath
 * start. toAbstractFigure hands back whichever figure a build method set.
 */
package plasma.editor.ver2.pro.svg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;

import plasma.editor.ver2.config.Config;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;

public class SVGPath extends SVGShape {

	/**
	 * SVG path command letters in both cases; upper case is handled as absolute coordinates and
	 * lower case as relative. parseData uses this set to cut letters out of tokens, and isCommand
	 * uses it to recognise a command token.
	 */
	static Set<Character> knownCommands = new HashSet<Character>() {
		{
			add('M');
			add('m');// move to
			add('Z');
			add('z');// close path
			add('L');
			add('l');// line
			add('H');
			add('h');
			add('V');
			add('v');// line
			add('C');
			add('c');// bezier cubic
			add('S');
			add('s');// bezier cubic smooth
			add('Q');
			add('q');// bezier quadratic
			add('T');
			add('t');// bezier quadratic smooth
			add('A');
			add('a');// arc
		}
	};

	static Set<Character> knownNumbers = new HashSet<Character>() {
		{
			add('+');
			add('-');
			add('.');
			add('0');
			add('1');
			add('2');
			add('3');
			add('4');
			add('5');
			add('6');
			add('7');
			add('8');
			add('9');
			add('e');
			add('E');
		}
	};

	@Override
	public String tagName() {
		return "path";
	}

	/**
	 * A token is a command only if it is exactly one character in knownCommands, so number tokens
	 * and multi-character fragments never switch the current command.
	 */
	private static boolean isCommand(String cmd) {
		return cmd.length() == 1 && knownCommands.contains(cmd.charAt(0));
	}

	/**
	 * buildBL uses this to decide whether S/s reflects the previous second handle. Q, q, T and t
	 * are not included, so after them the smooth cubic's first handle is the start point itself.
	 */
	private static boolean isCubicCommand(String cmd) {
		return "C".equals(cmd) || "c".equals(cmd) || "S".equals(cmd) || "s".equals(cmd);
	}

	/**
	 * Two passes. The first splits on commas and whitespace and peels a command letter off the
	 * front or back of each token. The second scans each multi-character token for command letters
	 * embedded in it, and for a '-' that starts a new number. Example "M10-5L3,4": the first pass
	 * gives M, "10-5L3", 4; the second gives M, 10, -5, L, 3, 4. Empty data yields an empty list.
	 */
	public static List<String> parseData(String data) {
		List<String> cmds = new ArrayList<String>();
		// first split by spaces and comma
		String[] tokens = data.split(",|\\s");
		for (String token : tokens) {
			token = token.trim();
			if (token.length() > 0) {
				// Only one leading or one trailing letter is split here; letters inside the token
				// are left to the second pass.
				if (knownCommands.contains(token.charAt(0))) {
					cmds.add("" + token.charAt(0));
					String p2 = token.substring(1).trim();
					if (p2.length() > 0) {
						cmds.add(p2);
					}
				} else if (knownCommands.contains(token.charAt(token.length() - 1))) {
					String p2 = token.substring(0, token.length() - 1).trim();
					if (p2.length() > 0) {
						cmds.add(p2);
					}
					cmds.add("" + token.charAt(token.length() - 1));
				} else {
					cmds.add(token);
				}
			}
		}
		List<String> result = new ArrayList<String>();
		for (String s : cmds) {
			// Single-character tokens (a lone letter or digit) need no further splitting.
			if (s.length() == 1) {
				result.add(s);
			} else {
				// idx is declared outside the loop so the tail after the last split point can be
				// taken once the scan ends.
				int idx, lastIdx = 0;
				for (idx = 0; idx < s.length(); idx++) {
					char c = s.charAt(idx);
					// An embedded letter ends the pending number and becomes its own token;
					// lastIdx skips past the letter.
					if (knownCommands.contains(c)) {
						String before = s.substring(lastIdx, idx).trim();
						if (before.length() > 0) {
							result.add(before);
						}
						result.add("" + c);
						lastIdx = idx + 1;
					}
					if (idx > 0) {
						char prevChar = s.charAt(idx - 1);
						// A '-' begins a new number unless it follows 'e' or 'E', so "1e-3" stays
						// whole while "10-5" splits. The idx > 0 test means a leading sign never
						// produces an empty split.
						if (c == '-') {
							if (prevChar != 'e' && prevChar != 'E') {
								String before = s.substring(lastIdx, idx).trim();
								if (before.length() > 0) {
									result.add(before);
								}

								// lastIdx points at the '-' itself, so the sign stays with the
								// number that follows.
								lastIdx = idx;
							}
						}
					}
				}
				// Emits whatever follows the last split point, such as the "3" in "-5L3".
				if (lastIdx < idx) {
					String before = s.substring(lastIdx, idx).trim();
					if (before.length() > 0) {
						result.add(before);
					}
				}
			}
		}
		cmds = result;
		return cmds;
	}

	/**
	 * Each build method creates and fills only its own field.
	 */
	BLineFigure figureBL;
	OvalFigure figureOval;
	PathFigure figurePath;

	@Override
	public AbstractFigure toAbstractFigure() {
		// The checks run in sequence and each overwrites af, so if several fields are set the path
		// figure wins over the oval, which wins over the BLine. The result is null if no build has
		// run.
		AbstractFigure af = null;
		if (figureBL != null) {
			af = figureBL;
		}
		if (figureOval != null) {
			af = figureOval;
		}
		if (figurePath != null) {
			af = figurePath;
		}
		return af;
	}

	@Override
	protected void build(Attributes attrs) {
		// An Inkscape arc with neither start nor end attribute is a full ellipse. It is rebuilt
		// from its sodipodi centre and radii, and the "d" data is ignored.
		if (Config.importInkscapeSupport) {
			String t = attrs.getValue("sodipodi:type");
			if ("arc".equals(t) && attrs.getValue("sodipodi:start") == null && attrs.getValue("sodipodi:end") == null) {
				buildOval(attrs);
				return;
			}
		}
		if (Config.importBlineApprox) {
			buildBL(attrs);
		} else {
			buildPath(attrs);
		}
	}

	/**
	 * Reads the four sodipodi attributes and copies them unchanged into a new OvalFigure.
	 */
	protected void buildOval(Attributes attrs) {
		figureOval = new OvalFigure();
		float cx = getNumberSimple(attrs.getValue("sodipodi:cx"));
		float cy = getNumberSimple(attrs.getValue("sodipodi:cy"));
		float rx = getNumberSimple(attrs.getValue("sodipodi:rx"));
		float ry = getNumberSimple(attrs.getValue("sodipodi:ry"));

		figureOval.cx = cx;
		figureOval.cy = cy;
		figureOval.rx = rx;
		figureOval.ry = ry;
	}

	protected void buildPath(Attributes attrs) {
		figurePath = new PathFigure();
		String data = attrs.getValue("d");
		SVGPath.buildPathActions(data, figurePath);
	}

	/**
	 * Appends vertices through addVertexAfter, chaining each onto currVertex. currVertex starts
	 * null, so the first vertex goes after null. Cubic handles are stored on vertices, quadratics
	 * are raised to cubics, and arcs are flattened into points. prevCommand holds the command in
	 * effect at the start of the previous iteration, after any M to L rewrite.
	 */
	protected void buildBL(Attributes attrs) {
		figureBL = new BLineFigure();
		String data = attrs.getValue("d");
		List<String> cmds = parseData(data);
		int idx = 0;
		float currX = 0, currY = 0;
		float prevCX2 = 0, prevCY2 = 0;
		float prevQX = 0, prevQY = 0;
		float startX = 0, startY = 0;
		String currCommand = null;
		String prevCommand = null;
		BLineFigure.Vertex currVertex = null;

		// Each branch consumes exactly its own argument tokens. The final else only runs while no
		// command has been seen yet, skipping leading numbers one by one.
		while (idx < cmds.size()) {
			prevCommand = currCommand;
			String cmd = cmds.get(idx);
			// When the token is a number, the current command is kept and applies to the next
			// group of arguments, as SVG implicit repetition requires.
			if (isCommand(cmd)) {
				currCommand = cmd;
				idx++;
			}
			if ("M".equals(currCommand)) {
				// move to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				// A move appends a vertex to the same chain, so several subpaths end up as one
				// BLine figure.
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0, 0, 0);
				startX = currX;
				startY = currY;
				// Further coordinate pairs after a move are treated as line-to, so currCommand
				// switches to L (or l in the relative branch).
				currCommand = "L";
			} else if ("m".equals(currCommand)) {
				// move to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0, 0, 0);
				startX = currX;
				startY = currY;
				currCommand = "l";
			} else if ("Z".equals(currCommand) || "z".equals(currCommand)) {
				// close path action
				figureBL.loop = true;
				currX = startX;
				currY = startY;
				// maybe need to add some currV point?...
			} else if ("C".equals(currCommand)) {
				// bezier cubic
				// absolute coordinates
				float c1x = getNumber(cmds.get(idx++));
				float c1y = getNumber(cmds.get(idx++));
				float c2x = getNumber(cmds.get(idx++));
				float c2y = getNumber(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				// The second handle is saved so a following S/s can reflect it.
				prevCX2 = c2x;
				prevCY2 = c2y;
			} else if ("c".equals(currCommand)) {
				// bezier cubic
				// relative coordinates
				float c1x = currX + getNumber(cmds.get(idx++));
				float c1y = currY + getNumber(cmds.get(idx++));
				float c2x = currX + getNumber(cmds.get(idx++));
				float c2y = currY + getNumber(cmds.get(idx++));
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
			} else if ("S".equals(currCommand)) {
				// bezier cubic smooth
				// absolute coordinates
				float c2x = getNumber(cmds.get(idx++));
				float c2y = getNumber(cmds.get(idx++));

				// Smooth cubic: after C/c/S/s the first handle mirrors the previous second handle
				// through the start point, otherwise it is the start point itself. With start (10,10)
				// and previous handle (6,8), this gives (14,12).
				// It needs a current vertex, so a move must come first.
				float c1x = currVertex.x;
				float c1y = currVertex.y;
				if (isCubicCommand(prevCommand)) {
					c1x = 2 * currVertex.x - prevCX2;
					c1y = 2 * currVertex.y - prevCY2;
				}

				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
			} else if ("s".equals(currCommand)) {
				// bezier cubic smooth
				// relative coordinates
				float c2x = currX + getNumber(cmds.get(idx++));
				float c2y = currY + getNumber(cmds.get(idx++));

				// Same reflection as S. c2 was computed from currX and currY before they advance,
				// so it too is relative to the start point.
				float c1x = currVertex.x;
				float c1y = currVertex.y;
				if (isCubicCommand(prevCommand)) {
					c1x = 2 * currVertex.x - prevCX2;
					c1y = 2 * currVertex.y - prevCY2;
				}

				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
			} else if ("L".equals(currCommand)) {
				// line to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				// A line only appends a vertex; the previous vertex's handle fields are not
				// touched here.
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("l".equals(currCommand)) {
				// line to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("H".equals(currCommand)) {
				// line horizontal to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("h".equals(currCommand)) {
				// line horizontal to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("V".equals(currCommand)) {
				// line vertical to
				// absolute coordinates
				currY = getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("v".equals(currCommand)) {
				// line vertical to
				// relative coordinates
				currY += getNumber(cmds.get(idx++));
				currVertex = figureBL.addVertexAfter(currVertex, currX, currY, 0, 0);
			} else if ("Q".equals(currCommand)) {
				// bezier quadratic
				// absolute coordinates
				float cx = getNumber(cmds.get(idx++));
				float cy = getNumber(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				// Each cubic handle lies two thirds of the way from its endpoint toward the
				// quadratic control point. Example: start (0,0), control (3,6), end (6,0) gives c1
				// (2,4) and c2 (4,4).
				float c1x = currVertex.x + 2f * (cx - currVertex.x) / 3f;
				float c2x = currX + 2f * (cx - currX) / 3f;
				float c1y = currVertex.y + 2f * (cy - currVertex.y) / 3f;
				float c2y = currY + 2f * (cy - currY) / 3f;
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				// The converted second handle is kept as well, though a following S/s only
				// reflects handles left by C/c/S/s.
				prevCX2 = c2x;
				prevCY2 = c2y;
				// The quadratic control point is kept so a following T/t can reflect it.
				prevQX = cx;
				prevQY = cy;
			} else if ("q".equals(currCommand)) {
				// bezier quadratic
				// relative coordinates
				float cx = currX + getNumber(cmds.get(idx++));
				float cy = currY + getNumber(cmds.get(idx++));
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				float c1x = currVertex.x + 2f * (cx - currVertex.x) / 3f;
				float c2x = currX + 2f * (cx - currX) / 3f;
				float c1y = currVertex.y + 2f * (cy - currVertex.y) / 3f;
				float c2y = currY + 2f * (cy - currY) / 3f;
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
				prevQX = cx;
				prevQY = cy;
			} else if ("T".equals(currCommand)) {
				// bezier quadratic smooth
				// absolute coordinates
				float cx = 2 * currVertex.x - prevQX;
				float cy = 2 * currVertex.y - prevQY;
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				float c1x = currVertex.x + 2f * (cx - currVertex.x) / 3f;
				float c2x = currX + 2f * (cx - currX) / 3f;
				float c1y = currVertex.y + 2f * (cy - currVertex.y) / 3f;
				float c2y = currY + 2f * (cy - currY) / 3f;
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
				prevQX = cx;
				prevQY = cy;
			} else if ("t".equals(currCommand)) {
				// bezier quadratic smooth
				// relative coordinates
				float cx = 2 * currVertex.x - prevQX;
				float cy = 2 * currVertex.y - prevQY;
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				float c1x = currVertex.x + 2f * (cx - currVertex.x) / 3f;
				float c2x = currX + 2f * (cx - currX) / 3f;
				float c1y = currVertex.y + 2f * (cy - currVertex.y) / 3f;
				float c2y = currY + 2f * (cy - currY) / 3f;
				currVertex = proceedWithCubicBezier(currVertex, c1x, c1y, c2x, c2y, currX, currY);
				prevCX2 = c2x;
				prevCY2 = c2y;
				prevQX = cx;
				prevQY = cy;
			} else if ("A".equals(currCommand)) {
				// arc
				// absolute coordinates
				float rx = getNumber(cmds.get(idx++));
				float ry = getNumber(cmds.get(idx++));
				float ax = getNumber(cmds.get(idx++));
				// The flags are compared as token text, so only the exact token "1" is true and
				// anything else is false.
				boolean largeArc = "1".equals(cmds.get(idx++));
				boolean sweep = "1".equals(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				currVertex = proceedWithArc(currVertex, rx, ry, ax, largeArc, sweep, currX, currY);
			} else if ("a".equals(currCommand)) {
				// arc
				// relative coordinates
				float rx = getNumber(cmds.get(idx++));
				float ry = getNumber(cmds.get(idx++));
				float ax = getNumber(cmds.get(idx++));
				boolean largeArc = "1".equals(cmds.get(idx++));
				boolean sweep = "1".equals(cmds.get(idx++));
				// Only the endpoint is relative; radii and rotation are read as they stand.
				currX = currX + getNumber(cmds.get(idx++));
				currY = currY + getNumber(cmds.get(idx++));
				currVertex = proceedWithArc(currVertex, rx, ry, ax, largeArc, sweep, currX, currY);
			} else {
				idx++;
			}
		}
	}

	/**
	 * Adds a vertex for each point returned by SVGArcUtils.convertArcToPoliLine, in order, then
	 * one at the arc's endpoint, all with zero handle values. It returns the last vertex added so
	 * buildBL keeps chaining from it.
	 */
	private BLineFigure.Vertex proceedWithArc(BLineFigure.Vertex currVertex, float rx, float ry, float ax, boolean largeArc, boolean sweep, float currX2, float currY2) {
		List<float[]> points = SVGArcUtils.convertArcToPoliLine(currVertex.x, currVertex.y, rx, ry, ax, largeArc, sweep, currX2, currY2);
		for (float[] point : points) {
			currVertex = figureBL.addVertexAfter(currVertex, point[0], point[1], 0, 0);
		}
		currVertex = figureBL.addVertexAfter(currVertex, currX2, currY2, 0, 0);
		return currVertex;
	}

	/**
	 * The start vertex is changed in place, so currVertex must already exist and the path must
	 * begin with a move. The returned end vertex becomes buildBL's new currVertex.
	 */
	private BLineFigure.Vertex proceedWithCubicBezier(BLineFigure.Vertex currVertex, float c1x, float c1y, float c2x, float c2y, float currX2, float currY2) {
		// The outgoing handle of the start vertex and the incoming handle of the new end vertex are
		// set, each as an offset from its own vertex.
		currVertex.cdx = c1x - currVertex.x;
		currVertex.cdy = c1y - currVertex.y;

		currVertex = figureBL.addVertexAfter(currVertex, currX2, currY2, 0, 0, c2x - currX2, c2y - currY2);
		return currVertex;
	}

	/**
	 * Static counterpart of buildBL that fills the given PathFigure with actions. Smooth curves
	 * pass only their explicit points, so the PathFigure methods supply the reflected first
	 * handle.
	 */
	public static void buildPathActions(String pathData, PathFigure pf) {

		List<String> cmds = parseData(pathData);
		int idx = 0;
		float currX = 0, currY = 0;
		float startX = 0, startY = 0;
		String currCommand = null;

		float[] tmp2 = new float[2];
		while (idx < cmds.size()) {
			// get current point; after a close it is the start of the closed subpath
			PathAction pa = pf.getLastAction();
			if (pa instanceof CloseAction) {
				currX = startX;
				currY = startY;
			} else if (pa != null) {
				pa.getEndPoint(tmp2);
				currX = tmp2[0];
				currY = tmp2[1];
			}
			String cmd = cmds.get(idx);
			if (isCommand(cmd)) {
				currCommand = cmd;
				idx++;
			}
			if ("M".equals(currCommand)) {
				// move to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				pf.addMoveTo(currX, currY);
				startX = currX;
				startY = currY;
				currCommand = "L";
			} else if ("m".equals(currCommand)) {
				// move to
				// relative coordinates
				if (idx == 1) {
					currX = getNumber(cmds.get(idx++));
					currY = getNumber(cmds.get(idx++));
				} else {
					currX += getNumber(cmds.get(idx++));
					currY += getNumber(cmds.get(idx++));
				}
				pf.addMoveTo(currX, currY);
				startX = currX;
				startY = currY;
				currCommand = "l";
			} else if ("Z".equals(currCommand) || "z".equals(currCommand)) {
				// close path action
				pf.addCloseAction();
			} else if ("C".equals(currCommand)) {
				// bezier cubic
				// absolute coordinates
				float c1x = getNumber(cmds.get(idx++));
				float c1y = getNumber(cmds.get(idx++));
				float c2x = getNumber(cmds.get(idx++));
				float c2y = getNumber(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				pf.addCubicTo(c1x, c1y, c2x, c2y, currX, currY);
			} else if ("c".equals(currCommand)) {
				// bezier cubic
				// relative coordinates
				float c1x = currX + getNumber(cmds.get(idx++));
				float c1y = currY + getNumber(cmds.get(idx++));
				float c2x = currX + getNumber(cmds.get(idx++));
				float c2y = currY + getNumber(cmds.get(idx++));
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				pf.addCubicTo(c1x, c1y, c2x, c2y, currX, currY);
			} else if ("S".equals(currCommand)) {
				// bezier smooth cubic
				// absolute coordinates
				float c2x = getNumber(cmds.get(idx++));
				float c2y = getNumber(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				// Only the second handle and the endpoint are given; addSmoothCubicTo works out
				// the first handle.
				pf.addSmoothCubicTo(c2x, c2y, currX, currY);
			} else if ("s".equals(currCommand)) {
				// bezier smooth cubic
				// relative coordinates
				float c2x = currX + getNumber(cmds.get(idx++));
				float c2y = currY + getNumber(cmds.get(idx++));
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				pf.addSmoothCubicTo(c2x, c2y, currX, currY);
			} else if ("L".equals(currCommand)) {
				// line to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("l".equals(currCommand)) {
				// line to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("H".equals(currCommand)) {
				// line horizontal to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("h".equals(currCommand)) {
				// line horizontal to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("V".equals(currCommand)) {
				// line vertical to
				// absolute coordinates
				currY = getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("v".equals(currCommand)) {
				// line vertical to
				// relative coordinates
				currY += getNumber(cmds.get(idx++));
				pf.addLineTo(currX, currY);
			} else if ("Q".equals(currCommand)) {
				// bezier quadratic to
				// absolute coordinates
				float cx = getNumber(cmds.get(idx++));
				float cy = getNumber(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				pf.addQuadTo(cx, cy, currX, currY);
			} else if ("q".equals(currCommand)) {
				// bezier quadratic to
				// relative coordinates
				float cx = currX + getNumber(cmds.get(idx++));
				float cy = currY + getNumber(cmds.get(idx++));
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				pf.addQuadTo(cx, cy, currX, currY);
			} else if ("T".equals(currCommand)) {
				// bezier quadratic smooth to
				// absolute coordinates
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				// Only the endpoint is passed; the control point is left to addSmoothQuadTo.
				pf.addSmoothQuadTo(currX, currY);
			} else if ("t".equals(currCommand)) {
				// bezier quadratic smooth to
				// relative coordinates
				currX += getNumber(cmds.get(idx++));
				currY += getNumber(cmds.get(idx++));
				pf.addSmoothQuadTo(currX, currY);
			} else if ("A".equals(currCommand)) {
				// arc
				// absolute coordinates
				float rx = getNumber(cmds.get(idx++));
				float ry = getNumber(cmds.get(idx++));
				float ax = getNumber(cmds.get(idx++));
				boolean largeArc = "1".equals(cmds.get(idx++));
				boolean sweep = "1".equals(cmds.get(idx++));
				currX = getNumber(cmds.get(idx++));
				currY = getNumber(cmds.get(idx++));
				pf.addArcTo(rx, ry, ax, largeArc, sweep, currX, currY);
			} else if ("a".equals(currCommand)) {
				// arc
				// relative coordinates
				float rx = getNumber(cmds.get(idx++));
				float ry = getNumber(cmds.get(idx++));
				float ax = getNumber(cmds.get(idx++));
				boolean largeArc = "1".equals(cmds.get(idx++));
				boolean sweep = "1".equals(cmds.get(idx++));
				// As in buildBL, only the endpoint is relative; the radii, rotation and flags are
				// passed unchanged.
				currX = currX + getNumber(cmds.get(idx++));
				currY = currY + getNumber(cmds.get(idx++));
				pf.addArcTo(rx, ry, ax, largeArc, sweep, currX, currY);
			} else {
				// Reached only before the first command letter, to skip stray leading numbers.
				idx++;
			}
		}
	}

}
