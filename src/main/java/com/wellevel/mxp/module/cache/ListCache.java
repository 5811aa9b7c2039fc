package com.wellevel.mxp.module.cache;

import com.solvador.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps each String key to an ArrayList of values. The HashMap is not synchronized, so concurrent
 * callers need their own locking.
 */
public final class ListCache {

	private static final String tag = "Core";

	/**
	 * Every value put in this map is an ArrayList; all readers cast to ArrayList without checking.
	 */
	private HashMap store;

	public ListCache() {
		store = new HashMap();
	}

	/**
	 * Appends to the key's list, creating the list on first use. Any exception is logged and
	 * reported as false rather than thrown.
	 */
	private boolean add(String key, Object value) {

		boolean result = false;

		try {
			if (store.containsKey(key)) {
				ArrayList list = (ArrayList) store.get(key);
				list.add(value);
				store.put(key, list);
			} else {

				ArrayList list = new ArrayList();
				list.add(value);
				store.put(key, list);
			}
			result = true;

		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return result;
	}

	/**
	 * Returns null both for an unknown key and for an out-of-range index, so a stored null cannot
	 * be told apart from a miss.
	 */
	private Object getValue(String key, int index) {

		Object object = null;

		try {
			if (store.containsKey(key)) {
				ArrayList list = (ArrayList) store.get(key);
				object = list.get(index);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return null;
		}

		return object;
	}

	/**
	 * Appends every element of list to the key's list. A null list throws inside the try and
	 * yields false.
	 */
	private boolean addAll(String key, ArrayList list) {

		boolean result = false;

		try {
			if (store.containsKey(key)) {
				// Elements are copied one by one into the list already stored, so the caller's
				// list stays separate.
				ArrayList storedList = (ArrayList) store.get(key);

				for (int i = 0; i < list.size(); i++) {
					storedList.add(list.get(i));
				}
				store.put(key, storedList);
			} else {

				// With a new key the caller's list itself becomes the stored list, so later
				// changes to it show up in the cache.
				store.put(key, list);
			}
			result = true;
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return result;
	}

	/**
	 * Get List Object matched key.
	 *
	 * @param key    Key around which to return values.
	 * @return ArrayList if no matched key exists return null.
	 */
	public final ArrayList getList(String key) {
		// The stored list is returned, not a copy; changes made by the caller change the cache.
		ArrayList list = null;
		if (store.containsKey(key)) {
			list = (ArrayList) store.get(key);
		}

		return list;
	}

	/**
	 * Add the specified String to the list. If the add succeeds, this method
	 * returns true.
	 *
	 * @param key    Key around which to return values.
	 * @param value  Value to add.
	 * @return True if add successful and false if error occured.
	 */
	public final boolean addString(String key, String value) {
		return (Boolean) add(key, value);
	}

	/**
	 * Add the specified Integer to the list. If the add succeeds, this method
	 * returns true.
	 *
	 * @param key    Key around which to return values.
	 * @param value  Value to add.
	 * @return True if add successful and false if error occured.
	 */
	private boolean addInt(String key, int value) {
		return (Boolean) add(key, value);
	}

	/**
	 * Add the specified Float to the list. If the add succeeds, this method
	 * returns true.
	 *
	 * @param key    Key around which to return values.
	 * @param value  Value to add.
	 * @return True if add successful and false if error occured.
	 */
	private boolean addFloat(String key, float value) {
		return (Boolean) add(key, value);
	}

	/**
	 * Add the specified Double to the list. If the add succeeds, this method
	 * returns true.
	 *
	 * @param key    Key around which to return values.
	 * @param value  Value to add.
	 * @return True if add successful and false if error occured.
	 */
	private boolean addDouble(String key, double value) {
		return (Boolean) add(key, value);
	}

	/**
	 * Add the specified Boolean to the list. If the add succeeds, this method
	 * returns true.
	 *
	 * @param key    Key around which to return values.
	 * @param value  Value to add.
	 * @return True if add successful and false if error occured.
	 */
	private boolean addBoolean(String key, boolean value) {
		return (Boolean) add(key, value);
	}

	/**
	 * Set specified Object in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean set(String key, int index, Object value) {
		// A missing key is not treated as an error: nothing is written and true is returned. Only
		// a bad index or a failed cast gives false.
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Set specified Integer in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean setInt(String key, int index, int value) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}
		return true;
	}

	/**
	 * Set specified Float in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean setFloat(String key, int index, float value) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Set specified Double in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean setDouble(String key, int index, double value) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Set specified Boolen in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean setBoolean(String key, int index, boolean value) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Set specified String in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to set value.
	 * @param value  Value to set.
	 * @return True if set successful and false if error occured.
	 */
	private boolean setString(String key, int index, String value) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				storedList.set(index, value);
				store.put(key, storedList);
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Remove the value in the list at the specified index.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to remove value.
	 * @return True if remove successful and false if error occured.
	 */
	private boolean removeAt(String key, int index) {
		// Unlike the setters, an unknown key gives false here.
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				// Remove by position, because index is an int; an index outside 0..size-1 throws
				// and is logged.
				storedList.remove(index);
				store.put(key, storedList);
			} else {
				return false;
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Returns the Integer in the list at the specified index. If no value
	 * matches the key, return nonValue.
	 *
	 * @param key       Key around which to return values.
	 * @param index     Index where to get value.
	 * @param nonValue  the value returned if key or index does not matched.
	 * @return the value in the list at the specified index.
	 */
	private int getInt(String key, int index, int nonValue) {
		// Entries are read back as text, so only values stored as String can parse. A non-String
		// entry, unparsable text, an unknown key or a bad index all end with nonValue.
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				nonValue = Integer.parseInt((String) storedList.get(index));
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
		}

		return nonValue;
	}

	/**
	 * Returns the Float in the list at the specified index. If no value
	 * matches the key, return nonValue.
	 *
	 * @param key       Key around which to return values.
	 * @param index     Index where to get value.
	 * @param nonValue  the value returned if key or index does not matched.
	 * @return the value in the list at the specified index.
	 */
	private double getFloat(String key, int index, float nonValue) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				nonValue = Float.parseFloat((String) storedList.get(index));
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
		}

		return nonValue;
	}

	/**
	 * Returns the Double in the list at the specified index. If no value
	 * matches the key, return nonValue.
	 *
	 * @param key       Key around which to return values.
	 * @param index     Index where to get value.
	 * @param nonValue  the value returned if key or index does not matched.
	 * @return the value in the list at the specified index.
	 */
	private double getDouble(String key, int index, double nonValue) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				nonValue = Double.parseDouble((String) storedList.get(index));
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
		}

