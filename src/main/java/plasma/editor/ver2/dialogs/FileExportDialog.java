/*
 * Runs a three-step export wizard that collects a target file, a file type, an output size and
 * DPI, and optional animation timing and layout, then hands them to an Exporter that runs on a
 * background thread. init finds the views and attaches listeners, and preShowInit resets the
 * fields and option groups. checkControls recomputes which buttons and options are enabled after
 * every change, often posted through postCheck. OK leads to startExport, which validates input,
 * fills the Exporter, asks before overwriting and calls executeExport. Progress callbacks from the
 * worker thread go through the listener field to ProgressDialog and then to optional sharing.
 */
package plasma.editor.ver2.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Collection;
import java.util.List;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.export.Exporter;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.graphics.views.WidthHeightDimensionsView;
import plasma.vector.editor.app.common.R;

public class FileExportDialog extends AbstractDialog {
	/**
	 * Asks for the dialog through Message.sync instead of constructing it here.
	 */
	public static void showDialog() {
		Message.sync("show_dialog", 257, null);
	}
	
	private Button exportNext, exportPrev;
	private TextView exportFile;
	private Button chooseFile;
	/**
	 * stepTitle and stepView are parallel arrays indexed by currentStep, which stays between 0 and
	 * their length minus one, so 0 to 2.
	 */
	private TextView[] stepTitle;
	private View[] stepView;
	private int currentStep;
	
	private WidthHeightDimensionsView targetSize;
	private EditText targetDpi;
	
	/**
	 * The checked button's id in typeGroup is passed on as Exporter.fileType and to
	 * Exporter.getFileExtension.
	 */
	private RadioButton typePng, typeGif, typeJpg, typePdf, typeSvg, typeSvgz;
	private RadioGroup typeGroup;
	private CheckBox exportShare;
	
	private CheckBox animCheckbox;
	private EditText timeFrom, timeTo, timeStep;
	private RadioButton areaTypeAll, areaTypeSelection;
	private RadioGroup areaTypeGroup;
	/**
	 * Selection bounds grown by half the widest stroke, set in preShowInit only when something is
	 * selected, and used both to size the output and as the export area for the selected-area
	 * option.
	 */
	private RectF selectBounds;
	
	private RadioButton animTypeFile, animTypeSepFiles, animTypeVer, animTypeHoriz, animTypePages;
	private RadioGroup animTypeGroup;
	
	/**
	 * Full path chosen by the user, or null until one is picked; its extension is kept in step
	 * with the checked file type.
	 */
	private String chosenFile;
	/**
	 * Worker started by executeExport; cancelling the progress dialog interrupts it.
	 */
	private Thread exportThread;
	/**
	 * Set from the exporter after a successful run and read by listener.finish to decide what to
	 * share; cleared before each export.
	 */
	private Collection<String> exportedFiles;
	
	public FileExportDialog(Context context) {
		super(context);
	}
	
	/**
	 * Walks groups recursively and compares only leaf figures, so a group's own stroke width is
	 * ignored; an empty list returns currMaxValue unchanged. Example: leaves with widths 2 and 3
	 * plus a group holding a width-6 leaf give 6.
	 */
	private float getMaxStrokeWidth(List<AbstractFigure> figs, float currMaxValue) {
		for (AbstractFigure af: figs) {
			if (af instanceof GroupFigure) {
				currMaxValue = getMaxStrokeWidth(((GroupFigure)af).getFigures(), currMaxValue);
			}
			else if (af.getStrokeWidthPx() > currMaxValue) {
				currMaxValue = af.getStrokeWidthPx();
			}
		}
		return currMaxValue;
	}
	
