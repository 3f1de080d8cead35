/*
 * Keeps app-wide settings in static fields backed by one private SharedPreferences file. init sets
 * up logging, measures the display to set screen size, dpi and scale values, and detects the pro
 * variant from the activity class name. It then calls read, which loads the stored settings and
 * calls the other config classes' read. store writes all fields and every sub-config into one
 * editor and commits once. Help modes and recent locations are kept as delimited strings.
 */
package plasma.editor.ver2.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.dialogs.files.RecentLocation;
import plasma.graphics.utils.FileLog;

public class Config {

	/**
	 * Set by init before read, because read uses it to build longAppName.
	 */
	public static boolean isPro=false;


	public static long imgToVectorUploadSizeWarn=500000;
	public static long imgToVectorDownloadSizeWarn=1000000;
	public static String API_KEY;

	public static int imgToVectorServiceSelection;

	public static final String email="support@mail.example";
	public static final String simplectorProUrl="market://details?id=plasma.vector.editor.app.pro";

	public static boolean monitorDrawTime;
	public static boolean monitorMemUsage;

	public static String fileSaveCurrentFolder="/";
	public static String fileRenderCurrentFolder="/";
	public static String fileLogName;
	public static boolean fileLog;
	public static String appVersion;
	public static boolean importInkscapeSupport=true;
	public static boolean importBlineApprox=false;
	public static boolean debugInfo=false;
	public static String imgToVectorService;
	public static long tooSlowWarningTimeThreshold=200;
	public static int tooSlowWarningRepetitionThreshold=10;
	public static float lowMemoryWarningThreshold=95f;

	public static String currentFileName;

	private static final String key_version="appVersion";
	private static final String key_shownHelpSet="shownHelpSet";
	private static final String key_notifyHelpUpdate="notifyHelpUpdate";
	private static final String key_imgToVectorServiceSelection="imgToVectorServiceSelection";
	private static final String key_imgToVectorCustomService="imgToVectorCustomService";
	private static final String key_importInkscape="importSupportInkscape";
	private static final String key_importBline="importPathAsBline";
	private static final String key_debugInfo="debugInfo";
	private static final String key_monitorDrawTime="monitorDrawTime";
	private static final String key_monitorMemUsage="monitorMemUsage";
	private static final String key_currentSaveFolder="currentSaveFolder";
	private static final String key_currentRenderFolder="currentRenderFolder";
	private static final String key_recentLocations="recentLocations";
	private static final String key_fileLog="fileLog";
	private static final String key_fileLogName="fileLogName";
	private static final String key_currentFileName="key_currentFileName";
	private static final String main_config="main_config";
	private static final String TAG=Config.class.getSimpleName();
	public static String longAppName="Simplector <unknown>";

	public static Set<Modes> shownHelpSet;
	public static boolean notifyHelp;

	public static List<RecentLocation> recentLocations;



