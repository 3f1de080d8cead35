/*
 * Holds the editor's settings as public static fields that the rest of the program reads and
 * writes directly, and moves them to and from the Android SharedPreferences file named by
 * main_config. init must run first: it sets up file logging, measures the display, fixes
 * scaleFactor and isPro, and then calls read, whose size defaults multiply by scaleFactor and
 * whose style-slot count depends on isPro. read and store must stay in step, since store writes
 * the keys that read loads back. List values such as help modes, recent folders, fonts and figure
 * styles are flattened into delimited strings in store and split apart again in read. save opens
 * the same preferences file and hands it to store, which commits all its edits in one call.
 */
package plasma.editor.ver2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plasma.editor.ver2.dialogs.color.FigureStyle;
import plasma.editor.ver2.dialogs.files.RecentLocation;
import plasma.editor.ver2.fonts.Font;
import plasma.graphics.utils.FileLog;

public class Config {
	
	/**
	 * Font registry keyed by family name; each read replaces it with a new map rebuilt from the
	 * registeredFonts string, and store writes every entry back with its four style paths.
	 */
	public static Map<String, Font> persitentFontMap;
	
	public static final float defaultWidth = 500;
	public static final float defaultHeight = 500;
	
	/**
	 * Display size in pixels taken in init from the default display; zero until init runs.
	 */
	public static float screenWidth;
	public static float screenHeight;
	
	/** which translate step to apply to active figure when on key pressed */
	public static float key_translate_step = 10f;
	
	/** which scale step to apply to active figure when on key pressed */
	public static float key_zoom_step = 1.1f;
	
	/** minimum scale factor to apply */
	public static float zoomMin = 0.005f;
	
	/** maximum scale factor to apply */
	public static float zoomMax = 500.0f;
	
	/** current figure line color for editor */
	public static int currentFigureColor;
	
	/** current application main background color*/
	public static int mainBgColor;
	
	/** current page background color*/
	public static int pageBgColor;
	
	/** current figure fill color for editor */
	public static int currentFigureFillColor;
	
	/** current figure line width */
	public static float currentFigureLineWidth;
	
	/** default miter value for geometry editor */
	public static float currentFigureMiter;
	
	/** default Paint.Join value for line joints */
	public static Paint.Join currentFigureStrokeJoin;
	
	/** default Paint.Cap value for line ends */
	public static Paint.Cap currentFigureStrokeCap;
	
	/** show grid */
	public static boolean gridShow;
	
	/** Snap to grid */
	public static boolean gridSnap;
	
	/** default grid step */
	public static float gridStep;
	
	/** grid color */
	public static int gridColor = Color.WHITE;
	
	/** grid type */
	public static int gridType;
	
	public static int paletteIndex;
	
	private static final String key_imgToVectorCustomService = "imgToVectorCustomService";
	private static final String key_imgToVectorServiceSelection = "imgToVectorServiceSelection";
	
	/** minimum velocity of move expressed in pixels per second at which the 'fling' event is valid */
	public static float FLING_VELOCITY_LIMIT = 1000;
	
	/** whether objects may be deleted by fling */
	public static boolean deleteOnFlingEnabled;
	
	/** how long to wait after last touch event before it becomes safe to accept another one (ms) */
	public static long TRASH_EVENT_DELAY = 50;
	
	/** how long in ms to wait after last screen touch when applying zoom gesture (to let pointers to disappear) */
	public static long BLOCK_TOUCH_PERIOD = 300;
	
	/** is double tap period in ms to detect double tap */
	public static final long doubleTapPeriodMS = 250;
	
	/** is period in ms to detect long press */
	public static final long longPressPeriodMS = 500;
	
	/**
	 * These initial values hold only until read runs, which loads pointerAlways with default true
	 * and addPointersToExisting with default false.
	 */
	public static boolean alwaysUsePointers = true;
	public static boolean addPointersToExisting = false;
	
	/** current pointers orientation shown angle */
	public static int pointersOrientation;
	
	/**
	 * read loads pointerStep with a default of 8, the same as this initial value.
	 */
	public static int pointersSteps = 8;
	
	/** length of pointers vectors */
	public static float pointerDistance = 100f;
	
	/** which radius in pixels to use when testing whether user touches an object */
	public static float touchPrecision = 20;
	
	/** 	
	 * Which color to use when drawing selection wrap for when there is some figure selected for move
	 * which transparency to use while drawing fill of selection area
	 */
	public static int selectionAreaColor = 0x20000000;
	
