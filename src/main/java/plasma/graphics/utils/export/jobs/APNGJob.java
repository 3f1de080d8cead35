/*
 * Assembles an animated PNG from a series of ordinary PNG images by copying and rewriting their
 * chunks. Each frame reaches addFrame(InputStream) as PNG bytes, whether it starts as figures, a
 * Bitmap or a stream, and is parsed chunk by chunk with readNextChunk. The first frame's IHDR is
 * copied out, followed by acTL, then each frame gets an fcTL and its image data: IDAT for the
 * first frame and fdAT for later ones. Calls must go start, then addFrame any number of times,
 * then finish, and frameCount is the running sequence number shared by fcTL and fdAT chunks.
 */
package plasma.graphics.utils.export.jobs;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.CRC32;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

public class APNGJob extends AbstractExportJob {

    /**
     * Chunk type codes held as 32-bit big-endian ints and compared with the type word read from or
     * written to each chunk; toString maps each one back to its four-letter name.
     */
    static final int IHDR = 0x49484452;
    static final int IDAT = 0x49444154;
    static final int IEND = 0x49454e44;
    static final int acTL = 0x6163544c;
    static final int fcTL = 0x6663544c;
    static final int fdAT = 0x66644154;
    /**
     * dis is replaced for every parsed input, while out receives every chunk written by
     * Chunk.writeChunk for the whole animation.
     */
    private DataInputStream dis;
    private DataOutputStream out;
    /**
     * Taken from the first frame's IHDR and reused in every fcTL, so every frame is described with
     * the first frame's size.
     */
    private int localWidth;
    private int localHeight;
    /**
     * Zero until the first frame is written; afterwards it is the next sequence number, advanced
     * once per fdAT chunk and once per frame.
     */
    private int frameCount;
    /**
     * Set only by the file-based start, so a stream handed straight to start(OutputStream) on a
     * fresh job is left open by finish.
     */
    boolean needToClose;

    public APNGJob() {
        super(R.id.typePNG);
    }