		return nonValue;
	}

	/**
	 * Returns the Boolean in the list at the specified index. If no value
	 * matches the key, return nonValue.
	 *
	 * @param key       Key around which to return values.
	 * @param index     Index where to get value.
	 * @param nonValue  the value returned if key or index does not matched.
	 * @return the value in the list at the specified index.
	 */
	private boolean getBoolean(String key, int index, boolean nonValue) {
		try {
			if (store.containsKey(key)) {
				ArrayList storedList = (ArrayList) store.get(key);
				// parseBoolean yields false for any text other than "true" in any case, so a
				// present entry never falls back to nonValue unless the cast or index fails.
				nonValue = Boolean.parseBoolean((String) storedList.get(index));
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
		}

		return nonValue;
	}

	/**
	 * Returns the String in the list at the specified index. If no value
	 * matches the key, return null.
	 *
	 * @param key    Key around which to return values.
	 * @param index  Index where to get value.
	 * @return the value or null in the list at the specified index.
	 */
	private Object getString(String key, int index) {

		// A non-String entry throws ClassCastException, which is logged and turned into null.
		String value = null;
		try {
			if (store.containsKey(key)) {
				ArrayList list = (ArrayList) store.get(key);
				value = (String) list.get(index);
			} else {
				return null;
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return null;
		}

		return value;
	}

	/**
	 * Remove the list matched key. If the remove succeeds, this
	 * method returns true.
	 *
	 * @param key    Key around which to return values.
	 * @return True if remove successful and false if error occured.
	 */
	private boolean remove(String key) {

		// Returns false for an unknown key, so the result shows whether anything was removed.
		try {
			if (store.containsKey(key)) {
				store.remove(key);
			} else {
				return false;
			}
		} catch (Exception e) {
			LogUtil.log("Core", e);
			return false;
		}

		return true;
	}

	/**
	 * Get all keys matched inserted value.
	 *
	 * @return All keys as String array.
	 */
	public final String[] getKeys() {
		// Every key was passed in as a String, so the cast cannot fail. The order follows the
		// HashMap and is not defined.
		Object[] keyObjects = store.keySet().toArray();
		String[] keys = new String[keyObjects.length];

		int i = 0;
		for (Object object : keyObjects) {
			keys[i++] = (String) object;
		}

		return keys;
	}
}
