/*
 * Contract for an export job: set sizes, frames, delay and repeat, call start with a base name and
 * extension, add frames, then finish; getFileNames reports what was produced.
 */
package plasma.graphics.utils.export.jobs;

import java.util.Collection;
import java.util.List;

import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.vectors.AbstractFigure;

public interface ExportJob {
    void setFrames(int frames);
    void setDelay(int ms);
    boolean start(String fileNameWOExt, String extension);
    boolean finish();
    boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener);
    void setFrameSize(int width, int height);
    void setRepeat(int delay);
    void setSourceSize(float width, float height);
    Collection<String> getFileNames();
}
