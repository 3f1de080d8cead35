/*
 * Serializes the editor's current document to SVG in two ways. The write methods collect page
 * properties from State.current into a map and pass it to the SVGWriter in the editor package.
 * writeOld instead builds the whole document as text: writeSVG emits the header, then
 * writeDefinitions gives each gradient used by any leaf figure an id in gradMap, and writeFigures
 * walks the figure tree, using appendSVGAttributes, which looks those ids up. The definitions step
 * must therefore run before the figures for the same list. writeFileName must be set before image
 * figures are written, because their PNG files are placed beside it; gradMap, gradId and tmp are
 * shared by every call on one instance.
 */
package plasma.graphics.vectors.svg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;
import plasma.graphics.vectors.path.QuadraticToAction;
import plasma.graphics.vectors.path.SmoothCubicToAction;
import plasma.graphics.vectors.path.SmoothQuadraticToAction;

public class SVGWriter {

    /**
     * Target path set by writeOld; appendSVGAttributes splits it at the last '/' to name and place
     * image PNG files.
     */
    private String writeFileName;
    /**
     * Each distinct gradient maps to an id such as "gradient0". Equal gradients share one entry
     * under HashMap key rules, and insertion order fixes the order of the definitions.
     */
    private Map<Gradient, String> gradMap = new LinkedHashMap<>();
    /**
     * Suffix for the next generated gradient id; reset to 0 at the start of each
     * writeGradientDefinitions.
     */
    private long gradId;
    /**
     * Scratch array that receives the nine values of a figure's transformation; reused for every
     * figure.
     */
    private float tmp[] = new float[9];

    /**
     * Fills the keys read by the package writer. Callers add their own entries only after this, so
     * those entries replace base values that use the same key.
     */
    protected void putBaseProperties(Map<String, Object> dataToSave) {
        dataToSave.put("key_figures", State.current.getFiguresToSave());
        dataToSave.put("key_width", State.current.pageWidth);
        dataToSave.put("key_height", State.current.pageHeight);
        dataToSave.put("key_dimension", State.current.pageDimension);
        dataToSave.put("key_page_size", State.current.pageSize);
        dataToSave.put("key_page_orientation", State.current.pageOrientation);
        dataToSave.put("key_viewbox", State.current.viewport);
        dataToSave.put("key_version", Config.appVersion);
        dataToSave.put("key_desc", "Created in Simplector" + (Config.isPro ? " Pro" : ""));
    }

    /**
     * A null paramsToSave writes only the base properties; otherwise its entries override base
     * entries with the same key.
     */
    public boolean write(String fileName, Map<String, Object> paramsToSave) {
        plasma.editor.svg.SVGWriter writer = new plasma.editor.svg.SVGWriter();
        Map<String, Object> dataToSave = new HashMap<>();
        putBaseProperties(dataToSave);
        if (paramsToSave != null) {
            dataToSave.putAll(paramsToSave);
        }
        return writer.write(fileName, dataToSave);
    }
    public boolean write(String fileName) {
        plasma.editor.svg.SVGWriter writer = new plasma.editor.svg.SVGWriter();
        Map<String, Object> dataToSave = new HashMap<>();
        putBaseProperties(dataToSave);
        return writer.write(fileName, dataToSave);
    }

    /**
     * Returns the reference file names reported by the delegate after a successful write, and null
     * on failure, so callers can tell a failure apart from an empty list.
     */
    public List<String> writeAndGetRefs(String fileName) {
        plasma.editor.svg.SVGWriter writer = new plasma.editor.svg.SVGWriter();
        Map<String, Object> dataToSave = new HashMap<>();
        putBaseProperties(dataToSave);
        boolean success = writer.write(fileName, dataToSave);
        return success ? writer.getRefFileNames() : null;
    }

