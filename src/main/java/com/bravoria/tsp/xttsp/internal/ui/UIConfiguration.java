package com.bravoria.tsp.xttsp.internal.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

 /**
 * A utility class for managing user interface configuration data.
 */
public final class UIConfiguration {
	
    /**
     * A constant indicating the current display should be used as context for attaching resources.
     */
    public static final int CURRENT_DISPLAY = 0;

    /**
     * A constant indicating the default (non thread local) display should be used as context for attaching resources.
     */
    public static final int DEFAULT_DISPLAY = 1;


    
	private UIConfiguration() {
		/* no instances of this class */
	}

	/**
	 * Returns the <code>Color</code> for the given SWT color id.
	 * 
	 * @param colorIdentifier SWT color id.
	 * @param displayType Either CURRENT_DISPLAY or DEFAULT_DISPLAY.
	 * @return The requested <code>Color</code> or <code>null</code> for an unknown display type.
	 */
	public static Color getColor(int colorIdentifier, int displayType) {
		// Stays null for any display type other than the two constants.
		Color color = null;

		switch (displayType) {
			// Display.getCurrent() is null off a UI thread, so CURRENT_DISPLAY must only be used
			// from the UI thread.
			case CURRENT_DISPLAY: color = Display.getCurrent().getSystemColor(colorIdentifier);
								  break;
			// Display.getDefault() creates the default display if none exists yet.
			case DEFAULT_DISPLAY: color = Display.getDefault().getSystemColor(colorIdentifier);
								  break;
			default: break;
		}

		// System colors belong to the display and must not be disposed by the caller.
		return color;
	}

    /**
     * Returns the font associated with the given symbolic name.
     * 
     * @param symbolicName The symbolic name of the font to return.
     * @return the <code>Font</code> associated with the given <code>symbolicName</code>.
     */
	public static Font getFont(String symbolicName) {
		// Fonts from JFaceResources belong to its registry; callers must not dispose them.
		return JFaceResources.getFont(symbolicName);
	}

    /**
     * Returns the default font used within the plugin.
     * 
     * @return The default <code>Font</code> used by the plugin.
     */
	public static Font getDefaultFont(){
		// Same registry ownership applies; the caller must not dispose this font.
		return JFaceResources.getFont(JFaceResources.DEFAULT_FONT);
	}

}
