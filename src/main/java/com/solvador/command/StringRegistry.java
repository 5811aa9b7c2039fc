package com.solvador.command;

import java.util.ArrayList;

/**
 * Synchronized registry of string entries.
 */
public final class StringRegistry {
	private static final StringRegistry INSTANCE = new StringRegistry();

	private ArrayList items = null;

	/**
	 * Constructor
	 */
	private StringRegistry() {
		this.items = new ArrayList();
	}

	/**
	 * Returns global instance
	 * 
	 * @return StringRegistry global instance
	 */
	@SuppressWarnings("unused")
	private static StringRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Removes all entries.
	 */
	@SuppressWarnings("unused")
	private void clear() {
		synchronized (items) {
			items.clear();
		}
	}
	/**
	 * Adds an entry.
	 * 
	 * @param item string value to add
	 */
	@SuppressWarnings("unused")
	private void add(String item) {
		synchronized (items) {
			items.add(item);
		}
	}
	/**
	 * Checks if the registry already contains the string entry.
	 *
	 * @param item String value to check if it's contained in the list
	 */
	@SuppressWarnings("unused")
	private boolean contains(String item) {
		synchronized (items) {
			return items.contains(item);
		}
	}
	/**
	 * Removes an entry.
	 *
	 * @param item String value to remove
	 */
	@SuppressWarnings("unused")
	private void remove(String item) {
		synchronized (items) {
			items.remove(item);
		}
	}
}
