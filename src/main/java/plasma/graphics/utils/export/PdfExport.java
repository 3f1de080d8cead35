/*
 * Writes figures into a PDF document as a page of drawing operators. addPage() first registers
 * every gradient, font and image of the figures as document resources, storing their aliases in a
 * map keyed by figure id. It then adds a page whose draw() callback turns each visible leaf figure
 * into PDF operators: it rescales px to pt, flips the figure vertically, sets colors, gradients
 * and line style, and applies the figure's transform. After that it emits an image, text or path.
 * Resources are registered from the original figures while drawing works on copies, so lookups use
 * the copies' getId() against keys built from the originals. Interruption inside library callbacks
 * is thrown as a RuntimeException wrapping InterruptedException.
 */
package plasma.graphics.utils.export;

import android.graphics.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrino.pdfwriter.CanvasStreamData;
import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.PdfMediabox;
import net.fenrino.pdfwriter.img.ImageGrayStreamData;
import net.fenrino.pdfwriter.img.ImageRGBStreamData;
import net.fenrino.pdfwriter.shaders.Shader;
import net.fenrino.pdfwriter.shaders.SimpleLinearGradient;
import net.fenrino.pdfwriter.shaders.SimpleRadialGradient;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.fonts.Font;
import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.graphics.vectors.path.QuadraticToAction;

public class PdfExport {
	/**
	 * Supplies the image's RGB samples pixel by pixel; row y is read from bitmap row bottom-1-y of
	 * the native bounds, so y = 0 is the last row inside the bounds.
	 */
	private static class ImageRGBLayer extends ImageRGBStreamData {
		ImageFigure img;
		private ImageRGBLayer(ImageFigure img) {
			this.img = img;
			this.setWidth(img.getNativeBounds().width());
			this.setHeight(img.getNativeBounds().height());
		}
		@Override
		public void setColor(byte[] color, int x, int y) {
		// Called once per pixel by the library; the override cannot throw a checked exception, so
		// interruption is wrapped in an unchecked one.
		if (Thread.interrupted()) {
			throw new RuntimeException(new InterruptedException());
		}
			int c = img.bitmap.getPixel(img.getNativeBounds().left + x, img.getNativeBounds().bottom - 1 - y);
			color[0] = (byte)Color.red(c);
			color[1] = (byte)Color.green(c);
			color[2] = (byte)Color.blue(c);
		}
	}
	
	/**
	 * Supplies the alpha channel as a one-byte gray image, with the same row order as the RGB
	 * layer; fillResourceMap() links it as that layer's mask.
	 */
	private static class ImageAlfaLayer extends ImageGrayStreamData {
		ImageFigure img;
		private ImageAlfaLayer(ImageFigure img) {
			this.img = img;
			this.setWidth(img.getNativeBounds().width());
			this.setHeight(img.getNativeBounds().height());
		}
		@Override
		public void setColor(byte[] color, int x, int y) {
		if (Thread.interrupted()) {
			throw new RuntimeException(new InterruptedException());
		}
			color[0] = (byte) Color.alpha(img.bitmap.getPixel(img.getNativeBounds().left + x,img.getNativeBounds().bottom - 1 - y));
		}
	}
	
	/**
	 * Returns PDF line cap codes: 0 butt, 1 round, 2 projecting square; any other cap falls back
	 * to 0.
	 */
	private static int getCap(AbstractFigure af) {
		int cap = 0;
		switch (af.getStrokeCap()) {
		case ROUND:
			cap = 1;
			break;
		case SQUARE:
			cap = 2;
			break;
		default:
			cap = 0;
			break;
		}
		return cap;
	}
	
	/**
	 * Returns PDF line join codes: 0 miter, 1 round, 2 bevel.
	 */
	private static int getJoin(AbstractFigure af) {
		int join = 0;
		switch (af.getStrokeJoin()) {
		case BEVEL:
			join = 2;
			break;
		case ROUND:
			join = 1;
			break;
		default:
			join = 0;
			break;
		}
		return join;
	}
	
