/*
 * Shows a tabbed settings dialog for page, figure style, pointers, grid, snapping, cache, system,
 * log-file and font options. preShowInit copies values from the static config holders (Config,
 * ControlsConfig, FiguresConfig, GraphicsConfig, State.current) into the controls, and preShowInit
 * relies on views that init looks up, so init has to run first. Sub-dialogs (ColorPaletteDialog,
 * FileBrowseDialog, LinePropertiesDialog) take their input through static fields set before their
 * showDialog call, and a callback reads the result back from the same fields. Most edits stay in
 * the controls until OK runs checkAndSave, then saveAction and saveAllOrReload, which calls
 * saveAll to write every control back to the config. Font edits go to the working map fontMap,
 * which background loader threads fill and which is persisted only in saveAll.
 */
package plasma.editor.ver2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.editor.ver2.PointerMode;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.color.ColorPaletteDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.fonts.Font;
import plasma.editor.ver2.fonts.FontListAdapter;
import plasma.editor.ver2.fonts.FontManager;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.views.DimensionsView;
import plasma.graphics.views.LineWidthView;
import plasma.graphics.views.WidthHeightDimensionsView;
import plasma.vector.editor.app.common.R;

public class SettingsDialog extends AbstractDialog {

	/**
	 * Requests display by sending a show_dialog message keyed by BaseDialogs.SettingsDialog
	 * instead of constructing the dialog here.
	 */
	public static void showDialog() {
		Message.sync("show_dialog", BaseDialogs.SettingsDialog, null);
	}

	/**
	 * Preview whose Paint gets the current stroke width, miter, cap and join from updateLineWidth.
	 */
	private LineWidthView linePreview;
	private WidthHeightDimensionsView pageSize;
	/**
	 * Spinner positions 0, 1 and 2 stand for 12, 8 and 4 steps, as translated by
	 * stepByStepPosition and stepPositionByStep.
	 */
	private Spinner pointerStep;
	private EditText pointRadius;
	/**
	 * Spinner position is the config value plus one, so a stored pointersOrientation of -1 shows
	 * as position 0, and only that position enables pointerStep.
	 */
	private Spinner pointerOrientation;
	private CheckBox addPointersToExisting;

	/**
	 * These color text views hold the string from RenderUtils.getArgbString; the click handlers
	 * and saveAll read them back through Color.parseColor("#" + text), so the text is where a
	 * picked color lives until it is saved.
	 */
	private TextView pageBackgroundColorText;
	private TextView mainBackgroundColorText;
	private TextView colorText; // color
	private TextView fillText; // fill
	private TextView pointerRadius;
	private TextView pointerDistance;
	private TextView rotateStep;

	private View colorView; // color
	private View fillView; // fill
	private View mainBgView;
	private View pageBgView;

	private CheckBox gridShow;
	private CheckBox gridSnap;

	private Button gridChangeColorBtn;

	private TextView gridColorText;
	private View gridColorView;

	/**
	 * Grid step editor; saveAll reads it three ways: in pixels, as the chosen unit type, and as
	 * the value in that unit.
	 */
	private DimensionsView gridStep;

	private Spinner gridType;

	private CheckBox rotateStepEnable;

	private CheckBox cacheEnable;
	private TextView cacheMemUsage;

	/**
	 * Positions 0 to 4 stand for preview scales 4, 2, 1, 0.5 and 0.25 through
	 * getPreviewScaleFromSeekBar.
	 */
	private Spinner cacheQuality;
	private CheckBox groupCacheEnable;

	private EditText undoBuffer;
	private Spinner pointerMode;

	private CheckBox debugInfo;
	private CheckBox monitorTime;
	private CheckBox monitorMem;
	private CheckBox simpleEdit;
	private CheckBox importInkscape;
	private CheckBox importBline;
	private CheckBox notifyHelp;
	private CheckBox deleteOnFling;
	/**
	 * Range is 0 to 5000, set in init; the listener pushes any value under 10 back up to 10.
	 */
	private SeekBar flingVelocity;
	private Spinner backBtnBehavior;

	private TextView fontRegular;
	private TextView fontBold;
	private TextView fontItalic;
	private TextView fontBoldItalic;
	private ListView fontList;
	private FontListAdapter fontsAdapter;
	private TextView fontNoFonts;
	private Button fontDeleteAll;
	private Button fontDelete;

	/**
	 * Font last tapped in the list; refreshFonts resets it to null, and fontDelete is enabled only
	 * while it is non-null.
	 */
	private Font currentFont;
	/**
	 * Working copy of the persistent font map, keyed by font family (fontDelete removes by
	 * fontFamily). reloadFonts rebuilds it on every preShowInit, and only saveAll hands it to
	 * FontManager.persistFonts, so deletions and imports are dropped unless the settings are
	 * saved.
	 */
	private Map<String, Font> fontMap;
	/**
	 * Holds the thread for a system or directory import, so the progress dialog's cancel runnable
	 * can interrupt it; the single-file import uses its own local thread instead.
	 */
	private Thread fontLoader; // run font init

	// filelog
	private CheckBox logFileChk;
	private TextView logFileName;
	private Button logFileNameBtn;
	private Button logFileSendBtn;

	private TextView snapColorText; // object snap
	private View snapColorView;
	private Button snapChangeColorBtn;
	private CheckBox snapObject;
	private EditText snapDistance;
	
	private Spinner modeCreateImg; 
	private Spinner modeCreateTxt;
	private Spinner modeScale;
	
	private Spinner pageType;
	private Spinner pageOrientation;
	
	private Spinner modeOpenStyleDialog;
	
