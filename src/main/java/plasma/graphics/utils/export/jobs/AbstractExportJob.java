/*
 * Holds the settings and file-name bookkeeping that export jobs share: frame count, delay, repeat,
 * target and source sizes, and the base name and extension recorded by start. Subclasses implement
 * addFrame and call computeFileName when they write, which adds each produced name to a set that
 * getFileNames returns.
 */
package plasma.graphics.utils.export.jobs;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.vectors.AbstractFigure;

public abstract class AbstractExportJob implements ExportJob {
    protected int fileType;
    protected int frames;
    protected int delay;
    protected String fileNameWithoutExtension;
    protected String extension;
    /**
     * A set, so a name produced more than once is reported once.
     */
    protected Collection<String> fileNames;
    protected int width;
    protected int height;
    protected float origWidth;
    protected float origHeight;
    protected int repeat;

    public AbstractExportJob(int fileType) {
        this.fileType = fileType;
        this.fileNames = new HashSet<String>();
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public void setDelay(int ms) {
        this.delay = ms;
    }

    /**
     * Joins the name and extension with a dot, e.g. "drawing" and "png" give "drawing.png", and
     * records the result.
     */
    protected String computeFileName() {
        String fileName = fileNameWithoutExtension + "." + extension;
        if (!fileNames.contains(fileName)) {
            fileNames.add(fileName);
        }
        return fileName;
    }

    public void setSourceSize(float origWidth, float origHeight) {
        this.origWidth = origWidth;
        this.origHeight = origHeight;
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean start(String fileNameWOExt, String extension) {
        if (Config.fileLog) {
            FileLog.d("start [" + fileNameWOExt + "], [" + extension + "]");
        }
        this.fileNameWithoutExtension = fileNameWOExt;
        this.extension = extension;
        return true;
    }

    /**
     * Jobs that write during addFrame have nothing to flush, so the default reports success.
     */
    public boolean finish() {
        return true;
    }

    @Override
    public void setRepeat(int delay) {
        this.repeat = delay;
    }

    /**
     * Returns the job's own set rather than a copy, so later writes show up in it.
     */
    public Collection<String> getFileNames() {
        return fileNames;
    }

    public abstract boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener);
}