	private static Shader convertShader(Gradient grad) {
		SimpleLinearGradient sh;
		// Type 0 is linear and any other type is radial; the radial class is assigned to a
		// SimpleLinearGradient variable, so it shares that class's setters.
		if(grad.type == 0) {
			sh = new SimpleLinearGradient();
		}
		else {
			sh = new SimpleRadialGradient();
		}
		
		sh.setStart(grad.pointStart.x, grad.pointStart.y, grad.colors[0]);
		sh.setEnd(grad.pointEnd.x, grad.pointEnd.y, grad.colors[grad.colors.length - 1]);
		// The first and last colors set the end stops; the position list is passed only with more
		// than two stops, e.g. positions [0, 0.5, 1] with three colors.
		if (grad.pointsPositions.length > 2) {
			sh.setPositions(grad.pointsPositions, grad.colors);
		}
		
		return sh;
	}
	
	/**
	 * Recurses into groups. Leaf keys are id+"-s" for a stroke gradient, id+"-f" for a fill
	 * gradient and the bare id for a font or image; a text figure with no font gets no entry, and
	 * drawFigure() then skips its text.
	 */
	private static void fillResourceMap(List<AbstractFigure> figs, Map<String, String> resMap, PdfDocument doc) {
		for (AbstractFigure af : figs) {
			if (af instanceof GroupFigure) {
				fillResourceMap(((GroupFigure)af).getFigures(), resMap, doc);
			} 
			else {
				if(af.getStrokeGradient() != null) {
					Shader sh = convertShader(af.getStrokeGradient());
					String alias = doc.getShaderManager().addShader(sh);
					String id = af.getId() + "-s";
					resMap.put(id, alias);
				}
				if(af.getFillGradient() != null) {
					Shader sh = convertShader(af.getFillGradient());
					String alias = doc.getShaderManager().addShader(sh);
					String id = af.getId() + "-f";
					resMap.put(id, alias);
				}
				if(af instanceof TextFigure) {
					TextFigure tf = (TextFigure)af;
					if(tf.font == null) continue;
					Font f = (Font) FontManager.getPersitentFontMap().get(tf.font);
					String path = f.getBestMatchingFontPath(tf.getStyleFlag());
					
					String alias = doc.getFontManager().addFont(path);
					resMap.put("" + tf.getId(), alias);
				}
				if(af instanceof ImageFigure) {
					ImageFigure img = (ImageFigure)af;
					// Bounds are computed first because both layer constructors read
					// getNativeBounds().
					img.calculateNativeAndRenderBounds();
					String alfa = doc.getImageManager().addImage(new ImageAlfaLayer(img));
					String rgb = doc.getImageManager().addImage(new ImageRGBLayer(img));
					// The map stores the RGB alias, which is drawn with the alpha layer as its
					// mask.
					doc.getImageManager().linkMaskTo(rgb, alfa);
					resMap.put("" + af.getId(), rgb);
				}
			}
		}
	}
	
