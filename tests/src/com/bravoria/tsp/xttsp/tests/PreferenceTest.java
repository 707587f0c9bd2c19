/*
 * Drives the plug-in preference page in a dialog that does not block. The tree lists features with
 * their pages, and choosing a page shows a single embedded QtComposite. Only OK writes the pages'
 * state to the preference store under QtJniPreference.PREFERENCES_STORE_KEY. Clicks are simulated
 * by sending SWT Selection events straight to the tree and the buttons, so no real input is
 * needed.
 */
package com.bravoria.tsp.xttsp.tests;

import static com.bravoria.tsp.xttsp.tests.TestUtil.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.bravoria.tsp.xttsp.internal.jni.QtJniPreference;
import com.bravoria.tsp.xttsp.internal.ui.QtComposite;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.ui.jni.QtJniInterface;

public class PreferenceTest {
	private static final String PAGE_ID = "com.bravoria.tsp.xttsp.ui.preferences.XtTspPreferencePage";
	private PreferenceDialog dialog;

	private Tree open() {
		dialog = PreferencesUtil.createPreferenceDialogOn(TestUtil.page().getWorkbenchWindow().getShell(), PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without this, open would run its own event loop and the test would not go on until the
		// dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first Tree under the page's control is taken as the feature tree.
		return find(page().getControl(), Tree.class).get(0);
	}

	private PreferencePage page() {
		return (PreferencePage) dialog.getSelectedPage();
	}

	private static void select(Tree tree, TreeItem item) {
		Event event = new Event();
		event.item = item;
		// Tree.setSelection fires no Selection event, so listeners are notified directly, with
		// event.item set to the chosen item.
		tree.notifyListeners(SWT.Selection, event);
	}

	private void press(int buttonID) {
		for (Button button : find(dialog.getShell(), Button.class))
			if (Integer.valueOf(buttonID).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		fail();
	}

	@Test
	public void treeShowsFeaturesAndTheirPages() {
		Tree tree = open();
		assertEquals(2, tree.getItemCount());
		TreeItem display = tree.getItem(0).getItem(0);
		assertEquals("Viewers/Display/Colors/Reports/Layout", tree.getItem(0).getText() + "/" + display.getText()
				+ "/" + display.getItem(0).getText() + "/" + tree.getItem(1).getText() + "/"
				+ tree.getItem(1).getItem(0).getText());

		select(tree, display);
		select(tree, display.getItem(0));
		// Choosing the same page a second time must still leave only one QtComposite.
		select(tree, display.getItem(0));
		List<QtComposite> bodies = find(page().getControl(), QtComposite.class);
		assertEquals(1, bodies.size());
		assertTrue(bodies.get(0).getVisible());
		press(IDialogConstants.CANCEL_ID);
	}

	@Test
	public void okStoresTheAcceptedPagesAndCancelStoresNothing() {
		IPreferenceStore store = XtTspUIPlugin.getDefault().getPreferenceStore();
		// After the reset the key reads as empty, so an empty string after Cancel shows that
		// Cancel wrote nothing.
		store.setToDefault(QtJniPreference.PREFERENCES_STORE_KEY);
		Tree tree = open();
		select(tree, tree.getItem(1).getItem(0));
		press(IDialogConstants.CANCEL_ID);
		assertEquals("", store.getString(QtJniPreference.PREFERENCES_STORE_KEY));

		tree = open();
		select(tree, tree.getItem(0).getItem(0));
		select(tree, tree.getItem(0).getItem(0).getItem(0));
		press(IDialogConstants.OK_ID);
		String stored = store.getString(QtJniPreference.PREFERENCES_STORE_KEY);
		// After OK, each accepted page appears as a "Name=accepted" line, and QtJniInterface
		// returns exactly the stored string.
		assertTrue(stored, stored.contains("Display=accepted\nColors=accepted\n"));
		assertEquals(stored, new QtJniInterface().getStoredPreferences());
	}
}
