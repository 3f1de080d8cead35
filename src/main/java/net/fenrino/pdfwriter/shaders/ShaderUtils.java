/*
 * Splits a packed ARGB int into 8-bit channels: alpha in bits 24 to 31, red in 16 to 23, green in
 * 8 to 15 and blue in 0 to 7. A channel is scaled to 0..1 by dividing by 255. For example,
 * 0xFF8000 gives red 1.0, green 128/255 (about 0.502) and blue 0.
 */
package net.fenrino.pdfwriter.shaders;

public class ShaderUtils {
    public static float getColorComponentAsFloat(int c) {
        return c / 255f;
    }

    public static int getRedColorComponent(int c) {
        return (c >> 16) & 0xFF;
    }

    public static int getGreenColorComponent(int c) {
        return (c >> 8) & 0xFF;
    }

    public static int getBlueColorComponent(int c) {
        return (c) & 0xFF;
    }

    public static int getAlfaColorComponent(int c) {
        // The mask matters here because >> copies the sign bit: 0xFF000000 >> 24 is -1 until &
        // 0xFF turns it into 255.
        return (c >> 24) & 0xFF;
    }

    public static float getRedComponentAsFloat(int c) {
        return getColorComponentAsFloat(getRedColorComponent(c));
    }

    public static float getGreenComponentAsFloat(int c) {
        return getColorComponentAsFloat(getGreenColorComponent(c));
    }

    public static float getBlueComponentAsFloat(int c) {
        return getColorComponentAsFloat(getBlueColorComponent(c));
    }

    public static float getAlfaComponentAsFloat(int c) {
        return getColorComponentAsFloat(getAlfaColorComponent(c));
    }
}
