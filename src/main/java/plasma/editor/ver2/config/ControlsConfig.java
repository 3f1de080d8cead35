/*
 * Holds the editor's touch, pointer, grid, snapping, rotation, fling and undo settings as mutable
 * static fields that the rest of the program reads directly. read() fills most of them from
 * SharedPreferences, and store() writes the same set back to an editor, using one private key
 * constant per setting; the remaining public fields keep their initial values. Several defaults
 * are multiplied by GraphicsConfig.scaleFactor, so that factor must be assigned before read()
 * runs. read() must also run, or the enum fields be set, before store(), because store() calls
 * name() on pointersMode and gridStepDm.
 */
package plasma.editor.ver2.config;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PointerMode;

public class ControlsConfig {

    private static final String TAG = ControlsConfig.class.getSimpleName();

    // constants:
    private static final String key_undoBuffer = "undoBuffer";

    private static final String key_gridShow = "gridShow";

    private static final String key_gridSnap = "gridSnap";

    private static final String key_touchPrecision = "touchPrecision";
    /**
     * Read, as a pixel step, only when no gridStepDm name is stored; store() never writes this key
     * but always writes gridStepDm, so once store()'s values are saved the other branch of read()
     * is taken.
     */
    @Deprecated
    private static final String key_gridStep = "gridStep";
    private static final String key_gridStepPx = "gridStepPx";
    private static final String key_gridStepDmValue = "gridStepDmValue";
    private static final String key_gridStepDm = "gridStepDm";
    private static final String key_gridColor = "gridColor";
    private static final String key_gridType = "gridType";
    private static final String key_rotateStep = "rotateStep";
    private static final String key_rotateStepEnabled = "rotateStepEnabled";
    private static final String key_flingVelocityLimit = "flingVelocityLimit";
    private static final String key_deleteOnFlingEnabled = "deleteOnFlingEnabled";
    private static final String key_backButtonAction = "backButtonAction";
    private static final String key_snapObject = "snapToObject";
    private static final String key_snapObjectColor = "snapNodeColor";
    private static final String key_modeCreateImgType = "modeCreateImgTxtType";
    private static final String key_modeCreateTxtType = "modeCreateTxtType";
    private static final String key_modeScaleType = "modeScaleType";
    private static final String key_snapDistance = "snapDistance";
    private static final String key_state_transform_matrix = "state_transform_matrix";
    private static final String key_pointRadius = "pointRadius";
    private static final String key_pointerAlways = "pointerAlways";
    private static final String key_pointerMode = "pointerMode";
    private static final String key_addPointersToExisting = "addPointersToExisting";
    private static final String key_pointerOrient = "pointerOrient";
    private static final String key_pointerStep = "pointerStep";
    private static final String key_pointerDistance = "pointerDistance";

    /**
     * Fields whose keys do not appear in read() or store(), such as these steps, the zoom limits,
     * edit sizes, delays, selection colors and queue capacity, are not persisted and keep their
     * initial values unless assigned elsewhere.
     */
    public static float translate_step = 10f, zoom_step = 1.1f;
    public static float zoomMin = 0.005f, zoomMax = 500f;
    public static boolean gridShow = false, gridSnap = false;
    /**
     * These are read from separate keys: with no stored values, a stored unit name and scaleFactor
     * 2, gridStepPx becomes 50 while gridStepDmValue becomes 25.
     */
    public static float gridStepPx, gridStepDmValue;

    public static float editLineWidth, editTextSize;
    public static Dimensions gridStepDm;
    public static int gridColor = Color.WHITE;
    public static int gridType;

    public static boolean rotateStepEnabled;
    public static float rotateAngleStep;
    /**
     * Nine floats, persisted as one '|'-joined string; it stays null until read() finds the key.
     */
    public static float[] state_transform_matrix;
    /**
     * The initial value is unscaled; read() replaces it, defaulting to 1000 * scaleFactor when the
     * key is absent.
     */
    public static float FLING_VELOCITY_LIMIT = 1000.0f;
    public static boolean deleteOnFlingEnabled;

    public static int backButtonAction = 0;

