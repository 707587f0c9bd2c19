/*
 * Multipage editor that asks the native layer to build viewers for an xtp file, or for the xtp
 * named inside an execution file, and gives each viewer that has a native object its own
 * QtComposite page. handleViewers is filled by createPages and then read by pageChange and
 * dispose; each page stores its array index as control data, and viewerIndex maps a page back to
 * it. On a page switch the old viewer is deactivated, the new one activated, and the outline page
 * is pointed at the new viewer's outline. A static field tracks the viewer last constructed or
 * focused.
 */
package com.bravoria.tsp.xttsp.ui.editors;

import com.ibm.rational.testrealtime.core.TestRTActions;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.internal.jni.QtJni;
import com.bravoria.tsp.xttsp.internal.ui.QtComposite;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Multipage viewer for XTP and execution files.
 */
public class XtTspQtViewer extends MultiPageEditorPart
{
	private IFile theFile;
	private XtTspQtOutline outlinePage;
	private int currentViewerIndex;
	private int[] handleViewers;
	/**
	 * Shared by all instances; any viewer's dispose sets it to null, even if another viewer was
	 * current.
	 */
	private static XtTspQtViewer currentActiveViewer = null;
	private boolean onTheFly = false;

	public XtTspQtViewer() {
		super();
		currentActiveViewer = this;
		currentViewerIndex = 0;
		// Created up front so changeOutlineContents in createPages can hand it an ID before its
		// control exists; the outline keeps the ID and shows it when its control is created.
		outlinePage = new XtTspQtOutline();
	}

	public static XtTspQtViewer getCurrentViewer() {
		return currentActiveViewer;
	}
	
	protected void createPages() {

		/* Check features */

		if (!QtJni.getFeature()){
			// On a failed feature check only a label page is added and handleViewers stays null,
			// so pageChange later returns at once.
			Label lab = new Label(getContainer(), SWT.NONE);
			
			lab.setText(XtTspUIPlugin.tr("XtTspQtViewer.LicenseFailed"));

			addPage(lab);
			setPartName(XtTspUIPlugin.tr("XtTspQtViewer.Error"));
			return;
		}  

		String fname = null;
		
		// The extension test is exact; any other extension leaves fname null and the editor gets
		// no pages.
		if (theFile.getFileExtension().equals("xtp") ) {
			fname = theFile.getLocation().toString();
		}
		else if (theFile.getFileExtension().equals("execution")) {
			// The part name becomes the name of the xtp file that the execution file points to.
			fname = TestRTActions.getXtpFileContainsIntoExectionFile(theFile);
			if (fname != null) {
				setPartName(new File(fname).getName()); 
			}
		}

		if (fname == null) {
			return;
		}
		
		handleViewers = QtJni.createViewers(fname, onTheFly);
		// A null or empty result falls through to the error label below.
		if ( handleViewers != null && handleViewers.length != 0) {		
			for( int i = 0 ; i < handleViewers.length; i++ ) {
				int handle = QtJni.getNativeObject(handleViewers[i]); 
				// Viewers with no native object get no page, so page and array indexes can differ:
				// for three IDs where the second has object 0, pages 0 and 1 hold viewers 0 and 2.
				if (handle != 0) {
					QtComposite displayArea = new QtComposite(getContainer(), SWT.NONE, handleViewers[i]);
					int index = addPage(displayArea);
					// The page keeps the index of its viewer, as skipped viewers shift the pages.
					displayArea.setData(new Integer(i));
					String caption = QtJni.viewerCaption (handleViewers[i]);
					if ( caption == null ) {
						setPageText(
							index,
							XtTspUIPlugin.tr("XtTspQtViewer.Page",new Object[]{new Integer(index)}));
					} else {
						setPageText(index, caption);
					}
				}
			}		
			// Send activation notification to associated widget.
			currentViewerIndex = viewerIndex(0);
			// The first page's viewer is activated and its outline is shown when pages are created.
			if ( currentViewerIndex >= 0
					&& currentViewerIndex < handleViewers.length 
					) {
				QtJni.viewerActivated( handleViewers[currentViewerIndex] );
			}
			// With no page added, viewerIndex(0) falls back to 0.
			int contentHandle = QtJni.getViewerOutline( handleViewers[currentViewerIndex] );
			changeOutlineContents (contentHandle);
			return;
		}
		Label lab = new Label(getContainer(), SWT.NONE);
		
		lab.setText(XtTspUIPlugin.tr("XtTspQtViewer.InstanceFailed",new Object[]{fname}));

		setPartName(XtTspUIPlugin.tr("XtTspQtViewer.Error"));
		addPage(lab);
	}
	
