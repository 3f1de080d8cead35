/*
 * Registers shaders under aliases "/sh0", "/sh1" and so on, deduplicated by equality, and builds a
 * PDF pattern dictionary for an alias. The shading takes its type, coordinates and matrix from the
 * shader and always uses DeviceRGB. Its color function is a single interpolation between two
 * colors. When three or more stop positions are given, it is instead a stitching function that
 * joins one interpolation for each adjacent pair of colors.
 */
package net.fenrino.pdfwriter.shaders;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fenrino.pdfwriter.PdfObject;

public class ShaderManager {

    private int id;

    private Map<Shader, String> shaderToAliasMap = new HashMap<Shader, String>();
    private Map<String, Shader> shaders = new LinkedHashMap<String, Shader>();

    public String addShader(Shader shader) {
        String name = shaderToAliasMap.get(shader);
        if (name == null) {
            name = "/sh" + (id++);
            shaders.put(name, shader);
            shaderToAliasMap.put(shader, name);
        }
        return name;
    }

    public Set<String> shaderAliases() {
        return shaders.keySet();
    }

    public Shader getShader(String alias) {
        return shaders.get(alias);
    }

    /**
     * The alias must be registered, or shader is null and the first field access throws
     * NullPointerException. Extend is true at both ends, so the end colors continue past the start
     * and end points.
     */
    public PdfObject getPdfObject(String alias) {
        PdfObject obj = new PdfObject();
        Shader shader = shaders.get(alias);

        obj.setParameter("/Type", "/Pattern");
        obj.setParameter("/PatternType", 2);
        obj.setParameter("/Matrix", shader.matrix);

        Map<String, Object> shading = new HashMap<String, Object>();
        shading.put("/ShadingType", shader.shaderType());
        shading.put("/ColorSpace", "/DeviceRGB");
        shading.put("/Coords", shader.points);
        shading.put("/Domain", new Object[] { 0, 1 });
        shading.put("/Extend", new Object[] { true, true });

        Map<String, Object> function = new HashMap<String, Object>();

        // With no positions, or fewer than three, only colors[0] and colors[1] are used.
        if (shader.positions != null && shader.positions.length >= 3) {
            function.put("/FunctionType", 3);
            function.put("/Domain", new Object[] { 0, 1 });

            // Bounds are the inner positions without the first and last. For example, positions
            // {0, 0.3, 0.7, 1} give bounds {0.3, 0.7}, which split the 0 to 1 domain into three
            // subranges.
            float[] bounds = new float[shader.positions.length - 2];
            System.arraycopy(shader.positions, 1, bounds, 0, bounds.length);
            function.put("/Bounds", bounds);

            // One subfunction per gap between positions, where subfunction idx blends colors[idx]
            // into colors[idx + 1]. colors therefore needs at least as many entries as positions,
            // or indexing throws. Each subfunction gets the Encode pair 0 1, which maps its
            // subrange onto its own 0 to 1 domain.
            Map[] funcs = new Map[shader.positions.length - 1];
            int[] encodes = new int[funcs.length * 2];
            for (int idx = 0; idx < funcs.length; idx++) {

                Map<String, Object> func = new HashMap<String, Object>();
                funcs[idx] = func;
                encodes[idx * 2] = 0;
                encodes[idx * 2 + 1] = 1;

                func.put("/FunctionType", 2);
                func.put("/Domain", new Object[] { 0, 1 });
                func.put("/C0", new Object[] { ShaderUtils.getRedComponentAsFloat(shader.colors[idx]),
                        ShaderUtils.getGreenComponentAsFloat(shader.colors[idx]),
                        ShaderUtils.getBlueComponentAsFloat(shader.colors[idx]) });
                func.put("/C1", new Object[] { ShaderUtils.getRedComponentAsFloat(shader.colors[idx + 1]),
                        ShaderUtils.getGreenComponentAsFloat(shader.colors[idx + 1]),
                        ShaderUtils.getBlueComponentAsFloat(shader.colors[idx + 1]) });
                // An exponent N of 1 makes the blend linear in t.
                func.put("/N", 1);
            }
            function.put("/Functions", funcs);
            function.put("/Encode", encodes);

        } else {
            function.put("/FunctionType", 2);
            function.put("/Domain", new Object[] { 0, 1 });
            function.put("/C0", new Object[] { ShaderUtils.getRedComponentAsFloat(shader.colors[0]),
                    ShaderUtils.getGreenComponentAsFloat(shader.colors[0]),
                    ShaderUtils.getBlueComponentAsFloat(shader.colors[0]) });
            function.put("/C1", new Object[] { ShaderUtils.getRedComponentAsFloat(shader.colors[1]),
                    ShaderUtils.getGreenComponentAsFloat(shader.colors[1]),
                    ShaderUtils.getBlueComponentAsFloat(shader.colors[1]) });
            function.put("/N", 1);
        }

        shading.put("/Function", function);

        obj.setParameter("/Shading", shading);

        return obj;
    }

}
