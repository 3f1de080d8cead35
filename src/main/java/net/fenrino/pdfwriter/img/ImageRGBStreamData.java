package net.fenrino.pdfwriter.img;

/**
 * Image stream data in the DeviceRGB color space (three bytes per pixel).
 * 
 */
public abstract class ImageRGBStreamData extends ImagePlainStreamData {

    @Override
    protected byte[] colorBuffer() {
        // Three bytes per pixel, one each for red, green and blue.
        return new byte[3];
    }

    @Override
    public String colorSpace() {
        return "/DeviceRGB";
    }

}