	public void changeOutlineContents(int handleID) {
		outlinePage.changeContents (handleID);
	}

	public void dispose() {
		currentActiveViewer = null;
		// Releases the whole array from createViewers in one call, including viewers that got no
		// page.
		QtJni.releaseViewers(handleViewers);
		super.dispose();
	}
	
	public void setFocus() {
		currentActiveViewer = this;
	}

	public void doSave(IProgressMonitor monitor) {
		/* dummy, not used */
	}

	public void doSaveAs() {
		/* dummy, not used */
	}

	public void gotoMarker(IMarker marker) {
		/* dummy, not used */
	}

	public Object getAdapter(Class key) {
		if (key.equals(IContentOutlinePage.class)) {
		    if(outlinePage == null) {
		    	outlinePage = new XtTspQtOutline();
		    }
		    return outlinePage;
		} else {
			return super.getAdapter(key);
		}
	}

	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException
	{
		setSite(site);
		setInput(input);
		// Only workspace file inputs are accepted, and theFile is set only for a file that exists,
		// which createPages relies on.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException (XtTspUIPlugin.tr("XtTspQtViewer.InvalidInput"));
		IFile f = ((IFileEditorInput) input).getFile();
		if (f.exists()) {
			theFile = f;
			setPartName(f.getName());
		} else {
			throw new PartInitException (XtTspUIPlugin.tr("XtTspQtViewer.InvalidFile",new Object[]{f.getName()}));
		}
	}

	public boolean isDirty()
	{
		return false;
	}


	public boolean isSaveAsAllowed() {
		return false;
	}
		
	protected void pageChange(int newPageIndex) {
	
		// Null when createPages returned before creating viewers.
		if ( handleViewers==null) {
			return;
		}
		
		// Send desactivation notification to associated widget.
		if ( currentViewerIndex >= 0
			&& currentViewerIndex < handleViewers.length 
			) {
			// The old viewer is deactivated before super.pageChange and the new one is activated
			// after it.
			QtJni.viewerDesactivated( handleViewers[currentViewerIndex] );
		}

		
		// Compute new page index
		super.pageChange(newPageIndex);
		// In the example above, page 1 gives viewer index 2.
		currentViewerIndex = viewerIndex(newPageIndex);
			
		// Send activation notification to associated widget.
		if ( currentViewerIndex >= 0
				&& currentViewerIndex < handleViewers.length 
				) {
			QtJni.viewerActivated( handleViewers[currentViewerIndex] );
		}
		if ( currentViewerIndex >= 0 && currentViewerIndex < handleViewers.length) {
			int contentHandle = QtJni.getViewerOutline( handleViewers[currentViewerIndex] );
			changeOutlineContents (contentHandle);
		}

	}

	/**
	 * The index into handleViewers of the viewer shown on a page; an error page keeps its own index.
	 */
	private int viewerIndex(int pageIndex) {
		// Pages past the count, or without Integer data such as error labels, map to their own
		// page index.
		Object index = pageIndex < getPageCount() ? getControl(pageIndex).getData() : null;
		return index instanceof Integer ? ((Integer) index).intValue() : pageIndex;
	}

	protected boolean isOnTheFly() {
		return onTheFly;
	}


	protected void setOnTheFly(boolean onTheFly) {
		// Must be set before createPages, since createViewers reads it; the on-the-fly subclass
		// sets it in its constructor.
		this.onTheFly = onTheFly;
	}

}