	/**
	 * Page size arrives in px and is converted to pt for the mediabox; figures are cloned up
	 * front, so later edits to the caller's list do not reach the page drawn by the library.
	 */
	public static void addPage(final PdfDocument doc, final List<AbstractFigure> figures, final JobProgressListener listener, float pageWidthPx, final float pageHeightPx) {
		final List<AbstractFigure> cloned = AbstractFigure.cloneFigures(figures);
		// Points per pixel, used both to scale figures and to size the stroke.
		final float scale = Dimensions.convert(1, Dimensions.px, Dimensions.pt);
		final float[] matrix = new float[9];
		
		final Map<String, String> resMap = new HashMap<String, String>();
		fillResourceMap(figures, resMap, doc);
		
		CanvasStreamData data = new CanvasStreamData() {
			@Override
			public void draw() {
				// One progress unit is reported per top-level figure, visible or not.
				for (AbstractFigure af : cloned) {
					if (Thread.interrupted()) {
						throw new RuntimeException(new InterruptedException());
					}
					if (listener != null) {
						listener.nextJobUnit(0);
					}
					if (af.isVisible()) {
						// drawFigure() scales and flips figures in place, so each draw works on a
						// fresh copy and leaves cloned unchanged.
						AbstractFigure f = af.clone();
						drawFigure(f);
					}
				}
			}
			
			
			private void drawFigure(AbstractFigure af) {
				if (af instanceof GroupFigure) {
					GroupFigure gaf = (GroupFigure) af;
					for (AbstractFigure ff : gaf.getFigures()) {
						drawFigure(ff);
					}
				} 
				else {//not a group

					// Scales into points anchored at the page's bottom edge in px. Bounds are then
					// recomputed because the flip offset uses the new centerY, mirroring the
					// figure vertically to fit PDF's upward y axis.
					af.scale(scale, scale, 0, pageHeightPx);
					af.calculateBounds();
					af.flip(false, true, 0, pageHeightPx/2 - af.getBounds().centerY());
					
					// The saveState()/restoreState() pair keeps each figure's colors, line style
					// and matrices from leaking into the next figure.
					saveState();
					int strokeColor = af.getColor();
					int fillColor = af.getFillColor();
					//transfer opacity from gradients colors to fill colors obtainened via getColor methods
					//to prevent double opacity 
					if(af.getStrokeGradient() != null) strokeColor |= 0xff000000;
					// Forcing full alpha on a gradient-painted color leaves opacity to the
					// gradient's own colors.
					if(af.getFillGradient() != null) fillColor |= 0xff000000;
					
					setColorAndOpacity(strokeColor, fillColor);
					// The 3x3 values are read row-major and passed in the order m0, m3, m1, m4,
					// m2, m5 as the PDF a b c d e f operands, giving x' = m0·x + m1·y + m2 and y'
					// = m3·x + m4·y + m5.
					af.getTransformation().getValues(matrix);
					if(af.getStrokeGradient() != null) {
						String id = af.getId() + "-s";
						String alias = resMap.get(id);
								
						//need to update shader pos;
						SimpleLinearGradient lin = (SimpleLinearGradient) doc.getShaderManager().getShader(alias);
						// x'' = xmx+xmy+tx
						// y'' = ymx+ymy+ty
						lin.setMatrix(matrix[0], matrix[3],
								      matrix[1], matrix[4],
								      matrix[2], matrix[5]);

						// A gradient is registered once per figure, so its matrix is updated here
						// to follow the figure's transform before use.
						setStrokeGrad(alias);
					}
					if(af.getFillGradient() != null) {
						String id = af.getId() + "-f";
						String alias = resMap.get(id);
						//need to update shader pos;
						SimpleLinearGradient lin = (SimpleLinearGradient) doc.getShaderManager().getShader(alias);
						lin.setMatrix(matrix[0], matrix[3],
						              matrix[1], matrix[4],
						              matrix[2], matrix[5]);

						setFillGrad(alias);
					}
					// The stroke width is divided by the px-to-pt factor and then converted from
					// px to pt, and the result is passed with the PDF cap and join codes.
					setLineStyle(Dimensions.convert(af.getStrokeWidthPx()/scale, Dimensions.px, Dimensions.pt), getCap(af), getJoin(af), af.getStrokeMitter());
					// The figure's transform is concatenated after the style is set, so the
					// coordinates emitted below are in the figure's local space.
					concatMatrix(matrix[0], matrix[3],
							     matrix[1], matrix[4],
							     matrix[2], matrix[5]);
					if(af instanceof ImageFigure) {
						
						ImageFigure img = (ImageFigure)af;
						String imageAlias = resMap.get("" + img.getId());
						img.calculateNativeAndRenderBounds();
						// PDF paints an image into the unit square, so this maps that square onto
						// the image's render bounds.
						concatMatrix(img.getRenderBounds().width(), 0, 0, img.getRenderBounds().height(), img.getRenderBounds().left, img.getRenderBounds().top);
						drawImage(imageAlias);
					}
					else if(af instanceof TextFigure) {
						TextFigure txt = (TextFigure)af;
						String fontAlias = resMap.get("" + txt.getId());
						if(fontAlias != null) {
							startText();
							// The -1 in the text matrix undoes the page's upward y so glyphs are
							// not drawn mirrored.
							setTextMatrix(1, 0, 0, -1, txt.x, txt.y);//TODO BASELINE???
							setTextFont(fontAlias, txt.fontSize);
							setTextRenderringMode(2);//fillsroke
							drawText(txt.text);
							endText();
						}
					}
					else if(af instanceof BLineFigure) {
						BLineFigure bline = (BLineFigure)af;
						// Walks the vertex chain from first, adding one segment per link; a looped
						// line adds a closing segment back to first, and the result is stroked and
						// filled.
						moveTo(bline.first.x, bline.first.y);
						BLineFigure.Vertex v = bline.first;
						while(v.next != null) {
							BLineFigure.Vertex nv = v.next;
							 appendBlinePath(v, nv);
							v = nv;
						}
						if(bline.loop) {
							BLineFigure.Vertex nv = bline.first;
							appendBlinePath(v, nv);
						}
						strokeFill(true,  true);
					}
					else {
						// Any other leaf figure is converted to a path and its actions are
						// replayed in order.
						PathFigure pf = PathUtils.convertToPath(af);
						pf.getPath();
						PathAction pa = pf.getFirstAction();
						while(pa != null) {
							if(pa instanceof MoveToAction) {
								moveTo(pa.x, pa.y);
							}
							else if(pa instanceof LineToAction) {
								lineTo(pa.x, pa.y);
							}
							else if(pa instanceof QuadraticToAction) {
								//converting quadro to cubic
								QuadraticToAction qa = (QuadraticToAction)pa;
								// A quadratic's start point is the previous action's point, or the
								// origin when there is none.
								float startX = 0, startY = 0;
								if(qa.prev != null)  {
									startX = qa.prev.x;
									startY = qa.prev.y;
								}
								float endX = qa.x, endY = qa.y;
								
								// Each cubic control point lies two thirds of the way from an
								// endpoint toward the quadratic control: start (0,0), control
								// (3,3), end (6,0) give c1 (2,2) and c2 (4,2).
								float c1x = startX + (qa.x1 - startX)*2/3;
								float c2x = endX +   (qa.x1 - endX)*2/3;
								float c1y = startY + (qa.y1 - startY)*2/3;
								float c2y = endY +   (qa.y1 - endY)*2/3;

								cubicTo(c1x, c1y, c2x, c2y, endX, endY);
							}
							else if(pa instanceof CubicToAction) {
								CubicToAction ca = (CubicToAction)pa;
								cubicTo(ca.x1, ca.y1, ca.x2, ca.y2, ca.x, ca.y);
							}
							else if(pa instanceof CloseAction) {
								close(true, true);
							}
							pa = pa.next;
						}
						// strokeFill() runs only when the path does not end with a CloseAction,
						// since close(true, true) was already emitted for a closing action.
						if(pf.getLastAction() != null && !(pf.getLastAction() instanceof CloseAction)) {
							strokeFill(true,  true);
						}
					}
					
					restoreState();
				}
			}
	
			private void appendBlinePath(BLineFigure.Vertex v, BLineFigure.Vertex nv) {
				// The outgoing control of v is v+cd unless v.type is 0. The incoming control of nv
				// is nv+c2d for type 2, nv−cd for type 1 and nv itself otherwise. For example, v
				// type 0 at (0,0) and nv type 1 at (10,0) with cd (2,0) give c1 (0,0) and c2
				// (8,0).
				float c1x = v.x, c1y = v.y;
				float c2x = nv.x, c2y = nv.y;

				if(v.type != 0) {
					//incoming at left side
					c1x += v.cdx;
					c1y += v.cdy;
				}
				if(nv.type == 2) {
					//incoming at right side
					c2x += nv.c2dx;
					c2y += nv.c2dy;
				}
				else if(nv.type == 1) {
					//incoming at left side
					c2x -= nv.cdx;
					c2y -= nv.cdy;
				}

				// A vertex flagged move starts a new subpath instead of joining by a curve.
				if(nv.move) {
					moveTo(nv.x, nv.y);
				}
				else {
					cubicTo(c1x, c1y, c2x, c2y, nv.x, nv.y);
				}				
			}
		};
		float docWidth = Dimensions.convert(pageWidthPx, Dimensions.px, Dimensions.pt);
		float docHeight = Dimensions.convert(pageHeightPx, Dimensions.px, Dimensions.pt);
		doc.addPage(new PdfMediabox(0, 0, docWidth, docHeight), data);

	}
	
	public interface ProgressListener {
		void prepareFigures(int figuresCount);
		void nextFigure();
		void figuresDone();
		
	}
}
