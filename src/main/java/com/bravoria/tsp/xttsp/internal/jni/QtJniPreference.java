package com.bravoria.tsp.xttsp.internal.jni;

import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;

import java.util.ArrayList;

/**
 * The Java class that defines the JNI interface.
 */
public final class QtJniPreference {
	/**
	 * A key to lookup the preference store in Eclipse's plugin
	 * preference store.
	 */
	public static final String PREFERENCES_STORE_KEY = "TspPreferences";
	
    /**
     * Static-only access point; no instances.
     */
    private QtJniPreference() {
    	/* Prevent instances from outside */
    }

	private final static native Object getPreferenceList();
	private final static native Object getPreferenceTree(String title);
	private final static native String getPreferencesValue();

	private final static native void setPreferenceAccepted(Object data);
	private final static native void setPreferenceRejected(Object data);
	private final static native void setPreferenceDefaults(Object data);
	private final static native void setPreferenceChanged();
	private final static native int getWidget( Object prefData );
	
	/**
	 * Preference entry point from QT world to the Java Eclipse world.
	 * @return Feature list.
	 */
	public static ArrayList<String> getFeatureList() {
		// Returns null both when the bindings are unavailable and when the native result is not an
		// ArrayList. Callers must handle null.
		if (!QtJni.isAvalaible()) {
			return null;
		}
		Object obj = getPreferenceList();
		if ((obj != null) && (obj instanceof ArrayList)) {
			// An empty list is only logged; it is still returned.
			if (((ArrayList) obj).size() == 0) {
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniPreference.Empty"));
			}
			// Unchecked cast: element types are not verified, so this relies on the native side
			// filling the list with Strings.
			return (ArrayList<String>) obj;
		} else {
		 	XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniPreference.NotArrayListObject"));
			return null;
		}
	}

	/**
	 * Preference entry point from QT world to the Java Eclipse world.
	 * Get the native preference object
	 */
	public static QtJniPreferenceData getTree(String title) {
		if (!QtJni.isAvalaible()) {
			return null;
		}

		Object obj = getPreferenceTree(title);
		// A null result is logged with the requested title. An object of the wrong type returns
		// null without logging.
		if (obj == null) {
		 	XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniPreference.NoPref", new Object[]{title}));
			return null;
		}
		if (!(obj instanceof QtJniPreferenceData)) {
			return null;
		}
		return (QtJniPreferenceData) obj;
	}

	/**
	 * Preference entry point from Java Eclipse world to setChanged method in the QT world.
	 */
	public static void dispatchPreferenceChanged() {
		QtJniPreference.setPreferenceChanged();
		return;
	}

	/**
	 * Preference entry point from Java Eclipse world to applyAccepted method in the QT world.
	 * @param pref Preference data.
	 */
	public static void applyAccepted(QtJniPreferenceData pref) {
		// A null entry is ignored, so the native side never receives null.
		if (pref == null) {
			return;
		}
		QtJniPreference.setPreferenceAccepted(pref);
		return;
	}

	/**
	 * Preference entry point from Java Eclipse world to applyRejected method in the QT world.
	 * @param pref Preference data.
	 */
	public static void applyRejected(QtJniPreferenceData pref) {
		// A null entry is ignored, so the native side never receives null.
		if (pref == null) {
			return;
		}
		QtJniPreference.setPreferenceRejected(pref);
		return;
	}

	/**
	 * Preference entry point from Java Eclipse world to setDefaults method in the QT world.
	 * @param pref Preference data.
	 */
	public static void setDefaults(QtJniPreferenceData pref) {
		// A null entry is ignored, so the native side never receives null.
		if (pref == null) {
			return;
		}
		QtJniPreference.setPreferenceDefaults(pref);
		return;
	}

	/**
	 * Preference entry point from QT world to the Java Eclipse world.
	 * @return Preferences value, or null.
	 */
	public static String getPreferences() {
		// The native value is returned unchanged, null included.
		return QtJniPreference.getPreferencesValue();
	}

	/**
	 * Preference entry point from QT world to the Java Eclipse world.
	 * Create the native widget for the preference data.
	 * @return Widget handle, or 0.
	 */
	public static int createWidget(QtJniPreferenceData pref) {
		// Returns 0 for a null entry, the same value used for "no widget".
		if (pref == null) {
			return 0;
		}
		return QtJniPreference.getWidget(pref);
	}
}