    @Override
    public boolean start(String fileNameWOExt, String extension) {
        // Records the base name and extension so that computeFileName can build the target path
        // and add it to the reported file names.
        super.start(fileNameWOExt, extension);
        File file = new File(computeFileName());
        needToClose = true;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            return start(fos);
        } catch (IOException e) {
            // A file that cannot be opened raises FileNotFoundException, an IOException, so the
            // job reports failure instead of throwing.
            return false;
        }
    }

    /**
     * Writes the 8-byte PNG signature straight to os, and out wraps the same stream for all later
     * chunks. frameCount is reset so the next frame takes the header path.
     */
    public boolean start(OutputStream os) {
        frameCount = 0;
        out = new DataOutputStream(os);
        try {
            os.write((char) 0x89);
            os.write('P');
            os.write('N');
            os.write('G');
            os.write('\r');
            os.write('\n');
            os.write((char) 0x1A);
            os.write('\n');
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * The IEND chunk has no data, so its CRC covers only the four type bytes; a write or close
     * failure returns false.
     */
    public boolean finish() {
        Chunk iend = new Chunk();
        iend.type = IEND;
        iend.startBuild();
        iend.stopBuild();
        boolean res = true;
        try {
            iend.writeChunk();
            if (needToClose) {
                out.close();
            }
        } catch (IOException e) {
            res = false;
        }
        return res;
    }

    public boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener) {
        // Renders the figures scaled from the source size to the frame size set on the job.
        Bitmap bm = RenderUtils.getScaledDrawingForJob(figures, origWidth, origHeight, width, height, progressListener);
        return addFrame(bm);
    }

    public boolean addFrame(Bitmap bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes the bitmap as PNG in memory so it can go through the same chunk parser as
            // any PNG stream; any exception is logged when file logging is on and yields false.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            addFrame(bais);
            bais.close();
            return true;
        } catch (Exception e) {
            if(Config.fileLog) {
                FileLog.d("Unable to add", e);
            }
            return false;
        }
    }

    /**
     * Throws EOFException if the stream ends before the chunk it is waiting for (IHDR or IEND)
     * appears.
     */
    public void addFrame(InputStream is) throws IOException {
        dis = new DataInputStream(is);
        // skip PNG signature
        dis.skipBytes(8);
        if (frameCount == 0) {
            Chunk c;
            // Chunks before IHDR are read and dropped.
            do {
                c = readNextChunk();
            } while (c.type != IHDR);
            DataInputStream cis = c.getDataInputStream();
            // Width and height are the first two ints of the IHDR data.
            localWidth = cis.readInt();
            localHeight = cis.readInt();
            c.writeChunk();
            Chunk actl = new Chunk();
            actl.type = acTL;
            actl.startBuild();
            // acTL takes frames and repeat from the job, so setFrames and setRepeat must be called
            // before the first frame.
            actl.getStreamToBuild().writeInt(frames);
            actl.getStreamToBuild().writeInt(repeat);
            actl.stopBuild();
            actl.writeChunk();

            // write fctl
            writeFctl();
            // Only IDAT chunks of the first frame are copied, keeping their original CRC; other
            // chunks up to IEND are dropped.
            while ((c = readNextChunk()).type != IEND) {
                if (c.type == IDAT) c.writeChunk();
            }

        } else {
            writeFctl();
            Chunk c;
            while ((c = readNextChunk()).type != IEND) {
                if (c.type != IDAT) continue;
                // The chunk is rebuilt in place: c.data still holds the old IDAT bytes while the
                // new stream is written, and stopBuild then replaces it with the sequence number
                // plus those bytes and recomputes the CRC.
                c.type = fdAT;
                c.startBuild();
                // With one IDAT per frame, frame 0 ends with frameCount 1; frame 1 writes fcTL 1
                // and fdAT 2 and ends at 3; frame 2 writes fcTL 3 and fdAT 4.
                frameCount++;
                c.getStreamToBuild().writeInt(frameCount);
                c.getStreamToBuild().write(c.data);
                c.stopBuild();
                c.writeChunk();
            }
        }
        frameCount++;
    }

    /**
     * Offsets are 0, and the delay is delay over 1000 seconds, so delay counts milliseconds: delay
     * 50 gives 50/1000 = 0.05 s. writeShort keeps only its low 16 bits.
     */
    private void writeFctl() throws IOException {
        Chunk fctl = new Chunk();
        fctl.type = fcTL;
        fctl.startBuild();
        fctl.getStreamToBuild().writeInt(frameCount);
        fctl.getStreamToBuild().writeInt(localWidth);
        fctl.getStreamToBuild().writeInt(localHeight);
        fctl.getStreamToBuild().writeInt(0); // x_offset
        fctl.getStreamToBuild().writeInt(0); // y_offset
        fctl.getStreamToBuild().writeShort(delay); // delay_num
        fctl.getStreamToBuild().writeShort(1000); // delay_den
        fctl.getStreamToBuild().writeByte(1); // dispose_op
        fctl.getStreamToBuild().writeByte(1); // blend_op
        fctl.stopBuild();
        fctl.writeChunk();
    }

    /**
     * Prints each chunk and its parsed fields up to IEND. It writes no output and shares dis with
     * addFrame.
     */
    public void testPNGChunks(InputStream is) throws Exception {
        dis = new DataInputStream(is);
        // skip PNG signature
        dis.skipBytes(8);
        Chunk c;
        do {
            c = readNextChunk();
            System.out.println(c);
            System.out.println(c.details());
        }  while (c.type != IEND);
    }

    /**
     * Reads one chunk laid out as length, type, data and CRC. The CRC is stored as read, so chunks
     * copied unchanged keep it.
     */
    private Chunk readNextChunk() throws IOException {
        int n;
        n = dis.readInt();
        Chunk c = new Chunk();
        c.data = new byte[n];
        c.type = dis.readInt();
        dis.readFully(c.data);
        c.crc = dis.readInt();
        return c;
    }

    /**
     * A chunk is filled either by readNextChunk or by startBuild, writes to getStreamToBuild and
     * then stopBuild, which sets data and crc together.
     */
    private class Chunk {
        int type;
        byte data[];
        int crc;

        ByteArrayOutputStream baos;
        DataOutputStream outStream;

        DataInputStream getDataInputStream() {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            return new DataInputStream(bais);
        }

        /**
         * Computes CRC-32 over the four type bytes, most significant first, followed by the data,
         * as the PNG chunk format requires.
         */
        void rebuildCRC() {
            CRC32 crc32 = new CRC32();
            crc32.update((type >> 24) & 0xFF);
            crc32.update((type >> 16) & 0xFF);
            crc32.update((type >> 8) & 0xFF);
            crc32.update((type) & 0xFF);
            crc32.update(data);
            crc = (int)crc32.getValue();
        }

        void startBuild() {
            // Must run before getStreamToBuild, which otherwise returns null on a new chunk.
            baos = new ByteArrayOutputStream();
            outStream = new DataOutputStream(baos);
        }

        DataOutputStream getStreamToBuild() {
            return outStream;
        }

        /**
         * Closing a byte-array-backed stream cannot lose data, so the exception is ignored. The
         * new data and CRC replace whatever the chunk held before.
         */
        void stopBuild() {
            try {
                outStream.close();
            } catch (Exception e) {

            }
            data = baos.toByteArray();
            rebuildCRC();
        }

        void writeChunk() throws IOException {
            // Output order is length, type, data, CRC; data and crc must already match, as set by
            // readNextChunk or stopBuild.
            out.writeInt(data.length);
            out.writeInt(type);
            out.write(data);
            out.writeInt(crc);
        }

        @Override
        public String toString() {
            // Unknown types are shown as their four type bytes read as characters.
            String res = "size: " + data.length + ", type: ";
            switch (type){
                case  IHDR:
                    res += "IHDR";
                    break;
                case IDAT:
                    res += "IDAT";
                    break;
                case IEND:
                    res += "IEND";
                    break;
                case acTL:
                    res += "acTL";
                    break;
                case fcTL:
                    res += "fcTL";
                    break;
                case fdAT:
                    res += "fdAT";
                    break;
                default:
                    res += "unsupported [";
                    res += (char) ((type >> 24) & 0xFF);
                    res += (char) ((type >> 16) & 0xFF);
                    res += (char) ((type >> 8) & 0xFF);
                    res += (char) (type & 0xFF);
                    res += "]";
            }
            res += ", crc: " + crc;
            return res;
        }

        /**
         * Decodes header fields for IHDR, acTL and fcTL. Data too short for those reads ends in
         * "<error>" appended to what was built so far.
         */
        public String details() {
            String res = "";
            try {
                DataInputStream dis = getDataInputStream();
                switch (type) {
                    case IHDR:
                        res += "IHDR\n";
                        res += "Width:\t" + dis.readInt() + "\n";
                        res += "Height:\t" + dis.readInt() + "\n";
                        res += "Bit depth:\t" + dis.readByte() + "\n";
                        res += "Color type:\t" + dis.readByte() + "\n";
                        res += "Compression method:\t" + dis.readByte() + "\n";
                        res += "Filter method:\t" + dis.readByte() + "\n";
                        res += "Interlace method:\t" + dis.readByte() + "\n";
                        break;
                    case IDAT:
                        res += "IDAT\n";
                        break;
                    case IEND:
                        res += "IEND\n";
                        break;
                    case acTL:
                        res += "acTL\n";
                        res += "num_frames:\t" + dis.readInt() + "\n";
                        res += "num_plays:\t" + dis.readInt() + "\n";
                        break;
                    case fcTL:
                        res += "fcTL\n";
                        res += "sequence_number:\t" + dis.readInt() + "\n";
                        res += "width:\t" + dis.readInt() + "\n";
                        res += "height:\t" + dis.readInt() + "\n";
                        res += "x_offset:\t" + dis.readInt() + "\n";
                        res += "y_offset:\t" + dis.readInt() + "\n";
                        res += "delay_num:\t" + dis.readShort() + "\n";
                        res += "delay_den:\t" + dis.readShort() + "\n";
                        res += "dispose_op:\t" + dis.readByte() + "\n";
                        res += "blend_op:\t" + dis.readByte() + "\n";
                        break;
                    case fdAT:
                        res += "fdAT\n";
                        break;
                    default:
                        res += "unsupported [";
                        res += (char) ((type >> 24) & 0xFF);
                        res += (char) ((type >> 16) & 0xFF);
                        res += (char) ((type >> 8) & 0xFF);
                        res += (char) (type & 0xFF);
                        res += "]";
                }
            } catch (Exception e) {
                res += "<error>";
            }
            return res;
        }
    }
}
