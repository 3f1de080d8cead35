/*
 * Holds the align and distribute dialog settings as static fields, with int flags for each group
 * of choices, and loads or saves them through SharedPreferences under fixed keys. read sets every
 * field, using a default when its key is absent. store writes the same fields under the same keys,
 * so the two methods must be changed together. The step value is kept as text, using toString to
 * write it and createFromString to parse it back.
 */
package plasma.editor.ver2.config;

import android.content.SharedPreferences;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.NumberWithDimension;

public class AlignDistributeConfig {
	/**
	 * Both alignBounds and distributeBounds take these bounds flags.
	 */
	public static final int flag_bounds_selection=0;
	public static final int flag_bounds_page=1;
	public static final int flag_bounds_view=2;

	public static final int flag_distribute_mode_even=0;
	public static final int flag_distribute_mode_step=1;
	public static final int flag_distribute_mode_rand=2;

	public static final int flag_distribute_order_selection=0;
	public static final int flag_distribute_order_small_big=1;
	public static final int flag_distribute_order_big_small=2;
	public static final int flag_distribute_order_random=3;

	public static final int flag_distribute_rel_center=0;
	public static final int flag_distribute_rel_edge=1;

	public static final int flag_distribute_start_left=0;
	public static final int flag_distribute_start_center=1;

	public static int alignBounds=flag_bounds_selection;
	public static boolean alignOutside=false;
	public static int distributeMode=flag_distribute_mode_even;
	/**
	 * Stays null until read runs, and store calls toString on it, so read must come before store.
	 */
	public static NumberWithDimension distributeStep;
	public static int distributeOrder=flag_distribute_order_selection;
	/**
	 * With no initializer, this field and distributeBounds are 0 (relative to center, selection
	 * bounds) until read runs. read then defaults them to relative to edge and page bounds. The
	 * dialog flags below are false until read defaults them to true.
	 */
	public static int distributeRelativeMode;
	public static int distributeBounds;
	public static int distributeStart=flag_distribute_start_left;
	public static boolean showAlignDialog;
	public static boolean showDistributeDialog;

	private static final String key_alignBounds="alignBounds";
	private static final String key_alignOutside="alignOutside";
	private static final String key_distributeMode="distributeMode";
	private static final String key_distributeStep="distributeStep";
	private static final String key_distributeOrder="distributeOrder";
	private static final String key_distributeRelativeMode="distributeRelativeMode";
	private static final String key_distributeBounds="distributeBounds";
	private static final String key_distributeStart="distributeStart";
	private static final String key_alignShowDialog="alignShowDialog";
	private static final String key_distributeShowDialog="distributeShowDialog";

	public static void read(SharedPreferences sp){
		alignBounds=sp.getInt(key_alignBounds, flag_bounds_selection);
		alignOutside=sp.getBoolean(key_alignOutside, false);
		distributeMode=sp.getInt(key_distributeMode, flag_distribute_mode_even);
		String distrStepStr=sp.getString(key_distributeStep, null);
		// With no stored step, the step is 0 in px.
		if(distrStepStr==null) AlignDistributeConfig.distributeStep=new NumberWithDimension(0f, Dimensions.px);
		else AlignDistributeConfig.distributeStep=NumberWithDimension.createFromString(distrStepStr);
		distributeOrder=sp.getInt(key_distributeOrder, flag_distribute_order_selection);
		distributeRelativeMode=sp.getInt(key_distributeRelativeMode, flag_distribute_rel_edge);
		distributeBounds=sp.getInt(key_distributeBounds, flag_bounds_page);
		distributeStart=sp.getInt(key_distributeStart, flag_distribute_start_left);
		showAlignDialog=sp.getBoolean(key_alignShowDialog, true);
		showDistributeDialog=sp.getBoolean(key_distributeShowDialog, true);

	}

	/**
	 * Only fills the editor; the caller commits it.
	 */
	public static void store(SharedPreferences.Editor ed){
		ed.putInt(key_alignBounds, alignBounds);
		ed.putBoolean(key_alignOutside, alignOutside);
		ed.putInt(key_distributeMode, distributeMode);
		// toString must give text that createFromString accepts, or the step will not come back
		// from read unchanged.
		ed.putString(key_distributeStep, AlignDistributeConfig.distributeStep.toString());
		ed.putInt(key_distributeOrder, distributeOrder);
		ed.putInt(key_distributeRelativeMode, distributeRelativeMode);
		ed.putInt(key_distributeBounds, distributeBounds);
		ed.putInt(key_distributeStart, distributeStart);
		ed.putBoolean(key_alignShowDialog, showAlignDialog);
		ed.putBoolean(key_distributeShowDialog, showDistributeDialog);

	}

}
