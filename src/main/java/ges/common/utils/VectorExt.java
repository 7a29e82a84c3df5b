package ges.common.utils;

import java.util.Vector;

/**
 * Vector mit Suche über den Namen ({@code toString()}) und sortiertem Einfügen.
 *
 * @param <E> Elementtyp
 */
public class VectorExt<E> extends Vector<E> {
	private static final long serialVersionUID = 4937046437683592180L;

	/**
	 * @param key gesuchter Name
	 * @return Index des ersten Elements, dessen {@code toString()} gleich key ist, sonst -1
	 */
	public int find(String key) {
		for (int i = 0; i < size(); i++) {
			// String.valueOf turns a null element into "null", so find("null") finds it.
			if (String.valueOf(get(i)).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fügt das Element aufsteigend sortiert ein (Comparable, sonst nach {@code toString()}).
	 *
	 * @param e Element
	 */
	public synchronized void addSorted(E e) {
		int i = 0;
		// Using <= 0 inserts e after equal elements, so equal items keep their insertion order.
		while (i < size() && compare(get(i), e) <= 0) {
			i++;
		}
		add(i, e);
	}

	@SuppressWarnings("unchecked")
	private static <E> int compare(E a, E b) {
		// Only the type of a decides whether compareTo or the toString() comparison is used.
		if (a instanceof Comparable) {
			return ((Comparable<E>) a).compareTo(b);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
