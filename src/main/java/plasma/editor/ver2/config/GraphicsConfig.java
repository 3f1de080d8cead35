/*
 * Holds display-wide settings (background colors, a user palette string, preview and group cache
 * switches, and simple-edit mode) as static fields loaded by read() and saved by store(). It also
 * holds screen metrics such as scaleFactor, which this file does not set. read() derives the
 * tooltip font size, baseline and stroke from scaleFactor and screenLayoutSize, so those metrics
 * must be assigned before read(). The read() methods of the other config classes also take their
 * scaled defaults from scaleFactor.
 */
package plasma.editor.ver2.config;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;

public class GraphicsConfig {

    private static final String TAG = GraphicsConfig.class.getSimpleName();

    // constants:
    private static final String key_cacheEnabled = "cacheEnabled";
    private static final String key_cacheScale = "cacheScale";
    private static final String key_main_BgColor = "main_BgColor";
    private static final String key_page_BgColor = "page_BgColor";
    private static final String key_userPalette = "userPalette";
    private static final String key_simpleEdit = "simpleEdit";
    private static final String key_groupCacheEnabled = "groupCacheEnabled";

    public static int mainBgColor, pageBgColor;

    public static float previewScale = 1.0f, defaultTextSize = 20f;
    public static boolean enablePreviewCache, enableGroupCache;
    public static boolean simpleEditMode, quickHelpIndicator;

    public static final float defaultWidth = 500, defaultHeight = 500;
    public static Dimensions defaultDimension = Dimensions.px;
    public static PageOrientation defaultOrientation = PageOrientation.Portrait;
    public static PageSize defaultPageSize = PageSize.Custom;

    public static int groupOutboundColor = Integer.MIN_VALUE;

    /**
     * Starts at 0 and is not read from preferences; while it is 0, every value derived from it
     * here and in the other config classes is 0.
     */
    public static float scaleFactor;
    public static int screenDpi;
    public static int screenLayoutSize;
    public static float screenWidth, screenHeight;

    /**
     * The default is 32 comma-separated "#" color strings, and store() writes the value back
     * unchanged; paletteIndex below is not persisted.
     */
    public static String userPalette;
    public static int paletteIndex;
    
    /**
     * Base sizes before scaling; the font base is a fraction of the scaled font size, not a
     * length.
     */
    private static float toolTipsTextSizeNotScaled = 12f, toolTipsFontBaseNotScaled = 0.2f;
    public static float toolTipsFontSize, toolTipsFontBaseLine, toolTipsEdgeStroke;
    public static int toolTipsBgColor = Color.WHITE, toolTipsTxtColor = Color.BLACK, toolTipsEdgeColor = Color.BLUE;

    public static void read(SharedPreferences sp) {
        mainBgColor = sp.getInt(key_main_BgColor, Color.DKGRAY);
        pageBgColor = sp.getInt(key_page_BgColor, Color.LTGRAY);
        userPalette = sp.getString(key_userPalette,
                "#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ffb0b0b0,#ff808080," +
                "#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0," +
                "#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080," +
                "#ffb0b0b0,#ff808080");
        enablePreviewCache = sp.getBoolean(key_cacheEnabled, false);
        previewScale = sp.getFloat(key_cacheScale, 1f);
        simpleEditMode = sp.getBoolean(key_simpleEdit, false);
        enableGroupCache = sp.getBoolean(key_groupCacheEnabled, true);

        // Tooltip sizes are recomputed on every read() and never stored. With scaleFactor 2 on a
        // normal-size layout the scale is 1.5, giving font 18, baseline 3.6 and stroke 1.5; other
        // layouts use 2, giving 24, 4.8 and 2.
        float toolTipsScale = scaleFactor;

        //TODO what size should be for each case
        if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            toolTipsScale *= 0.75f;
        }

        toolTipsFontSize = toolTipsTextSizeNotScaled * toolTipsScale;
        toolTipsFontBaseLine = toolTipsFontSize * toolTipsFontBaseNotScaled;
        toolTipsEdgeStroke = 1f * toolTipsScale;
    }

    public static void store(SharedPreferences.Editor ed) {
        ed.putString(key_userPalette, userPalette);
        ed.putInt(key_main_BgColor, mainBgColor);
        ed.putInt(key_page_BgColor, pageBgColor);
        ed.putBoolean(key_cacheEnabled, enablePreviewCache);
        ed.putFloat(key_cacheScale, previewScale);
        ed.putBoolean(key_simpleEdit, simpleEditMode);
        ed.putBoolean(key_groupCacheEnabled, enableGroupCache);
    }

    /**
     * Scales x by the scale factor.
     */
    public static int scale(int x) {
        // The cast truncates toward zero: with scaleFactor 1.5, scale(5) returns 7, not 8.
        return (int) (x * scaleFactor);
    }
}
