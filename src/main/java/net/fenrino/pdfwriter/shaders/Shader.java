/*
 * Base for gradients: the subclass's init fills the coordinates and colours, setPositions replaces
 * the stops, and setMatrix replaces the pattern transform, which starts as the identity.
 */
package net.fenrino.pdfwriter.shaders;

/**
 * Gradient written by ShaderManager as a shading pattern. Equality is identity, so every
 * registered shader keeps its own matrix.
 */
public abstract class Shader {
    /** /Coords of the shading. */
    protected float[] points;
    /** ARGB stop colours. */
    protected int[] colors;
    /** Stop positions, null unless setPositions was called. */
    protected float[] positions;
    /** Pattern /Matrix as a b c d e f. */
    protected float[] matrix = { 1, 0, 0, 1, 0, 0 };

    public Shader() {
        // init runs inside this constructor, before any subclass field initialisers, so it can't
        // rely on values those initialisers set.
        init();
    }

    protected abstract void init();

    protected abstract int shaderType();

    public void setPositions(float[] positions, int[] colors) {
        // Both arrays are cloned, so later changes to the caller's arrays don't reach the shader;
        // their lengths are not checked against each other.
        this.positions = positions.clone();
        this.colors = colors.clone();
    }

    public void setMatrix(float a, float b, float c, float d, float e, float f) {
        matrix = new float[] { a, b, c, d, e, f };
    }
}
