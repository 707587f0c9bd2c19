/*
 * Tests create files with createFile, act on page(), and then poll with waitFor until consoleText
 * or a widget located by find shows the result. waitFor dispatches the current thread's events, so
 * it must run on the UI thread.
 */
package com.bravoria.tsp.xttsp.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;

/**
 * Workspace files, event loop and widget look-ups shared by the tests.
 */
public final class TestUtil {
	public static final String CONSOLE_ID = "com.bravoria.tsp.xttsp.ui.XTTSPConsole";

	private TestUtil() {
	}

	/**
	 * The project "tsp" is created and opened on first use, and an existing file of the same name
	 * is deleted first, so each call gives fresh content.
	 */
	public static IFile createFile(String name, String content) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tsp");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		if (file.exists())
			file.delete(true, null);
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Runs the event loop until the condition holds, for ten seconds at most.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		// Display.getCurrent is null off the UI thread, so calling waitFor from any other thread
		// fails.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// readAndDispatch returns false when no event was waiting; the 10 ms sleep then keeps
			// the loop from spinning, and an interrupt ends the wait with false.
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
		}
		return true;
	}

	public static String consoleText() {
		// This is the whole console document, so tests match with contains rather than by line.
		return XtTspUIPlugin.getDefault().findConsole(CONSOLE_ID).getConsole().getDocument().get();
	}

	/**
	 * @return The controls of that type under root, root included.
	 */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		// The search is depth-first with parents before children, so index 0 is the topmost match.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(find(child, type));
		return found;
	}
}
