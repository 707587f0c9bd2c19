package com.bravoria.tsp.xttsp.ui;

import com.bravoria.tsp.utils.ConsolePrintStream;
import com.bravoria.tsp.utils.console.ConsoleView;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class XtTspUIPlugin extends AbstractUIPlugin {
	public static final String INSTRUMENTOR_OPTIONS_PATH = ".instrumentor_user_options";
	

	public static final String PLUGIN_ID = "com.ibm.rational.testrealtime.ui.viewers";
	private static XtTspUIPlugin plugin;
    private ConsoleView console;
    private ConsolePrintStream cout;
    private ConsolePrintStream cerr;
	private ResourceBundle resourceBundle;
	public XtTspUIPlugin() {
		super();
		// The single instance is set here and cleared in stop, so getDefault returns null before
		// construction and after stop.
		plugin = this;
	}
	
	
	public void start(BundleContext context) throws Exception {

		super.start(context);
		try {
			// Left null when the bundle has no resource bundle.
			resourceBundle = Platform.getResourceBundle(getBundle());
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		
	}
	
	public void stop(BundleContext context) throws Exception {
	   super.stop(context);
	   // Clearing the instance makes getActiveWorkbenchWindow return null once the plug-in has
	   // stopped.
	   plugin = null;
	}
	
	public static XtTspUIPlugin getDefault() {
		return plugin;
	}
	
	
    /**
     * This method is the central access point to the workspace.
     */
    public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
    }


	/**
	 * A missing key returns the key itself, while tr wraps it in '!'.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = XtTspUIPlugin.getDefault().getResourceBundle();
		if (bundle == null)
			return key;
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Translate a message from the resource bundle.
	 * @param key - the key of the message.
	 * @return the translated message but the key surrounded by '!' if the message can't be found.
	 */
	public static String tr(String key) {
		ResourceBundle bundle = XtTspUIPlugin.getDefault().getResourceBundle();
		if (bundle == null)
			return "!" + key + "!";
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}
	
	/**
	 * Translate a message from the resource bundle.
	 * @param key - the key of the message.
	 * @param args - the parameters of the message.
	 * @return the translated message but the key surrounded by '!' if the message can't be found.
	 */
	public static String tr(String key, Object[] args) {
		ResourceBundle bundle = XtTspUIPlugin.getDefault().getResourceBundle();
		if (bundle == null)
			return "!" + key + "!";
		try {
			String s = bundle.getString(key);
			// Placeholders are filled from args; for example, "{0} files" with args {3} gives "3
			// files".
			return  MessageFormat.format(s, args);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}
	
	/**
	 * Gets the important part of the location of the plug-in
	 * @return Location without the file:// protocol
	 */
	public static String getPluginDirectory() {
		return FileLocator.getBundleFileLocation(getDefault().getBundle()).get().getAbsolutePath();
	}
	
	/** 
	 * Retrieves the active display
	 * @return Active display, the default one, the current one.
	 */ 
	static public Display getDisplay() {
		// Fallback order: the active shell's display, then this thread's display, then the default
		// display, which SWT creates if none exists.
		Shell shell = getActiveWorkbenchShell();
		
		if (shell != null) 
			return shell.getDisplay();
		
		Display display = Display.getCurrent();

		if (display == null)
			display = Display.getDefault();
		
		return display;
	}


	/**
	 * This method returns the active Workbench shell.
	 * 
	 * @return The active Workbench shell or <code>null</code> if none.
	 */
	static public Shell getActiveWorkbenchShell() {
		IWorkbenchWindow workBenchWindow = getActiveWorkbenchWindow();
		if (workBenchWindow == null) 
			return null;

		return workBenchWindow.getShell();
	}
	
	/**
	 * This static method returns the active Workbench window or <code>null</code> if none.
	 * 
	 * @return IWorkbenchWindow
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() 
	{
		// No workbench can be reached before the plug-in is constructed or after it stops.
		if (plugin == null)
			return null;

		IWorkbench workBench = plugin.getWorkbench();

		if (workBench == null)
			return null;

		return workBench.getActiveWorkbenchWindow();
	}
	


	/**
	 * Display a message in the TSP Console.
	 * @param message - the message to display.
	 */
	public void logConsoleOutMessage(String message) {
		// The stream is looked up lazily and cached. Until a console is found, each call retries,
		// and findConsole opens the view and brings it to the top.
		if (cout == null) {
		 	console = findConsole("com.bravoria.tsp.xttsp.ui.XTTSPConsole");

	        if (console != null) {
	        	// Rename the console
   	    		console.setNewTitle(tr("XTTSPConsoleView.name"));

	    		cout = new ConsolePrintStream(console.getOutStream(), true);
			}
		}
		if (cout != null) 
			cout.println(message);
		else
			getLog().log(new Status(IStatus.INFO, PLUGIN_ID,  IStatus.ERROR, message, null));
	}

	/**
	 * Display a message in the TSP Console.
	 * @param message - the message to display.
	 */
	public void logConsoleErrMessage(String message) {
		if (cerr == null) {
		 	// The console field is shared with the out stream, but this stream is cached
		 	// separately.
		 	console = findConsole("com.bravoria.tsp.xttsp.ui.XTTSPConsole");

	        if (console != null) {
	        	// Rename the console
   	    		console.setNewTitle(tr("XTTSPConsoleView.name"));

	    		cerr = new ConsolePrintStream(console.getErrStream(), true);
			}
		}
		if (cerr != null) 
			cerr.println(message);
		else
			getLog().log(new Status(IStatus.ERROR, PLUGIN_ID,  IStatus.ERROR, message, null));
	}

	/**
	 * Logs the specified string to the plug-in's log.
	 * Do not do that anymore use specifics Log Console or Log Err messages
	 * @see logConsoleOutMessage, logConsoleErrMessage
	 */
	public void log(String s) {
		// Always logged with ERROR severity, whatever the message holds.
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, s, null));
    }


	 /** Find a console view with the specified id.
	 */
  	public ConsoleView findConsole(String consoleId) {
   		ConsoleView c = null;

		IWorkbenchWindow		window	= getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage	page	= window.getActivePage();
			if (page != null) {
				try {
					// showView creates the view if it is not open yet. A PartInitException yields
					// null, so callers fall back to the log.
					IViewPart tspConsole = page.showView(consoleId);
					page.bringToTop(tspConsole);
					c = (ConsoleView)tspConsole;
				} catch (PartInitException e) {
					c = null;
				}
			}
		}
		return c;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
	    return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
}
