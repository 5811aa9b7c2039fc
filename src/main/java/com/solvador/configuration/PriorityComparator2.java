/*
 * Orders plugin entry maps by their "priority" values compared as strings; an entry without
 * priority gets a fixed default string.
 */
package com.solvador.configuration;

import java.util.Comparator;
import java.util.HashMap;

final class PriorityComparator2 implements Comparator {

	private MxpConfiguration owner;

	PriorityComparator2(MxpConfiguration owner) {
	}

	private static int comparePriority(HashMap o1, HashMap o2) {
		/* compare the priority values as strings */

		String l = "999999999999";
		String r = "999999999999";
		l = o1.containsKey("priority") ? (String)o1.get("priority") : "999999999999";
		r = o2.containsKey("priority") ? (String)o2.get("priority") : "999999999999";

		// The comparison is lexicographic, so "10" sorts before "2".
		return l.compareTo(r);
	}

	/* the comparison method */
  @Override
  public final int compare(Object o1, Object o2) {
	  HashMap objectA = (HashMap)o1;
	  HashMap objectB = (HashMap)o2;
    return comparePriority(objectA, objectB);
  }
}