    /**
     * The whole document is built in memory before the file is written as UTF-8. Any exception,
     * including one raised while building, gives false. writeFileName is set first because image
     * figures need it.
     */
    public boolean writeOld(String fileName) {
        boolean success = false;
        try {
            writeFileName = fileName;
            FileOutputStream fos = new FileOutputStream(fileName);
            byte[] info = writeSVG().toString().getBytes("UTF-8");
            fos.write(info);
            fos.close();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }
    /**
     * The root size comes from the viewport's width and height, and the desc element records the
     * app version and format 2.0.
     */
    public StringBuilder writeSVG() {
        StringBuilder svg = new StringBuilder();
        svg.append("<?xml version=\"1.0\"?>\n");
        svg.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n");
        svg.append("\"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
        svg.append("<svg width=\""+State.current.viewport.width()+"\" height=\""+State.current.viewport.height()+
                "\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\"  xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n");
        svg.append("<desc>");
        svg.append("Simplector ");
        if (Config.isPro)
            svg.append("Pro ");
        svg.append("version ").append(Config.appVersion);
        svg.append(" format 2.0");
        svg.append("</desc>\n");
        // Definitions are written first because they fill gradMap, which the fill and stroke
        // url(#id) references in writeFigures depend on.
        writeDefinitions(svg, State.current.baseFigureProvider.getFigures());
        writeFigures(svg, State.current.baseFigureProvider.getFigures());
        svg.append("</svg>");
        return svg;
    }
    public void writeDefinitions(StringBuilder svg, List<AbstractFigure> figures) {
        svg.append("<defs>\n");
        writeGradientDefinitions(svg, figures);
        svg.append("</defs>\n");
    }

    /**
     * Descends into groups and registers gradients only from leaf figures. The stroke is checked
     * before the fill, so a figure with a new stroke S and a new fill F gets S as gradient0 and F
     * as gradient1; a later figure reusing F adds nothing.
     */
    private void addGradToMap(AbstractFigure af) {
        if (af instanceof GroupFigure) {
            for (AbstractFigure af2 : ((GroupFigure) af).getFigures())
                addGradToMap(af2);
        } else {
            if (af.getStrokeGradient() != null && !gradMap.containsKey(af.getStrokeGradient())) {
                gradMap.put(af.getStrokeGradient(), "gradient" + gradId++);
            }
            if (af.getFillGradient() != null && !gradMap.containsKey(af.getFillGradient())) {
                gradMap.put(af.getFillGradient(), "gradient" + gradId++);
            }
        }
    }
    /**
     * Clears the map, so each call renumbers ids from zero; ids from earlier calls become invalid.
     */
    public void writeGradientDefinitions(StringBuilder svg, List<AbstractFigure> figures) {
        gradMap.clear();
        gradId = 0;
        for(AbstractFigure af : figures) {
            addGradToMap(af);
        }
        for (Map.Entry<Gradient, String> entry : gradMap.entrySet()) {
            String tagName = "linearGradient";
            // gradient type 1 is radial
            if (entry.getKey().type == 1) {
                tagName = "radialGradient";
            }
            svg.append("<").append(tagName).append(" id=\"").append(entry.getValue()).append("\" gradientUnits=\"userSpaceOnUse\" ");
            // The radial center is pointStart and the radius is its distance to pointEnd; start
            // (10,10) and end (13,14) give r = 5.
            if (entry.getKey().type == 1) {
                svg.append("cx=\"").append(entry.getKey().pointStart.x).append("\" ");
                svg.append("cy=\"").append(entry.getKey().pointStart.y).append("\" ");
                svg.append("r=\"").append(PointF.length(entry.getKey().pointEnd.x - entry.getKey().pointStart.x, entry.getKey().pointEnd.y - entry.getKey().pointStart.y)).append("\" ");
                svg.append("rX=\"").append(entry.getKey().pointEnd.x).append("\" ");
                svg.append("rY=\"").append(entry.getKey().pointEnd.y).append("\" ");
            } else {
                svg.append("x1=\"").append(entry.getKey().pointStart.x).append("\" ");
                svg.append("y1=\"").append(entry.getKey().pointStart.y).append("\" ");
                svg.append("x2=\"").append(entry.getKey().pointEnd.x).append("\" ");
                svg.append("y2=\"").append(entry.getKey().pointEnd.y).append("\" ");
            }
            // Maps the tile mode to spreadMethod; a mode outside these three adds no spreadMethod
            // attribute.
            if (entry.getKey().mode == Shader.TileMode.CLAMP) {
                svg.append("spreadMethod=\"pad\" ");
            }
            if (entry.getKey().mode == Shader.TileMode.MIRROR) {
                svg.append("spreadMethod=\"reflect\" ");
            }
            if (entry.getKey().mode == Shader.TileMode.REPEAT) {
                svg.append("spreadMethod=\"repeat\" ");
            }
            svg.append(">\n");
            // Writes one stop per position, so colors needs at least as many entries as
            // pointsPositions. Alpha becomes stop-opacity in the range 0 to 1; alpha 255 gives
            // 1.0.
            for (int i = 0; i < entry.getKey().pointsPositions.length; i++) {
                svg.append("<stop offset=\""+entry.getKey().pointsPositions[i]+"\" stop-color=\"");
                appendColor(svg, entry.getKey().colors[i]);
                svg.append("\" stop-opacity=\"").append(Color.alpha(entry.getKey().colors[i]) / 255f).append("\"/>\n");
            }
            svg.append("</").append(tagName).append(">\n");
        }
    }
    /**
     * Groups get an opening and a closing tag with their children written in between, text figures
     * get their escaped text as content, and every other figure is self-closed.
     */
    public void writeFigures(StringBuilder svg, List<AbstractFigure> figures) {
        for(AbstractFigure f : figures) {
            svg.append('<').append(SVGMap.getTagName(f)).append(' ');
            appendSVGAttributes(f, svg);
            if (f instanceof GroupFigure) {
                svg.append(">\n");
                writeFigures(svg, ((GroupFigure)f).getFigures());
                svg.append("</").append(SVGMap.getTagName(f)).append(">\n");
            } else
            if (f instanceof TextFigure) {
                svg.append(">");
                svg.append(escapeXmlText(((TextFigure)f).text));
                svg.append("</").append(SVGMap.getTagName(f)).append(">\n");
            } else {
                svg.append("/>\n");
            }
        }
    }

    /**
     * The ampersand is replaced first so the entities added afterwards are not escaped again; null
     * input returns null.
     */
    private static String escapeXmlText(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Writes only the RGB channels, so callers emit opacity separately; 0xFF3366CC becomes
     * rgb(51,102,204).
     */
    private void appendColor(StringBuilder svg, int color) {
        svg.append("rgb(").append(Color.red(color));
        svg.append(',').append(Color.green(color));
        svg.append(',').append(Color.blue(color)).append(")");
    }

    /**
     * Emits the segment from v to nv. The first control point is v plus its cd offset unless
     * v.type is 0. The second is nv plus c2 for type 2, nv minus cd for type 1, and nv itself
     * otherwise. Example: v (0,0) of type 1 with cd (10,0), and nv (30,0) of type 1 with cd (5,5),
     * give "C 10 0 25 -5 30 0". A vertex marked move starts a new subpath with M instead.
     */
    private void appendBlinePath(StringBuilder svg, BLineFigure.Vertex v, BLineFigure.Vertex nv) {
        float c1x = v.x;
        float c1y = v.y;
        float c2x = nv.x;
        float c2y = nv.y;
        if (v.type != 0) {
            c1x+=v.cdx;
            c1y+=v.cdy;
        }
        if (nv.type == 2) {
            c2x += nv.c2dx;
            c2y += nv.c2dy;
        } else
            if (nv.type == 1) {
                c2x -= nv.cdx;
                c2y -= nv.cdy;
            }
        if (nv.move) {
            svg.append("M ");
            svg.append(nv.x).append(' ').append(nv.y).append(' ');
        }
        else {
            svg.append("C ");
            svg.append(c1x).append(' ').append(c1y).append(' ');
            svg.append(c2x).append(' ').append(c2y).append(' ');
            svg.append(nv.x).append(' ').append(nv.y).append(' ');
        }
    }

    /**
     * Every figure gets its layer id, visibility and lock flag. Groups get nothing more, and leaf
     * figures also get transform, paint and geometry. gradMap must already hold every gradient
     * used here.
     */
    public void appendSVGAttributes(AbstractFigure figure, StringBuilder svg) {
        svg.append("layerId=\"").append(figure.getId()).append("\" ");
        if (figure.getName() != null)
            svg.append("layerName=\"").append(figure.getName()).append("\" ");
        svg.append("layerVisible=\"").append(figure.isVisible()).append("\" ");
        svg.append("layerLocked=\"").append(figure.isLocked()).append("\" ");
        if (!(figure instanceof GroupFigure)) {
            // An identity transform is omitted. Otherwise the 3x3 values are read column by
            // column, so SVG's a b c d e f come from indices 0, 3, 1, 4, 2 and 5, and the bottom
            // row is dropped.
            if (!figure.getTransformation().isIdentity()) {
                figure.getTransformation().getValues(tmp);
                svg.append("transform=\"matrix(");
                svg.append(tmp[0]).append(',');
                svg.append(tmp[3]).append(',');
                svg.append(tmp[1]).append(',');
                svg.append(tmp[4]).append(',');
                svg.append(tmp[2]).append(',');
                svg.append(tmp[5]);
                svg.append(")\" ");
            }
            svg.append("fill=\"");
            // A gradient fill is written as a reference to its id; a plain color is written as rgb
            // plus a separate fill-opacity.
            if (figure.getFillGradient() != null) {
                svg.append("url(#").append(gradMap.get(figure.getFillGradient())).append(")\" ");
            } else {
                appendColor(svg, figure.getFillColor());
                svg.append("\" ");
                svg.append("fill-opacity=\"").append(Color.alpha(figure.getFillColor()) / 255f).append("\" ");
            }
            svg.append("stroke-width=\"").append(figure.getStrokeWidthPx()).append("\" ");
            // Cap and join enum names are lowercased for SVG, so ROUND becomes round.
            svg.append("stroke-linecap=\"").append(figure.getStrokeCap().name().toLowerCase()).append("\" ");
            svg.append("stroke-linejoin=\"").append(figure.getStrokeJoin().name().toLowerCase()).append("\" ");
            svg.append("stroke-miterlimit=\"").append(figure.getStrokeMitter()).append("\" ");
            svg.append("stroke=\"");
            if (figure.getStrokeGradient() != null) {
                svg.append("url(#").append(gradMap.get(figure.getStrokeGradient())).append(")\" ");
            } else {
                appendColor(svg, figure.getColor());
                svg.append("\" ");
                svg.append("stroke-opacity=\"").append(Color.alpha(figure.getColor()) / 255f).append("\" ");
            }
            if (figure instanceof BLineFigure) {
                BLineFigure bline = (BLineFigure)figure;
                svg.append("d=\"");
                // The path starts with M at the first vertex, then one segment per link. After the
                // loop v is the last vertex, so a looping line closes with a real segment back to
                // the first vertex, not with Z.
                svg.append("M ").append(bline.first.x).append(' ').append(bline.first.y).append(' ');
                BLineFigure.Vertex v = bline.first;
                while(v.next!=null) {
                    BLineFigure.Vertex nv = v.next;
                    appendBlinePath(svg, v, nv);
                    v = v.next;
                }
                if (bline.loop) {
                    BLineFigure.Vertex nv = bline.first;
                    appendBlinePath(svg, v, nv);
                }
                svg.append("\" ");
                // Each index is followed by a comma and each group by a semicolon: groups {1,2}
                // and {5} give "1,2,;5,;", in the set's iteration order. With no groups the
                // attribute is left out.
                Set<Set<Integer>> idxGroups = bline.getVertexGroups();
                if (idxGroups.size() > 0) {
                    svg.append("vertexGroups=\"");
                    for (Set<Integer> idxGroup : idxGroups) {
                        for(Integer idx : idxGroup) {
                            svg.append(idx).append(',');
                        }
                        svg.append(';');
                    }
                    svg.append("\" ");
                }
            }
            if (figure instanceof OvalFigure) {
                OvalFigure oval = (OvalFigure)figure;
                svg.append("cx=\"").append(oval.cx).append("\" ");
                svg.append("cy=\"").append(oval.cy).append("\" ");
                // The stored radii can be negative, so their magnitudes are written.
                svg.append("rx=\"").append(Math.abs(oval.rx)).append("\" ");
                svg.append("ry=\"").append(Math.abs(oval.ry)).append("\" ");
            }
            if (figure instanceof RectFigure) {
                RectFigure rect = (RectFigure)figure;
                svg.append("x=\"").append(rect.rect.left).append("\" ");
                svg.append("y=\"").append(rect.rect.top).append("\" ");
                svg.append("width=\"").append(rect.rect.width()).append("\" ");
                svg.append("height=\"").append(rect.rect.height()).append("\" ");
                // Image figures get an image reference and aspect settings instead of corner
                // radii.
                if (rect instanceof ImageFigure) {
                    ImageFigure img = (ImageFigure)rect;
                    Bitmap bm = img.bitmap;
                    if (bm == null) {
                        // Without a bitmap, a blank ARGB_8888 bitmap the size of the rectangle
                        // (truncated to int) is written, so the reference still points to a file.
                        bm = Bitmap.createBitmap((int)rect.rect.width(),(int)rect.rect.height(), Bitmap.Config.ARGB_8888);
                    }
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                    FileOutputStream fos = null;
                    // Any failure while writing the PNG skips the rest of this image's attributes,
                    // but the element itself is still written.
                    try {
                        // the image is stored as a PNG next to the SVG file and referenced by name
                        String folder = writeFileName.substring(0, writeFileName.lastIndexOf('/') + 1);
                        // With writeFileName "/x/pic.svg" and id 7, the folder is "/x/" and the
                        // reference is "pic.svg.7.png". A name without '/' gives an empty folder
                        // and the whole name as the stem.
                        String ref = writeFileName.substring(writeFileName.lastIndexOf('/') + 1) + "." + rect.getId() + ".png";
                        fos = new FileOutputStream(folder + ref);
                        // PNG is lossless, so the quality value of 100 has no effect. The href
                        // holds only the relative name, so the PNG must stay beside the SVG.
                        bm.compress(format, 100, fos);
                        svg.append("xlink:href=\""+ref+"\" ");
                        String preserveAspectRatio = null;
                        // aspectRatio 2 gives none. Otherwise the x and y alignments of -1, 0 or 1
                        // pick Min, Mid or Max, and aspectRatio 0 or 1 adds meet or slice; for
                        // example xAlign 0, yAlign 1 and aspectRatio 0 give "xMidYMax meet".
                        if (img.aspectRatio == 2) {
                            preserveAspectRatio = "none";
                        } else {
                            if (img.xAlign == -1) {
                                preserveAspectRatio = "xMin";
                            }
                            if (img.xAlign == 0) {
                                preserveAspectRatio = "xMid";
                            }
                            if (img.xAlign == 1) {
                                preserveAspectRatio = "xMax";
                            }
                            if (img.yAlign == -1) {
                                preserveAspectRatio += "YMin";
                            }
                            if (img.yAlign == 0) {
                                preserveAspectRatio += "YMid";
                            }
                            if (img.yAlign == 1) {
                                preserveAspectRatio += "YMax";
                            }
                        }
                        if (img.aspectRatio == 0) {
                            preserveAspectRatio += " meet";
                        }
                        if (img.aspectRatio == 1) {
                            preserveAspectRatio += " slice";
                        }
                        svg.append("preserveAspectRatio=\""+preserveAspectRatio+"\" ");
                    } catch(Exception ex) {
                    } finally {
                        // Closing runs in finally so the stream is released even when compression
                        // or attribute building throws.
                        try {
                            if (fos != null)
                                fos.close();
                        } catch(Exception exc) {
                        }
                    }
                } else {
                    // Plain rectangles get corner radii as magnitudes, matching the oval radii.
                    svg.append("rx=\"").append(Math.abs(rect.rx)).append("\" ");
                    svg.append("ry=\"").append(Math.abs(rect.ry)).append("\" ");
                }
            }
            if (figure instanceof TextFigure) {
                TextFigure tf = (TextFigure)figure;
                svg.append("x=\"").append(tf.x).append("\" ");
                svg.append("y=\"").append(tf.y).append("\" ");
                // Size, weight and style are written as separate attributes; bold and italic are
                // added only when set.
                svg.append(" font-size = "+"\""+tf.fontSize+"\" ");
                if (tf.isBold) {
                    svg.append("font-weight = \"bold\" ");
                }
                if (tf.isItalic) {
                    svg.append("font-style = \"italic\" ");
                }
                // Each decoration keyword is followed by a comma, so underline plus strike gives
                // "underline,line-through,". The attribute is left out when neither is set.
                String effects = "";
                if (tf.isUnderline) {
                    effects += "underline,";
                }
                if (tf.isStrike) {
                    effects += "line-through,";
                }
                if (effects.length() > 0) {
                    svg.append("text-decoration = "+"\""+effects+"\" ");
                }
            }
            if (figure instanceof PathFigure) {
                PathFigure path = (PathFigure)figure;
                svg.append("svgpath=\"1\" ");
                svg.append("d=\"");
                // Walks the linked list of actions, turning each into one SVG command with
                // absolute coordinates. The smooth variants are tested before the plain cubic and
                // quadratic ones, so a smooth action still gets S or T even if it is also an
                // instance of the plain class.
                for(PathAction pa = path.getFirstAction(); pa!=null; pa = pa.next) {
                    if (pa instanceof MoveToAction) {
                        svg.append("M ").append(pa.x).append(' ').append(pa.y).append(' ');
                    } else
                    if (pa instanceof LineToAction) {
                        svg.append("L ").append(pa.x).append(' ').append(pa.y).append(' ');
                    } else
                    if (pa instanceof SmoothCubicToAction) {
                        SmoothCubicToAction sca = (SmoothCubicToAction)pa;
                        svg.append("S ").append(sca.x2).append(' ').append(sca.y2).append(' ').append(sca.x).append(' ').append(sca.y).append(' ');
                    } else
                    if (pa instanceof CubicToAction) {
                        CubicToAction sca = (CubicToAction) pa;
                        svg.append("C ").append(sca.x1).append(' ').append(sca.y1).append(' ').
                                append(sca.x2).append(' ').append(sca.y2).append(' ').append(sca.x).append(' ').append(sca.y).append(' ');
                    } else
                    if (pa instanceof SmoothQuadraticToAction) {
                        svg.append("T ").append(pa.x).append(' ').append(pa.y).append(' ');
                    } else
                    if (pa instanceof QuadraticToAction) {
                        QuadraticToAction qa = (QuadraticToAction)pa;
                        svg.append("Q ").append(qa.x1).append(' ').append(qa.y1).append(' ').append(qa.x).append(' ').append(qa.y).append(' ');
                    } else
                    if (pa instanceof ArcToAction) {
                        ArcToAction aa = (ArcToAction)pa;
                        // The arc is stored as an oval with angles; PathUtils converts it into
                        // SVG's radius, rotation, flag and endpoint form.
                        PathUtils.SVGArcStruct arc = PathUtils.convertToStruct(aa.oval, aa.xRotateAngle, aa.startAngle, aa.sweepAngle);
                        svg.append("A ").append(arc.rx).append(' ').append(arc.ry).append(' ').append(arc.xAngle).append(' ').append(arc.largeArc).append(' ').append(arc.sweep).append(' ').append(arc.x2).append(' ').append(arc.y2).append(' ');
                    } else
                    if (pa instanceof CloseAction) {
                        // Actions of any other type add nothing to the path data.
                        svg.append("Z ");
                    }
                }
                svg.append("\" ");
            }
        }
    }
}
