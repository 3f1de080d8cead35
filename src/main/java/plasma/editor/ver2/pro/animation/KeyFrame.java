package plasma.editor.ver2.pro.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

/**
 * Represents key frame of animation.
 * Key frame is a set of transformations.
 *
 */
public class KeyFrame implements Comparable<KeyFrame> {

	private int time;
	// хранилище трансформаций
	private Map<String, List<Transformation>> transformations;

	/**
	 * Keys are figure ids joined by commas, such as "3" or "3,7,". The linked map keeps keys in
	 * first-insertion order, which is the order transform applies them in.
	 */
	public KeyFrame(int time) {
		this.time = time;
		transformations = new LinkedHashMap<String, List<Transformation>>();
	}

	/**
	 * Sets time of key frame.
	 * @param time new time of key frame.
	 */
	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Returns key frame time.
	 * @return key frame time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * Adds all transformations to existing list.
	 * @param figureId
	 * @param list list to add
	 */
	public void addTransformations(String figureId, List<Transformation> list) {		
		// When the key is absent, the given list itself is stored, so later changes to that list
		// show up in this keyframe.
		if (transformations.containsKey(figureId)) transformations.get(figureId).addAll(list); else transformations.put(figureId, list);  		
	}

	/**
	 * Adds  transformation to existing list.
	 * @param figureIds
	 * @param transform transformation
	 */
	public void addTransformation(String figureIds, Transformation transform) {
		List<Transformation> transforms = transformations.get(figureIds);
		if (transforms == null) {
			transforms = new ArrayList<Transformation>();
			transformations.put(figureIds + "", transforms);
		}
		transforms.add(transform);
	}

	/**
	 * Transforms set of figures.
	 * @param figures list of figures to transform
	 * @param part coefficient form 0 to 1. Shows how much of transform should be applied.
	 */
	public void transform(List<AbstractFigure> figures, float part) {
		for (Map.Entry<String, List<Transformation>> figureGroup: transformations.entrySet()) {
			AbstractFigure toTransform = null;
			// A trailing comma, as cleanup writes, adds no element because split drops trailing
			// empty strings.
			String[] ids = figureGroup.getKey().split(",");
			if (ids.length == 1) {
				long id = Long.parseLong(ids[0]);
				toTransform = AbstractFigure.findFigureById(figures, id);
			} else {
				// Several ids are transformed together through a temporary group of the figures
				// still found. If none are found, the entry is skipped.
				GroupFigure group = new GroupFigure();
				for (String id:ids) {
					AbstractFigure af = AbstractFigure.findFigureById(figures, Long.parseLong(id));
					if (af != null) {
						group.addFigure(af);
					}
				}
				if (!group.isEmpty()) toTransform = group; 
			}
			if (toTransform != null) {
				for (Transformation t: figureGroup.getValue()) {
					t.transform(toTransform, part);
				}
			}
		}
	}

	/**
	 * Removes transformation.
	 * @param ids id of figures transformation belongs or should belong to
	 * @param trans transformation to remove
	 * @return true if transformation was removed, false otherwise
	 */
	public boolean removeTransformation(String ids, Transformation trans) {
		// The key must be present. Emptied entries are dropped, so the map never holds an empty
		// list.
		boolean d = transformations.get(ids).remove(trans);
		if (transformations.get(ids).size() == 0) transformations.remove(ids);
		return d;
	}

	/**
	 * Provides access to inner list of transformations.
	 * It should be used only for reading!
	 * Modification to returned list/map will cause exception or may cause keyframe corruption.
	 * @return internal list of transformations
	 */
	public Map<String, List<Transformation>> getTransformations() {
		return Collections.unmodifiableMap(transformations);
	}

	/**
	 * Removes transformations of deleted figures.
	 * @param figures
	 * @return did cleanup change transformations
	 */
	public boolean cleanup(List<AbstractFigure> figures) {
		boolean cleanup = false;
		Map<String, List<Transformation>> newTrans = new LinkedHashMap<String, List<Transformation>>();
		for (Map.Entry<String, List<Transformation>> entry:transformations.entrySet()) {
			String[] idsString = entry.getKey().split(",");
			List<Long> ids = new ArrayList<Long>();
			for (String idString:idsString) {
				long id = Long.parseLong(idString);
				if (AbstractFigure.hasFigureWithId(figures, id)) ids.add(id);
			}
			// If all ids are present, the entry is kept as is. Otherwise it is re-keyed to the
			// surviving ids, so "3,7" with 7 gone becomes "3,". It is dropped if no ids survive.
			if (idsString.length == ids.size()) {
				newTrans.put(entry.getKey(),entry.getValue());
			} else {
				cleanup = true;
				if (ids.size() != 0) {
					String newKey = "";
					for (Long l:ids) newKey += l + ",";
					newTrans.put(newKey,entry.getValue());				
				}
			}
		}
		// The map is replaced only when something changed.
		if (cleanup) {
			transformations = newTrans;
		}
		return cleanup;
	}

	/** Merges same transformations */
	public void joinTransformations() {
		for (List<Transformation> list: transformations.values()) {
			for (int i=0;i<list.size()-1;i++) {
				Transformation base = list.get(i);
				int j=i+1;
				while (j<list.size()) {
					Transformation toAbsorb = list.get(j);
					// j is not advanced after an absorption, so the next element slides into
					// place. The flag is true only when that element sits right after base.
					if (base.absorbSimilar(toAbsorb,j-i==1)) list.remove(j); else j++;
				}
			}			
		}
	}

	public void addTransformationsFrom(KeyFrame source) {
		for (Map.Entry<String, List<Transformation>> figureTransformations: source.transformations.entrySet()) {
			for (Transformation t:figureTransformations.getValue()) {
				// Cloning keeps the two keyframes from sharing transformation instances.
				addTransformation(figureTransformations.getKey(), t.clone());
			}
		}
	}

	public void addReverseTransformationsFrom(KeyFrame source) {
		for (Map.Entry<String, List<Transformation>> figureTransformations: source.transformations.entrySet()) {
			for (Transformation t:figureTransformations.getValue()) {
				String key = figureTransformations.getKey();
				Transformation r = t.reverse();
				addTransformation(key,r);
			}
		}
	}

	@Override
	public int compareTo(KeyFrame another) {
		// Orders by ascending time, the order transformFigures expects once the list is sorted.
		return this.time - another.time;
	}

	@Override
	public String toString() {
		return "KeyFrame [time=" + time + ", transformations="
				+ transformations.size() + "]";
	}

	public void traceContents() {
		for (Map.Entry<String, List<Transformation>> entry: transformations.entrySet()) {
			for (Transformation trans:entry.getValue()) {
			}			
		}
	}
	
	/** Returns clone of given keyframe. */
	@Override
	public KeyFrame clone() {
		KeyFrame clone = new KeyFrame(time);
		for (Map.Entry<String, List<Transformation>> entry: transformations.entrySet()) {
			for (Transformation t:entry.getValue()) {
				// Transformations are cloned and keys keep their order.
				clone.addTransformation(entry.getKey(), t.clone());
			}
		}
		return clone;
	}
}
