package net.fenrino.pdfwriter.img;

/**
 * Image stream data in the DeviceGray color space (one byte per pixel).
 * 
 */
public abstract class ImageGrayStreamData extends ImagePlainStreamData {

    @Override
    protected byte[] colorBuffer() {
        // One byte per pixel, the single gray component that /DeviceGray expects.
        return new byte[1];
    }

    @Override
    public String colorSpace() {
        return "/DeviceGray";
    }

}
