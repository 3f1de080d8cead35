/*
 * Keeps a figure's path actions as a doubly linked list threaded through each action's own prev
 * and next fields. The add, addAfter and remove methods keep first, last and the size counter in
 * step, and lookups walk the list from first.
 */
package plasma.graphics.vectors.path;

class LinkedPathActionList {
	PathAction first;
	PathAction last;
	int size;

	void add(PathAction pa) {
		if (pa != null) {
			if (first == null) {
				first = pa;
				last = pa;
			} else {
				pa.prev = last;
				last.next = pa;
				last = pa;
			}
			size++;
		}
	}

	void addAfter(PathAction prev, PathAction pa) {
		// A null prev appends at the end, and a null action falls through to add, which ignores
		// it.
		if ((prev == null) || (pa == null)) {
			add(pa);
		} else {
			pa.prev = prev;
			pa.next = prev.next;
			prev.next = pa;
			if (pa.next != null) {
				pa.next.prev = pa;
			} else {
				last = pa;
			}
			size++;
		}
	}

	void remove(PathAction pa) {
		if ((pa != null) && (size > 0)) {
			// When one action is left, both ends are cleared on the assumption that pa is that
			// action.
			if (size == 1) {
				first = null;
				last = null;
			} else if (pa == first) {
				first = first.next;
				first.prev = null;
			} else if (pa == last) {
				last = last.prev;
				last.next = null;
			} else {
				if (pa.prev != null) {
					pa.prev.next = pa.next;
				}
				if (pa.next != null) {
					pa.next.prev = pa.prev;
				}
			}
			size--;
		}
	}

	int indexOfAction(PathAction action) {
		int idx = 0;
		PathAction pa = first;
		// Matching uses equals, so the first action of the same class and coordinates is found;
		// when none matches the result equals size.
		while ((pa != null) && (!pa.equals(action))) {
			pa = pa.next;
			idx++;
		}
		return idx;
	}

	PathAction getActionAt(int idx) {
		PathAction result = null;
		PathAction pa = first;
		int i = 0;
		// A negative or too-large index walks off the end and returns null.
		while (pa != null) {
			if (i == idx) {
				result = pa;
				break;
			}
			pa = pa.next;
			i++;
		}
		return result;
	}
}
