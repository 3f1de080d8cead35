/*
 * Pairs a folder with a usage weight. Ordering puts heavier locations first. Equality and hashing
 * use only the folder, so list lookups find a location whatever its weight.
 */
package plasma.editor.ver2.dialogs.files;

import java.io.File;

public class RecentLocation implements Comparable<RecentLocation> {

	public File location;
	public int weight;
	
	/**
	 * Add weight to location by 1
	 */
	public void increaseWeight() {
		if(weight < Integer.MAX_VALUE) {
			weight++;
		}
	}

	@Override
	public int compareTo(RecentLocation another) {
		return another.weight - weight;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof RecentLocation ? location.equals(((RecentLocation)o).location) : false;
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}
	
	
}
