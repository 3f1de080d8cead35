/*
 * Writes a whole export to one file on each addFrame call, choosing the writer from fileType. A
 * GIF goes out as one frame through AnimatedGifJob, SVG and SVGz through SVGExport, and PDF as a
 * single page through PdfExport. Any other type is rendered to a bitmap and saved as JPEG for
 * typeJPG, otherwise as PNG. The path comes from computeFileName, so subclasses that override it
 * decide where each frame lands, and any exception ends the call with false after logging when
 * file logging is on.
 */
package plasma.graphics.utils.export.jobs;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.io.CountingOutputStream;
import net.fenrino.pdfwriter.io.FlateDecodeFilter;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.utils.export.PdfExport;
import plasma.graphics.utils.export.SVGExport;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class BaseFileJob extends AbstractExportJob {
    /**
     * Passed through to SVGExport only.
     */
    private boolean selectionExport;

    public BaseFileJob(int fileType, boolean selectionExport) {
        super(fileType);
        this.selectionExport = selectionExport;
    }

    @Override
    public void setFrames(int frames) {
        // Once frames is -1 it stays -1, since later calls are ignored; SVG export reads that
        // value as a flag.
        if (this.frames != -1) {
            super.setFrames(frames);
        }
    }

    @Override
    public boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener) {
        FileOutputStream fos = null;
        boolean res = true;
        if (Config.fileLog) {
            FileLog.d("start writing frame");
        }
        // With the inherited naming this is the same path on every call, so a repeated call
        // rewrites the same file.
        String fileName = computeFileName();
        try {
            if (Config.fileLog) {
                FileLog.d(fileName);
            }
            if (fileType == R.id.typeGIF) {
                fos = new FileOutputStream(fileName);

                AnimatedGifJob job = new AnimatedGifJob();
                job.setFrameSize(width, height);
                job.setSourceSize(origWidth, origHeight);
                job.start(fos);
                job.addFrame(figures, progressListener);
                job.finish();
            } else if (fileType == R.id.typeSVG || fileType == R.id.typeSVGz) {
                File out = new File(fileName);
                // Passes true for the frames flag only when frames is -1.
                SVGExport.export(out, figures, frames == -1, selectionExport, origWidth, origHeight);
            } else if (fileType == R.id.typePDF) {
                fos = new FileOutputStream(fileName);
                CountingOutputStream cos = null;
                try {
                    cos = new CountingOutputStream(fos);
                    PdfDocument document = new PdfDocument();
                    document.setFilter(new FlateDecodeFilter());
                    document.initPages();

                    PdfExport.addPage(document, figures, progressListener, origWidth, origHeight);
                    document.writeBytes(cos);
                } finally {
                    // The counting stream is closed here, and fos is closed again in the outer
                    // finally.
                    if (cos != null) {
                        try {
                            cos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                fos = new FileOutputStream(fileName);
                Bitmap bm = RenderUtils.getScaledDrawingForJob(figures, origWidth, origHeight, width, height, progressListener);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                if (fileType == R.id.typeJPG) {
                    format = Bitmap.CompressFormat.JPEG;
                }
                bm.compress(format, 100, fos);
            }
        } catch (Exception e) {
            res = false;
            if (Config.fileLog) {
                FileLog.d("", e);
            }
        } finally {
            // Runs on success and failure alike, so every path that opened a file closes it; close
            // errors are ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return res;

    }
}
