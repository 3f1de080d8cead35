/*
 * Writes exported frames into one PDF document. start opens the output file through a counting
 * stream and creates a document with pages and a Flate filter. Each addFrame call passes that
 * frame's figures, with the original width and height, to PdfExport.addPage. finish then
 * serializes the whole document to the stream and closes it, so the calls must come as start, then
 * addFrame for each frame, then finish.
 */
package plasma.graphics.utils.export.jobs;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.io.CountingOutputStream;
import net.fenrino.pdfwriter.io.FlateDecodeFilter;

import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.export.PdfExport;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class PdfFramePerPageJob extends AbstractExportJob {
  private PdfDocument doc;

  private CountingOutputStream cos = null;
  private FileOutputStream fos = null;

  public PdfFramePerPageJob() {
    super(R.id.typePDF);
  }

  @Override
  public boolean start(String fileNameWOExt, String extension) {
    super.start(fileNameWOExt, extension);

    String fullFileName = computeFileName();

    boolean result = true;
    try {
        fos = new FileOutputStream(fullFileName);
        cos = new CountingOutputStream(fos);

        // Document
        doc = new PdfDocument();
        doc.initPages();
        doc.setFilter(new FlateDecodeFilter());
    } catch (IOException e) {
        // A false result means no document was built; if opening the file itself threw, cos is
        // still null and nothing needs closing.
        result = false;

        if(cos != null){
            try {
                cos.close();
            } catch (IOException io) {}
        }
    }
    return result;
  }

  @Override
  public boolean finish() {
    boolean result = true;

    try {
        // The whole document is written in one go at the end, so the file stays unfinished until
        // finish runs.
        doc.writeBytes(cos);
    } catch (Exception e) {
        Log.d("PdfFramePerPageJob", "Unable to write a file", e);
        result = false;
    } finally {
        // The stream is closed whether or not writing succeeded, which also releases the
        // underlying file stream.
        if(cos != null){
            try {
                cos.close();
            } catch (IOException io) {}
        }
    }
    return result;
  }

  @Override
  public boolean addFrame(List<AbstractFigure> frameFigures, JobProgressListener listener) {
    // Always reports success; a failure inside addPage can only surface as an exception.
    PdfExport.addPage(doc, frameFigures, listener, origWidth, origHeight);
    return true;
  }
}