	public static void read(SharedPreferences sp){
		// Log settings are loaded and FileLog initialised first, so the FileLog.d calls later in
		// read can work.
		fileLog=sp.getBoolean(key_fileLog, false);
		fileLogName=sp.getString(key_fileLogName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/simplector.log");
		FileLog.init();

		fileSaveCurrentFolder=sp.getString(key_currentSaveFolder, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		// Without a stored render folder, this falls back to the save folder just read.
		fileRenderCurrentFolder=sp.getString(key_currentRenderFolder, fileSaveCurrentFolder);
		appVersion=sp.getString(key_version, "");
		importInkscapeSupport=sp.getBoolean(key_importInkscape, true);
		importBlineApprox=sp.getBoolean(key_importBline, false);
		imgToVectorServiceSelection=sp.getInt(key_imgToVectorServiceSelection, 0);
		imgToVectorService=sp.getString(key_imgToVectorCustomService, "http://203.0.113.10/");

		debugInfo=sp.getBoolean(key_debugInfo, false);
		monitorDrawTime=sp.getBoolean(key_monitorDrawTime, true);
		monitorMemUsage=sp.getBoolean(key_monitorMemUsage, true);
		notifyHelp=sp.getBoolean(key_notifyHelpUpdate, false);
		shownHelpSet=new HashSet<Modes>();
		// Stored as enum names each followed by a comma. "A,B," splits to ["A","B"] because
		// trailing empties are dropped, and an empty string splits to [""], which the length check
		// skips.
		String[] modesArray=sp.getString(key_shownHelpSet, "").split(",");
		for(String mode:modesArray){
			if (mode!=null && mode.length()>0){
				try{
					Modes m=Modes.valueOf(mode);
					if(!shownHelpSet.contains(m)) shownHelpSet.add(m);
				}catch (final Throwable e) {
					if(fileLog) FileLog.d("Unable to parse mode ["+mode+"]");
				}
			}
		}

		recentLocations=new ArrayList<RecentLocation>();
		String locationsString=sp.getString(key_recentLocations, null);
		if(locationsString!=null && locationsString.length()>0){
			// The format is weight:path|weight:path|. "3:/a|1:/b|" gives two locations with
			// weights 3 and 1. An entry without exactly two ':' parts is skipped, but a
			// non-numeric weight makes parseInt throw out of read.
			String[] locations=locationsString.split("\\|");
			for(String location:locations){
				if(fileLog) FileLog.d("current location: "+location);
				if(location!=null && location.length()>0){
					String[] value=location.split("\\:");
					if(fileLog) FileLog.d("current values: "+Arrays.toString(value));
					if(value!=null && value.length==2){
						RecentLocation loc=new RecentLocation();
						loc.weight=Integer.parseInt(value[0]);
						loc.location=new File(value[1]);
						recentLocations.add(loc);
					}
				}
			}
		}
		// Uses whatever scaleFactor holds at this point; init sets it from scaledDensity before
		// calling read.
		ControlsConfig.editLineWidth=2*GraphicsConfig.scaleFactor;
		// The name prefix is followed by "Pro " or by a single space, then the version read above.
		longAppName="Simplector "+(isPro?"Pro ":" ")+appVersion;
		currentFileName=sp.getString(key_currentFileName, null);
		// The sub-configs load after the main values, from the same preferences.
		FiguresConfig.read(sp);
		GraphicsConfig.read(sp);
		ControlsConfig.read(sp);
		FontConfig.read(sp);
		AlignDistributeConfig.read(sp);
	}
	public static void init(Activity ctx){
		SharedPreferences sp=ctx.getSharedPreferences(main_config, Context.MODE_PRIVATE);
		fileLog=sp.getBoolean(key_fileLog, false);
		fileLogName=sp.getString(key_fileLogName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/simplector.log");
		FileLog.init();

		Display d=ctx.getWindow().getWindowManager().getDefaultDisplay();
		GraphicsConfig.screenWidth=d.getWidth();
		GraphicsConfig.screenHeight=d.getHeight();

		DisplayMetrics dm=new DisplayMetrics();
		d.getMetrics(dm);
		if(fileLog) FileLog.d("Screen parameters display px w ["+d.getWidth()+"], h ["+d.getHeight()+"]");
		if(fileLog) FileLog.d("Screen parameters dm px w ["+dm.widthPixels+"], h ["+dm.heightPixels+"]");
		if(fileLog) FileLog.d("Screen parameters dm dpi x ["+dm.xdpi+"] y ["+dm.ydpi+"]");
		if(fileLog) FileLog.d("Screen parameters logic density ["+dm.density+"]");
		if(fileLog) FileLog.d("Screen parameters density dpi ["+dm.densityDpi+"]");

		// sqrt(xdpi²+ydpi²) combines both axes; for 300 and 300 it gives about 424. The diagonal
		// pixel count divided by it gives one size estimate, and divided by densityDpi gives the
		// other.
		float calculatedDpi=(float)Math.sqrt(dm.xdpi*dm.xdpi+dm.ydpi*dm.ydpi);
		if(fileLog) FileLog.d("Calculated dpi ["+calculatedDpi+"]");
		GraphicsConfig.screenDpi=dm.densityDpi;
		double totalPixelsDiag=Math.sqrt(dm.widthPixels*dm.widthPixels+dm.heightPixels*dm.heightPixels);
		if(fileLog) FileLog.d("total pixels diag ["+totalPixelsDiag+"]");
		double totalInches=totalPixelsDiag/calculatedDpi;
		if(fileLog) FileLog.d("Calculated size in inches ["+totalInches+"]");
		double totalInchesProvided=totalPixelsDiag/dm.densityDpi;
		if(fileLog) FileLog.d("Device reported size in inches ["+totalInchesProvided+"]");

		// The smaller of the two estimates is kept.
		totalInches=Math.min(totalInches, totalInchesProvided);
		if(fileLog) FileLog.d("Chosen size in inches ["+totalInches+"]");

		Configuration cfg=Resources.getSystem().getConfiguration();
		// Keeps only the size bits of screenLayout.
		GraphicsConfig.screenLayoutSize=cfg.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
		if(fileLog) FileLog.d("screenLayoutSize ["+GraphicsConfig.screenLayoutSize+"]");

		// scaledDensity also reflects the user's font scale; with 2.0, editTextSize is 30 and
		// defaultTextSize 40.
		GraphicsConfig.scaleFactor=dm.scaledDensity;
		if(fileLog) FileLog.d("Scaling density ["+GraphicsConfig.scaleFactor+"]");

		ControlsConfig.editTextSize=15*GraphicsConfig.scaleFactor;
		GraphicsConfig.defaultTextSize=20*GraphicsConfig.scaleFactor;

		// Pro is detected only by the activity's simple class name starting with "Pro".
		isPro=ctx.getClass().getSimpleName().startsWith("Pro");
		read(sp);
	    // appVersion defaults to "", so on a first run, or with any stored version not starting
	    // with "2.0", the control parameters that read just loaded are reset.
	    if (!appVersion.startsWith("2.0"))
	    	ControlsConfig.resetControlParameters();
	}
	public static void store(SharedPreferences sp){
		SharedPreferences.Editor ed=sp.edit();


		ed.putString(key_currentSaveFolder, fileSaveCurrentFolder);
		ed.putString(key_currentRenderFolder, fileRenderCurrentFolder);
		ed.putInt(key_imgToVectorServiceSelection, imgToVectorServiceSelection);
		ed.putString(key_imgToVectorCustomService, imgToVectorService);
		ed.putBoolean(key_debugInfo, debugInfo);
		ed.putBoolean(key_monitorDrawTime, monitorDrawTime);
		ed.putBoolean(key_monitorMemUsage, monitorMemUsage);
		// appVersion is written back as read; nothing in store changes it.
		ed.putString(key_version, appVersion);
		StringBuilder modeList=new StringBuilder();
		// Each name gets a trailing comma, which read tolerates.
		for(Modes mode:shownHelpSet){
			modeList.append(mode.name()).append(',');
		}

		ed.putString(key_shownHelpSet, modeList.toString());
		ed.putBoolean(key_notifyHelpUpdate, notifyHelp);
		StringBuilder recentLocationString=new StringBuilder();
		for(RecentLocation rl:recentLocations){
			recentLocationString.append(rl.weight).append(":");
			recentLocationString.append(rl.location.getAbsolutePath()).append("|");
		}
		if(fileLog) FileLog.d("recent locations string: "+recentLocationString);
		ed.putString(key_recentLocations, recentLocationString.toString());
		ed.putBoolean(key_importInkscape, importInkscapeSupport);
		ed.putBoolean(key_importBline, importBlineApprox);
		ed.putString(key_fileLogName, fileLogName);
		ed.putBoolean(key_fileLog, fileLog);
		ed.putString(key_currentFileName, currentFileName);
		FiguresConfig.store(ed);
		GraphicsConfig.store(ed);
		ControlsConfig.store(ed);
		FontConfig.store(ed);
		AlignDistributeConfig.store(ed);
		ed.commit();
	}
	/**
	 * Uses the same preferences file name as init, so save writes where init reads.
	 */
	public static void save(Activity ctx){
		SharedPreferences sp=ctx.getSharedPreferences(main_config, Context.MODE_PRIVATE);
		store(sp);
		if(fileLog) FileLog.d("Saving done");
	}
}
