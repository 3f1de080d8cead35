/*
 * Holds the read and write logic that every figure element shares, working on an AbstractFigure
 * origin. On write, getInternalAttributes emits the sb: layer and snap-point attributes and
 * getSvgAttributes emits the id, transform, fill and stroke attributes; parseOpenTag reads the
 * same attributes back. The two directions use defs differently: when writing it maps a Gradient
 * object to its id, and when reading it maps an id string to a Gradient. Subclasses call these
 * methods through super first and then add their own shape attributes.
 */
package plasma.editor.svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.Gradient;
import plasma.graphics.vectors.GroupFigure;

/**
 * Each method here casts origin to AbstractFigure, so only figure origins may be wrapped by
 * subclasses.
 */
public abstract class SVGFigure extends SVGAbstract {

    /**
     * A class providing path for a figure
     */
    public interface PathProvider {
        /**
         * Saves path data of FIGURE as a String list which is to be set as the
         * value of path's d-attribute.
         * 
         * @param list - the list receiving the path data
         * @param figure - a figure for which path data should be saved
         */
        public void d(List<String> list, AbstractFigure figure);
    }

    /**
     * Visibility and lock are written as "true" or "false", which parseOpenTag reads back with
     * Boolean.parseBoolean; the layer name is escaped because it is free user text inside an
     * attribute.
     */
    @Override
    public List<String> getInternalAttributes(Map<Object, String> defs) {
        List<String> list = super.getInternalAttributes(defs);
        AbstractFigure figure = (AbstractFigure) origin;
        if (figure.getName() != null) {
            list.add("sb:layerName" + "=\"" + escapeXml(figure.getName()) + "\"");
        }
        list.add("sb:layerVisible" + "=\"" + figure.isVisible() + "\"");
        list.add("sb:layerLocked" + "=\"" + figure.isLocked() + "\"");

        Map<Integer, PointF> snapPoints = figure.getSnapPointsProvider()
                .getSnapPoints();
        if (snapPoints != null && !snapPoints.isEmpty()) {
            // Builds "id,x,y|" per entry; for example, points 1 at (3,4) and 2 at (5,6) become
            // "1,3.0,4.0|2,5.0,6.0". A null or empty map writes no attribute at all.
            StringBuilder snap = new StringBuilder();
            snap.append("sb:snapPoints").append("=\"");
            for (Map.Entry<Integer, PointF> entry : snapPoints.entrySet()) {
                snap.append(entry.getKey()).append(',');
                snap.append(entry.getValue().x).append(',');
                snap.append(entry.getValue().y).append('|');
            }
            // Drops the trailing '|' when there are several entries. A single entry keeps it, so
            // parseOpenTag still recognises the format with ids.
            String result = snapPoints.size() > 1 ? snap.substring(0, snap.length() - 1)
                    : snap.toString();
            list.add(result + "\"");
        }
        return list;
    }

