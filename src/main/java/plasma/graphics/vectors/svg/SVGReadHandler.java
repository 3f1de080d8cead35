/*
 * Builds editor figures from an SVG document, acting as a SAX handler. startElement takes each
 * element that SVGMap turns into a figure and fills in its id, name, style, transform and shape
 * data from the attributes. It then adds the figure to the top-level list or to the group on top
 * of the group stack. Gradient definitions are gathered across a gradient start tag, its stop tags
 * and its end tag, then stored in gradientMap, so a fill or stroke can only use a gradient whose
 * end tag came earlier. characters() appends text to the open text figure and reads the desc
 * marker, and endElement pops groups, ends text collection and stores finished gradients.
 */
package plasma.graphics.vectors.svg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.PathFigure;

@Deprecated
public class SVGReadHandler extends DefaultHandler {
	// general
	public float w, h;
	/**
	 * Top-level figures in document order; figures inside an open group go to that group instead.
	 */
	public List<AbstractFigure> figures = new ArrayList<AbstractFigure>();
	/**
	 * Groups whose start tag is open; the top one receives each new figure, and endElement pops
	 * one on every g end tag.
	 */
	private Stack<GroupFigure> group = new Stack<GroupFigure>();

	// text
	TextFigure textFigure;
	/**
	 * Set by a desc start tag so that the next characters() call checks for the format marker,
	 * then cleared there.
	 */
	boolean desc;
	/**
	 * True when the first text chunk after a desc start tag lacks "format 2.0"; it stays false if
	 * no desc element is seen.
	 */
	protected boolean oldFormat;

	// gradient
	private Map<String, Gradient> gradientMap = new HashMap<String, Gradient>();
	/**
	 * Gradient being built between its start and end tags; it is null outside them, so stop tags
	 * elsewhere are ignored.
	 */
	private Gradient currentGradient;
	private String currentGradientId;
	/**
	 * Stop colors and offsets in tag order, turned into arrays at the gradient end tag.
	 */
	private List<Integer> currentGradientColors;
	private List<Float> currentGradientPoints;

	// assets
	private Context ctx;
	/**
	 * Chooses where image hrefs are opened: under examples/ in the app assets, or in the folder of
	 * loadFileName on disk.
	 */
	private boolean loadFromAssets;
	private String loadFileName;

	/**
	 * loadFileName is only read for images when loadFromAssets is false; its part up to the last
	 * '/' is used as the image folder.
	 */
	public SVGReadHandler(Context ctx, boolean loadFromAssets, String loadFileName) {
		this.ctx = ctx;
		this.loadFromAssets = loadFromAssets;
		this.loadFileName = loadFileName;
	}

