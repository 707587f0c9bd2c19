/*
 * Checks the QtJniInterface callbacks on the workbench side. A link opens its file in a text
 * editor with the given line selected. A link to a missing file prints a message to the plug-in
 * console and opens no editor. The print and clear callbacks reach that console. UIConfiguration
 * gives a color only for a known display type. Editors and console text are read only after
 * waitFor has run the event loop until the expected state appears.
 */
package com.bravoria.tsp.xttsp.tests;

import static com.bravoria.tsp.xttsp.tests.TestUtil.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

import com.bravoria.tsp.xttsp.internal.ui.UIConfiguration;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.ui.jni.QtJniInterface;

public class InterfaceTest {

	@After
	public void closeAll() {
		// Editors close without saving, so every test starts with no active editor;
		// linkToMissingFileOpensNothing depends on this when it expects a null active editor.
		page().closeAllEditors(false);
	}

	private static String selectedLine(String name) {
		// Waiting for the title keeps the helper from reading the selection of an editor left
		// active before the link took effect.
		assertTrue(waitFor(() -> page().getActiveEditor() != null && page().getActiveEditor().getTitle().equals(name)));
		IEditorPart editor = page().getActiveEditor();
		assertTrue(editor instanceof ITextEditor);
		return ((ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection()).getText();
	}

	@Test
	public void linksOpenTheFileAtTheLine() throws Exception {
		IFile file = createFile("notes.txt", "one\ntwo\nthree\n");
		QtJniInterface.processMLLink(file.getLocation().toOSString(), 2);
		assertEquals("two", selectedLine("notes.txt"));
		// A workspace file opens with an input that adapts to that same IFile, while a file
		// outside the workspace opens with a URI input, as the check further down shows.
		assertEquals(file, page().getActiveEditor().getEditorInput().getAdapter(IFile.class));

		File outside = File.createTempFile("outside file", ".txt");
		outside.deleteOnExit();
		Files.writeString(outside.toPath(), "one\ntwo\nthree\n");
		new QtJniInterface().processLink(outside.getPath(), 3);
		assertEquals("three", selectedLine(outside.getName()));
		assertTrue(page().getActiveEditor().getEditorInput() instanceof IURIEditorInput);
	}

	@Test
	public void linkToMissingFileOpensNothing() {
		new QtJniInterface().processLink("/no/such/file.txt", 1);
		assertTrue(waitFor(() -> consoleText()
				.contains(XtTspUIPlugin.tr("QtJniInterface.FileNotFound", new Object[] { "/no/such/file.txt" }))));
		assertNull(page().getActiveEditor());
	}

	@Test
	public void consoleCallbacksPrintAndClear() {
		QtJniInterface.showInConsole("hello");
		// The console line carries the prefix "TSP " before the printed text.
		assertTrue(waitFor(() -> consoleText().contains("TSP hello")));
		QtJniInterface.clearConsole();
		assertTrue(waitFor(() -> consoleText().isEmpty()));
	}

	@Test
	public void colorsOnlyForKnownDisplayTypes() {
		// 7 is not a known display type, so no color comes back; DEFAULT_DISPLAY maps red to the
		// system color.
		assertNull(UIConfiguration.getColor(SWT.COLOR_RED, 7));
		assertEquals(Display.getDefault().getSystemColor(SWT.COLOR_RED),
				UIConfiguration.getColor(SWT.COLOR_RED, UIConfiguration.DEFAULT_DISPLAY));
	}
}