	/** 
	 * Which color to use when drawing selection wrap for when there is some figure selected for move
	 * which transparency to use while drawing line of selection area
	 */
	public static int selectedBoundsColor = 0x80000000;
	
	/**
	 * read loads this from cacheScale with default 1, and store saves it next to
	 * enablePreviewCache.
	 */
	public static float previewScale = 1;
	
	/** how big radius in pixels to use for drawing active points 
	 * is scaled to screen density during initialization */
	public static float pointRadius = 5;
	
	/** width to use for line drawing on edit geometry mode */
	public static float editLineWidth;
	
	/** text size to use for edit fields */
	public static float editTextSize;
	
	/** color of group outbound */
	public static int groupOutboundColor = 0x80000000;
	
	/** default text size, scaled to screen density during initialization */
	public static float defaultTextSize = 20;
	
	/** size after which a warning is shown on image upload */
	public static long imgToVectorUploadSizeWarn  = 500*1000;
	
	/** size after which a warning is shown on image download */
	public static long imgToVectorDownloadSizeWarn = 1000*1000;
	
	/**
	 *  Cache optimization parameters 
	 *  enabled/disabled logic
	 */
	public static boolean enablePreviewCache;
	/**
	 * Unlike enablePreviewCache, which read defaults to false, this defaults to true when nothing
	 * was saved.
	 */
	public static boolean enableGroupCache;
	
	/** current main APP_KEY */
	public static String API_KEY;
	
	public static final String email = "support@example.com";
	
	/** current file name */
	public static String currentFileName;
	
	/** 'true' means current build is 'pro' */
	public static boolean isPro;
	
	/** application version */
	public static String appVersion;
	
	/** application name with version */
	public static String longAppName = "Simplector <unknown>";
	
	/** enables logging to file */
	public static boolean fileLog;
	
	/** log file name */
	public static String fileLogName;
	
	/** event queue capacity */
	public static int eventQueueCapacity = 200;
	
	/** depth of undo buffer */
	public static int maxUndoSize = 50;
	
	/** debugging purposes only, show some debugging information */
	public static boolean debugInfo;
	
	public static boolean simpleEditMode;
	
	/** show performance warning when it takes too long to build drawable object structure */
	public static boolean monitorDrawTime;
	
	/** show warning on high memory usage */
	public static boolean monitorMemUsage;
	
	/** preferences keys */
	private static final String key_version = "appVersion";
	/**
	 * Preference key strings shared by read and store; the stored names differ from the field
	 * names in places, and changing a string here leaves earlier saved values unread so read falls
	 * back to its defaults.
	 */
	private static final String key_modeCreateImgType = "modeCreateImgTxtType";
	private static final String key_modeCreateTxtType = "modeCreateTxtType";
	private static final String key_modeScaleType = "modeScaleType";
	private static final String key_snapObject = "snapToObject";
	private static final String key_snapObjectColor = "snapNodeColor";
	private static final String key_backButtonAction = "backButtonAction";
	private static final String key_main_BgColor = "main_BgColor";
	private static final String key_page_BgColor = "page_BgColor";
	private static final String key_lineColor = "lineColor";
	private static final String key_fillColor = "fillColor";
	private static final String key_lineWidth = "lineWidth";
	private static final String key_lineMiter = "strokeMiter";
	private static final String key_lineCap = "strokeCap";
	private static final String key_lineJoin = "strokeJoin";
	private static final String key_currentSaveFolder = "currentSaveFolder";
	private static final String key_currentRenderFolder = "currentRenderFolder";
	private static final String key_undoBuffer = "undoBuffer";
	private static final String key_touchPrecision = "touchPrecision";
	private static final String key_pointRadius = "pointRadius";
	private static final String key_pointerAlways = "pointerAlways";
	private static final String key_addPointersToExisting = "addPointersToExisting";
	private static final String key_pointerOrient = "pointerOrient";
	private static final String key_pointerStep = "pointerStep";
	private static final String key_pointerDistance = "pointerDistance";
	private static final String key_userPalette = "userPalette";
	private static final String key_gridShow = "gridShow";
	private static final String key_gridSnap = "gridSnap";
	private static final String key_gridStep = "gridStep";
	private static final String key_gridColor = "gridColor";
	private static final String key_gridType = "gridType";
	private static final String key_rotateStep = "rotateStep";
	private static final String key_rotateStepEnabled = "rotateStepEnabled";
	private static final String key_cacheEnabled = "cacheEnabled";
	private static final String key_cacheScale = "cacheScale";
	private static final String key_debugInfo = "debugInfo";
	private static final String key_monitorDrawTime = "monitorDrawTime";
	private static final String key_monitorMemUsage = "monitorMemUsage";
	private static final String key_simpleEdit = "simpleEdit";
	private static final String key_notifyHelpUpdate = "notifyHelpUpdate";
	
