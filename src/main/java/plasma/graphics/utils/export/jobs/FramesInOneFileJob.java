/*
 * Packs all frames side by side into one bitmap strip, or top to bottom when vertical, and saves
 * the strip once in finish as GIF, JPEG or PNG. The strip is allocated on the first addFrame from
 * that frame's size times the frame count, so setFrames must come before any frame. Each frame is
 * drawn at the running offset pos.
 */
package plasma.graphics.utils.export.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class FramesInOneFileJob extends BaseFileJob {
    /**
     * A field of this class, apart from the inherited frames; the overriding setFrames fills only
     * this one, and it sets the strip's length.
     */
    private int frames;
    private Bitmap common;
    private int pos;
    boolean vertical;

    public FramesInOneFileJob(int fileType, boolean vertical, boolean selectionExport) {
        super(fileType, selectionExport);
        this.vertical = vertical;
    }

    @Override
    public void setFrames(int frames) {
        this.frames = frames;

    }

    @Override
    public void setDelay(int ms) {

    }

    public boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener) {
        Bitmap bm = RenderUtils.getScaledDrawingForJob(figures, origWidth, origHeight, width, height, progressListener);
        return addFrame(bm);
    }

    public boolean addFrame(Bitmap bm) {
        // Sizes the strip from the first frame: four 100x50 frames give 400x50, or 100x200 when
        // vertical, with frames drawn at x = 0, 100, 200 and 300.
        if (common == null) {
            int fw = bm.getWidth();
            int fh = bm.getHeight();
            if (vertical) {
                fh *= frames;
            } else {
                fw *= frames;
            }
            common = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(common);
        if (vertical) {
            c.drawBitmap(bm, 0, pos, null);
            pos += bm.getHeight();
        } else {
            c.drawBitmap(bm, pos, 0, null);
            pos += bm.getWidth();
        }
        return true;
    }

    @Override
    public boolean finish() {
        // Uses the inherited naming, so the strip is written to the plain base name plus
        // extension.
        String file = computeFileName();
        FileOutputStream fos = null;
        boolean res;
        try {
            fos = new FileOutputStream(file);
            if(Config.fileLog) {
                FileLog.d(file);
            }
            if (fileType == R.id.typeGIF) {
                AnimatedGifJob job = new AnimatedGifJob();
                job.start(fos);
                job.addFrame(common);
                job.finish();
            } else {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                if (fileType == R.id.typeJPG) {
                    format = Bitmap.CompressFormat.JPEG;
                }

                common.compress(format, 100, fos);
            }
            res = true;
        } catch (Exception e) {
            if(Config.fileLog) {
                FileLog.d("", e);
            }
            res = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
                // The strip is recycled only when the file was opened, whether or not writing
                // succeeded.
                common.recycle();
            }
        }

        return res;
    }

    @Override
    public void setRepeat(int delay) {

    }



}
