package com.bravoria.tsp.xttsp.ui.editors;

import com.bravoria.tsp.xttsp.internal.jni.QtJni;
import com.bravoria.tsp.xttsp.internal.ui.QtComposite;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * A wrap to arrange features for 'instance' and 'sequence' viewers.
 */

public class XtTspQtOutline extends ContentOutlinePage {
	private int handleID;
	private StackLayout stlayout;
	private Composite parentlocal;
	/**
	 * One QtComposite per viewer ID, reused when an ID is shown again. Entries are never removed.
	 */
	private Map<Integer, Control> handles = new HashMap<Integer, Control>();

	/**
	 * Shared by all instances. It is handed to the next createControl that has no ID yet, then
	 * reset to 0 so it is used only once.
	 */
	private static int handleIDPosted=0;

	public static void postHandleID(int hdlid) {
		 handleIDPosted = hdlid;
	}
	public XtTspQtOutline() {
		super();
		handleID = 0;
		parentlocal = null;
	}

	public void createControl(Composite parent) {

		parentlocal = new Composite(parent, SWT.NONE);
		parentlocal.setLayoutData(new GridData(GridData.FILL_BOTH));
		stlayout = new StackLayout();
		parentlocal.setLayout(stlayout);
		
		// An ID already stored through changeContents takes precedence over the posted one.
		if (handleID == 0) {
			if (handleIDPosted != 0) {
				handleID = handleIDPosted;
				handleIDPosted = 0;
			}
		}
		if (handleID != 0) {
			createNewOutlineContent(handleID);
		}
	}

 	public Control getControl() {
		return parentlocal;	
	}  

	public void changeContents(int lvHandleID) {
		// The control may not exist yet; createControl then shows the stored ID.
		handleID = lvHandleID;
		if (parentlocal == null) {
			return;
		}
		// Now, we create the new QtOutline page.
		createNewOutlineContent(handleID);
 	}

	private void createNewOutlineContent(int _handleID) {

		// Invalid ID.
		if (_handleID == 0) {
			return;
		}

		// A viewer without a native object is skipped, leaving the current top control in place.
		int		handle = QtJni.getNativeObject(_handleID);
		if (handle == 0) {
			return;
		}

		// Find the previous control.
		Control c = handles.get(new Integer(_handleID));
		if (c != null) 
		{
			stlayout.topControl = c;
		} 
		else {
			
			// Disposing this composite must not close the Qt widget, so it can be shown again
			// later.
			stlayout.topControl = new QtComposite(
					parentlocal, 
					SWT.NONE, 
					_handleID,
					false);	// Do not destroy QtOutline widget on dispose ... we want to re-display in a future "changeContent"
			handles.put(new Integer(_handleID), stlayout.topControl);
			stlayout.topControl.setLayoutData(new GridData(GridData.FILL_BOTH));
			
		}
		// Needed so StackLayout actually displays the new top control.
		parentlocal.layout();
		
	}
	
	public void setFocus() {
		parentlocal.setFocus();
	}

}