	private static final String key_shownHelpSet = "shownHelpSet";
	private static final String key_recentLocations = "recentLocations";
	private static final String key_currentFileName = "key_currentFileName";
	private static final String key_registeredFonts = "registeredFonts";
	
	private static final String key_importInkscape = "importSupportInkscape";
	private static final String key_importBline = "importPathAsBline";
	
	private static final String key_flingVelocityLimit = "flingVelocityLimit";
	private static final String key_deleteOnFlingEnabled = "deleteOnFlingEnabled";
	private static final String key_fileLog = "fileLog";
	private static final String key_fileLogName = "fileLogName";
	
	private static final String key_groupCacheEnabled = "groupCacheEnabled";
	
	private static final String key_figureStyleSet = "figureStyleSet";
	private static final String key_figureStyleDialogOpen = "figureStyleDialogOpen";
	
	public static int modeCreateImgType;
	public static int modeCreateTextType;
	public static int modeScaleType;
	public static int backButtonAction;
	public static boolean objectSnap;
	public static int objectSnapColor;
	public static float rotateAngleStep;
	public static boolean rotateStepEnabled;
	
	public static PageOrientation defaultOrientation = PageOrientation.Portrait;
	public static PageSize defaultPageSize = PageSize.Custom;
	public static Dimensions defaultDimension = Dimensions.px;
	public static int screenLayoutSize;
	/**
	 * Name of the SharedPreferences file that init and save both open in mode 0 (private), so they
	 * always work on the same data.
	 */
	private static final String main_config = "main_config";
	public static boolean importInkscapeSupport = true;
	public static boolean importBlineApprox = false;
	public static long tooSlowWarningTimeThreshold = 200;
	public static int tooSlowWarningRepetitionThreshold = 10;
	public static int figureStyleDialogOpenFlag;
	public static float lowMemoryWarningThreshold = 95;
	public static String userPalette;
	public static int screenDpi;
	public static long idCounter;
	public static int imgToVectorServiceSelection;
	public static String imgToVectorService;
	/**
	 * Rebuilt as a new list on each read from entries of the form weight:path separated by '|'.
	 */
	public static List<RecentLocation> recentLocations;
	/**
	 * Modes whose help has been shown; read rebuilds it from a comma-separated list of enum names.
	 */
	public static Set<Modes> shownHelpSet;
	public static boolean notifyHelp;
	/**
	 * Set from DisplayMetrics.scaledDensity in init; read, scale and resetControlParameters
	 * multiply pixel sizes by it, so it has to be set before read runs or those size defaults come
	 * out as zero.
	 */
	public static float scaleFactor;
	/**
	 * One slot per saved figure style, 20 for Pro builds and 3 otherwise; slots with no saved
	 * style stay null.
	 */
	public static FigureStyle[] figureStyleSet;
	
