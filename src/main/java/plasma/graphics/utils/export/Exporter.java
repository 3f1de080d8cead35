/*
 * Runs one export of a figure list to image, PDF or SVG files, either as a single still or as
 * frames sampled over a time range. A caller fills the public fields, calls init() so that
 * totalFrames is derived before getProgressUnitCount() or export() read it, and may check
 * fileExists() first. export() picks an ExportJob from the pairing of animationType and fileType,
 * configures it and feeds it one or more frames. It then finishes the job and keeps the written
 * file names in exportedFiles, reporting start, finish, error or interruption to the listener.
 */
package plasma.graphics.utils.export;

import android.graphics.RectF;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.export.jobs.APNGJob;
import plasma.graphics.utils.export.jobs.AnimatedGifJob;
import plasma.graphics.utils.export.jobs.BaseFileJob;
import plasma.graphics.utils.export.jobs.ExportJob;
import plasma.graphics.utils.export.jobs.FramePerFileJob;
import plasma.graphics.utils.export.jobs.FramesInOneFileJob;
import plasma.graphics.utils.export.jobs.PdfFramePerPageJob;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

public class Exporter {
	/**
	 * Keys are the file-type resource ids; a type that is not listed gets null from get().
	 */
	private static SparseArray<String> extensionMap = new SparseArray<String>() {{
            put(R.id.typeGIF,  "gif");
            put(R.id.typeJPG,  "jpg");
            put(R.id.typePNG,  "png");
            put(R.id.typePDF,  "pdf");
            put(R.id.typeSVG,  "svg");
            put(R.id.typeSVGz, "svgz");
	}};
	
	public List<AbstractFigure> figuresToExport;
	public Collection<String> exportedFiles;
	public boolean exportFiguresBounds;
	public String fileNameWithoutExt;
	public int fileType;
	public int width, height;
	public RectF areaBounds = new RectF();
	public int animationType;
	public int endMs;
	public int startMs;
	public int stepMs;
	public int totalFrames;
	public JobProgressListener listener;
	
	/**
	 * stepMs must be positive because init() divides by it and the frame loop in export() advances
	 * by it.
	 */
	public boolean checkTimeParams() {
		return startMs >= 0 && endMs >= 0 && stepMs > 0 && startMs <= endMs;
	}

	public boolean fileExists() {
		File file;
		// Frame-per-file exports name each frame with an index, so only the first frame's name,
		// with the literal .0000 part, is tested.
		if(animationType == R.id.fileExportAnimTypeSepFiles) {
			file = new File(fileNameWithoutExt + ".0000." + getFileExtension(fileType));
		} else {
			file = new File(fileNameWithoutExt + "." + getFileExtension(fileType));
		}
		return file.exists();
	}

	public static String getFileExtension(int fileType) {
		return extensionMap.get(fileType);
	}
	
	public void init() {
			if(animationType > 0) {
				// Ceiling division counts the times startMs, startMs+stepMs, … that lie strictly
				// below endMs, the same times the loop in export() visits: start 0, end 1000, step
				// 300 gives (1000+299)/300 = 4 frames, at 0, 300, 600 and 900; equal start and end
				// gives 0.
				totalFrames = (endMs - startMs + stepMs - 1) / stepMs;
				// An animated SVG is written as one file, so it counts as one frame.
				if((fileType == R.id.typeSVG || fileType == R.id.typeSVGz) && animationType == R.id.fileExportAnimTypeFile) {
					totalFrames = 1;
				}
			}
	}
	
	/**
	 * Counts leaf figures depth-first: a group adds its children's count, not itself; start
	 * carries the running total through the recursion.
	 */
	private int countFigures(List<AbstractFigure> figs, int start) {
		for (AbstractFigure af : figs) {
			if (af instanceof GroupFigure) {
				start = countFigures(((GroupFigure) af).getFigures(), start);
			} else {
				start++;
			}
		}
		return start;
	}
	