    /**
     * The id is written for every figure, but groups stop there: transform, fill and stroke are
     * only emitted for non-group figures.
     */
    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        AbstractFigure figure = (AbstractFigure) origin;
        list.add("id=\"" + figure.getId() + "\"");
        if (!(figure instanceof GroupFigure)) {
            // An identity transform is omitted. Otherwise the Android values map to SVG
            // matrix(a,b,c,d,e,f) as scaleX, skewY, skewX, scaleY, transX, transY, the same order
            // parseMatrix reads back.
            if (!figure.getTransformation().isIdentity()) {
                float[] tmp = new float[9];
                figure.getTransformation().getValues(tmp);
                StringBuilder trans = new StringBuilder();
                trans.append("transform=\"");
                trans.append("matrix(")
                        .append(tmp[Matrix.MSCALE_X])
                        .append(',');
                trans.append(tmp[Matrix.MSKEW_Y]).append(',');
                trans.append(tmp[Matrix.MSKEW_X]).append(',');
                trans.append(tmp[Matrix.MSCALE_Y]).append(',');
                trans.append(tmp[Matrix.MTRANS_X]).append(',');
                trans.append(tmp[Matrix.MTRANS_Y]);
                trans.append(")");

                trans.append("\"");
                list.add(trans.toString());
            }
            StringBuilder fill = new StringBuilder();
            fill.append("fill").append("=");
            fill.append("\"");

            if (figure.getFillGradient() != null) {
                // The gradient id is looked up in defs by the Gradient object, so the gradient
                // must have been given an id there before this figure is written.
                fill.append("url(#").append(defs.get(figure.getFillGradient()))
                        .append(")");
                fill.append("\"");
                list.add(fill.toString());
            } else {
                appendColor(fill, figure.getFillColor());
                fill.append("\"");
                list.add(fill.toString());
                // Opacity is the alpha byte over 255; for example, fill 0x80FF0000 has alpha 128,
                // giving fill-opacity 128/255, about 0.502.
                list.add("fill-opacity" + "=\""
                        + (Color.alpha(figure.getFillColor()) / 255f) + "\"");
            }

            // A width that carries a dimension is written in its own string form so the unit
            // survives a round trip; otherwise the pixel float such as "2.0" is used.
            String strokeWidth = Float.toString(figure.getStrokeWidthPx());
            if (figure.getStrokeWidth() != null) {
                strokeWidth = figure.getStrokeWidth().toString();
            }
            list.add("stroke-width" + "=\"" + strokeWidth + "\"");
            // Enum names are lowercased, for example Paint.Cap.ROUND becomes "round"; parseOpenTag
            // uppercases them again for valueOf.
            list.add("stroke-linecap" + "=\""
                    + figure.getStrokeCap().name().toLowerCase() + "\"");
            list.add("stroke-linejoin" + "=\""
                    + figure.getStrokeJoin().name().toLowerCase() + "\"");
            list.add("stroke-miterlimit" + "=\"" + figure.getStrokeMitter()
                    + "\"");

            StringBuilder stroke = new StringBuilder();
            stroke.append("stroke").append("=");
            stroke.append("\"");
            if (figure.getStrokeGradient() != null) {
                stroke.append("url(#").append(defs.get(figure.getStrokeGradient()));
                stroke.append(")\"");
                list.add(stroke.toString());
            } else {
                appendColor(stroke, figure.getColor());
                stroke.append("\"");
                list.add(stroke.toString());
                list.add("stroke-opacity" + "=\""
                        + (Color.alpha(figure.getColor()) / 255f) + "\"");
            }
        }
        return list;
    }

    /**
     * Resolves "url(#id)" through defs and returns a new Gradient copied from the entry, then
     * stores that copy under the same id, so each referencing figure holds its own instance. A
     * value without "url(#" or an unknown id returns null, and the caller then uses the plain
     * colour instead.
     */
    private Gradient getGrad(String ref, Map<String, Object> defs) {
        Gradient g = null;
        int idx = ref.indexOf("url(#");
        if (idx >= 0) {
            ref = parseDefReference(ref);
            g = (Gradient) defs.get(ref);
            if (g != null) {
                // use a copy of the referenced gradient
                g = new Gradient(g);
                defs.put(ref, g);
            }
        }
        if (Config.fileLog) {
            FileLog.d("gradient resolved for " + ref);
        }
        return g;
    }

    /**
     * Starts from the identity matrix. Only the first matrix(...) up to its closing ')' is read, so
     * other transform functions leave the identity. Fewer than six values throws.
     */
    private Matrix parseMatrix(String transform) {
        // Reading the identity matrix into tmp first keeps the three perspective entries at 0, 0,
        // 1 when only the six affine values are replaced.
        float[] tmp = new float[9];
        Matrix m = new Matrix();
        m.getValues(tmp);
        int idx = transform.indexOf("matrix(");
        if (idx >= 0) {
            idx += 7;
            // A missing ')' gives -1 here and makes substring throw.
            int idx2 = transform.indexOf(')', idx);
            String[] values = transform.substring(idx, idx2).split(",");
            tmp[Matrix.MSCALE_X] = Float.parseFloat(values[0].trim());
            tmp[Matrix.MSKEW_Y] = Float.parseFloat(values[1].trim());
            tmp[Matrix.MSKEW_X] = Float.parseFloat(values[2].trim());
            tmp[Matrix.MSCALE_Y] = Float.parseFloat(values[3].trim());
            tmp[Matrix.MTRANS_X] = Float.parseFloat(values[4].trim());
            tmp[Matrix.MTRANS_Y] = Float.parseFloat(values[5].trim());
            m.setValues(tmp);
        }
        return m;
    }

    /**
     * Attributes are applied in this order: id, name, visibility, lock, snap points, stroke width,
     * fill, stroke, cap, join, miter limit, transform. The default name depends on the id, so the
     * id must be set first.
     */
    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        AbstractFigure figure = (AbstractFigure) origin;
        String id = attributes.getValue("id");
        Long lId = null;
        // A numeric id moves FiguresConfig.idCounter past it, so later new figures cannot reuse
        // it; for example, reading id 41 while the counter is 10 sets the counter to 42. A
        // non-numeric id is logged and the figure takes the next counter value instead.
        if (id != null) {
            try {
                lId = Long.parseLong(id);
                if (lId >= FiguresConfig.idCounter) {
                    // prevent possible id conflicts
                    FiguresConfig.idCounter = lId + 1;
                }
            } catch (Exception e) {
                if (Config.fileLog) {
                    FileLog.d("unknown id [" + id + "]", e);
                }
            }
        }
        if (lId != null) {
            figure.setId(lId);
        } else {
            figure.setId(FiguresConfig.idCounter++);
        }

        String name = attributes.getValue("sb:layerName");
        if (name == null) {
            // The default name uses the runtime class; for example, an OvalFigure with id 7 is
            // named "OvalFigure-7".
            name = figure.getClass().getSimpleName() + "-" + figure.getId();
        }
        figure.setName(name);

        String visible = attributes.getValue("sb:layerVisible");
        if (visible != null) {
            figure.setVisible(Boolean.parseBoolean(visible));
        }

        String locked = attributes.getValue("sb:layerLocked");
        if (locked != null) {
            figure.setLocked(Boolean.parseBoolean(locked));
        }

        String snapPoints = attributes.getValue("sb:snapPoints");
        if (snapPoints != null) {
            // The presence of a '|' selects the format with ids. Because split drops trailing
            // empty strings, a single entry "1,3.0,4.0|" yields exactly one entry.
            if (snapPoints.indexOf('|') > -1) {
                // new snap point format
                if (Config.fileLog) {
                    FileLog.d("new snap point format");
                }
                String[] snapPointsArray = snapPoints.split("\\|");
                for (String snapPointData : snapPointsArray) {
                    String[] data = snapPointData.split(",");
                    // Entries without exactly three parts are skipped with a warning, while
                    // non-numeric parts throw NumberFormatException.
                    if (data.length != 3) {
                        Log.w("SVGFigure", "wrong number of snap point data ["
                                + snapPointData + "]");
                        if (Config.fileLog) {
                            FileLog.d("wrong number of snap point data ["
                                    + snapPointData + "]");
                        }
                    } else {
                        int snapPointId = Integer.parseInt(data[0]);
                        PointF point = new PointF();
                        point.set(Float.parseFloat(data[1]),
                                Float.parseFloat(data[2]));
                        figure.getSnapPointsProvider().addSnapPoint(snapPointId,
                                point);
                    }
                }

            } else {
                // old snap point format
                if (Config.fileLog) {
                    FileLog.d("old snap point format");
                }
                // The older format is a flat x,y list without ids; for example, "3,4,5,6" adds
                // (3,4) and (5,6). The loop advances i twice per pass, so with an odd count the
                // last coordinate is ignored.
                String[] snapPointsArray = snapPoints.split(",");
                if (snapPointsArray.length % 2 != 0) {
                    Log.w("SVGFigure", "uneven number of snap point coordinates ["
                            + snapPoints + "]");
                    if (Config.fileLog) {
                        FileLog.d("uneven number of snap point coordinates ["
                                + snapPoints + "]");
                    }
                }
                for (int i = 0; i + 1 < snapPointsArray.length; i++) {
                    PointF point = new PointF();
                    point.set(Float.parseFloat(snapPointsArray[i++]),
                            Float.parseFloat(snapPointsArray[i]));
                    figure.getSnapPointsProvider().addSnapPoint(point);
                }
            }
        }

        String lineWidth = attributes.getValue("stroke-width");
        if (lineWidth != null) {
            // NumberWithDimension keeps the unit for writing back and supplies the pixel value
            // used for drawing. An unparseable value leaves the width untouched and only logs a
            // warning.
            NumberWithDimension nwd = NumberWithDimension.createFromString(lineWidth);
            if (nwd != null) {
                figure.setStrokeWidth(nwd);
                figure.setStrokeWidthPx(nwd.getNumberPx());
            } else {
                Log.w("SVGFigure", "no stroke width found");
            }
        } else {
            // set default value in pixel;
            figure.setStrokeWidthPx(2);
        }

        String value;
        // Both colours start as fully transparent black, so a missing fill or stroke attribute
        // gives a transparent paint.
        int fillColor = 0x00000000;
        int color = 0x00000000;
        Gradient gradient = null;
        value = attributes.getValue("fill");
        if (value != null) {
            if (value.startsWith("url")) {
                gradient = getGrad(value, defs);
            } else {
                fillColor = parseRgbAttribute(value);
            }
        }
        String opacity = attributes.getValue("fill-opacity");
        if (opacity != null) {
            // Only the top byte is replaced; for example, opacity "0.5" gives round(127.5) = 128,
            // that is alpha 0x80. When a gradient is set, this colour is computed but not applied.
            int alpha = (Math.round(Float.parseFloat(opacity) * 255)) << 24;
            fillColor = (fillColor & 0x00FFFFFF) | alpha;
        }
        if (gradient != null) {
            figure.setFillGradient(gradient);
        } else {
            figure.setFillColor(fillColor);
        }
        // Cleared so that a fill gradient is not carried over as the stroke when the stroke is a
        // plain colour.
        gradient = null;
        value = attributes.getValue("stroke");
        if (value != null) {
            if (value.startsWith("url")) {
                gradient = getGrad(value, defs);
            } else {
                color = parseRgbAttribute(value);
            }
        }
        opacity = attributes.getValue("stroke-opacity");
        if (opacity != null) {
            int alpha = (Math.round(Float.parseFloat(opacity) * 255)) << 24;
            color = (color & 0x00FFFFFF) | alpha;
        }
        if (gradient != null) {
            figure.setStrokeGradient(gradient);
        } else {
            figure.setColor(color);
        }

        // Cap
        String strokeCap = attributes.getValue("stroke-linecap");
        if (strokeCap != null) {
            // valueOf needs an exact enum name after uppercasing; for example, "round" becomes
            // ROUND, and an unknown value throws IllegalArgumentException.
            figure.setStrokeCap(Paint.Cap.valueOf(strokeCap.toUpperCase()));
        }

        // Join
        String strokeJoin = attributes.getValue("stroke-linejoin");
        if (strokeJoin != null) {
            figure.setStrokeJoin(Paint.Join.valueOf(strokeJoin.toUpperCase()));
        }

        // Mitter
        String strokeMiter = attributes.getValue("stroke-miterlimit");
        if (strokeMiter != null) {
            figure.setStrokeMitter(Float.parseFloat(strokeMiter));
        }

        String transform = attributes.getValue("transform");
        if (transform != null) {
            // The parsed matrix is copied into the figure's existing transformation object rather
            // than replacing it.
            figure.getTransformation().set(parseMatrix(transform));
        }
    }
}