	@Override
	public void preShowInit() {
		exportedFiles = null;
		currentStep = 0;
		// refreshStep calls checkControls before the file and options are reset, so the final
		// checkControls call at the end recomputes everything from the reset values.
		refreshStep();
		
		chosenFile = null;
		exportFile.setText(R.string.fileExportChooseFile);
		// No button matches the empty extension, so every type ends unchecked and OK stays
		// disabled until a file and a type are chosen.
		updateFileTypeByExtension("");
		
		animTypeGroup.clearCheck();
		animCheckbox.setChecked(false);
		// Animated export can be switched on only when Config.isPro is set.
		animCheckbox.setEnabled(Config.isPro);
		
		targetSize.setValuesAs(State.current.pageWidth, State.current.pageHeight, State.current.pageDimension);
		// Starting at the screen DPI makes the ratio in getWidthHeight equal 1, so the default
		// output keeps the page's pixel size.
		targetDpi.setText("" + GraphicsConfig.screenDpi);
		
		timeFrom.setText("0.0");
		timeTo.setText("0.0");
		timeStep.setText("0.0");
		Message.sync("video_set_render_params", timeTo, timeStep);
		
		// If this changes the checked button, the area listener resets targetSize to the page size
		// and runs checkControls.
		areaTypeGroup.check(R.id.fileExportAreaAll);
		if (State.current.baseSelectionProvider.getSelection().getFigures().size() > 0) {
			State.current.baseSelectionProvider.getSelection().calculateBounds();
			
			float maxStrokeWidth = getMaxStrokeWidth(State.current.baseSelectionProvider.getSelection().getFigures(), 0);
			maxStrokeWidth /= -2; // increase bounds by half the stroke width
			selectBounds = new RectF(State.current.baseSelectionProvider.getSelection().getBounds());
			// RectF.inset with a negative amount grows every side: a widest stroke of 4 gives -2,
			// so a 100 by 50 box becomes 104 by 54.
			selectBounds.inset(maxStrokeWidth, maxStrokeWidth);
		}
		
		checkControls();
	}

