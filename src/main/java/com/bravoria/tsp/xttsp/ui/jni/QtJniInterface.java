package com.bravoria.tsp.xttsp.ui.jni;

import com.bravoria.tsp.utils.console.ConsoleView;
import com.ibm.rational.testrealtime.core.TestRT;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.internal.jni.QtJniPreference;
import com.bravoria.tsp.xttsp.ui.editors.XtTspQtOutline;
import com.bravoria.tsp.xttsp.ui.editors.XtTspQtViewer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.texteditor.ITextEditor;

public class QtJniInterface {

	/**
	 * Return the plugin directory.
	 */
	public String getTestRTCommonPluginDirectory()
	{
		return TestRT.getCommonPluginBinaryDir();
	}
	/**
	 * Return the TestRT directory.
	 */
	public String getTestRTDirectory()
	{
		return TestRT.getBaseDir();
	}
	
	/**
	 * Replaces the current outline contents with another viewer identified un the mlResults linked view ID and handle ID.
	 * It examines the current editor content. if it is type XtTspQtViewer then it calls the changeOutlineContents
	 * else it posts the handle ID to QT.
	 * @param lvHandleID
	 */
	public void showOutline(int lvHandleID)
	{
		XtTspQtViewer viewer = XtTspQtViewer.getCurrentViewer();
		// Every path where no XtTspQtViewer is found, whether no window, page or editor, or an
		// editor of another type, logs a message and posts the handle ID instead.
		if(viewer == null)
		{
			// Get the current  editor.
			IWorkbench w = PlatformUI.getWorkbench();
			IWorkbenchWindow ww = w.getActiveWorkbenchWindow();
			if (ww == null)
			{
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.getActiveWorkbenchWindow")); //$NON-NLS-1$
				XtTspQtOutline.postHandleID(lvHandleID);
				return;
			}
			IWorkbenchPage wp = ww.getActivePage();
			if (wp == null)
			{
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.getActivePage")); //$NON-NLS-1$
				XtTspQtOutline.postHandleID(lvHandleID);
				return;
			}
			IEditorPart editor = wp.getActiveEditor();
			if (editor == null)
			{
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.getActiveEditor")); //$NON-NLS-1$
				XtTspQtOutline.postHandleID(lvHandleID);
				return;
			}
			if( editor instanceof XtTspQtViewer )
			{
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.XtTspQtViewer")); //$NON-NLS-1$
				((XtTspQtViewer)editor).changeOutlineContents(lvHandleID);
			}
			else
			{
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.EditorType", new Object[]{editor.getClass()})); //$NON-NLS-1$
				XtTspQtOutline.postHandleID(lvHandleID);
			}

			}
		else
		{
			viewer.changeOutlineContents(lvHandleID);
		}
}

	/**
	 * This class implements runnable and should be used to run in the UI 
	 * thread.
	 * 
	 * It is used to process a file that is pointed to by a link.
	 * 
	 * @see java.lang.Runnable
	 */
	private class OpenLinkRunnable implements Runnable {
		private String filename ;
		private String uri ;
		private int lineNumber;
		
		
		/**
		 * this runnable is meant to process a file that is pointed by a link.
		 * @param filename is the processed file.
		 * @param lineNumber is the line number where to open the file.
		 */
		public OpenLinkRunnable(String filename, int lineNumber)
		{
			super();
			this.filename = filename;
			this.lineNumber = lineNumber;
			this.uri = filename.replace('\\', '/');
			// File.toURI quotes the characters a URI does not allow, such as a space.
			this.uri = new File(this.uri).toURI().toString();
		}


		/**
		Display a list of matching files
		*/
		private IFile selectAFile(Shell parent,IFile[] files) {
		
			ElementListSelectionDialog dialog= new ElementListSelectionDialog(parent, new ILabelProvider() {
				// Holds the images made for the elements until the dialog disposes this provider.
				private final LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources());
		
				public Image getImage(Object element) {
					if (element instanceof IFile) {
						IWorkbenchAdapter workbenchAdapter = Platform.getAdapterManager().getAdapter(element, IWorkbenchAdapter.class);
						
						// Elements without a workbench adapter are shown without an image.
						if (workbenchAdapter == null)
							return null;
						
						if (workbenchAdapter != null) {
							// get the base image
							ImageDescriptor descriptor= workbenchAdapter.getImageDescriptor(element);
							if (descriptor != null)
								return images.createImage(descriptor);						
						}
					}
				return null;
				}
				
				public String getText(Object element) {
					if (element instanceof IFile)
						return ((IFile)element).getName()+" - "+((IFile)element).getFullPath().toOSString(); //$NON-NLS-1$
					else
						return ""; //$NON-NLS-1$
						}
				
						public void addListener(ILabelProviderListener listener) {
				}
				
				public void dispose() {			
					images.dispose();
				}
				
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}
				
				public void removeListener(ILabelProviderListener listener) {
				}
			});
			
