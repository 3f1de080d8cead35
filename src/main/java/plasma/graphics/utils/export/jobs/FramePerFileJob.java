/*
 * Gives each frame its own file by inserting a zero-padded counter, reset in start, between the
 * base name and the extension.
 */
package plasma.graphics.utils.export.jobs;

public class FramePerFileJob extends BaseFileJob {
    protected int count;

    public FramePerFileJob(int fileType, boolean selectionExport) {
        super(fileType, selectionExport);
    }

    @Override
    protected String computeFileName() {
        String count = "" + this.count;
        while (count.length() < 4) {
            count = "0" + count;
        }
        this.count++;
        String fileName = fileNameWithoutExtension + "." + count + "." + extension;
        if (!fileNames.contains(fileName)) {
            fileNames.add(fileName);
        }
        return fileName;
    }

    @Override
    public boolean start(String fileNameWOExt, String extension) {
        count = 0;
        return super.start(fileNameWOExt, extension);
    }
}