    public static long TRASH_EVENT_DELAY = 50;
    public static long BLOCK_TOUCH_PERIOD = 300;

    public static boolean objectSnap = false;
    public static int objectSnapColor;

    public static int modeCreateImgType, modeCreateTextType, modeScaleType;

    public static float snapDistance;

    public static int maxUndoSize = 50;

    public static int pointersOrientation, pointersSteps = 8;

    public static boolean addPointersToExisting = false;

    public static PointerMode pointersMode;

    public static float pointRadius = 5.0f, pointerDistance = 100.0f;
    /**
     * The initial 20 is overwritten by read() and by resetControlParameters(), both of which use
     * 25 * scaleFactor.
     */
    public static float touchPrecision = 20;

    public static int selectionAreaColor = 0x20000000;
    public static int selectedBoundsColor = 0x80000000;

    public static int eventQueueCapacity = 200;

    /**
     * Restores the three touch sizes to the defaults read() uses when their keys are missing; with
     * scaleFactor 1.5 they become 37.5, 7.5 and 150. Other settings are left as they are, and
     * nothing is saved until store() runs.
     */
    public static void resetControlParameters() {
        touchPrecision = 25 * GraphicsConfig.scaleFactor;
        pointRadius = 5 * GraphicsConfig.scaleFactor;
        pointerDistance = 100 * GraphicsConfig.scaleFactor;
    }