				dialog.setElements( files );
				dialog.setTitle(XtTspUIPlugin.tr("QtJniInterface.fileSelect.title"));	//$NON-NLS-1$
				dialog.setMultipleSelection(false);
				dialog.setMessage(XtTspUIPlugin.tr("QtJniInterface.fileSelect.message"));	//$NON-NLS-1$
			
				if (dialog.open() == MessageDialog.OK) {
					Object[] result = dialog.getResult();
						
					// Multiple selection is off, so a confirmed dialog gives one element; any
					// other outcome returns null.
					if (result.length == 1) {
						return (IFile)result[0];
					}
				}
			
					return null;
		}

		public void run() {
			File f = new File(filename);
			// Only files that exist on disk are opened; for a missing one a message is logged and
			// nothing else happens.
			if (!f.exists()) {
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.FileNotFound", new Object[]{filename})); //$NON-NLS-1$
				return;
			}
			try {
				// One location can map to several workspace files, for instance through linked
				// resources in different projects; an empty result means the file lies outside the
				// workspace.
				IFile[] files= ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(filename));
				IFile selectFile= null;
				if (files.length > 0) {
					if (files.length > 1) {
						selectFile= selectAFile(XtTspUIPlugin.getDisplay().getActiveShell(), files);
					} else {
						selectFile= files[0];
					}
					// A cancelled selection dialog leaves selectFile null, and nothing is opened.
					if (selectFile == null)
						return;
					revealLine(IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), selectFile));
				} else {
					IWorkbench wb = XtTspUIPlugin.getDefault().getWorkbench();
					IEditorDescriptor ed = wb.getEditorRegistry().getDefaultEditor(filename);
					// getDefaultEditor looks the editor up by file name; when none is bound to
					// this name, the editor for ".txt" names is used instead.
					if (ed == null)
						ed = wb.getEditorRegistry().getDefaultEditor("foo.txt"); //$NON-NLS-1$
					URI uriobj = new URI(uri);
					revealLine(IDE.openEditor(wb.getActiveWorkbenchWindow().getActivePage(),uriobj, ed.getId(), true));
				}
			} catch (PartInitException e) {
				XtTspUIPlugin.getDefault().logConsoleOutMessage(XtTspUIPlugin.tr("QtJniInterface.UnableToOpenFile", new Object[]{filename})); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}



		/**
		 * Selects the line where to open the file when the editor is a text editor.
		 */
		private void revealLine(IEditorPart part) {
			if (part instanceof ITextEditor) {
				ITextEditor editor = (ITextEditor) part;
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				try {
					IRegion line = document.getLineInformation(getLineNumber() - 1);
					editor.selectAndReveal(line.getOffset(), line.getLength());
				} catch (BadLocationException e) {
					// A line outside the file leaves it open at its top.
				}
			}
		}

		/**
		 * @return Returns the LineNumber.
		 */
		public int getLineNumber() {
			return lineNumber;
		}
	}

	public void processLink(String filename, int lineNumber)
	{
		// asyncExec queues the work on the SWT UI thread and returns at once, so the file is
		// opened, and any selection dialog shown, after this call has returned.
		Display.getDefault().asyncExec(new OpenLinkRunnable(filename, lineNumber));
	}
	
	public static void processMLLink(String filename, int lineNumber)
	{
		// The class keeps no state, so a fresh instance behaves the same as any other.
		QtJniInterface iface = new QtJniInterface();
		iface.processLink(filename,lineNumber);
	}

	/**
	 * Clear the Plug-in console.
	 */
	public static void clearConsole()
	{
		ConsoleView console = XtTspUIPlugin.getDefault().findConsole("com.bravoria.tsp.xttsp.ui.XTTSPConsole"); //$NON-NLS-1$
		if (console != null)
			console.clearConsole();
	}
	
	
	/**
	 * Returns the preferences stored by storePreferences, empty when none were stored.
	 */
	public String getStoredPreferences(){
			return XtTspUIPlugin.getDefault().getPreferenceStore().getString(QtJniPreference.PREFERENCES_STORE_KEY);
	}
	
	public static void storePreferences(){
		XtTspUIPlugin.getDefault().getPreferenceStore().setValue(QtJniPreference.PREFERENCES_STORE_KEY, QtJniPreference.getPreferences());

	} 
	
	public static void showInConsole(String message)
	{
		// Messages are logged with a "TSP " prefix.
		XtTspUIPlugin.getDefault().logConsoleOutMessage("TSP "+message); //$NON-NLS-1$
	}
}