	@Override
	public void init() {
		baseInit(R.layout.export);
		
		stepTitle = new TextView[] {
				(TextView)findViewById(R.id.exportTitleStepFile),
				(TextView)findViewById(R.id.exportTitleStepImage),
				(TextView)findViewById(R.id.exportTitleStepAnim)
		};
		stepView = new View[] {
				findViewById(R.id.exportStepFile),
				findViewById(R.id.exportStepImage),
				findViewById(R.id.exportStepAnim)
		};
		
		exportNext = (Button)findViewById(R.id.exportNext);
		exportPrev = (Button)findViewById(R.id.exportPrev);
		chooseFile = (Button)findViewById(R.id.fileExportChooseFile);
		typePng = (RadioButton)findViewById(R.id.typePNG);
		typeGif = (RadioButton)findViewById(R.id.typeGIF);
		typeJpg = (RadioButton)findViewById(R.id.typeJPG);
		typePdf = (RadioButton)findViewById(R.id.typePDF);
		typeSvg = (RadioButton)findViewById(R.id.typeSVG);
		typeSvgz = (RadioButton)findViewById(R.id.typeSVGz);
		typeGroup = (RadioGroup)findViewById(R.id.typeGroup);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A type change rewrites the chosen file's extension to match. post defers
				// checkControls until this event has been handled, not inside the listener.
				updateFileNameByType(checkedId);
				
				group.post(postCheck);
			}
		});
		exportFile = (TextView)findViewById(R.id.fileExportFileName);
		exportNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next stops at the last step; refreshStep still runs so the buttons are
				// recomputed.
				if (currentStep < stepTitle.length - 1) {
					currentStep++;
				}
				refreshStep();
			}
		});
		exportPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentStep > 0) {
					currentStep--;
				}
				refreshStep();
			}
		});
		exportShare = (CheckBox)findViewById(R.id.exportShare);
		
		chooseFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FileBrowseDialog is configured through static fields before it opens; the
				// Runnable runs when browsing ends and acts only if a file was chosen.
				FileBrowseDialog.readonly = false;
				FileBrowseDialog.titleResId = R.string.fileExportChooseFile;
				FileBrowseDialog.currentFolder = new File(Config.fileRenderCurrentFolder);
				FileBrowseDialog.filterType = FileBrowseDialog.SHOW_EXPORT_FILES;
				FileBrowseDialog.showDialog(new Runnable() {
					@Override
					public void run() {
						if (FileBrowseDialog.chosen) {
							chosenFile = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
							exportFile.setText(chosenFile);
							// A name with a listed export extension selects the matching type, so
							// "drawing.svg" checks SVG; any other name gets the checked type's
							// extension, so "drawing" with PNG checked becomes "drawing.png".
							if (FileBrowseDialog.checkAgainstExtensions(chosenFile.toLowerCase(), FileBrowseDialog.extensionFilters[FileBrowseDialog.SHOW_EXPORT_FILES])) {
								int pos = chosenFile.lastIndexOf('.');
								String fileExt = chosenFile.substring(pos + 1).toLowerCase();
								updateFileTypeByExtension(fileExt);
								// Checking the type buttons fires the typeGroup listener, which
								// may rewrite the shown name, so the chosen path is set again
								// afterwards.
								exportFile.setText(chosenFile);
							}
							else {
								updateFileNameByType(typeGroup.getCheckedRadioButtonId());
							}
							checkControls();
							// The folder is remembered so the next browse opens there.
							Config.fileRenderCurrentFolder = FileBrowseDialog.currentFolder.getAbsolutePath();
						}
					}
				});
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For PDF, checkText looks for a visible text figure without a font; if one is
				// found the user is warned with its name and may still export or cancel.
				if (typePdf.isChecked()) {
					TextFigure tf = checkText(State.current.baseFigureProvider.getFigures());
					if (tf == null) {
						startExport();
					}
					else {
						String s = getContext().getString(R.string.fileExportPdfTextWarning, tf.getName());
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(s).
						setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startExport();
							}
						}).
						setNegativeButton(R.string.common_cancel, null).
						show();
					}
				}
				else {
					startExport();
				}
			}
		});
		targetSize = (WidthHeightDimensionsView)findViewById(R.id.targetSize);
		targetDpi = (EditText)findViewById(R.id.targetDpi);
		targetSize.setDimensionListener(new WidthHeightDimensionsView.DimensionListener() {
			@Override
			public void onDimensionChosen(Dimensions dim) {
				// DPI only affects non-pixel units, so it is disabled for px.
				targetDpi.setEnabled(dim != Dimensions.px);
			}
		});
		timeFrom = (EditText)findViewById(R.id.fileExportTimeStart);
		timeTo = (EditText)findViewById(R.id.fileExportTimeEnd);
		timeStep = (EditText)findViewById(R.id.fileExportTimeStep);
		animCheckbox = (CheckBox)findViewById(R.id.fileExportAnimChk);
		animCheckbox.setEnabled(Config.isPro);
		animCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Animation always exports the whole page; checkControls disables both area
					// options while the checkbox is on.
					areaTypeGroup.check(R.id.fileExportAreaAll);
				}
				buttonView.post(postCheck);
			}
		});
		animTypeGroup = (RadioGroup)findViewById(R.id.fileExportAnimTypeGroup);
		animTypeFile = (RadioButton)findViewById(R.id.fileExportAnimTypeFile);
		animTypeSepFiles = (RadioButton)findViewById(R.id.fileExportAnimTypeSepFiles);
		animTypeVer = (RadioButton)findViewById(R.id.fileExportAnimTypeVert);
		animTypeHoriz = (RadioButton)findViewById(R.id.fileExportAnimTypeHoriz);
		animTypePages = (RadioButton)findViewById(R.id.fileExportAnimTypePages);
		animTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports -1 here, so clearing the group from checkControls does not
				// post another check.
				if (checkedId > -1) {
					group.post(postCheck);
				}
			}
		});
		areaTypeGroup = (RadioGroup)findViewById(R.id.fileExportAreaGroup);
		areaTypeAll = (RadioButton)findViewById(R.id.fileExportAreaAll);
		areaTypeSelection = (RadioButton)findViewById(R.id.fileExportAreaSelected);
		areaTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.fileExportAreaSelected) {
					// The Selected option is enabled only when the selection has figures, the same
					// condition under which preShowInit sets selectBounds; its size is shown in
					// pixels.
					targetSize.setValuesAs(selectBounds.width(), selectBounds.height(), Dimensions.px);
				}
				else {
					targetSize.setValuesAs(State.current.pageWidth, State.current.pageHeight, State.current.pageDimension);
				}
				checkControls();
			}
		});
	}
	
	/**
	 * Depth-first search that skips invisible figures, including every figure inside an invisible
	 * group, and returns the first TextFigure whose font is null, or null if there is none.
	 */
	private TextFigure checkText(List<AbstractFigure> figs) {
		for (AbstractFigure af: figs) {
			if (!af.isVisible()) continue;
			TextFigure figure;
			if (af instanceof TextFigure && (figure = (TextFigure)af).font == null) {
				return figure;
			}
			if (af instanceof GroupFigure && (figure = checkText(((GroupFigure)af).getFigures())) != null) {
				return figure;
			}
		}
		return null;
	}
	
	/**
	 * Requires chosenFile to be non-null. It cuts at the last '.' only when the name ends in a
	 * listed export extension, so "a.b.png" gives "a.b"; any other name is returned whole.
	 */
	private String getFileNameWithoutExtension() {
		String fileWoExt;
		if (FileBrowseDialog.checkAgainstExtensions(chosenFile.toLowerCase(), FileBrowseDialog.extensionFilters[FileBrowseDialog.SHOW_EXPORT_FILES])) {
			int pos = chosenFile.lastIndexOf('.');
			fileWoExt = chosenFile.substring(0, pos);
		}
		else fileWoExt = chosenFile;
		return fileWoExt;
	}
	
	private void updateFileNameByType(int checkedId) {
		// checkedId > 0 skips the -1 reported by clearCheck, and no name is rewritten until a file
		// has been chosen.
		if (checkedId > 0 && chosenFile != null && chosenFile.length() > 0) {
			String ext = "." + Exporter.getFileExtension(checkedId);
			String fileWoExt = getFileNameWithoutExtension();
			chosenFile = fileWoExt + ext;
			exportFile.setText(chosenFile);
		}
		else if (chosenFile == null) {
			exportFile.setText(R.string.fileExportChooseFile);
		}
	}
	
	private void updateFileTypeByExtension(String fileExt) {
		if (fileExt != null) {
			// Clearing first leaves at most one type checked, and an unknown extension leaves
			// none; each setChecked also fires the typeGroup listener.
			typeGroup.clearCheck();
			typePng.setChecked("png".equals(fileExt));
			typeGif.setChecked("gif".equals(fileExt));
			typeJpg.setChecked("jpg".equals(fileExt));
			typePdf.setChecked("pdf".equals(fileExt));
			typeSvg.setChecked("svg".equals(fileExt));
			typeSvgz.setChecked("svgz".equals(fileExt));
		}
	}
	
	/**
	 * Starts with OK and both step buttons disabled and enables them only when a file and a type
	 * are chosen. Vector types (PDF, SVG, SVGZ) lock the size and DPI fields. When animation is
	 * on, each type disables the layouts it does not offer and clears a now-disabled choice; with
	 * no layout chosen OK stays off.
	 */
	private void checkControls() {
		okBtn.setEnabled(false);
		exportNext.setEnabled(false);
		exportPrev.setEnabled(false);
		
		if (chosenFile != null && typeGroup.getCheckedRadioButtonId() != -1) {
			okBtn.setEnabled(true);
			if (currentStep < stepTitle.length - 1) exportNext.setEnabled(true);
			if (currentStep > 0) exportPrev.setEnabled(true);
		}
		
		if (typePdf.isChecked() || typeSvg.isChecked() || typeSvgz.isChecked()) {
			targetSize.setEnabled(false);
			targetDpi.setEnabled(false);
		}
		else {
			targetSize.setEnabled(true);
			targetDpi.setEnabled(targetSize.getChosenDimension() != Dimensions.px);
		}
		
		// Time fields need animation on and are off only for SVG or SVGZ with the single-file
		// layout: SVG with separate files enables them, SVG with one file does not.
		boolean timeEnabled = animCheckbox.isChecked() && (
				(!typeSvg.isChecked() && !typeSvgz.isChecked())
				|| !animTypeFile.isChecked()
		);
		timeFrom.setEnabled(timeEnabled);
		timeTo.setEnabled(timeEnabled);
		timeStep.setEnabled(timeEnabled);
	
		animTypeFile.setEnabled(animCheckbox.isChecked());
		animTypeSepFiles.setEnabled(animCheckbox.isChecked());
		animTypeHoriz.setEnabled(animCheckbox.isChecked());
		animTypeVer.setEnabled(animCheckbox.isChecked());
		animTypePages.setEnabled(animCheckbox.isChecked());
		
		if (animCheckbox.isChecked()) {
			if (typePng.isChecked() || typeGif.isChecked()) {
				animTypePages.setEnabled(false);
				if (animTypePages.isChecked()) animTypeGroup.clearCheck();
			}
			if (typeJpg.isChecked()) {
				animTypePages.setEnabled(false);
				animTypeFile.setEnabled(false);
				if (animTypePages.isChecked() || animTypeFile.isChecked()) animTypeGroup.clearCheck();
			}
			if (typePdf.isChecked()) {
				animTypeFile.setEnabled(false);
				animTypeHoriz.setEnabled(false);
				animTypeVer.setEnabled(false);
				if (animTypeFile.isChecked() || animTypeHoriz.isChecked() || animTypeVer.isChecked()) animTypeGroup.clearCheck();
			}
			if (typeSvg.isChecked() || typeSvgz.isChecked()) {
				animTypePages.setEnabled(false);
				animTypeHoriz.setEnabled(false);
				animTypeVer.setEnabled(false);
				if (animTypePages.isChecked() || animTypeHoriz.isChecked() || animTypeVer.isChecked()) animTypeGroup.clearCheck();
			}
			// The clearCheck calls above can leave no layout chosen, which blocks OK.
			if (animTypeGroup.getCheckedRadioButtonId() == -1) {
				okBtn.setEnabled(false);
			}
			areaTypeAll.setEnabled(false);
			areaTypeSelection.setEnabled(false);
		}
		else {
			// Without animation, the area options are usable only when something is selected.
			boolean hasSelection = State.current.baseSelectionProvider.getSelection().getFigures().size() > 0;
			areaTypeAll.setEnabled(hasSelection);
			areaTypeSelection.setEnabled(hasSelection);
		}
	}
	
	/**
	 * Greys every step title, shows the current one in white, and hides every step view except the
	 * current one.
	 */
	private void refreshStep() {
		int i;
		for (i = 0; i < stepTitle.length; i++) {
			stepTitle[i].setTextColor(0xFF808080);
		}
		stepTitle[currentStep].setTextColor(Color.WHITE);
		
		for (i = 0; i < stepView.length; i++) {
			stepView[i].setVisibility(View.GONE);
		}
		stepView[currentStep].setVisibility(View.VISIBLE);
		checkControls();
	}
	
	/**
	 * Shared Runnable used by the listeners' post calls to rerun checkControls.
	 */
	private Runnable postCheck = new Runnable() {
		@Override
		public void run() {
			checkControls();
		}
	};
	/**
	 * Its callbacks are called from exportThread; totalCount and count track progress units for
	 * the percentage.
	 */
	private JobProgressListener listener = new JobProgressListener() {
		int totalCount;
		int count;
		
		@Override
		public void start(int detailsId, Object...params) {
			// Without a count parameter, totalCount keeps the value from the previous export.
			if (params != null && params.length >= 1) totalCount = (Integer)params[0];
			count = 0;
			String details = null;
			if (detailsId > 0) details = getContext().getString(detailsId);
			else details = getContext().getString(R.string.fileExportProgressStart);
			ProgressDialog.startProgress(details, new Runnable() {
				@Override
				public void run() {
					exportThread.interrupt();
				}
			});
		}
		@Override
		public void nextJobUnit(int detailsId, Object...params) {
			String details = null;
			if (detailsId > 0) details = getContext().getString(detailsId, params);
			// Progress is reported before count is incremented, so the first unit shows 0%: with
			// 12 units, the fourth call shows 3 * 100 / 12 = 25%. A totalCount of 0 shows 100%.
			ProgressDialog.progress((totalCount > 0) ? (count * 100 / totalCount) : 100, details);
			count++;
		}
		@Override
		public void interrupted(int detailsId, Object...params) {
			if (detailsId <= 0) detailsId = R.string.fileExportProgressInterrupted;
			ProgressDialog.stopProgress(getContext().getString(detailsId));
		}
		@Override
		public void finish(int detailsId, Object...params) {
			if (detailsId <= 0) detailsId = R.string.fileExportProgressStop;
			ProgressDialog.stopProgress(getContext().getString(detailsId));
			// Sharing happens only after a successful finish: one file goes through shareFile,
			// several through shareFiles.
			if (exportShare.isChecked() && exportedFiles != null && !exportedFiles.isEmpty()) {
				if (exportedFiles.size() == 1) {
					State.current.shareFile(exportedFiles.iterator().next(), null);
				}
				else {
					State.current.shareFiles(exportedFiles, null);
				}
			}
		}
		@Override
		public void error(int detailsId, Object...params) {
			if (detailsId <= 0) detailsId = R.string.fileExportProgressFailed;
			ProgressDialog.stopProgress(getContext().getString(detailsId));
		}
	};

	/**
	 * The listener is attached before init. The worker reports start with the exporter's unit
	 * count, then either finish or error.
	 */
	private void executeExport(final Exporter exp) {
		exp.listener = listener;
		exp.init();
		
		exportThread = new Thread(new Runnable() {
			@Override
			public void run() {
				listener.start(R.string.fileExportProgressStart, exp.getProgressUnitCount());
				try {
					// perform export
					exp.export();
					
					// Set before finish because finish reads exportedFiles to decide what to
					// share.
					exportedFiles = exp.exportedFiles;
					listener.finish(R.string.fileExportProgressStop);
				}
				catch (Exception e) {
					Log.e("FileExportDialog", "Error", e);
					listener.error(R.string.fileExportProgressFailed);
				}
				catch (Throwable e) {
					Log.e("FileExportDialog", "Error", e);
					listener.error(R.string.fileExportProgressFailedMemory);
				}
			}
		});
		exportThread.start();
	}
	
	/**
	 * Checks the time values, then sets area, size, type and file name, and only then asks about
	 * overwriting; any validation failure shows an alert and returns without exporting.
	 */
	private void startExport() {
		exportedFiles = null; // reset list of exported files
		
		// prepare exporter
		final Exporter exp = new Exporter();
		if (animCheckbox.isChecked()) {
			exp.animationType = animTypeGroup.getCheckedRadioButtonId();
			boolean timeOk;
			try {
				// Seconds are converted to whole milliseconds by truncation: "1.25" gives 1250 and
				// "0.0015" gives 1.
				exp.startMs = (int) (Float.parseFloat(timeFrom.getText().toString()) * 1000);
				exp.endMs = (int) (Float.parseFloat(timeTo.getText().toString()) * 1000);
				exp.stepMs = (int) (Float.parseFloat(timeStep.getText().toString()) * 1000);
				timeOk = exp.checkTimeParams();
			}
			catch (NumberFormatException e) {
				timeOk = false;
			}
			if (!timeOk) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.fileExportWrongTimeParams).
				setPositiveButton(R.string.common_ok, null).
				show();
				return;
			}
		}
		
		if (areaTypeSelection.isChecked()) {
			exp.exportFiguresBounds = true;
			exp.areaBounds.set(selectBounds);
			GroupFigure clone = State.current.baseSelectionProvider.getSelection().clone();
			// Shifts the cloned selection so the export area's top-left corner becomes the origin:
			// with left 40 and top 30, every figure moves by -40 and -30.
			clone.move(-exp.areaBounds.left, -exp.areaBounds.top);
			exp.figuresToExport = clone.getFigures();
		}
		else {
			exp.figuresToExport = State.current.getFiguresToSave();
			exp.areaBounds.set(State.current.viewport);
		}
		
		int[] wh;
		try {
			// A DPI field that cannot be parsed throws NumberFormatException here, which shows the
			// generic failure alert.
			wh = getWidthHeight();
		}
		catch (NumberFormatException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.fileExportProgressFailed).
			setPositiveButton(R.string.common_ok, null).
			show();
			return;
		}
		exp.width = wh[0];
		exp.height = wh[1];
		exp.fileType = typeGroup.getCheckedRadioButtonId();
		exp.fileNameWithoutExt = getFileNameWithoutExtension();
		
		// if the file(s) exist, ask for overwrite confirmation
		if (exp.fileExists()) {
			Dialog alert = BaseDialogs.standardOverwriteDialog(getContext(), new Runnable() {
				@Override
				public void run() {
					executeExport(exp);
				}
			});
			alert.show();
		}
		else {
			executeExport(exp);
		}
	}
	
	private int[] getWidthHeight() {
		// k is the ratio of screen dpi to target dpi; pixel sizes are divided by it. Screen 160
		// and target 320 give k = 0.5, so 100 px becomes 200. Pixel dimensions are taken as they
		// are, whatever the dpi field holds.
		float k = (Dimensions.px == targetSize.getChosenDimension()) ? 1 : GraphicsConfig.screenDpi / Float.parseFloat(targetDpi.getText().toString());
		// Results are rounded to whole pixels: 150 px with k = 0.5 gives 300.
		int width = Math.round(targetSize.getWidthPxValue() / k);
		int height = Math.round(targetSize.getHeightPxValue() / k);
		return new int[] {width, height};
	}
}
