/*
 * Exercises the viewer editor and its outline against QtJni. When the licence is refused, each
 * kind of input opens the error page, and init refuses inputs that are not existing workspace
 * files. Native viewers can be embedded as QtComposite widgets, and the outline shows them through
 * a StackLayout. QtJniInterface.showOutline either posts a console message or shows the outline in
 * the Outline view. JUnit builds a new instance for each test, so every test gets its own shell,
 * which closeAll disposes.
 */
package com.bravoria.tsp.xttsp.ui.editors;

import static com.bravoria.tsp.xttsp.tests.TestUtil.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.After;
import org.junit.Test;

import com.bravoria.tsp.xttsp.internal.jni.QtJni;
import com.bravoria.tsp.xttsp.internal.ui.QtComposite;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.ui.jni.QtJniInterface;

public class ViewerTest {
	private static final String ON_THE_FLY_ID = "com.bravoria.tsp.xttsp.ui.editors.XtTspQtViewerOnTheFly";
	private Shell shell = new Shell();

	@After
	public void closeAll() {
		page().closeAllEditors(false);
		shell.dispose();
	}

	private static Control shownBy(XtTspQtOutline outline) {
		// The outline control uses a StackLayout; its top control is the widget currently shown,
		// or null when nothing is shown.
		return ((StackLayout) ((org.eclipse.swt.widgets.Composite) outline.getControl()).getLayout()).topControl;
	}

	@Test
	public void licenceRefusedShowsTheErrorPage() throws Exception {
		IFile xtp = createFile("trace.xtp", "trace");
		// The .execution file names trace.xtp, so the three editors reach a trace directly,
		// through the .execution file, and through the on-the-fly editor ID.
		IFile execution = createFile("run.execution", "trace.xtp\n");
		IEditorPart[] editors = { IDE.openEditor(page(), xtp), IDE.openEditor(page(), execution),
				IDE.openEditor(page(), createFile("live.xtp", "live"), ON_THE_FLY_ID) };
		for (IEditorPart editor : editors) {
			assertTrue(editor.getClass().getName(), editor instanceof XtTspQtViewer);
			// With the licence refused, every editor takes the error title whatever its input.
			assertEquals(XtTspUIPlugin.tr("XtTspQtViewer.Error"), editor.getTitle());
		}
		assertTrue(((XtTspQtViewer) editors[2]).isOnTheFly());
		assertFalse(((XtTspQtViewer) editors[0]).isOnTheFly());
		assertTrue(find(editors[0].getSite().getShell(), Label.class).stream()
				.anyMatch(l -> l.getText().equals(XtTspUIPlugin.tr("XtTspQtViewer.LicenseFailed"))));
	}

	/**
	 * A real editor is opened only to borrow its site for init on a fresh viewer; the result is
	 * the PartInitException message or null, and the fresh viewer is always disposed.
	 */
	private static String initError(IEditorInput input) throws Exception {
		XtTspQtViewer viewer = new XtTspQtViewer();
		try {
			viewer.init(IDE.openEditor(page(), createFile("trace.xtp", "trace")).getEditorSite(), input);
			return null;
		} catch (PartInitException e) {
			return e.getMessage();
		} finally {
			viewer.dispose();
		}
	}

	@Test
	public void nonFileInputAndMissingFileAreRefused() throws Exception {
		// Creating and then deleting the file gives a workspace handle with nothing on disk.
		IFile missing = createFile("missing.xtp", "");
		missing.delete(true, null);
		assertEquals(XtTspUIPlugin.tr("XtTspQtViewer.InvalidFile", new Object[] { "missing.xtp" }),
				initError(new FileEditorInput(missing)));
		// A file store input is refused as invalid input rather than as a missing file.
		assertEquals(XtTspUIPlugin.tr("XtTspQtViewer.InvalidInput"),
				initError(new FileStoreEditorInput(EFS.getLocalFileSystem().getStore(missing.getLocation()))));
	}

	@Test
	public void viewersAreEmbeddedWithTheirOutline() throws Exception {
		assertTrue(QtJni.isAvalaible());
		// An empty trace yields no viewer IDs, while one with content yields exactly one.
		assertEquals(0, QtJni.createViewers(createFile("empty.xtp", "").getLocation().toString(), false).length);
		int[] ids = QtJni.createViewers(createFile("trace.xtp", "trace").getLocation().toString(), false);
		assertEquals(1, ids.length);
		QtComposite viewer = new QtComposite(shell, SWT.NONE, ids[0]);
		int outlineID = QtJni.getViewerOutline(ids[0]);
		XtTspQtOutline outline = new XtTspQtOutline();
		outline.createControl(shell);
		outline.changeContents(outlineID);
		Control shown = shownBy(outline);
		assertTrue(shown instanceof QtComposite);
		// A second changeContents with the same ID keeps the widget already shown instead of
		// adding another.
		outline.changeContents(outlineID);
		assertSame(shown, shownBy(outline));
		List<QtComposite> embedded = find(outline.getControl(), QtComposite.class);
		assertEquals(embedded.toString(), 1, embedded.size());

		// The outline does not own its widget; the viewer's composite does.
		shown.dispose();
		assertNotEquals(0, QtJni.getNativeObject(outlineID));
		viewer.dispose();
		// Disposing the viewer's composite sets its native object to 0, so wrapping the same ID
		// again throws SWTError.
		assertEquals(0, QtJni.getNativeObject(ids[0]));
		assertThrows(SWTError.class, () -> new QtComposite(shell, SWT.NONE, ids[0]));
		// Viewers from createViewers are released explicitly at the end of each test that creates
		// them.
		QtJni.releaseViewers(ids);
	}

	@Test
	public void showOutlineWithoutViewerPostsTheID() throws Exception {
		int[] ids = QtJni.createViewers(createFile("trace.xtp", "trace").getLocation().toString(), false);
		assertNull(XtTspQtViewer.getCurrentViewer());
		new QtJniInterface().showOutline(ids[0]);
		// With no current viewer, showOutline prints a console message and keeps the ID: the next
		// outline created shows it, and a later second outline shows nothing.
		assertTrue(waitFor(() -> consoleText().contains(XtTspUIPlugin.tr("QtJniInterface.getActiveEditor"))));

		XtTspQtOutline first = new XtTspQtOutline();
		first.createControl(shell);
		assertTrue(shownBy(first) instanceof QtComposite);
		XtTspQtOutline second = new XtTspQtOutline();
		second.createControl(shell);
		assertNull(shownBy(second));
		QtJni.releaseViewers(ids);
	}

	@Test
	public void showOutlineWithViewerShowsItInTheOutlineView() throws Exception {
		int[] ids = QtJni.createViewers(createFile("other.xtp", "other").getLocation().toString(), false);
		// With the Outline view open and a viewer editor active, showOutline is expected to put
		// the outline of ids[0], from another file, into that editor's outline page.
		page().showView(IPageLayout.ID_OUTLINE);
		XtTspQtViewer editor = (XtTspQtViewer) IDE.openEditor(page(), createFile("trace.xtp", "trace"));
		new QtJniInterface().showOutline(ids[0]);
		XtTspQtOutline outline = (XtTspQtOutline) editor.getAdapter(IContentOutlinePage.class);
		assertTrue(shownBy(outline) instanceof QtComposite);
		QtJni.releaseViewers(ids);
	}
}
