package com.bravoria.tsp.xttsp.internal.jni;

/**
 * Container to store preference description.
 */
public class QtJniPreferenceData {
	// Name.
	public String title = "";
	// Native object ID.
	public int objectID = 0;
	public String helpTag = "";
	// First child.
	public QtJniPreferenceData child = null;
	// Next pointer.
	public QtJniPreferenceData next = null;

	/**
	 * Passes this entry to the native side; this is never null, so the 0 shortcut for null does
	 * not apply.
	 */
	public int createWidget() {
		return QtJniPreference.createWidget(this);
	}
}
