/*
 * Supplies a stream's bytes by copying the named file, in 8192-byte chunks, into the counting
 * stream. The file is opened only when writeBytes runs, so a missing file shows up there as an
 * IOException.
 */
package net.fenrino.pdfwriter.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.StreamData;

public class FileStreamData implements StreamData {
    private File file;

    public FileStreamData(String fileName) {
        this.file = new File(fileName);
    }

    @Override
    public void writeBytes(CountingOutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int cnt;
            // read returns -1 at end of file, and finally closes the input even if a write fails.
            while ((cnt = fis.read(buffer)) > 0) {
                out.write(buffer, 0, cnt);
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * The file size is not consulted; -1 is returned for every file.
     */
    @Override
    public long getEstimatedLength() {
        return -1;
    }

    @Override
    public void setOwnerDocument(PdfDocument doc) {
        // nothing;
    }
}
