/*
 * Checks XtTspUIPlugin text lookup by key, the plug-in folder on disk, and the console view that
 * the log methods open.
 */
package com.bravoria.tsp.xttsp.tests;

import static com.bravoria.tsp.xttsp.tests.TestUtil.*;
import static org.junit.Assert.*;

import java.io.File;

import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.bravoria.tsp.xttsp.internal.ui.views.XTTSPConsole;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;

public class PluginTest {

	@Test
	public void trGivesThePluginTexts() {
		assertEquals("Page 3", XtTspUIPlugin.tr("XtTspQtViewer.Page", new Object[] { 3 }));
		// A missing key comes back wrapped in '!' from tr but bare from getResourceString.
		assertEquals("!No.Such.Key!", XtTspUIPlugin.tr("No.Such.Key"));
		assertEquals("No.Such.Key", XtTspUIPlugin.getResourceString("No.Such.Key"));
	}

	@Test
	public void pluginDirectoryIsOnDisk() {
		assertTrue(new File(XtTspUIPlugin.getPluginDirectory()).exists());
	}

	@Test
	public void consoleOpensRenamedAndPrints() {
		XtTspUIPlugin.getDefault().logConsoleOutMessage("out message");
		XtTspUIPlugin.getDefault().logConsoleErrMessage("err message");
		// Logging alone creates the console view, which is then found by its ID and carries the
		// translated name.
		IViewPart view = page().findView(CONSOLE_ID);
		assertTrue(view instanceof XTTSPConsole);
		assertEquals(XtTspUIPlugin.tr("XTTSPConsoleView.name"), view.getTitle());
		assertTrue(waitFor(() -> consoleText().contains("out message") && consoleText().contains("err message")));
	}
}
