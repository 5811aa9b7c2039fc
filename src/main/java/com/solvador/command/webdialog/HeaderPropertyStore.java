package com.solvador.command.webdialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The header's current properties, written when the dialog opens and by the set*Properties
 * actions, read by the get*Properties actions. Each pair of names is one map, so a get sees
 * what a set changed.
 */
final class HeaderPropertyStore {

	static final Map<String, Object> titleProperties = new HashMap<String, Object>();
	static final Map<String, Object> leftButtonProperties = new HashMap<String, Object>();
	static final Map<String, Object> rightButtonProperties = new HashMap<String, Object>();

	static final Map<String, Object> titleValues = titleProperties;
	static final Map<String, Object> buttonOneValues = leftButtonProperties;
	static final Map<String, Object> buttonTwoValues = rightButtonProperties;

	private HeaderPropertyStore() {
	}

	static void reset() {
		titleProperties.clear();
		leftButtonProperties.clear();
		rightButtonProperties.clear();
	}
}