	/**
	 * The existence check uses the saved Config.fileLogName, not the name currently typed in
	 * logFileName. An existing file is flushed first, so buffered lines are in it when the
	 * processor activity is asked to mail it; otherwise a warning alert is shown.
	 */
	private SafeOnClickListener sendLogFile = new SafeOnClickListener() {
		
		@Override
		public void realOnClick(View v) {
			File f = new File(Config.fileLogName);
			if (f.exists()) {
				FileLog.flush();
				Message.sync("instruction_to_processor_activity","mail",null,null,null,Config.fileLogName);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.sys_settings_logFileName_nofile);
				builder.setTitle(R.string.common_warning);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.create().show();
			}
		}
	};
	
	/**
	 * Sets the static FileBrowseDialog fields before showing it; readonly is false so a new, not
	 * yet existing file can be named. The result only changes the logFileName text, and Config is
	 * updated in saveAll.
	 */
	private SafeOnClickListener chooseLogFile = new SafeOnClickListener() {
		
		@Override
		public void realOnClick(View v) {
			FileBrowseDialog.titleResId = R.string.sys_settings_logFileName;
			FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
			FileBrowseDialog.readonly = false;
			FileBrowseDialog.filterType = FileBrowseDialog.SHOW_ALL_FILES;
			FileBrowseDialog.showDialog(new Runnable() {

				@Override
				public void run() {
					// The callback acts only when FileBrowseDialog.chosen is set; then
					// updateLogFileControls recolors the name and re-checks whether the parent
					// folder is writable.
					if (FileBrowseDialog.chosen) {
						logFileName.setText(FileBrowseDialog.getChosenFile().getAbsolutePath());
						updateLogFileControls();
					}
				}
				
			});
		}
	};
	
	/**
	 * Used for a single-file import, where FontManager.importFont runs on the worker thread
	 * started by the add-font button. fontLoaded therefore passes its UI work to a post_runnable
	 * message instead of touching views directly.
	 */
	private FontManager.ProgressCallback loadFontCallback = new FontManager.ProgressCallback() {
		
		@Override
		public void progress(int percent) {
			
		}
		
		@Override
		public void fontLoaded(final String family, final int style, final String source) {
			Message.sync("post_runnable", new Runnable() {
				@Override
				public void run() {
					reportFontLoading(family, style, source);
					// Closes the progress dialog with no message after reporting, then rebuilds
					// the list so the new font shows.
					ProgressDialog.stopProgress(null);
					
					refreshFonts();
				}
			});
		}
		
		@Override
		public void done(int count) {
		}
	};
	
	/**
	 * Used for system and directory imports run on fontLoader: progress forwards the percent to
	 * ProgressDialog, and each loaded font is reported as it arrives.
	 */
	private FontManager.ProgressCallback loadFontDirCallback = new FontManager.ProgressCallback() {
		
		@Override
		public void progress(int percent) {
			ProgressDialog.progress(percent, null);
		}
		
		@Override
		public void fontLoaded(String family, int style, String source) {
			reportFontLoading(family, style, source);
		}
		
		@Override
		public void done(final int count) {
			// A progress dialog that is no longer open is taken as cancelled, so the canceled
			// alert replaces the loaded-count message.
			if (ProgressDialog.isOpen()) {
				// The count is turned into a string because it fills a format argument of the
				// resource text.
				String txt = getContext().getString(R.string.settings_fonts_font_loaded_dir_ok,""+count);
				ProgressDialog.stopProgress(txt);
			} else {
				SimpleAlertDialog.showDialog(R.string.settings_fonts_font_loading_canceled);
			}
			
			// The list refresh goes through post_runnable, since done is called from the loader's
			// side rather than from a view event.
			Message.sync("post_runnable", new Runnable() {
				@Override
				public void run() {
					refreshFonts();
				}
			});
		}
	};

	public SettingsDialog(Context context) {
		super(context);
	}

	/**
	 * Copies the current figure stroke settings from FiguresConfig into the preview's Paint and
	 * invalidates the preview so it redraws; called from preShowInit and after the line-properties
	 * sub-dialog changes those settings.
	 */
	private void updateLineWidth() {
		Paint p = linePreview.getPaint();
		p.setStrokeWidth(FiguresConfig.currentFigureLineWidthPx);
		p.setStrokeMiter(FiguresConfig.currentFigureMiter);
		p.setStrokeCap(FiguresConfig.currentFigureStrokeCap);
		p.setStrokeJoin(FiguresConfig.currentFigureStrokeJoin);
		linePreview.invalidate();
	}

	/**
	 * Fills every control from the config. It also serves as the rollback after a failed save (OK
	 * handler, saveAllOrReload) and as a callback of the more-options dialog, and each call
	 * reloads fontMap, discarding unsaved font edits.
	 */
	@Override
	public void preShowInit() {
		// For a preset page type, the pageType listener recomputes width and height from the
		// preset when it fires, so these stored values matter mainly for a custom page.
		pageSize.setValuesAs(State.current.pageWidth, State.current.pageHeight, State.current.pageDimension);
		pageType.setSelection(State.current.pageSize.ordinal());
		pageOrientation.setSelection(State.current.pageOrientation.ordinal());
		colorText.setText(RenderUtils.getArgbString(FiguresConfig.currentFigureColor));
		fillText.setText(RenderUtils.getArgbString(FiguresConfig.currentFigureFillColor));
		mainBackgroundColorText.setText(RenderUtils.getArgbString(GraphicsConfig.mainBgColor));
		pageBackgroundColorText.setText(RenderUtils.getArgbString(GraphicsConfig.pageBgColor));
		RenderUtils.updateViewColor(colorView, FiguresConfig.currentFigureColor);
		RenderUtils.updateViewColor(fillView, FiguresConfig.currentFigureFillColor);
		RenderUtils.updateViewColor(mainBgView, GraphicsConfig.mainBgColor);
		RenderUtils.updateViewColor(pageBgView, GraphicsConfig.pageBgColor);
		updateLineWidth();
		// pointer
		pointerDistance.setText("" + ControlsConfig.pointerDistance);
		pointerRadius.setText("" + ControlsConfig.touchPrecision);
		// Stored orientation -1, 0, 1 map to positions 0, 1, 2.
		pointerOrientation.setSelection(ControlsConfig.pointersOrientation + 1);
		addPointersToExisting.setChecked(ControlsConfig.addPointersToExisting);
		pointerMode.setSelection(ControlsConfig.pointersMode.ordinal());
		// pointerStep only applies when orientation sits at position 0, so its enabled state is
		// set from the spinner just selected.
		pointerStep.setSelection(stepPositionByStep(ControlsConfig.pointersSteps));
		pointerStep.setEnabled(pointerOrientation.getSelectedItemPosition() == 0);
		// grid
		gridShow.setChecked(ControlsConfig.gridShow);
		gridSnap.setChecked(ControlsConfig.gridSnap);
		gridStep.setValue(ControlsConfig.gridStepDmValue, ControlsConfig.gridStepDm);
		gridType.setSelection(ControlsConfig.gridType);
		gridColorText.setText(RenderUtils.getArgbString(ControlsConfig.gridColor));
		gridColorView.setBackgroundColor(ControlsConfig.gridColor);
		// Grid snap, step, color button and type follow the gridShow check state set above.
		enableDisableGridSnap();
		// rotation
		rotateStepEnable.setChecked(ControlsConfig.rotateStepEnabled);
		rotateStep.setText("" + ControlsConfig.rotateAngleStep);
		rotateStep.setEnabled(rotateStepEnable.isChecked());
		// cache
		cacheEnable.setChecked(GraphicsConfig.enablePreviewCache);
		cacheQuality.setEnabled(GraphicsConfig.enablePreviewCache);
		// For example, a previewScale of 2.0 fails the 3.9 test and passes 1.9, giving position 1;
		// the memory text is then computed for the same scale.
		cacheQuality.setSelection(getSeekBarFromPreviewScale(GraphicsConfig.previewScale));
		updateMemUsageText(GraphicsConfig.previewScale);
		// common
		undoBuffer.setText("" + ControlsConfig.maxUndoSize);
		pointRadius.setText("" + ControlsConfig.pointRadius);
		debugInfo.setChecked(Config.debugInfo);
		monitorTime.setChecked(Config.monitorDrawTime);
		monitorMem.setChecked(Config.monitorMemUsage);
		notifyHelp.setChecked(Config.notifyHelp);
		simpleEdit.setChecked(GraphicsConfig.simpleEditMode);
		importInkscape.setChecked(Config.importInkscapeSupport);
		importBline.setChecked(Config.importBlineApprox);
		deleteOnFling.setChecked(ControlsConfig.deleteOnFlingEnabled);
		// FLING_VELOCITY_LIMIT is a float, and the seek bar takes an int, so it is rounded.
		flingVelocity.setProgress(Math.round(ControlsConfig.FLING_VELOCITY_LIMIT));
		backBtnBehavior.setSelection(ControlsConfig.backButtonAction);
		
		// reloadFonts has to come first, because refreshFonts builds the list from fontMap.
		reloadFonts();
		refreshFonts();
		
		logFileChk.setChecked(Config.fileLog);
		logFileName.setText(Config.fileLogName);
		// Runs after setChecked because it unchecks and disables logFileChk when the log file's
		// folder is not writable.
		updateLogFileControls();
		
		// object snap
		snapColorText.setText(RenderUtils.getArgbString(ControlsConfig.objectSnapColor));
		RenderUtils.updateViewColor(snapColorView, ControlsConfig.objectSnapColor);
		snapObject.setChecked(ControlsConfig.objectSnap);
		// This makes the snap color button's enabled state follow the checkbox, replacing the
		// isPro setting applied in init.
		enableDisableObjSnap();
		snapDistance.setText(""+ControlsConfig.snapDistance);
		
		modeCreateImg.setSelection(ControlsConfig.modeCreateImgType);
		modeCreateTxt.setSelection(ControlsConfig.modeCreateTextType);
		modeScale.setSelection(ControlsConfig.modeScaleType);
		groupCacheEnable.setChecked(GraphicsConfig.enableGroupCache);
		
		// The flag is stored 1-based and the spinner is 0-based, so flag 1 selects position 0;
		// saveAll adds the one back.
		modeOpenStyleDialog.setSelection(FiguresConfig.figureStyleDialogOpenFlag-1);
	}

	/**
	 * Colors the log file name green when its parent folder is writable, or red otherwise and
	 * unchecks logging. The checkbox and send button are enabled only in the writable case.
	 */
	private void updateLogFileControls() {
		File f = new File(logFileName.getText().toString());
		boolean fileOk = f.getParentFile().canWrite();
		if (fileOk) {
			logFileName.setTextColor(Color.GREEN);
		} else {
			logFileName.setTextColor(Color.RED);
			logFileChk.setChecked(false);
		}
		logFileChk.setEnabled(fileOk);
		logFileSendBtn.setEnabled(fileOk);
	}
	
	/**
	 * Inflates the settings layout, builds five tabs, looks up every control, gives each spinner
	 * its adapter, and wires the listeners. The handlers only change controls or sub-dialog state,
	 * apart from the line-properties callback and the font actions.
	 */
	@Override
	public void init() {
		baseInit(R.layout.settings);
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabHost.TabSpec spec;

		spec = tabHost.newTabSpec("page").setIndicator(RenderUtils.createTabView(getContext(), R.string.settingsPageTitle)).setContent(R.id.settingsPageTab);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("figure").setIndicator(RenderUtils.createTabView(getContext(), R.string.settingsFigureTitle)).setContent(R.id.settingsDefaultTab);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("control").setIndicator(RenderUtils.createTabView(getContext(), R.string.sys_settings_title_control)).setContent(R.id.settingsControlTab);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("system").setIndicator(RenderUtils.createTabView(getContext(), R.string.sys_settings_title)).setContent(R.id.settingsSystemTab);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("fonts").setIndicator(RenderUtils.createTabView(getContext(), R.string.settings_fonts_title)).setContent(R.id.settingsFontsTab);
		tabHost.addTab(spec);
		// The page tab is shown first.
		tabHost.setCurrentTab(0);

		Button changeColorButton = (Button) findViewById(R.id.imgPropsColorBtn);
		Button changeFillButton = (Button) findViewById(R.id.imgPropsFillBtn);
		Button changeLineButton = (Button) findViewById(R.id.imgPropsLineWidthBtn);
		Button mainBgColorButton = (Button) findViewById(R.id.imgPropsBackgroundColorBtn);
		Button pageBgColorButton = (Button) findViewById(R.id.imgPropsPageBackgroundColorBtn);
		pageSize = (WidthHeightDimensionsView) findViewById(R.id.pageSize);
		colorText = (TextView) findViewById(R.id.imgPropsColorText);
		colorView = (View) findViewById(R.id.imgPropsColorPreview);
		fillText = (TextView) findViewById(R.id.imgPropsFillText);
		fillView = (View) findViewById(R.id.imgPropsFillPreview);
		linePreview = (LineWidthView) findViewById(R.id.imgPropsLineWidthPreview);
		mainBgView = (View) findViewById(R.id.imgPropsBackgroundColorPreview);
		pageBgView = (View) findViewById(R.id.imgPropsPageBackgroundColorPreview);

		mainBackgroundColorText = (TextView) findViewById(R.id.imgPropsBackgroundColorText);
		pageBackgroundColorText = (TextView) findViewById(R.id.imgPropsPageBackgroundColorText);

		addPointersToExisting = (CheckBox) findViewById(R.id.setControlsPointersAdd);
		
		pointerOrientation = (Spinner) findViewById(R.id.imgPropsPointersOrientation);
		ArrayAdapter<CharSequence> orientAdapter = ArrayAdapter.createFromResource(getContext(), R.array.imgPropsPointersOrientValues, android.R.layout.simple_spinner_item);
		orientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointerOrientation.setAdapter(orientAdapter);
		// Keeps pointerStep usable only while the orientation spinner is at position 0, matching
		// what preShowInit sets.
		pointerOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				pointerStep.setEnabled(pointerOrientation.getSelectedItemPosition() == 0);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		pointerDistance = (TextView) findViewById(R.id.imgPropsPointerDistance);
		pointerRadius = (TextView) findViewById(R.id.imgPropsPointerRadius);

		pointerMode = (Spinner) findViewById(R.id.imgPropsPointersModeSpinner);
		ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.settingsPointerModes, android.R.layout.simple_spinner_item);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointerMode.setAdapter(modeAdapter);

		pointerStep = (Spinner) findViewById(R.id.imgPropsPointersStep);
		ArrayAdapter<CharSequence> stepAdapter = ArrayAdapter.createFromResource(getContext(), R.array.imgPropsPointersStepValues, android.R.layout.simple_spinner_item);
		stepAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointerStep.setAdapter(stepAdapter);

		gridShow = (CheckBox) findViewById(R.id.imgPropsChkShowGrid);
		gridSnap = (CheckBox) findViewById(R.id.imgPropsChkSnapGrid);
		gridStep = (DimensionsView) findViewById(R.id.imgPropsGridStep);
		gridColorView = (View) findViewById(R.id.imgPropsGridColorPreview);
		gridColorText = (TextView) findViewById(R.id.imgPropsGridColorText);
		gridType = (Spinner) findViewById(R.id.imgPropsGridType);
		ArrayAdapter<CharSequence> gridAdapter = ArrayAdapter.createFromResource(getContext(), R.array.imgPropsGridType, android.R.layout.simple_spinner_item);
		gridAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gridType.setAdapter(gridAdapter);
		gridChangeColorBtn = (Button) findViewById(R.id.imgPropsGridColorBtn);

		rotateStepEnable = (CheckBox) findViewById(R.id.imgPropsChkRotEnable);
		rotateStep = (TextView) findViewById(R.id.imgPropsRotStep);

		// Toggling grid display enables or disables the grid controls that depend on it.
		gridShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableDisableGridSnap();
			}

		});

		cacheEnable = (CheckBox) findViewById(R.id.imgPropsChkCacheEnable);
		cacheMemUsage = (TextView) findViewById(R.id.imgPropsCacheMemoryUsage);
		cacheQuality = (Spinner) findViewById(R.id.imgPropsCacheOptions);
		ArrayAdapter<CharSequence> adapterCache = ArrayAdapter.createFromResource(getContext(), R.array.imgPropsCacheQuality, android.R.layout.simple_spinner_item);
		adapterCache.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cacheQuality.setAdapter(adapterCache);
		// The memory estimate is refreshed as soon as another quality is picked, before anything
		// is saved.
		cacheQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				float previewScale;
				previewScale = getPreviewScaleFromSeekBar(pos);
				updateMemUsageText(previewScale);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Quality can only be picked while the preview cache is enabled.
		cacheEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cacheQuality.setEnabled(isChecked);
			}
		});

		// Each color button seeds ColorPaletteDialog.chosenColor from its text, shows the palette,
		// and only when isColorChosen is set updates that row's preview and text. Config is
		// untouched until saveAll parses the text.
		mainBgColorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + mainBackgroundColorText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(mainBgView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							mainBackgroundColorText.setText(cText);
						}
					}

				});
			}
		});

		pageBgColorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + pageBackgroundColorText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(pageBgView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							pageBackgroundColorText.setText(cText);
						}
					}

				});

			}
		});

		changeColorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + colorText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(colorView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							colorText.setText(cText);
						}
					}

				});
			}
		});

		changeFillButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + fillText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(fillView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							fillText.setText(cText);
						}
					}

				});
			}
		});

		// Unlike the color buttons, this writes straight into FiguresConfig when
		// LinePropertiesDialog.changed is set, so the new stroke applies without pressing OK. The
		// line width object is cloned in both directions so the sub-dialog and the config do not
		// share one instance.
		changeLineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinePropertiesDialog.strokeCap = FiguresConfig.currentFigureStrokeCap;
				LinePropertiesDialog.strokeJoin = FiguresConfig.currentFigureStrokeJoin;
				LinePropertiesDialog.strokeWidthPx = FiguresConfig.currentFigureLineWidthPx;
				LinePropertiesDialog.strokeWidth = FiguresConfig.currentFigureLineWidth.clone();
				LinePropertiesDialog.mitter = FiguresConfig.currentFigureMiter;
				LinePropertiesDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (LinePropertiesDialog.changed) {
							FiguresConfig.currentFigureStrokeCap = LinePropertiesDialog.strokeCap;
							FiguresConfig.currentFigureStrokeJoin = LinePropertiesDialog.strokeJoin;
							FiguresConfig.currentFigureMiter = LinePropertiesDialog.mitter;
							FiguresConfig.currentFigureLineWidthPx = LinePropertiesDialog.strokeWidthPx;
							FiguresConfig.currentFigureLineWidth = LinePropertiesDialog.strokeWidth.clone();
							updateLineWidth();
						}
					}

				});
			}
		});

		gridChangeColorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + gridColorText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(gridColorView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							gridColorText.setText(cText);
						}
					}

				});
			}
		});

		// OK goes through checkAndSave, which may first show a pointer-radius warning whose
		// buttons call saveAction later.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any exception while reading the controls lands here or in saveAllOrReload, such as a number field that
				// does not parse or a color text that parseColor rejects. preShowInit then reloads
				// every control from the config. Config fields assigned before the failing line in
				// saveAll keep their new values.
				try {
					checkAndSave();
				} catch (Throwable t) {
					preShowInit();
				}
			}
		});

		debugInfo = (CheckBox) findViewById(R.id.checkBoxSysSettingsDebugInfo);
		undoBuffer = (EditText) findViewById(R.id.sysSettingsUndoSize);
		pointRadius = (EditText) findViewById(R.id.sysSettingsPointsRadius);
		monitorTime = (CheckBox) findViewById(R.id.checkBoxSysSettingsMonitorTime);
		monitorMem = (CheckBox) findViewById(R.id.checkBoxSysSettingsMonitorMemory);
		simpleEdit = (CheckBox) findViewById(R.id.checkBoxSysSettingsSimpleEdit);
		notifyHelp = (CheckBox) findViewById(R.id.checkBoxSysSettingsHelpNotification);
		backBtnBehavior = (Spinner) findViewById(R.id.backButtonBehaviorOptions);
		ArrayAdapter<CharSequence> adapterBack = ArrayAdapter.createFromResource(getContext(), R.array.sys_settings_on_back, android.R.layout.simple_spinner_item);
		adapterBack.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backBtnBehavior.setAdapter(adapterBack);

		importInkscape = (CheckBox) findViewById(R.id.checkBoxSysSettingsImportInkscape);
		importBline = (CheckBox) findViewById(R.id.checkBoxSysSettingsImportBline);
		deleteOnFling = (CheckBox) findViewById(R.id.checkBoxSysSettingsDeleteOnFling);

		final TextView flingText = (TextView) findViewById(R.id.sys_settings_fling_sensitivity_txt);
		flingVelocity = (SeekBar) findViewById(R.id.sys_settings_fling_sensitivity);
		// Progress 0 to 5000 is the fling velocity limit as saved in saveAll.
		flingVelocity.setMax(5000);
		flingVelocity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Setting the progress to 10 calls this listener again with 10, which then updates
				// the text. For example, a drag to 4 ends showing 10.
				if (progress < 10) {
					seekBar.setProgress(10);
				} else {
					String s = getContext().getResources().getString(R.string.sys_settings_fling_sensitivity_2, progress);
					flingText.setText(s);
				}

			}
		});

		// Both import options can only be changed in the pro build; otherwise their stored check
		// state is kept.
		importInkscape.setEnabled(Config.isPro);
		importBline.setEnabled(Config.isPro);
		
		fontList = (ListView)findViewById(R.id.settingsFontsList);
		fontsAdapter = new FontListAdapter(getContext(), R.layout.checkable_list_item);
		fontList.setAdapter(fontsAdapter);
		// Tapping a row makes it currentFont and shows its four style previews, which also enables
		// fontDelete.
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View listItem, int pos, long arg3) {
				currentFont = (Font) fontsAdapter.getItem(pos);
				selectFont(currentFont);
			}
		});
		
		fontNoFonts = (TextView)findViewById(R.id.settingsFontsNoFonts);
		fontRegular = (TextView)findViewById(R.id.settingsFontsRegular);
		fontBold = (TextView)findViewById(R.id.settingsFontsBold);
		fontItalic = (TextView)findViewById(R.id.settingsFontsItalic);
		fontBoldItalic = (TextView)findViewById(R.id.settingsFontsBoldItalic);
		
		fontDelete = (Button)findViewById(R.id.settingsFontsDelete);
		fontDeleteAll = (Button)findViewById(R.id.settingsFontsDeleteAll);
		
		Button rescanSystem = (Button)findViewById(R.id.settingsFontsSystem);
		// The thread is created before startProgress so the cancel runnable can reach it through
		// fontLoader, and it is started only once the progress dialog is open.
		rescanSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontLoader = new Thread(new Runnable() {
					@Override
					public void run() {
						FontManager.importSystemFonts(fontMap,loadFontDirCallback);
					}
				});
				ProgressDialog.startProgress(getContext().getString(R.string.settings_fonts_font_loading, getContext().getString(R.string.settings_fonts_font_system_files)), new Runnable() {
					@Override
					public void run() {
						// Cancel interrupts the loader and rebuilds the list from fontMap as it
						// stands.
						fontLoader.interrupt();
						refreshFonts();
					}
				});
				fontLoader.start();
			}
		});
		
		// Opens a read-only browser filtered to font files; the chosen file is imported on a
		// separate worker thread.
		Button addFont = (Button)findViewById(R.id.settingsFontsAddFont);
		addFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
				FileBrowseDialog.readonly = true;
				FileBrowseDialog.filterType = FileBrowseDialog.SHOW_FONT_FILES;
				FileBrowseDialog.titleResId = R.string.settings_fonts_add_font_title;
				
				FileBrowseDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						if (FileBrowseDialog.chosen) {
							// This worker is local and startProgress gets no cancel runnable, so a
							// single-file import has no cancel path here.
							Thread worker = new Thread(new Runnable() {
								@Override
								public void run() {
									boolean res = FontManager.importFont(FileBrowseDialog.getChosenFile(),fontMap,loadFontCallback);
									
									// A false result closes the progress dialog with the not-ok
									// text; otherwise it closes with no text.
									if (!res) {
										ProgressDialog.stopProgress(getContext().getString(R.string.settings_fonts_font_loaded_notok));
									} else {
										ProgressDialog.stopProgress(null);
									}
								}
							});
							ProgressDialog.startProgress(getContext().getString(R.string.settings_fonts_font_loading,FileBrowseDialog.getChosenFile()));
							worker.start();
						}
					}
				});
			}
		});
		
		// Opens a read-only browser that also allows choosing a directory. After a choice, fonts
		// load from FileBrowseDialog.currentFolder, not from getChosenFile.
		final Button addFontDir = (Button)findViewById(R.id.settingsFontsAddDir);
		addFontDir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
				FileBrowseDialog.readonly = true;
				FileBrowseDialog.allowChoseDirectory = true;
				FileBrowseDialog.filterType = FileBrowseDialog.SHOW_ALL_FILES;
				FileBrowseDialog.titleResId = R.string.settings_fonts_add_dir_title;
				FileBrowseDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (FileBrowseDialog.chosen) {
							fontLoader = new Thread(new Runnable() {
								@Override
								public void run() {
									// FileBrowseDialog.currentFolder is read on the loader thread
									// when it starts.
									FontManager.loadFromDir(FileBrowseDialog.currentFolder, fontMap, loadFontDirCallback);
								}
							});
							ProgressDialog.startProgress(getContext().getString(R.string.settings_fonts_font_loading, FileBrowseDialog.currentFolder), new Runnable() {
								@Override
								public void run() {
									fontLoader.interrupt();
									refreshFonts();
								}
							});
							fontLoader.start();
						}
					}
				});
			}
			
		});
		
		// Removes the selected family from the working map only; persistFonts in saveAll makes it
		// final.
		fontDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFont != null) {
					fontMap.remove(currentFont.fontFamily);
					refreshFonts();
				}
			}
		});
		
		// Empties the working map; refreshFonts then shows the no-fonts label and disables both
		// delete buttons.
		fontDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontMap.clear();
				refreshFonts();
			}
		});
		
		logFileChk = (CheckBox)findViewById(R.id.checkBoxSysSettingsFileLog);
		logFileName = (TextView)findViewById(R.id.checkBoxSysSettingsFileLogName);
		logFileNameBtn = (Button)findViewById(R.id.checkBoxSysSettingsFileLogNameBtn);
		logFileNameBtn.setOnClickListener(chooseLogFile);
		logFileSendBtn = (Button)findViewById(R.id.checkBoxSysSettingsFileLogSendBtn);
		logFileSendBtn.setOnClickListener(sendLogFile);
		
		snapObject = (CheckBox)findViewById(R.id.imgPropsChkSnapObject);
		// Object snapping and its color are only editable in the pro build, though preShowInit
		// later ties the color button to the checkbox.
		snapObject.setEnabled(Config.isPro);
		snapChangeColorBtn = (Button)findViewById(R.id.imgPropsSnapObjectColorBtn);
		snapChangeColorBtn.setEnabled(Config.isPro);
		snapColorText = (TextView)findViewById(R.id.imgPropsSnapObjectColorText);
		snapColorView = (View)findViewById(R.id.imgPropsSnapObjectColor);
		snapChangeColorBtn.setOnClickListener(new SafeOnClickListener() {

			@Override
			public void realOnClick(View view) {
				ColorPaletteDialog.chosenColor = Color.parseColor("#" + snapColorText.getText());
				ColorPaletteDialog.showDialog(new Runnable() {

					@Override
					public void run() {
						if (ColorPaletteDialog.isColorChosen) {
							RenderUtils.updateViewColor(snapColorView, ColorPaletteDialog.chosenColor);
							String cText = RenderUtils.getArgbString(ColorPaletteDialog.chosenColor);
							snapColorText.setText(cText);
						}
					}

				});
			}
			
		});
		snapObject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableDisableObjSnap();
			}
		});
		
		snapDistance = (EditText)findViewById(R.id.imgPropsSnapDistance);
		
		modeCreateImg = (Spinner)findViewById(R.id.sys_settings_mode_createImg);
		adapterBack = ArrayAdapter.createFromResource(getContext(), R.array.sys_settings_mode_createImgTxt, android.R.layout.simple_spinner_item);
		adapterBack.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeCreateImg.setAdapter(adapterBack);
		modeCreateTxt = (Spinner)findViewById(R.id.sys_settings_mode_createTxt);
		adapterBack = ArrayAdapter.createFromResource(getContext(), R.array.sys_settings_mode_createImgTxt, android.R.layout.simple_spinner_item);
		adapterBack.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeCreateTxt.setAdapter(adapterBack);
		modeScale = (Spinner)findViewById(R.id.sys_settings_mode_scaleMove);
		adapterBack = ArrayAdapter.createFromResource(getContext(), R.array.sys_settings_mode_scaleMove, android.R.layout.simple_spinner_item);
		adapterBack.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeScale.setAdapter(adapterBack);
		
		// The enum constants are handed straight to ArrayAdapter, which shows each item's
		// toString(), and each constant gets initText with the context before that.
		for(PageSize ps : PageSize.values()) {
			ps.initText(getContext());
		}
		
		pageType = (Spinner)findViewById(R.id.pageType);
		ArrayAdapter<PageSize> pageTypeAdapter = new ArrayAdapter<PageSize>(getContext(), android.R.layout.simple_spinner_item, PageSize.values());
		pageTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pageType.setAdapter(pageTypeAdapter);
		// Custom enables free width and height entry and locks orientation to Portrait. A preset
		// disables entry and fills the size from the preset, swapping the two for a non-portrait
		// orientation: a preset of width w and height h in landscape shows (h, w).
		pageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				PageSize ps = (PageSize)pageType.getSelectedItem();
				PageOrientation po = (PageOrientation)pageOrientation.getSelectedItem();
				
				if (ps == PageSize.Custom) {
					pageSize.setEnabled(true);
					pageOrientation.setEnabled(false);
					pageOrientation.setSelection(PageOrientation.Portrait.ordinal());
				} else {
					pageSize.setEnabled(false);
					pageOrientation.setEnabled(true);
					
					if (po == PageOrientation.Portrait) {
						pageSize.setValuesAs(ps.width(),ps.height(),ps.dimension());
					} else {
						pageSize.setValuesAs(ps.height(),ps.width(),ps.dimension());
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		for(PageOrientation po : PageOrientation.values()) {
			po.initText(getContext());
		}
		
		pageOrientation = (Spinner)findViewById(R.id.pageOrient);
		ArrayAdapter<PageOrientation> pageOrientAdapter = new ArrayAdapter<PageOrientation>(getContext(), android.R.layout.simple_spinner_item, PageOrientation.values());
		pageOrientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pageOrientation.setAdapter(pageOrientAdapter);
		// Orientation changes only recompute the size for presets; a custom size is left as typed.
		pageOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				PageSize ps = (PageSize)pageType.getSelectedItem();
				PageOrientation po = (PageOrientation)pageOrientation.getSelectedItem();
				
				
				if (ps != PageSize.Custom) {
					if (po == PageOrientation.Portrait) {
						pageSize.setValuesAs(ps.width(),ps.height(),ps.dimension());
					} else {
						pageSize.setValuesAs(ps.height(),ps.width(),ps.dimension());
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		groupCacheEnable = (CheckBox)findViewById(R.id.checkBoxSysSettingsGroupCache);
		
		Button moreOptions = (Button)findViewById(R.id.settingsMoreBtn);
		// Passes two callbacks to SettingsOptionsDialog: one reloads the controls with
		// preShowInit, the other writes them with saveAllOrReload.
		moreOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsOptionsDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						preShowInit();
					}	
				}, new Runnable() {
					@Override
					public void run() {
						saveAllOrReload();
					}
				});
			}
		});
		
		modeOpenStyleDialog = (Spinner)findViewById(R.id.setStyleDialogMode);
		adapterBack = ArrayAdapter.createFromResource(getContext(), R.array.settingsOpenStyleDialogValues, android.R.layout.simple_spinner_item);
		adapterBack.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeOpenStyleDialog.setAdapter(adapterBack);
	}

	/**
	 * Writes the controls to the config. A control that can't be read reloads all of them from
	 * the config instead, as the OK button does, and gives false.
	 */
	private boolean saveAllOrReload() {
		// Any Throwable from saveAll counts as a failed read; controls are reset from the config,
		// which may already hold the fields saveAll assigned before the failure.
		try {
			saveAll();
			return true;
		} catch (Throwable t) {
			preShowInit();
			return false;
		}
	}

	/**
	 * On a failed save the dialog stays open with reloaded controls. On success the pointer,
	 * image-cache and view messages go out after the config holds the new values, and then the
	 * dialog closes.
	 */
	private void saveAction() {
		if (!saveAllOrReload()) {
			return;
		}
		Message.sync("pointers_invalidated");
		Message.sync("imagecache_release");
		Message.sync("view_invalidated");
		cancel();
	}

	/**
	 * Warns only when the pointer mode differs from the stored one. Switching to NEVER with touch
	 * precision above point radius (say 30 over 10) offers to copy the point radius into the
	 * precision field. Switching to another mode with precision at or below radius offers
	 * scaleFactor times 25, for example "50.0" at scale factor 2. Every answer, and the no-warning
	 * case, ends in saveAction.
	 */
	private void checkAndSave() {
		// The spinner position indexes PointerMode.values() directly, so the settingsPointerModes
		// array order has to match the enum order.
		PointerMode newMode = PointerMode.values()[pointerMode.getSelectedItemPosition()];
		float newPointRadius = Float.parseFloat(pointRadius.getText().toString());
		float newTouchPrecision = Float.parseFloat(pointerRadius.getText().toString());
		if (newMode == PointerMode.NEVER && newMode != ControlsConfig.pointersMode && newTouchPrecision > newPointRadius) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.warningMsgStylusPointerRadius);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pointerRadius.setText(pointRadius.getText().toString());
					SettingsDialog.this.saveAction();
				}
			});

			builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SettingsDialog.this.saveAction();
				}
			});

			builder.create().show();
		} else if (newMode != PointerMode.NEVER && newMode != ControlsConfig.pointersMode && newTouchPrecision <= newPointRadius) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setTitle(R.string.common_warning).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.warningMsgFingerPointerRadius);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pointerRadius.setText("" + GraphicsConfig.scaleFactor * 25.0f);
					SettingsDialog.this.saveAction();
				}
			});

			builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SettingsDialog.this.saveAction();
				}
			});

			builder.create().show();
		} else {
			saveAction();
		}
	}

	/**
	 * Writes every control into the config holders in sequence, applies page and log-file changes,
	 * and ends by asking the processor activity to save the config. It may throw while parsing a
	 * number or a color, leaving earlier fields already assigned.
	 */
	private void saveAll() {
		FiguresConfig.currentFigureColor = Color.parseColor("#" + colorText.getText());
		FiguresConfig.currentFigureFillColor = Color.parseColor("#" + fillText.getText());
		
		// Reverses the +1 offset used by preShowInit.
		ControlsConfig.pointersOrientation = pointerOrientation.getSelectedItemPosition() - 1;
		ControlsConfig.pointersMode = PointerMode.values()[pointerMode.getSelectedItemPosition()];
		ControlsConfig.addPointersToExisting = addPointersToExisting.isChecked();
		ControlsConfig.pointersSteps = stepByStepPosition(pointerStep.getSelectedItemPosition());
		ControlsConfig.pointerDistance = Float.parseFloat(pointerDistance.getText().toString());
		ControlsConfig.touchPrecision = Float.parseFloat(pointerRadius.getText().toString());

		ControlsConfig.gridShow = gridShow.isChecked();
		ControlsConfig.gridSnap = gridSnap.isChecked();
		// The pixel value, the unit type and the value in that unit are all stored, so preShowInit
		// can restore the step in the user's chosen unit.
		ControlsConfig.gridStepPx = gridStep.getValue(Dimensions.px);
		ControlsConfig.gridStepDm = gridStep.getType();
		ControlsConfig.gridStepDmValue = gridStep.getValueInChosenType(0);
		ControlsConfig.gridColor = Color.parseColor("#" + gridColorText.getText());
		ControlsConfig.gridType = gridType.getSelectedItemPosition();

		GraphicsConfig.mainBgColor = Color.parseColor("#" + mainBackgroundColorText.getText());
		
		GraphicsConfig.pageBgColor = Color.parseColor("#" + pageBackgroundColorText.getText());

		ControlsConfig.rotateStepEnabled = rotateStepEnable.isChecked();
		ControlsConfig.rotateAngleStep = Float.parseFloat(rotateStep.getText().toString());

		GraphicsConfig.enablePreviewCache = cacheEnable.isChecked();
		GraphicsConfig.previewScale = getPreviewScaleFromSeekBar(cacheQuality.getSelectedItemPosition());

		ControlsConfig.maxUndoSize = Integer.parseInt(undoBuffer.getText().toString());
		ControlsConfig.pointRadius = Float.parseFloat(pointRadius.getText().toString());

		Config.importInkscapeSupport = importInkscape.isChecked();
		Config.importBlineApprox = importBline.isChecked();

		Config.debugInfo = debugInfo.isChecked();
		Config.notifyHelp = notifyHelp.isChecked();
		ControlsConfig.backButtonAction = backBtnBehavior.getSelectedItemPosition();
		// The debug message is sent only after Config.debugInfo holds the new value it reports.
		Message.sync("debug", "debug", Config.debugInfo ? "on" : "off");
		Config.monitorDrawTime = monitorTime.isChecked();
		Config.monitorMemUsage = monitorMem.isChecked();

		GraphicsConfig.simpleEditMode = simpleEdit.isChecked();
		
		// The same floor of 10 as the seek bar listener, applied again to the saved value.
		ControlsConfig.FLING_VELOCITY_LIMIT = flingVelocity.getProgress();
		if (ControlsConfig.FLING_VELOCITY_LIMIT<=10f) {
			ControlsConfig.FLING_VELOCITY_LIMIT = 10f;
		}
		ControlsConfig.deleteOnFlingEnabled = deleteOnFling.isChecked();

		FontManager.persistFonts(fontMap); 
		
		// Log cases: on to on with a new name closes the old file and clears oldLog, so the init
		// below opens the new one. Off to on runs init; a failed init turns logging off with an
		// error alert, and a successful one shows a warning. On to off closes. On to on with the
		// same name does nothing.
		boolean oldLog = Config.fileLog;
		String oldFile = Config.fileLogName;
		Config.fileLog = logFileChk.isChecked();
		Config.fileLogName =logFileName.getText().toString();
		if (!oldFile.equals(Config.fileLogName)) {
			if (oldLog) {
				if (Config.fileLog) {
					oldLog = false;
					FileLog.close();
				}
			}
		}

		if (Config.fileLog&&!oldLog) {
			if (!FileLog.init()) {
				Config.fileLog = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.sys_settings_logFileName_err);
				builder.setTitle(R.string.generic_error_title);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.create().show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.sys_settings_logFileName_warn);
				builder.setTitle(R.string.common_warning);
				builder.setPositiveButton(R.string.common_ok, null);
				builder.create().show();
			}
		}
		if (!Config.fileLog&&oldLog) {
			FileLog.close();
		}
		
		ControlsConfig.objectSnapColor = Color.parseColor("#"+snapColorText.getText());
		ControlsConfig.objectSnap = snapObject.isChecked();
		ControlsConfig.snapDistance = Float.parseFloat(snapDistance.getText().toString());
		
		ControlsConfig.modeCreateImgType = modeCreateImg.getSelectedItemPosition();
		ControlsConfig.modeCreateTextType = modeCreateTxt.getSelectedItemPosition();
		ControlsConfig.modeScaleType =  modeScale.getSelectedItemPosition();
		
		// A preset page is stored as size plus orientation and ignores the typed width and height;
		// only Custom uses the values from pageSize.
		PageOrientation orient = (PageOrientation) pageOrientation.getSelectedItem();
		PageSize ps = (PageSize) pageType.getSelectedItem(); 
		if (ps == PageSize.Custom) {
			State.current.setCustomPage(pageSize.getWidthInChosenDimension(), pageSize.getHeightInChosenDimension(), pageSize.getChosenDimension());
		} else {
			State.current.setPage(ps, orient);
		}
		
		GraphicsConfig.enableGroupCache = groupCacheEnable.isChecked();
		FiguresConfig.figureStyleDialogOpenFlag = modeOpenStyleDialog.getSelectedItemPosition()+1;
		// Sent last so the saved config includes every field assigned above.
		Message.sync("instruction_to_processor_activity", "save_config");
	}

	/**
	 * Each threshold sits just below its scale, so 4, 2, 1, 0.5 and 0.25 give positions 0 to 4; a
	 * value between, such as 3.0, gets the position of the next smaller scale, 1.
	 */
	private int getSeekBarFromPreviewScale(float scale) {
		return scale > 3.9f ? 0 : scale > 1.9f ? 1 : scale > 0.9f ? 2 : scale > 0.4f ? 3 : 4;
	}

	/**
	 * Inverse of getSeekBarFromPreviewScale; any position below 1 gives 4, and any from 4 up gives
	 * 0.25.
	 */
	private float getPreviewScaleFromSeekBar(int input) {
		return input < 1 ? 4f : input < 2 ? 2f : input < 3 ? 1f : input < 4 ? 0.5f : 0.25f;
	}

	/**
	 * Estimates the cache as an image three screens wide and three high, divided by the scale, at
	 * 4 bytes per pixel. For 800 by 480 at scale 2 that is 1200 × 720 × 4 = 3,456,000 bytes, about
	 * 3296 thousandths of a MiB. That shows as "3.296", and the fraction is zero-padded so 3005
	 * shows as "3.005".
	 */
	private void updateMemUsageText(float previewScale) {
		long bytes = Math.round(3.0 * GraphicsConfig.screenWidth / previewScale * (3.0 * GraphicsConfig.screenHeight / previewScale) * 4);
		int mb = Math.round(1000 * (float) bytes / 1048576);
		String fract = "" + (mb % 1000);
		while (fract.length() < 3) {
			fract = "0" + fract;
		}
		String usage = mb / 1000 + "." + fract;
		String text = getContext().getResources().getString(R.string.imgPropsCacheQuality, usage);
		cacheMemUsage.setText(text);

		// The text is green below 40% of the heap limit, yellow above 40%, and red above 70%.
		long maxMem = Runtime.getRuntime().maxMemory();
		double k = (double) bytes / maxMem;
		int color = 0xff00ff00;
		if (k > 0.4) {
			color = 0xffffff00;
		}
		if (k > 0.7) {
			color = 0xffff0000;
		}
		cacheMemUsage.setTextColor(color);
	}

	/**
	 * Step 8 gives position 1 and step 4 gives position 2. Any other step gives 0, which saves
	 * back as 12, so an unlisted value such as 6 becomes 12 on the next save.
	 */
	private int stepPositionByStep(int step) {
		return step == 8 ? 1 : step == 4 ? 2 : 0;
	}

	private int stepByStepPosition(int pos) {
		return pos == 1 ? 8 : pos == 2 ? 4 : 12;
	}

	/**
	 * Called from preShowInit and the gridShow listener, so the dependent grid controls are usable
	 * only while the grid is shown.
	 */
	private void enableDisableGridSnap() {
		boolean enabled = gridShow.isChecked();
		gridSnap.setEnabled(enabled);
		gridStep.setEnabled(enabled);
		gridChangeColorBtn.setEnabled(enabled);
		gridType.setEnabled(enabled);
	}
	
	private void enableDisableObjSnap() {
		snapChangeColorBtn.setEnabled(snapObject.isChecked());
	}
	
	/**
	 * Reuses or creates the working map and refills it from FontManager's persistent map, putting
	 * each value in as new Font(value) under its key. Removing or clearing entries here leaves the
	 * persistent map alone until persistFonts.
	 */
	private void reloadFonts() {
		if (fontMap==null) {
			fontMap = new HashMap<String,Font>();
		} else {
			fontMap.clear();
		}
		Map<String,Font> persistentMap = FontManager.getPersitentFontMap();
		for(Map.Entry<String, Font> entry : persistentMap.entrySet()) {
			fontMap.put(entry.getKey(), new Font(entry.getValue()));
		}
	}
	
	/**
	 * Drops the selection, rebuilds the adapter in sorted Font order, and shows the no-fonts label
	 * for an empty map. Delete-all is enabled only if the map has entries. The closing
	 * selectFont(null) greys the style previews and disables fontDelete.
	 */
	private void refreshFonts() {
		currentFont = null;
		int pos = fontList.getCheckedItemPosition();
		fontList.setItemChecked(pos, false);
		fontsAdapter.clear();
		List<Font> fonts = new ArrayList<Font>();
		fonts.addAll(fontMap.values());
		Collections.sort(fonts);
		if (fonts.isEmpty()) {
			fontNoFonts.setVisibility(View.VISIBLE);
		} else {
			fontNoFonts.setVisibility(View.GONE);
			for(Font font : fonts) {
				fontsAdapter.add(font);
			}
		}
		
		fontDeleteAll.setEnabled(!fontMap.isEmpty());
		
		selectFont(currentFont);
	}
	
	/**
	 * With no font the label turns gray and gets the default typeface in the given style.
	 * Otherwise a typeface is loaded from the font's best path for that style; on failure it is
	 * only logged when file logging is on, and tf stays null, so the label falls back to the
	 * default typeface in that style.
	 */
	private void setFontPathText(Font font, int type, TextView view) {
		Typeface tf = null;
		if (font == null) {
			view.setTextColor(Color.GRAY);
		} else {
			String fontPath = font.getBestMatchingFontPath(type);
			try {
				tf = Typeface.createFromFile(fontPath);
			} catch (Throwable t) {
				if (Config.fileLog) {
					FileLog.d("Unable to load typeface",t);
				}
			}
			view.setTextColor(Color.WHITE);
		}
		view.setTypeface(tf,type);
	}
	
	/**
	 * Each of the four labels previews one style of the same font, and delete is possible only
	 * while a font is selected.
	 */
	private void selectFont(Font font) {
		setFontPathText(font, Typeface.NORMAL, fontRegular);
		setFontPathText(font, Typeface.BOLD, fontBold);
		setFontPathText(font, Typeface.ITALIC, fontItalic);
		setFontPathText(font, Typeface.BOLD_ITALIC, fontBoldItalic);
		fontDelete.setEnabled(font != null);
	}
	
	/**
	 * A null family is skipped. The style value indexes the settings_fonts_font_style array, and
	 * the text is passed to ProgressDialog.progress with -1 as the percent.
	 */
	private void reportFontLoading(String fontFamily, int style, String source) {
		if (fontFamily!=null) {
			String styleText = getContext().getResources().getStringArray(R.array.settings_fonts_font_style)[style];
			String txt = getContext().getString(R.string.settings_fonts_font_loaded,fontFamily,styleText,source);
			ProgressDialog.progress(-1,txt);
		}
	}
	
}
