package com.bravoria.tsp.xttsp.internal.jni;

import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.ui.jni.QtJniInterface;

/**
 * The Java class that defines the JNI interface.
 */
public final class QtJni {

	/**
	 * Set only when the native initialize call returns 1; isAvalaible reports it, and
	 * QtJniPreference checks it before its native getters.
	 */
	private static boolean initialized = false;
 
    /**
     * Static initializer.
     * Runs once, before any of the native calls below is used.
     */
    static {
      	XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJni.Loading"));
        // Load the JNI library
        boolean loaded = false;
        try 
		{
        	// A load failure is caught and logged; the initialize call below is then skipped, so
        	// initialized stays false.
        	System.loadLibrary ("qt_eclipse100");
        	loaded = true;
    	}
		catch (Throwable e)
    	{
         	XtTspUIPlugin.getDefault().logConsoleErrMessage(e.getMessage());
    	} 
        XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJni.Loaded"));
        // Any return value other than 1 counts as failure and leaves initialized false.
        if ( loaded && initialize(new QtJniInterface()) == 1 ) {
        	/* Library correctly loaded */
        	initialized = true;
        	XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJni.Done"));
        } else {
         	XtTspUIPlugin.getDefault().logConsoleErrMessage(XtTspUIPlugin.tr("QtJni.Failed"));
        } 
    }

    /**
     * Static-only access point; no instances.
     */
    private QtJni() {
    }

	/* NATIVE METHODS DEFINITION */

	/**
	 * Initialize Qt jni and dynamic loading.
	 * @param Java interface
	 * @return A true (1) value in case of succes, a false otherwised.
	 */
    private final static native int initialize( Object obj );
    
   /**
   	* Get env value in TSP context for a given name.
   	* @param name Environment name
   	* @return String value or null otherwise.
   	*/
   	private final static native String getenv(String name);

	/**
	 * Create the viewers for a file.
	 * @param filename File to display.
	 * @param onTheFly On the fly mode.
	 * @return Viewer IDs
	 */
	private final static native int[] createWidget (String filename, boolean onTheFly);

	/**
	 * Return internal QObject for viewerID
	 * @param viewerID Viewer handle
	 * @return QObject
	 */
	private final static native int nativeQObject (int viewerID);

	/**
	 * Return caption name for Viewer ID.
	 * @param viewerID Viewer handle
	 * @return Viewer caption name.
	 */
	private final static native String getCaption( int viewerID );

	// dispatch activation event to the widget
	private final static native void activateViewer( int viewerID );

	// dispatch desactivation event to the widget
	private final static native void desactivateViewer( int viewerID );

	private final static native void reparentWidget( long parentID, int newChildID );

	private final static native void resizeWidget( int viewerID, int w, int h );

	private final static native void closeWidget( int viewerID );

	/**
	 * Takes the whole array returned by createWidget and releases every viewer in one call.
	 */
	private final static native void releaseWidget( int viewerID[] );

	private final static native void showHelp(String context);
	
	private final static native boolean getfeature();

	private final static native int getOutline(int viewerID);
	
	/* PUBLIC WRAPPERS */

	/**
     * Are C functions bindings avalaible ?
     */
    public static boolean isAvalaible() {
    	return initialized;
    }
    
    public static String viewerCaption( int viewerID ) {
 		return getCaption(viewerID);
   }

   public static void viewerActivated( int viewerID ) {
		activateViewer(viewerID);
	}

	public static void viewerDesactivated( int viewerID ) {
		desactivateViewer(viewerID);
	}

	public static void controlResized( int viewerID, int w, int h ) {
		resizeWidget(viewerID,w,h);
	}

	/**
	 * Same native call as hideWidget; both close the viewer's widget.
	 */
	public static void widgetDisposed( int viewerID ) {
		closeWidget(viewerID);
	}

	public static void reparent( long parentID, int newChildID ) {
		reparentWidget(parentID, newChildID);
	}

	/**
	 * May return null or an empty array; XtTspQtViewer treats both as failure and shows an error
	 * label.
	 */
	public static int[] createViewers( String theFile, boolean onthefly ) {
		return createWidget(theFile, onthefly);
	}

	public static void releaseViewers( int viewerID[] ) {
		releaseWidget(viewerID);
	}

	// Return internal QObject for viewerID
	public static int getNativeObject( int viewerID ) {
		return nativeQObject(viewerID);
	}

	public static void showTestRTHelp( String context ) {
		showHelp(context);
   	}
    
	public static String getEnv(String name){
		return getenv(name);
	}

	public static int getViewerOutline( int viewerID ) {
		return getOutline(viewerID);
	}

	public static void hideWidget( int viewerID ) {
		closeWidget(viewerID);
	}
    
	/**
	 * When false, XtTspQtViewer shows a license-failure label instead of any viewer.
	 */
	public static boolean getFeature(){
		return getfeature();
	}
}
