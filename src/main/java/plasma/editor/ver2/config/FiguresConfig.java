/*
 * Holds the current drawing style for new figures (line and fill color, line width, miter, cap and
 * join), plus a slot array of saved figure styles, as static fields loaded by read() and saved by
 * store() through SharedPreferences. The width is kept both as a NumberWithDimension and as a
 * pixel float, under two keys. read() must run first, because store() dereferences the width, cap,
 * join and style array. GraphicsConfig.scaleFactor must be set before read(), because the width
 * and miter defaults depend on it.
 */
package plasma.editor.ver2.config;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.dialogs.color.FigureStyle;

public class FiguresConfig {

    private static final String TAG = FiguresConfig.class.getSimpleName();

    // constants:
    private static final String key_lineColor = "lineColor";

    private static final String key_fillColor = "fillColor";
    private static final String key_lineWidthPx = "lineWidthPx";
    private static final String key_lineWidth = "strokeWidth";
    private static final String key_lineMiter = "strokeMiter";
    private static final String key_lineCap = "strokeCap";
    private static final String key_lineJoin = "strokeJoin";
    private static final String key_figureStyleSet = "figureStyleSet";
    private static final String key_figureStyleDialogOpen = "figureStyleDialogOpen";

    /**
     * Not touched by read() or store().
     */
    public static long idCounter;

    public static int currentFigureColor, currentFigureFillColor;
    public static NumberWithDimension currentFigureLineWidth;
    public static float currentFigureLineWidthPx, currentFigureMiter;
    public static Cap currentFigureStrokeCap;
    public static Join currentFigureStrokeJoin;
    public static FigureStyle[] figureStyleSet;
    public static int figureStyleDialogOpenFlag;

    public static void read(SharedPreferences sp) {
        currentFigureColor = sp.getInt(key_lineColor, Color.WHITE);
        currentFigureFillColor = sp.getInt(key_fillColor, Color.GREEN);

        String lineWidthStr = sp.getString(key_lineWidth, null);
        // When the width string exists, the stored pixel width wins and the string's own pixel
        // value is only the fallback; with no string, both forms default to 2 * scaleFactor px,
        // for example 3 px at scale 1.5.
        if (lineWidthStr != null) {
            currentFigureLineWidth = NumberWithDimension.createFromString(lineWidthStr);
            currentFigureLineWidthPx = sp.getFloat(key_lineWidthPx, currentFigureLineWidth.getNumberPx());
        } else {
            currentFigureLineWidthPx = 2 * GraphicsConfig.scaleFactor;
            currentFigureLineWidth = new NumberWithDimension(currentFigureLineWidthPx, Dimensions.px);
        }

        currentFigureMiter = sp.getFloat(key_lineMiter, 1 * GraphicsConfig.scaleFactor);
        currentFigureStrokeCap = Cap.valueOf(sp.getString(key_lineCap, Cap.BUTT.name()));
        currentFigureStrokeJoin = Join.valueOf(sp.getString(key_lineJoin, Join.MITER.name()));
        // The slot count depends on Config.isPro and is fixed anew on each read(); saved styles
        // beyond it are dropped, and slots with no saved part stay null.
        figureStyleSet = new FigureStyle[Config.isPro ? 20 : 3];
        String figureStyleSetStr = sp.getString(key_figureStyleSet, null);
        if (figureStyleSetStr != null) {
            // split drops trailing empty parts, so "A||C|" yields A, an empty string and C, and
            // the empty middle part is still handed to parseStringRepresentation.
            String[] parts = figureStyleSetStr.trim().split("\\|");
            for (int i = 0, lim = Math.min(figureStyleSet.length, parts.length); i < lim; i++) {
                figureStyleSet[i] = FigureStyle.parseStringRepresentation(parts[i]);
            }
        }
        figureStyleDialogOpenFlag = sp.getInt(key_figureStyleDialogOpen, 1);
    }

    public static void store(SharedPreferences.Editor ed) {
        ed.putInt(key_lineColor, currentFigureColor);
        ed.putInt(key_fillColor, currentFigureFillColor);
        ed.putFloat(key_lineWidthPx, currentFigureLineWidthPx);
        ed.putString(key_lineWidth, currentFigureLineWidth.toString());
        ed.putFloat(key_lineMiter, currentFigureMiter);
        ed.putString(key_lineCap, currentFigureStrokeCap.name());
        ed.putString(key_lineJoin, currentFigureStrokeJoin.name());
        // Every slot, null or not, is followed by '|', which keeps slot positions: three slots
        // with an empty middle give "A||C|".
        StringBuilder b = new StringBuilder();
        for (FigureStyle fs : figureStyleSet) {
            if (fs != null) {
                b.append(fs.toStringRepresentation());
            }
            b.append("|");
        }
        String figureStyleSetStr = b.toString();
        ed.putString(key_figureStyleSet, figureStyleSetStr);
        ed.putInt(key_figureStyleDialogOpen, figureStyleDialogOpenFlag);
    }
}