	/**
	 * Resolves name against folder through canonical paths and throws IOException when the result
	 * is not under the folder, so a name such as ../x that climbs out is refused. The base gets a
	 * trailing separator before the prefix check so that a sibling folder like /docs2 does not
	 * pass as inside /docs.
	 */
	private static File resolveInFolder(String folder, String name) throws IOException {
		File base = new File(folder + "/").getCanonicalFile();
		File target = new File(folder + "/" + name).getCanonicalFile();
		String basePath = base.getPath();
		// Canonical paths drop the trailing separator except at the root, so one is added only
		// when missing.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Image is outside of the document folder: " + name);
		}
		return target;
	}

	/**
	 * Reads the three integers inside rgb(...) as red, green and blue with alpha 255; a value
	 * without rgb( gives 0. Example: "rgb(255, 0, 10)" yields Color.rgb(255,0,10), and callers may
	 * replace the alpha afterwards.
	 */
	private int parseRgbAttribute(String rgb) {
		int idx, color = 0;
		if ((idx = rgb.indexOf("rgb(")) >= 0) {
			idx = idx + 4;
			// The first ')' in the string ends the value list, so the numbers must follow rgb(
			// directly.
			int idx2 = rgb.indexOf(')');
			String[] values = rgb.substring(idx, idx2).split(",");
			color = Color.rgb(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()), Integer
					.parseInt(values[2].trim()));
		}
		return color;
	}

	/**
	 * Looks up the id inside url(#...) in gradientMap; an unknown id or a string without url(#
	 * returns null, and callers then fall back to a plain color.
	 */
	private Gradient parseGradientReference(String ref) {
		int idx;
		Gradient g = null;
		if ((idx = ref.indexOf("url(#")) >= 0) {
			idx = idx + 5;
			int idx2 = ref.indexOf(')');
			String s = ref.substring(idx, idx2);
			g = gradientMap.get(s);
			// use a copy of the referenced gradient
			if (g != null) {
				// A new Gradient is built per referencing figure, so figures do not hold the
				// instance kept in the map.
				g = new Gradient(g);
			}
		}
		return g;
	}

	/**
	 * Starts from identity values and, for matrix(a,b,c,d,e,f), puts a and d into the scale slots,
	 * b and c into the skew slots and e and f into translation; other transform forms return the
	 * identity. Example: matrix(1,0,0,1,10,20) is a pure shift by 10,20.
	 */
	private Matrix parseMatrix(String transform) {
		float[] tmp = new float[9];
		Matrix m = new Matrix();
		// Reading the identity first keeps the last row at 0,0,1 when setValues writes the array
		// back.
		m.getValues(tmp);
		int idx;
		if ((idx = transform.indexOf("matrix(")) >= 0) {
			idx = idx + 7;
			int idx2 = transform.indexOf(')');
			String s = transform.substring(idx, idx2);
			String[] ts = s.split(",");
			tmp[Matrix.MSCALE_X] = Float.parseFloat(ts[0].trim());
			tmp[Matrix.MSKEW_Y] = Float.parseFloat(ts[1].trim());
			tmp[Matrix.MSKEW_X] = Float.parseFloat(ts[2].trim());
			tmp[Matrix.MSCALE_Y] = Float.parseFloat(ts[3].trim());
			tmp[Matrix.MTRANS_X] = Float.parseFloat(ts[4].trim());
			tmp[Matrix.MTRANS_Y] = Float.parseFloat(ts[5].trim());
			m.setValues(tmp);
		}
		return m;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);
		if (textFigure != null) {
			// SAX may split the text into several chunks, for example at an entity. Each one is
			// appended until the end tag clears the field.
			textFigure.text += text;
		}
		// Only the first chunk after a desc start tag is examined, since the flag is cleared at
		// once.
		if (desc) {
			oldFormat = !text.contains("format 2.0");
			desc = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Width and height must be plain numbers; a missing one defaults to 500.
		if ("svg".equalsIgnoreCase(localName)) {
			String s = attributes.getValue("width");
			if (s != null) {
				w = Float.parseFloat(s);
			}
			else {
				w = 500;
			}
			s = attributes.getValue("height");
			if (s != null) {
				h = Float.parseFloat(s);
			}
			else {
				h = 500;
			}
		}
		else {

			// The flag is set before the figure lookup; the desc element then goes through the
			// same path as any other tag.
			if ("desc".equalsIgnoreCase(localName)) {
				desc = true;
			}

			// A null result means the tag is not a figure, and the else branch checks for gradient
			// definitions instead.
			AbstractFigure f = SVGMap.createFigureByTagName(localName, attributes);
			if (f != null) {

				// id
				String s = attributes.getValue("layerId");
				// A stored id pushes the shared counter past itself so that ids handed out later
				// cannot repeat it: layerId 7 with counter 3 sets the counter to 8. Figures
				// without an id take the counter's current value and advance it.
				if (s != null) {
					long l = Long.parseLong(s);
					if (l >= FiguresConfig.idCounter) {
						FiguresConfig.idCounter = l + 1;
					}
					f.setId(l);
				}
				else {
					f.setId(FiguresConfig.idCounter++);
				}

				// name
				String name = attributes.getValue("layerName");
				if (name == null) {
					// Default name is the class simple name plus the id, for example RectFigure-8.
					name = f.getClass().getSimpleName() + "-" + f.getId();
				}
				f.setName(name);

				// visible
				s = attributes.getValue("layerVisible");
				if (s != null) {
					f.setVisible(Boolean.parseBoolean(s));
				}

				// locked
				s = attributes.getValue("layerLocked");
				if (s != null) {
					f.setLocked(Boolean.parseBoolean(s));
				}

				// stroke size
				s = attributes.getValue("stroke-width");
				if (s != null) {
					f.setStrokeWidthPx(Float.parseFloat(s));
				}
				else {
					// A missing stroke-width gives 2 px.
					f.setStrokeWidthPx(2);
				}

				// fill
				int ifillcolor = 0;
				Gradient fillGradient = null;
				s = attributes.getValue("fill");
				// A value starting with url selects a gradient; anything else is read as rgb(...),
				// and unrecognised text leaves 0.
				if (s != null) {
					if (s.startsWith("url")) {
						fillGradient = parseGradientReference(s);
					}
					else {
						ifillcolor = parseRgbAttribute(s);
					}
				}
				s = attributes.getValue("fill-opacity");
				if (s != null) {
					// Opacity becomes the top byte: 0.5 gives round(127.5) = 128, so alpha 0x80
					// replaces the color's alpha while its RGB bits stay.
					int alpha = (Math.round(255 * Float.parseFloat(s))) << 24;
					ifillcolor = (ifillcolor & 0x00ffffff) | alpha;
				}
				// A gradient takes precedence; the opacity-adjusted color is then not used.
				if (fillGradient != null) {
					f.setFillGradient(fillGradient);
				}
				else {
					f.setFillColor(ifillcolor);
				}

				// stroke
				int istrokeColor = 0;
				Gradient strokeGradient = null;
				s = attributes.getValue("stroke");
				if (s != null) {
					if (s.startsWith("url")) {
						strokeGradient = parseGradientReference(s);
					}
					else {
						istrokeColor = parseRgbAttribute(s);
					}
				}
				s = attributes.getValue("stroke-opacity");
				if (s != null) {
					int alpha = (Math.round(255 * Float.parseFloat(s))) << 24;
					istrokeColor = (istrokeColor & 0x00ffffff) | alpha;
				}
				if (strokeGradient != null) {
					f.setStrokeGradient(strokeGradient);
				}
				else {
					// Without a stroke attribute the color stays 0, fully transparent, unless
					// stroke-opacity adds alpha to black.
					f.setColor(istrokeColor);
				}

				// stroke cap
				s = attributes.getValue("stroke-linecap");
				if (s != null) {
					// butt, round and square match Paint.Cap after upper-casing; any other value
					// makes valueOf throw IllegalArgumentException.
					f.setStrokeCap(Paint.Cap.valueOf(s.toUpperCase()));
				}

				// stroke join
				s = attributes.getValue("stroke-linejoin");
				if (s != null) {
					// miter, round and bevel match Paint.Join after upper-casing; other values
					// throw IllegalArgumentException.
					f.setStrokeJoin(Paint.Join.valueOf(s.toUpperCase()));
				}

				// stroke mitter
				s = attributes.getValue("stroke-miterlimit");
				if (s != null) {
					f.setStrokeMitter(Float.parseFloat(s));
				}

				// transform
				s = attributes.getValue("transform");
				if (s != null) {
					// The parsed matrix is copied into the figure's own transformation object
					// rather than replacing it.
					f.getTransformation().set(parseMatrix(s));
				}

				// parse path
				if (f instanceof BLineFigure) {
					BLineFigure bline = (BLineFigure) f;

					// The d attribute is split on single whitespace characters; only absolute M
					// and C tokens are acted on, and any other token is stepped over one at a
					// time.
					s = attributes.getValue("d");

					String[] ts = s.split("\\s");
					int i = 0;
					float x, y;
					float c1x, c1y, c2x, c2y;
					BLineFigure.Vertex v = null;
					while (i < ts.length) {
						// string <- tag
						String tag = ts[i++];
						// M <- move
						if ("M".equals(tag)) {
							x = Float.parseFloat(ts[i++]);
							y = Float.parseFloat(ts[i++]);
							// new vertex with different move type
							v = bline.addVertexAfter(v, x, y, 0, 0, 0, 0);
							// The first vertex keeps move false; every later M starts a new
							// subpath, marked by move true.
							v.move = v != bline.first;
						}
						// C <- cubic
						if ("C".equals(tag)) {
							c1x = Float.parseFloat(ts[i++]);
							c1y = Float.parseFloat(ts[i++]);
							c2x = Float.parseFloat(ts[i++]);
							c2y = Float.parseFloat(ts[i++]);
							x = Float.parseFloat(ts[i++]);
							y = Float.parseFloat(ts[i++]);
							// set right control point for last vertex (cubic curve)
							v.cdx = c1x - v.x;
							v.cdy = c1y - v.y;
							// new vertex with the left control point
							v = bline.addVertexAfter(v, x, y, 0, 0, c2x - x, c2y - y);
						}
					}
					// the first vertex equals last vertex
					if (v.x == bline.first.x && v.y == bline.first.y) {
						// copy some properties
						bline.first.move = v.move;
						// Only the incoming offsets are carried over, since the first vertex
						// already holds its outgoing ones from the first C.
						bline.first.c2dx = v.c2dx;
						bline.first.c2dy = v.c2dy;
						// remove which is not needed
						bline.removeVertex(v);
						// set loop flag
						bline.loop = true;
					}

					// reset vertex types
					bline.resetVertexTypes();

					// parse vertex groups
					String idxGroupsString = attributes.getValue("vertexGroups");
					// Groups are separated by ';' and indices by ','; blank pieces and empty
					// groups are dropped, so "0,1; 2 ;;" gives {{0,1},{2}}. Equal groups collapse
					// in the set, and the groups are set only when at least one remains.
					if (idxGroupsString != null) {
						// set of vertex groups
						Set<Set<Integer>> idxGroups = new HashSet<Set<Integer>>();
						// array of non-trimmed tokens - groups
						String[] groupArray = idxGroupsString.split(";");
						// for every group token
						for (String groupString : groupArray) {
							if (groupString != null) {
								// group token with trimmed whitespaces
								groupString = groupString.trim();
								// trimmed token is not empty
								if (groupString.length() > 0) {
									// array of non-trimmed tokens - indices
									String[] idxArray = groupString.split(",");
									// set of vertex indices - one group
									Set<Integer> idxGroup = new HashSet<Integer>();
									// for every index token
									for (String idxString : idxArray) {
										if (idxString != null) {
											// index token with trimmed whitespaces
											idxString = idxString.trim();
											// trimmed token is not empty
											if (idxString.length() > 0) {
												// add index to the group
												idxGroup.add(Integer.parseInt(idxString));
											}
										}
									}
									if (idxGroup.size() > 0) {
										idxGroups.add(idxGroup);
									}
								}
							}
						}
						if (idxGroups.size() > 0) {
							bline.setVertexGroups(idxGroups);
						}
					}
				}

				// oval
				if (f instanceof OvalFigure) {
					OvalFigure oval = (OvalFigure) f;

					// Center and radii keep the figure's defaults when an attribute is absent.
					s = attributes.getValue("cx");
					if (s != null) {
						oval.cx = Float.parseFloat(s);
					}

					s = attributes.getValue("cy");
					if (s != null) {
						oval.cy = Float.parseFloat(s);
					}

					s = attributes.getValue("rx");
					if (s != null) {
						oval.rx = Float.parseFloat(s);
					}

					s = attributes.getValue("ry");
					if (s != null) {
						oval.ry = Float.parseFloat(s);
					}
				}

				// rect
				if (f instanceof RectFigure) {
					RectFigure rect = (RectFigure) f;

					// x and y are read before width and height because right and bottom are
					// computed from them: x 5 with width 20 gives right 25.
					s = attributes.getValue("x");
					if (s != null) {
						rect.rect.left = Float.parseFloat(s);
					}

					s = attributes.getValue("y");
					if (s != null) {
						rect.rect.top = Float.parseFloat(s);
					}

					s = attributes.getValue("width");
					if (s != null) {
						rect.rect.right = rect.rect.left + Float.parseFloat(s);
					}

					s = attributes.getValue("height");
					if (s != null) {
						rect.rect.bottom = rect.rect.top + Float.parseFloat(s);
					}

					s = attributes.getValue("rx");
					if (s != null) {
						rect.rx = Float.parseFloat(s);
					}

					s = attributes.getValue("ry");
					if (s != null) {
						rect.ry = Float.parseFloat(s);
					}

					// An ImageFigure is a RectFigure, so an image gets the rect fields above
					// before its href is loaded.
					if (rect instanceof ImageFigure) {
						ImageFigure img = (ImageFigure) rect;

						s = attributes.getValue("xlink:href");
						if (s != null) {
							InputStream is = null;
							try {
								// On disk the href is resolved inside the folder of loadFileName;
								// from assets it is opened under examples/.
								if (!loadFromAssets) {
									String folder = loadFileName.substring(0, loadFileName.lastIndexOf('/') + 1);
									is = new FileInputStream(resolveInFolder(folder, s));
								}
								else {
									is = ctx.getAssets().open("examples/" + s);
								}
								// Any exception while opening or decoding leaves bitmap as it was;
								// the stream is closed in finally either way.
								img.bitmap = BitmapFactory.decodeStream(is);
							} catch (Exception e) {
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (Exception e) {
									}
								}
							}

							// parsing aspect ratio
							s = attributes.getValue("preserveAspectRatio");
							// The checks are independent and later ones win, so a value containing
							// both slice and none ends with aspectRatio 2. xMid and yMid match
							// none of them and leave the alignments unchanged.
							if (s != null) {
								s = s.toLowerCase();
								if (s.contains("slice")) {
									img.aspectRatio = 1;
								}
								if (s.contains("none")) {
									img.aspectRatio = 2;
								}
								if (s.contains("xmin")) {
									img.xAlign = -1;
								}
								if (s.contains("xmax")) {
									img.xAlign = 1;
								}
								if (s.contains("ymin")) {
									img.yAlign = -1;
								}
								if (s.contains("ymax")) {
									img.yAlign = 1;
								}
							}
						}
					}
				}

				// text
				if (f instanceof TextFigure) {
					TextFigure tf = (TextFigure) f;

					s = attributes.getValue("font-size");
					if (s != null) {
						tf.setFontSizeInPx(Float.parseFloat(s));
					}

					s = attributes.getValue("font-weight");
					if (s != null) {
						s = s.toLowerCase();
						// Any weight containing bold counts, so bolder also sets isBold, while
						// numeric weights set it false.
						tf.isBold = s.contains("bold");
					}

					s = attributes.getValue("font-style");
					if (s != null) {
						s = s.toLowerCase();
						tf.isItalic = s.contains("italic");
					}

					s = attributes.getValue("text-decoration");
					if (s != null) {
						s = s.toLowerCase();
						// One attribute may carry both decorations, as in "underline
						// line-through".
						tf.isUnderline = s.contains("underline");
						tf.isStrike = s.contains("line-through");
					}

					s = attributes.getValue("x");
					if (s != null) {
						tf.x = Float.parseFloat(s);
					}

					s = attributes.getValue("y");
					if (s != null) {
						tf.y = Float.parseFloat(s);
					}

					// Marks the figure so that the characters() calls up to the next end tag
					// append its text content.
					textFigure = tf;
				}

				// path
				if (f instanceof PathFigure) {
					// Unlike the BLine branch, tokens are trimmed and matched in an else-if chain
					// for absolute M, L, C, S, Q, T, A and Z. Unknown tokens, including empty ones
					// left by repeated spaces, are skipped.
					PathFigure pf = (PathFigure) f;

					float x, y;
					float cx1, cy1, cx2, cy2;

					String d = attributes.getValue("d");
					String[] ts = d.split("\\s");
					int i = 0;
					while (i < ts.length) {
						// string <- tag
						String tag = ts[i++].trim();
						// M <- move
						if ("M".equals(tag)) {
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addMoveTo(x, y);
						}
						// L <- line
						else if ("L".equals(tag)) {
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addLineTo(x, y);
						}
						// C <- cubic
						else if ("C".equals(tag)) {
							cx1 = Float.parseFloat(ts[i++].trim());
							cy1 = Float.parseFloat(ts[i++].trim());
							cx2 = Float.parseFloat(ts[i++].trim());
							cy2 = Float.parseFloat(ts[i++].trim());
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addCubicTo(cx1, cy1, cx2, cy2, x, y);
						}
						// S <- smooth cubic
						else if ("S".equals(tag)) {
							cx2 = Float.parseFloat(ts[i++].trim());
							cy2 = Float.parseFloat(ts[i++].trim());
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addSmoothCubicTo(cx2, cy2, x, y);
						}
						// Q <- quad
						else if ("Q".equals(tag)) {
							cx1 = Float.parseFloat(ts[i++].trim());
							cy1 = Float.parseFloat(ts[i++].trim());
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addQuadTo(cx1, cy1, x, y);
						}
						// T <- smooth quad
						else if ("T".equals(tag)) {
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addSmoothQuadTo(x, y);
						}
						// A <- arc
						else if ("A".equals(tag)) {
							float rx = Float.parseFloat(ts[i++].trim());
							float ry = Float.parseFloat(ts[i++].trim());
							float angle = Float.parseFloat(ts[i++].trim());
							// Arc flags count as true only for the exact token 1.
							boolean largeArch = "1".equals(ts[i++].trim());
							boolean sweep = "1".equals(ts[i++].trim());
							x = Float.parseFloat(ts[i++].trim());
							y = Float.parseFloat(ts[i++].trim());
							pf.addArcTo(rx, ry, angle, largeArch, sweep, x, y);
						}
						// Z <- close
						else if ("Z".equals(tag)) {
							pf.addCloseAction();
						}
					}
				}

				// add figure
				if (group.isEmpty()) {
					figures.add(f);
				}
				else {
					group.peek().addFigure(f);
				}

				// group
				if (f instanceof GroupFigure) {
					group.push((GroupFigure) f);
				}
			}
			else {
				// gradient
				if ("linearGradient".equals(localName) || "radialGradient".equals(localName)) {
					// gradient object
					currentGradientId = attributes.getValue("id");
					currentGradient = new Gradient();

					// Radial gradients take their start point from cx, cy and their end point from
					// rX, rY; linear ones use x1, y1 and x2, y2.
					if ("radialGradient".equals(localName)) {
						// put to type
						currentGradient.type = 1;
						// parse parameters
						String cx, cy, cxx, cyy, r;
						cx = attributes.getValue("cx");
						cy = attributes.getValue("cy");
						r = attributes.getValue("r");
						cxx = attributes.getValue("rX");
						cyy = attributes.getValue("rY");
						// put to gradient
						currentGradient.pointStart.x = Float.parseFloat(cx);
						currentGradient.pointStart.y = Float.parseFloat(cy);
						currentGradient.pointEnd.x = Float.parseFloat(cxx);
						currentGradient.pointEnd.y = Float.parseFloat(cyy);
					}
					else {
						// parse parameters
						String x1, x2, y1, y2;
						x1 = attributes.getValue("x1");
						x2 = attributes.getValue("x2");
						y1 = attributes.getValue("y1");
						y2 = attributes.getValue("y2");
						// put to gradient
						currentGradient.pointStart.x = Float.parseFloat(x1);
						currentGradient.pointStart.y = Float.parseFloat(y1);
						currentGradient.pointEnd.x = Float.parseFloat(x2);
						currentGradient.pointEnd.y = Float.parseFloat(y2);
					}

					// tile mode
					String mode = attributes.getValue("spreadMethod");
					// Any other or missing spreadMethod keeps the Gradient's default mode.
					if ("pad".equals(mode)) {
						currentGradient.mode = Shader.TileMode.CLAMP;
					}
					if ("reflect".equals(mode)) {
						currentGradient.mode = Shader.TileMode.MIRROR;
					}
					if ("repeat".equals(mode)) {
						currentGradient.mode = Shader.TileMode.REPEAT;
					}

					// points
					currentGradientColors = new ArrayList<Integer>();
					currentGradientPoints = new ArrayList<Float>();
				}

				// gradient stop
				if (currentGradient != null && "stop".equals(localName)) {
					// parse parameters
					String offset, color, opacity;

					// Offset and opacity are parsed as plain numbers: offset 0.5 with stop-color
					// rgb(0,0,255) and opacity 1 adds 0.5 and 0xFF0000FF.
					offset = attributes.getValue("offset");
					color = attributes.getValue("stop-color");
					opacity = attributes.getValue("stop-opacity");

					// put to gradient
					currentGradientPoints.add(Float.parseFloat(offset));

					int gradColor = parseRgbAttribute(color);
					int alpha = (Math.round(255 * Float.parseFloat(opacity))) << 24;
					gradColor = (gradColor & 0x00ffffff) | alpha;

					currentGradientColors.add(gradColor);
				}

			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// group
		if ("g".equals(localName)) {
			// Each g end tag pops the innermost open group, and later figures go to the next outer
			// group or the top level.
			GroupFigure figure = group.pop();
		}

		// text
		if (textFigure != null) {
			// Any end tag, not only the text figure's own, stops text collection.
			textFigure = null;
		}

		// gradient
		if ("linearGradient".equals(localName) || "radialGradient".equals(localName)) {
			// prepare point
			float[] points = new float[currentGradientPoints.size()];
			// Converts the collected stops into arrays in tag order before the gradient is
			// registered under its id; a repeated id replaces the earlier definition.
			for (int i = 0; i < points.length; i++) {
				points[i] = currentGradientPoints.get(i);
			}
			// prepare colors
			int[] colors = new int[currentGradientColors.size()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = currentGradientColors.get(i);
			}
			// put to gradient
			currentGradient.colors = colors;
			currentGradient.pointsPositions = points;
			// put to map
			gradientMap.put(currentGradientId, currentGradient);
			// clear
			currentGradientColors = null;
			currentGradientPoints = null;
			currentGradientId = null;
			// Clearing currentGradient makes stop tags outside a gradient be ignored.
			currentGradient = null;
		}
	}
}