	/**
	 * Units are leaves per frame times frames, e.g. 5 leaves over 4 frames gives 20; a single-file
	 * SVG animation and a still export keep the plain leaf count.
	 */
	public int getProgressUnitCount() {
		int count = countFigures(figuresToExport, 0);

		if(animationType > 0) {
			//an animated SVG file is written once, all other animated exports go frame by frame
			if(animationType != R.id.fileExportAnimTypeFile || (fileType != R.id.typeSVG && fileType != R.id.typeSVGz) ) {
				count = totalFrames * count;
			}
		}
		if (Config.fileLog) FileLog.d("getProgressUnitCount " + count);

		return count;
	}
	
	public void export(){
		if (listener != null) listener.start(0);
		ExportJob job = null;
		// Zero or negative animationType means a still export of figuresToExport.
		if(animationType <= 0) {
			job = new BaseFileJob(fileType, exportFiguresBounds);
		}
		else if(animationType == R.id.fileExportAnimTypeSepFiles) {
			job = new FramePerFileJob(fileType, exportFiguresBounds);
		}
		else if(animationType == R.id.fileExportAnimTypePages && fileType == R.id.typePDF) {
			job = new PdfFramePerPageJob();
		}
		else if((animationType == R.id.fileExportAnimTypeHoriz  || animationType == R.id.fileExportAnimTypeVert)
			&& (fileType == R.id.typePNG || fileType == R.id.typeGIF || fileType == R.id.typeJPG)) {
			job = new FramesInOneFileJob(fileType, animationType == R.id.fileExportAnimTypeVert, exportFiguresBounds);
		}
		else if(animationType == R.id.fileExportAnimTypeFile && fileType == R.id.typePNG) {
			job = new APNGJob();
		}
		else if(animationType == R.id.fileExportAnimTypeFile && fileType == R.id.typeGIF) {
			job = new AnimatedGifJob();
		}
		else if(animationType == R.id.fileExportAnimTypeFile && (fileType == R.id.typeSVG || fileType == R.id.typeSVGz)) {
			// An animated SVG uses the same single-file job as a still export and receives the
			// whole figure list once, in the else branch below.
			job = new BaseFileJob(fileType, exportFiguresBounds);
			job.setFrames(-1);
		}

		if (Config.fileLog) FileLog.d("export job " + job);
		// A pairing matched by no branch leaves job null, which is reported as an error with
		// nothing written.
		if(job != null) {
			job.setFrameSize(width, height);
			job.setSourceSize(areaBounds.width(), areaBounds.height());
			job.setDelay(stepMs);
			job.setFrames(totalFrames);
			job.setRepeat(0);
			job.start(fileNameWithoutExt, getFileExtension(fileType));

			// Same condition as in getProgressUnitCount(): every animated export except a
			// single-file SVG is fed frame by frame.
			if(animationType > 0 && (animationType != R.id.fileExportAnimTypeFile || (fileType != R.id.typeSVG && fileType != R.id.typeSVGz))) {
				// One list is reused for every frame; Message.sync fills it with the figures as
				// they stand at time t.
				List<AbstractFigure> frame = new ArrayList<>();
				for (int t = startMs; t < endMs; t += stepMs) {
					if (Config.fileLog) FileLog.d("anim export time, ms: " + t);
					// Cancellation is checked between frames; the job is then left unfinished and
					// exportedFiles is not set.
					if (Thread.interrupted()) {
						if (listener != null) {
							listener.interrupted(0);
						}
						return;
					}
					Message.sync("video_set_figures_for_time", t, frame);
					// A failed frame stops the export before finish(), so exportedFiles is not
					// set.
					if (!job.addFrame(frame, listener)) {
						if (listener != null) {
							listener.error(0);
						}
						return;
					}
				}
			}
			else {
				if (!job.addFrame(figuresToExport, listener)) {
					if (listener != null) {
						listener.error(0);
					}
					return;
				}
			}
			// finish() runs before getFileNames() so the list covers everything the job wrote.
			job.finish();
			exportedFiles = job.getFileNames();
			if (listener != null) {
				listener.finish(0);
			}
		}
		else if (listener != null) {
			listener.error(0);
		}

	}
}