    public static void read(SharedPreferences sp) {
        maxUndoSize = sp.getInt(key_undoBuffer, 50);

        touchPrecision = sp.getFloat(key_touchPrecision, 25 * GraphicsConfig.scaleFactor);
        pointRadius = sp.getFloat(key_pointRadius, 5 * GraphicsConfig.scaleFactor);
        // The boolean is consulted only when no pointerMode name is stored: true or absent gives
        // ALWAYS, false gives ON_CONFLICT. store() writes only the name, so after a saved store()
        // this fallback is skipped.
        boolean alwaysUsePointers = sp.getBoolean(key_pointerAlways, true);
        String pointersModeStr = sp.getString(key_pointerMode, null);
        if (pointersModeStr == null) {
            pointersMode = alwaysUsePointers ? PointerMode.ALWAYS : PointerMode.ON_CONFLICT;
        } else {
            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant,
            // which ends read() before the later settings are loaded.
            pointersMode = PointerMode.valueOf(pointersModeStr);
        }
        addPointersToExisting = sp.getBoolean(key_addPointersToExisting, false);
        pointersOrientation = sp.getInt(key_pointerOrient, -1);
        pointersSteps = sp.getInt(key_pointerStep, 8);
        pointerDistance = sp.getFloat(key_pointerDistance, 100 * GraphicsConfig.scaleFactor);

        gridShow = sp.getBoolean(key_gridShow, false);
        gridSnap = sp.getBoolean(key_gridSnap, false);
        // A stored unit name selects the unit-aware keys; without it the deprecated step key
        // supplies a pixel value, which is copied into both step fields with unit px.
        String dmName = sp.getString(key_gridStepDm, null);
        if (dmName == null) { // legacy version
            gridStepPx = sp.getFloat(key_gridStep, 25 * GraphicsConfig.scaleFactor);
            gridStepDmValue = gridStepPx;
            gridStepDm = Dimensions.px;
        } else {
            gridStepPx = sp.getFloat(key_gridStepPx, 25 * GraphicsConfig.scaleFactor);
            gridStepDmValue = sp.getFloat(key_gridStepDmValue, 25);
            gridStepDm = Dimensions.valueOf(dmName);
        }
        gridColor = sp.getInt(key_gridColor, Color.WHITE);
        gridType = sp.getInt(key_gridType, 0);

        rotateStepEnabled = sp.getBoolean(key_rotateStepEnabled, true);
        rotateAngleStep = sp.getFloat(key_rotateStep, 5.0f);
        FLING_VELOCITY_LIMIT = sp.getFloat(key_flingVelocityLimit,
                1000.0f * GraphicsConfig.scaleFactor);
        deleteOnFlingEnabled = sp.getBoolean(key_deleteOnFlingEnabled, true);
        backButtonAction = sp.getInt(key_backButtonAction, 0);
        objectSnap = sp.getBoolean(key_snapObject, false);
        objectSnapColor = sp.getInt(key_snapObjectColor, Color.RED);

        modeCreateImgType = sp.getInt(key_modeCreateImgType, 0);
        // Defaults to the image-create type just read, so an absent text key follows whatever the
        // image key holds.
        modeCreateTextType = sp.getInt(key_modeCreateTxtType, modeCreateImgType);
        modeScaleType = sp.getInt(key_modeScaleType, 0);
        // Defaults to touchPrecision, which is why touchPrecision is read earlier; with
        // scaleFactor 2 and neither key stored this gives 50.
        snapDistance = sp.getFloat(key_snapDistance, touchPrecision);

        String transformMatrix = sp.getString(key_state_transform_matrix, null);
        if (transformMatrix != null) {
            try {
                // The array is allocated before splitting, so elements beyond the parsed parts
                // stay 0; for example, "1|0|0" leaves the last six elements zero. A parse
                // exception is logged and not rethrown.
                state_transform_matrix = new float[9];
                // The separator matches the one store() writes; split takes a regular expression,
                // hence the escaped '|'.
                String[] parts = transformMatrix.trim().split("\\|");
                for (int i = 0; i < parts.length; i++) {
                    state_transform_matrix[i] = Float.parseFloat(parts[i]);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse transformation matrix", e);
            }
        }
    }

    public static void store(SharedPreferences.Editor ed) {
        ed.putInt(key_undoBuffer, maxUndoSize);
        ed.putFloat(key_touchPrecision, touchPrecision);
        ed.putFloat(key_pointRadius, pointRadius);
        ed.putString(key_pointerMode, pointersMode.name());
        ed.putBoolean(key_addPointersToExisting, addPointersToExisting);
        ed.putInt(key_pointerOrient, pointersOrientation);
        ed.putInt(key_pointerStep, pointersSteps);
        ed.putFloat(key_pointerDistance, pointerDistance);
        ed.putBoolean(key_gridShow, gridShow);
        ed.putBoolean(key_gridSnap, gridSnap);
        ed.putFloat(key_gridStepPx, gridStepPx);
        ed.putFloat(key_gridStepDmValue, gridStepDmValue);
        ed.putString(key_gridStepDm, gridStepDm.name());
        ed.putInt(key_gridColor, gridColor);
        ed.putInt(key_gridType, gridType);
        ed.putFloat(key_rotateStep, rotateAngleStep);
        ed.putBoolean(key_rotateStepEnabled, rotateStepEnabled);
        ed.putFloat(key_flingVelocityLimit, FLING_VELOCITY_LIMIT);
        ed.putBoolean(key_deleteOnFlingEnabled, deleteOnFlingEnabled);
        ed.putInt(key_backButtonAction, backButtonAction);
        ed.putBoolean(key_snapObject, objectSnap);
        ed.putInt(key_snapObjectColor, objectSnapColor);
        ed.putInt(key_modeCreateImgType, modeCreateImgType);
        ed.putInt(key_modeCreateTxtType, modeCreateTextType);
        ed.putInt(key_modeScaleType, modeScaleType);
        ed.putFloat(key_snapDistance, snapDistance);
        // The key is put only for a nine-element array; otherwise it is not put, so the value
        // already in the preferences stays as it was.
        if (state_transform_matrix != null && state_transform_matrix.length == 9) {
            StringBuilder transformMatrix = new StringBuilder();
            for (float f : state_transform_matrix) {
                transformMatrix.append(f).append('|');
            }
            String s = transformMatrix.toString();
            // Each float is followed by '|', so the last character is dropped: an identity matrix
            // becomes "1.0|0.0|0.0|0.0|1.0|0.0|0.0|0.0|1.0".
            s = s.substring(0, s.length() - 1);
            ed.putString(key_state_transform_matrix, s);
        }
    }

    /**
     * Fixed timing thresholds in milliseconds; unlike most fields above, they are final and not
     * persisted.
     */
    public static final long doubleTapPeriodMS = 250;
    public static final long longPressPeriodMS = 500;
}
