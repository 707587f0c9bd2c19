/*
 * Embeds a native viewer, given by its viewer ID, in an SWT composite: the constructor looks up
 * the viewer's native object, reparents it under this composite's own handle, then forwards resize
 * and dispose events to QtJni.
 */
package com.bravoria.tsp.xttsp.internal.ui;

import com.bravoria.tsp.xttsp.internal.jni.QtJni;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wrap to arrange features for 'instance' and 'sequence' viewers.
 */

public class QtComposite extends Composite
{
	private int handleViewerID = 0;
	private boolean destroyQtWidget = false;
	
	public QtComposite (Composite parent, int style, int theHandle) {
		
		// Defaults to closing the native widget when this composite is disposed.
		this(parent, style, theHandle, true);
	}
	
	public QtComposite (Composite parent, int style, int theHandleID, boolean destroyQtWidgetOnDispose) {
		super(parent, style);
		 GridLayout gridLayout = new GridLayout ();
		 gridLayout.numColumns = 1;
		 setLayout (gridLayout);
		 
		handleViewerID = theHandleID;
 
		int theHandle = QtJni.getNativeObject(handleViewerID); 

		if (theHandle == 0) {
			// SWT.error throws, so a zero native object stops construction before any reparenting
			// or listener setup.
			SWT.error (SWT.ERROR_NO_HANDLES);
		}
		// handle is this composite's own platform handle, inherited from the SWT widget, so it
		// becomes the native widget's parent.
		QtJni.reparent( handle, theHandle );
		this.addControlListener(new MyControlListener());
		this.addDisposeListener(new MyDisposeListener());
		this.destroyQtWidget = destroyQtWidgetOnDispose;
	}
	
	private class MyControlListener extends ControlAdapter {
		public final void controlResized(ControlEvent e) {

			// The client area, not the full bounds, is passed so the native widget fills only the
			// usable inside of the composite.
			Rectangle rect = getClientArea();
			QtJni.controlResized(handleViewerID, rect.width, rect.height);
			
		}
	}

	private class MyDisposeListener implements DisposeListener {
		public final void widgetDisposed(DisposeEvent e) {
			if (QtComposite.this.destroyQtWidget) {
				QtJni.widgetDisposed(handleViewerID);
			}
			// Cleared whether or not the native widget was closed.
			handleViewerID = 0;
		}
	}

}