	/**
	 * Loads the settings from sp, using hard-coded defaults for missing keys, and rebuilds the
	 * help set, recent locations, font map and style slots as new objects. Size defaults are
	 * multiplied by scaleFactor, so with a factor of 2 an unset lineWidth becomes 4.
	 */
	public static void read(SharedPreferences sp) {
		// Logging settings are loaded first, so the FileLog calls later in this method follow the
		// stored flag.
		fileLog = sp.getBoolean(key_fileLog, false);
		fileLogName = sp.getString(key_fileLogName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/simplector.log");
		FileLog.init();
		mainBgColor = sp.getInt(key_main_BgColor, Color.DKGRAY);
		pageBgColor = sp.getInt(key_page_BgColor, Color.LTGRAY);
		currentFigureColor = sp.getInt(key_lineColor, Color.WHITE);
		currentFigureFillColor = sp.getInt(key_fillColor, Color.GREEN);
		currentFigureLineWidth = sp.getFloat(key_lineWidth , 2f * scaleFactor);
		currentFigureMiter = sp.getFloat(key_lineMiter , 1f * scaleFactor);
		// Cap.valueOf and Join.valueOf throw IllegalArgumentException for a stored name that is
		// not an enum constant, and this method does not catch it.
		currentFigureStrokeCap = Cap.valueOf(sp.getString(key_lineCap , Cap.BUTT.name()));
		currentFigureStrokeJoin = Join.valueOf(sp.getString(key_lineJoin , Join.MITER.name()));
		fileSaveCurrentFolder = sp.getString(key_currentSaveFolder, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() );
		// The render folder falls back to the save folder just read, so when nothing is stored
		// both start out the same.
		fileRenderCurrentFolder = sp.getString(key_currentRenderFolder, fileSaveCurrentFolder);

		maxUndoSize = sp.getInt(key_undoBuffer, 50);
		touchPrecision = sp.getFloat(key_touchPrecision , 25f * scaleFactor);
		pointRadius = sp.getFloat(key_pointRadius , 5f * scaleFactor);
		alwaysUsePointers = sp.getBoolean(key_pointerAlways, true);
		addPointersToExisting = sp.getBoolean(key_addPointersToExisting, false);
		// -1 is the value used when no orientation was saved.
		pointersOrientation  =sp.getInt(key_pointerOrient, -1);
		pointersSteps  =sp.getInt(key_pointerStep, 8);
		pointerDistance = sp.getFloat(key_pointerDistance , 100f * scaleFactor);
		// Default palette: a comma-separated list of 32 colour strings.
		userPalette = sp.getString(key_userPalette, "#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,"
				+ "#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,"
				+ "#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,"
				+ "#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080,#ffb0b0b0,#ff808080");
		// Empty when never stored; init checks this value for the 2.0 prefix after read returns.
		appVersion = sp.getString(key_version, "");
		importInkscapeSupport = sp.getBoolean(key_importInkscape, true);
		importBlineApprox = sp.getBoolean(key_importBline, false);
		
		gridShow = sp.getBoolean(key_gridShow, false);
		gridSnap = sp.getBoolean(key_gridSnap, false);
		// With scaleFactor 1.5 the default grid step is 25 * 1.5 = 37.5.
		gridStep = sp.getFloat(key_gridStep, 1f * 25 * scaleFactor);
		gridColor = sp.getInt(key_gridColor, Color.WHITE);
		gridType = sp.getInt(key_gridType, 0) ;
		rotateStepEnabled = sp.getBoolean(key_rotateStepEnabled, true);
		rotateAngleStep = sp.getFloat(key_rotateStep, 5f);
		imgToVectorServiceSelection = sp.getInt(key_imgToVectorServiceSelection, 0);
		imgToVectorService = sp.getString(key_imgToVectorCustomService, "http://203.0.113.1/");
		enablePreviewCache = sp.getBoolean(key_cacheEnabled, false);
		previewScale = sp.getFloat(key_cacheScale, 1);
		
		debugInfo = sp.getBoolean(key_debugInfo, false);
		monitorDrawTime = sp.getBoolean(key_monitorDrawTime, true);
		monitorMemUsage = sp.getBoolean(key_monitorMemUsage, true);
		
		simpleEditMode = sp.getBoolean(key_simpleEdit, false);
		notifyHelp = sp.getBoolean(key_notifyHelpUpdate, false);
		FLING_VELOCITY_LIMIT = sp.getFloat(key_flingVelocityLimit, 1000 * scaleFactor);
		deleteOnFlingEnabled = sp.getBoolean(key_deleteOnFlingEnabled, true);
		// The set is replaced, not merged, so modes from an earlier read are dropped.
		shownHelpSet = new HashSet<Modes>();
		String modeList = sp.getString(key_shownHelpSet, "");
		// An empty string splits into one empty element, which the length check skips. The
		// trailing comma written by store adds no element, because split drops trailing empty
		// strings.
		String [] modesArray = modeList.split(",");
		for(String mode : modesArray) {
			if(mode != null && mode.length() > 0) {
				Modes m = null;
				try {
					// Modes.valueOf throws for an unknown name; the catch logs the name and skips
					// that entry. A name listed twice ends up as a single set entry.
					m = Modes.valueOf(mode);
					if(!shownHelpSet.contains(m)) {
						shownHelpSet.add(m);
					}
				} catch(Throwable e) {
					Log.e("Config", "Unable to parse mode [" + mode + "]");
					if (fileLog) {
						FileLog.d("Unable to parse mode [" + mode + "]");
					}
				}
			}
		}
		recentLocations = new ArrayList<RecentLocation> ();
		String locationsString = sp.getString(key_recentLocations,  null);
		if(locationsString != null && locationsString.length() > 0) {
			// Entries are separated by '|' and each has the form weight:path, e.g. 3:/storage/docs
			// gives weight 3 and the File /storage/docs.
			String [] locations = locationsString.split("\\|");
			for(String location : locations) {
				Log.d("Config", "current location: " + location);
				if (fileLog) {
					FileLog.d("current location: " + location);
				}
				if(location != null && location.length() > 0) {
					// A path that itself contains ':' splits into more than two parts, so the
					// length check skips that entry.
					String [] value = location.split("\\:");
					Log.d("Config", "current values: " + (Arrays.toString(value)));
					if (fileLog) {
						FileLog.d("current values: " + (Arrays.toString(value)));
					}
					if(value != null && value.length == 2) {
						RecentLocation loc = new RecentLocation();
						// A non-numeric weight makes Integer.parseInt throw NumberFormatException,
						// and read does not catch it.
						loc.weight = Integer.parseInt(value[0]);
						loc.location = new File(value[1]);
						recentLocations.add(loc);
					}
				}
			}
		}
		
		persitentFontMap = new HashMap<String, Font>();
		String fontMapString = sp.getString(Config.key_registeredFonts,  "");
		
		if(fontMapString.length() > 0) {
			// Each entry has the form family:style0:style1:style2:style3, matching what store
			// writes; entries without exactly five parts are skipped.
			String [] fonts = fontMapString.split("\\|");
			for(String font : fonts) {
				if(font != null && font.length() > 0) {
					String [] values = font.split("\\:");
					if(values != null && values.length == 5) {
						Font f = new Font();
						// i counts the style paths that are present and is used only in the log
						// line.
						int i  = 0;
						f.fontFamily = values[0].trim();
						String path = values[1].trim();
						// store writes a missing style as the text null, so that text and an empty
						// part both leave the slot unset.
						if(path.length() > 0 && !"null".equals(path)) {
							f.styleFiles[0] = path;
							i ++;
						} 
						
						path = values[2].trim();
						if(path.length() > 0 && !"null".equals(path)) {
							f.styleFiles[1] = path;
							i ++;
						} 
						
						path = values[3].trim();
						if(path.length() > 0 && !"null".equals(path)) {
							f.styleFiles[2] = path;
							i ++;
						} 
						
						path = values[4].trim();
						if(path.length() > 0 && !"null".equals(path)) {
							f.styleFiles[3] = path;
							i ++;
						} 
						// If a family appears twice, the later entry replaces the earlier one in
						// the map.
						persitentFontMap.put(f.fontFamily, f);
						Log.d("Config", "Font [" + f.fontFamily + "] added with [" + i + "] styles");
						if (fileLog) {
							FileLog.d("Font [" + f.fontFamily + "] added with [" + i + "] styles");
						}
					}
				}
			}
		}
		
		// Not persisted; recomputed from scaleFactor on every read.
		editLineWidth = 2f * scaleFactor;

		// Depends on isPro, which init sets before it calls read.
		longAppName ="Simplector " + (isPro? "Pro " : " ") + appVersion;
		backButtonAction = sp.getInt(key_backButtonAction, 0);
		objectSnap = sp.getBoolean(key_snapObject, false);
		objectSnapColor = sp.getInt(key_snapObjectColor, Color.RED);
		
		currentFileName = sp.getString(key_currentFileName, null);
		
		modeCreateImgType = sp.getInt (key_modeCreateImgType, 0);
		// When no text mode is stored, it follows the image mode just read.
		modeCreateTextType = sp.getInt (key_modeCreateTxtType, modeCreateImgType);
		modeScaleType = sp.getInt (key_modeScaleType, 0);
		enableGroupCache = sp.getBoolean(key_groupCacheEnabled, true);
		// The slot count depends on isPro, so how many saved styles are kept depends on the build
		// type.
		figureStyleSet = new FigureStyle[isPro? 20 : 3];
		String figureStyleSetStr = sp.getString(key_figureStyleSet, null);
		if (figureStyleSetStr != null) {
			// split drops trailing empty strings, so parts can be shorter than the slot array, and
			// lim caps the loop at the shorter of the two. For example, a non-Pro build reading 20
			// saved styles keeps only the first 3.
			String[] parts = figureStyleSetStr.trim().split("\\|");
			int lim = Math.min(figureStyleSet.length, parts.length);
			for (int i =0 ; i < lim; i++) {
				figureStyleSet[i] = FigureStyle.parseStringRepresentation(parts[i]);
			}
		}
		// Defaults to 1 when never stored.
		figureStyleDialogOpenFlag = sp.getInt(key_figureStyleDialogOpen, 1);
	}
	/**
	 * Multiplies size by scaleFactor and truncates toward zero, e.g. 3 at factor 1.5 gives 4.5,
	 * returned as 4.
	 */
	public static int scale(int size) {
		return  (int)(size * Config.scaleFactor);
	}
	
	/**
	 * Loads the preferences and the display metrics in the order read depends on: logging, then
	 * screen size and scaleFactor, then isPro, then read, and finally a possible reset of the
	 * touch sizes.
	 */
	public static void init(Activity ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(main_config, 0);
		// 0. Setup log parameters as soon as possible
		fileLog = sp.getBoolean(key_fileLog, false);
		fileLogName = sp.getString(key_fileLogName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/simplector.log");
		FileLog.init();
		// 1. Init screen parameters related to current physical device
		 Display d = ctx.getWindow().getWindowManager().getDefaultDisplay();

         // Display.getWidth and getHeight give the display size in pixels, which is logged next to
         // the DisplayMetrics values.
         screenWidth = d.getWidth();
         screenHeight = d.getHeight();
         
         DisplayMetrics dm = new DisplayMetrics();
 		d.getMetrics(dm); 
 		Log.i("Config", "Screen parameters display px w ["+d.getWidth()+"], h ["+d.getHeight()+"]" );
 		if (fileLog) {
			FileLog.d("Screen parameters display px w ["+d.getWidth()+"], h ["+d.getHeight()+"]" );
		}
 		Log.i("Config", "Screen parameters dm px w ["+dm.widthPixels+"], h ["+dm.heightPixels+"]" );
 		if (fileLog) {
			FileLog.d("Screen parameters dm px w ["+dm.widthPixels+"], h ["+dm.heightPixels+"]" );
		}
 		Log.i("Config", "Screen parameters dm dpi x ["+dm.xdpi+"] y ["+dm.ydpi+"]");
 		if (fileLog) {
			FileLog.d("Screen parameters dm dpi x ["+dm.xdpi+"] y ["+dm.ydpi+"]");
		}
 		Log.i("Config", "Screen parameters logic density ["+dm.density+"]");
 		if (fileLog) {
			FileLog.d("Screen parameters logic density ["+dm.density+"]");
		}
 		Log.i("Config", "Screen parameters density dpi ["+dm.densityDpi+"]");
 		if (fileLog) {
			FileLog.d("Screen parameters density dpi ["+dm.densityDpi+"]");
		}
 		
 		// Diagonal of the two per-axis dpi values, e.g. xdpi = ydpi = 160 gives about 226.3.
 		float calculatedDpi = (float)Math.sqrt(dm.xdpi * dm.xdpi + dm.ydpi * dm.ydpi);
 		Log.i("Config", "Calculated dpi ["+ calculatedDpi +"]");
 		if (fileLog) {
			FileLog.d("Calculated dpi ["+ calculatedDpi +"]");
		}
 		
 		/**
 		 *  Now try to guess screen size in inches
 		 */
 		screenDpi = dm.densityDpi;
 		
 		// Pixel diagonal, e.g. a 480 x 800 screen gives sqrt(870400), about 933.
 		double totalPixelsDiag = Math.sqrt(dm.widthPixels*dm.widthPixels + dm.heightPixels*dm.heightPixels);
 		Log.i("Config", "total pixels diag ["+ totalPixelsDiag +"]");
 		if (fileLog) {
			FileLog.d("total pixels diag ["+ totalPixelsDiag +"]");
		}
 		
 		// In the example, 933 / 226.3 gives about 4.12 inches.
 		double totalInches = totalPixelsDiag / calculatedDpi;
 		Log.i("Config", "Calculated size in inches ["+ totalInches +"]");
 		if (fileLog) {
			FileLog.d("Calculated size in inches ["+ totalInches +"]");
		}
 		
 		// Uses the bucketed densityDpi instead, e.g. 933 / 240 gives about 3.89 inches.
 		double totalInchesProvided = totalPixelsDiag / dm.densityDpi;
 		Log.i("Config", "Device reported size in inches ["+ totalInchesProvided +"]");
 		if (fileLog) {
			FileLog.d("Device reported size in inches ["+ totalInchesProvided +"]");
		}
 		
 		// chose most pessimistic size
 		totalInches = Math.min(totalInches, totalInchesProvided);
 		
 		// The smaller of the two estimates, 3.89 in the example, is what this logs.
 		Log.i("Config", "Chosen size in inches ["+ totalInches +"]");
 		if (fileLog) {
			FileLog.d("Chosen size in inches ["+ totalInches +"]");
		}
 		
 		Configuration cfg = Resources.getSystem().getConfiguration();
 		// The mask keeps only the size bits of screenLayout, which leaves one of the
 		// Configuration.SCREENLAYOUT_SIZE_* values.
 		screenLayoutSize = cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
 		
 		Log.d("Config", "screenLayoutSize ["+ screenLayoutSize +"]");
 		if (fileLog) {
			FileLog.d("screenLayoutSize ["+ screenLayoutSize +"]");
		}
 		
 		// scaledDensity is the display density multiplied by the user's font scale. It must be set
 		// before read, or the scaled defaults there would be zero.
 		scaleFactor = dm.scaledDensity;
 		
 		Log.i("Config", "Scaling density ["+ scaleFactor +"]");
 		if (fileLog) {
			FileLog.d("Scaling density ["+ scaleFactor +"]");
		}
 		
 		editTextSize = 15 * scaleFactor;
 		defaultTextSize = 20 * scaleFactor;
 		// Pro detection relies on the activity class's simple name starting with Pro. It is set
 		// before read because read uses it for the style-slot count and longAppName.
 		isPro = ctx.getClass().getSimpleName().startsWith("Pro");
 		read(sp);
 		
 		// Any stored version that does not start with 2.0, including the empty default of a fresh
 		// install, resets touch precision, point radius and pointer distance to their scaled
 		// defaults. This overrides the values read just loaded.
 		if(!appVersion.startsWith("2.0")) {
 			resetControlParameters();
 		}
	}
	/** resets all size dependent control parameters considering current scale factor */
	public static void resetControlParameters() {
		// Same formulas read uses as defaults, e.g. scaleFactor 2 gives touchPrecision 50,
		// pointRadius 10 and pointerDistance 200.
		touchPrecision = 25f * scaleFactor;
		pointRadius = 5f * scaleFactor;
		pointerDistance = 100f  * scaleFactor;
	}
	
	/**
	 * Writes the settings through one Editor and commits them at the end, so none of these edits
	 * are saved if an exception is thrown before commit. List values are flattened into the
	 * delimited formats that read splits apart.
	 */
	public static void store(SharedPreferences sp) {
		Editor ed = sp.edit();
		ed.putInt(key_lineColor, currentFigureColor);
		ed.putInt(key_fillColor, currentFigureFillColor);
		ed.putFloat(key_lineWidth, currentFigureLineWidth);
		ed.putFloat(key_lineMiter, currentFigureMiter);
		ed.putString(key_lineCap, currentFigureStrokeCap.name());
		ed.putString(key_lineJoin, currentFigureStrokeJoin.name());
		ed.putString(key_currentSaveFolder, fileSaveCurrentFolder);
		ed.putString(key_currentRenderFolder, fileRenderCurrentFolder);
		ed.putInt(key_undoBuffer, maxUndoSize);
		ed.putFloat(key_touchPrecision, touchPrecision );
		ed.putFloat(key_pointRadius, pointRadius );
		ed.putBoolean(key_pointerAlways, alwaysUsePointers);
		ed.putBoolean(key_addPointersToExisting, addPointersToExisting);
		ed.putInt(key_pointerOrient, pointersOrientation);
		ed.putInt(key_pointerStep, pointersSteps);
		ed.putFloat(key_pointerDistance ,pointerDistance);
		ed.putString(key_userPalette, userPalette);
		ed.putBoolean(key_gridShow, gridShow);
		ed.putBoolean(key_gridSnap, gridSnap);
		ed.putFloat(key_gridStep, gridStep);
		ed.putInt(key_gridColor, gridColor);
		ed.putInt(key_gridType, gridType);
		ed.putInt(key_main_BgColor, mainBgColor);
		ed.putInt(key_page_BgColor, pageBgColor);
		ed.putFloat(key_rotateStep, rotateAngleStep);
		ed.putBoolean(key_rotateStepEnabled, rotateStepEnabled);
		ed.putInt(key_imgToVectorServiceSelection, imgToVectorServiceSelection);
		ed.putString(key_imgToVectorCustomService, imgToVectorService);
		ed.putBoolean(key_cacheEnabled, enablePreviewCache);
		ed.putFloat(key_cacheScale, previewScale);
		
		ed.putBoolean(key_debugInfo, debugInfo);
		ed.putBoolean(key_monitorDrawTime, monitorDrawTime);
		ed.putBoolean(key_monitorMemUsage, monitorMemUsage);
		ed.putBoolean(key_simpleEdit, simpleEditMode);
		ed.putString(key_version, appVersion);
		// Every mode name is followed by a comma, e.g. two modes give NAME1,NAME2, with a trailing
		// comma that read ignores.
		StringBuilder modeList = new StringBuilder();
		for(Iterator<Modes> it = shownHelpSet.iterator(); it.hasNext(); ) {
			modeList.append(it.next().name()).append(',');
		}
		ed.putString(key_shownHelpSet, modeList.toString());
		ed.putBoolean(key_notifyHelpUpdate, notifyHelp);
		
		StringBuilder recentLocationString = new StringBuilder();
		// Writes weight:absolutePath| for each entry, the format read splits on '|' and then ':'.
		for(RecentLocation rl : recentLocations) {
			recentLocationString.append(rl.weight).append(":");
			recentLocationString.append(rl.location.getAbsolutePath()).append("|");
		}
		Log.d("Config", "recent locations string: " + recentLocationString) ;
		if (fileLog) {
			FileLog.d("recent locations string: " + recentLocationString) ;
		}
		ed.putString(key_recentLocations, recentLocationString.toString());
		
		StringBuilder fontMap = new StringBuilder();
		
		// A null style path is appended as the text null, which read treats as an absent style.
		for(Map.Entry<String, Font> entry: persitentFontMap.entrySet()) {
			fontMap.append(entry.getKey()).append(":");
			fontMap.append(entry.getValue().styleFiles[0]).append(":");
			fontMap.append(entry.getValue().styleFiles[1]).append(":");
			fontMap.append(entry.getValue().styleFiles[2]).append(":");
			fontMap.append(entry.getValue().styleFiles[3]).append("|");
		}
		ed.putString(Config.key_registeredFonts, fontMap.toString());
		
		ed.putBoolean(key_importInkscape, importInkscapeSupport);
		ed.putBoolean(key_importBline, importBlineApprox);
		ed.putFloat(key_flingVelocityLimit, FLING_VELOCITY_LIMIT);
		ed.putBoolean(key_deleteOnFlingEnabled, deleteOnFlingEnabled);
		ed.putInt(key_backButtonAction, backButtonAction);
		
		ed.putString(key_fileLogName, fileLogName);
		ed.putBoolean(key_fileLog, fileLog);
		ed.putBoolean(key_snapObject, objectSnap);
		ed.putInt(Config.key_snapObjectColor, objectSnapColor);
		
		ed.putString(key_currentFileName, currentFileName);
		ed.putInt (key_modeCreateImgType, modeCreateImgType);
		ed.putInt (key_modeCreateTxtType, modeCreateTextType);
		ed.putInt (key_modeScaleType, modeScaleType);
		ed.putBoolean(key_groupCacheEnabled, enableGroupCache);
		
		StringBuilder styleSet = new StringBuilder();
		// A '|' follows every slot, including null ones, so the styles stay at their slot
		// positions when read splits them back by index.
		for (FigureStyle fs: figureStyleSet) {
			if (fs != null) {
				styleSet.append(fs.toStringRepresentation());
			}
			styleSet.append("|");

		}
		String figureStyleSetStr = styleSet.toString();
		Log.i("Config", "figureStyleSetStr=" + figureStyleSetStr);
		ed.putString(key_figureStyleSet, figureStyleSetStr);
		ed.putInt(key_figureStyleDialogOpen, figureStyleDialogOpenFlag);
		// commit writes synchronously and returns only after the preferences have been persisted.
		ed.commit();
	}
	/**
	 * Stores configuration to the application preferences
	 */
	public static void save(Activity ctx) {
		Log.i("Config", "Saving started");
		// Opens the same preferences file as init, so what store writes here is what the next init
		// reads.
		SharedPreferences sp = ctx.getSharedPreferences(main_config, 0);
		Config.store(sp);
		Log.i("Config", "Saving done");
		if (fileLog) {
			FileLog.d("Saving done");
		}
	}

	/** current folders for saving and rendering */
	public static String fileSaveCurrentFolder = "/";
	/**
	 * read overwrites both folders: the save folder defaults to the public Downloads directory and
	 * the render folder to the save folder.
	 */
	public static String fileRenderCurrentFolder = "/";
}
