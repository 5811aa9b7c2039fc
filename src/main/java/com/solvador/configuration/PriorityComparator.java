/*
 * Orders plugin property maps by their priority value so sortPluginsByPriority can place lower
 * priorities first. Both arguments must be HashMaps, and a missing priority counts as twelve
 * nines.
 */
package com.solvador.configuration;

import java.util.Comparator;
import java.util.HashMap;

/**
 * priority compare class
 *
 */
final class PriorityComparator implements Comparator {
	private XmlConfiguration owner;
	/**
	 * PriorityComparator constructor
	 * @param owner ownerClass
	 */
	PriorityComparator(XmlConfiguration owner) {
	}

    @Override
    public int compare(Object arg0, Object arg1) {
    	HashMap l = (HashMap)arg0;
    	HashMap r = (HashMap)arg1;
    	int result;
    	String lp = "999999999999";
    	String rp = "999999999999";
    	if (l.containsKey("priority")) {
    		lp = (String)l.get("priority");
    	}
    	if (r.containsKey("priority")) {
    		rp = (String)r.get("priority");
    	}
    	// String order, not numeric: "10" sorts before "9", and "5" or "99" sorts before a missing
    	// priority.
    	result = lp.compareTo(rp);
    	return result;
    }
	
	private static int comparePriority(HashMap l, HashMap r) {
    	int result;
    	String lp = "999999999999";
    	String rp = "999999999999";
    	if (l.containsKey("priority")) {
    		lp = (String)l.get("priority");
    	}
    	if (r.containsKey("priority")) {
    		rp = (String)r.get("priority");
    	}
    	result = lp.compareTo(rp);
    	return result;
	}
}
