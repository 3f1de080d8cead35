/*
 * Assigns each distinct Opacity a resource name, "/a0", "/a1" and so on, in the order they are
 * added. Adding an equal Opacity again returns its existing name. opacityNames iterates in
 * insertion order, and getOpacity returns null for an unknown name.
 */
package net.fenrino.pdfwriter.opacity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OpacityManager {

    private int id;
    private Map<String, Opacity> opacityMap = new LinkedHashMap<String, Opacity>();
    private Map<Opacity, String> nameMap = new HashMap<Opacity, String>();

    public String addOpacity(Opacity opacity) {
        String name = nameMap.get(opacity);
        if (name == null) {
            name = "/a" + (id++);
            opacityMap.put(name, opacity);
            nameMap.put(opacity, name);
        }
        return name;
    }

    public Opacity getOpacity(String name) {
        return opacityMap.get(name);
    }

    public Set<String> opacityNames() {
        return opacityMap.keySet();
    }

}
