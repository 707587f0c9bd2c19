/*
 * Builds a preference page with a tree of preference nodes on the left and a page area on the
 * right. createTree asks QtJniPreference for the feature list and one tree per feature, then
 * createTreeItem walks each node's child and next links. Selecting an item makes showPage build a
 * QtComposite from that node's createWidget, dispose the previous body and record the node in
 * _showPages. OK applies accepted values for every recorded node, dispatches the change and stores
 * the preferences; Cancel applies rejected values for every recorded node; Defaults resets only
 * the node currently shown.
 */
package com.bravoria.tsp.xttsp.ui.preferences;

import com.bravoria.tsp.xttsp.internal.jni.QtJniPreference;
import com.bravoria.tsp.xttsp.internal.jni.QtJniPreferenceData;
import com.bravoria.tsp.xttsp.internal.ui.QtComposite;
import com.bravoria.tsp.xttsp.ui.XtTspUIPlugin;
import com.bravoria.tsp.xttsp.ui.jni.QtJniInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * XtTspPreferencePage
 */
public class XtTspPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Page layout which just stacks pages on top of each other, making each page large enough for all pages.
	 */
	private class MyPageLayout extends Layout {

		/**
		 * Starts at 200x200, so an empty container still reserves that space until setMinimunSize
		 * replaces it.
		 */
		private Point minimumPageSize = new Point(MINIMUM_PAGE_WIDTH, MINIMUM_PAGE_HEIGHT);

		final void setMinimunSize(Point size) {
			minimumPageSize = size;
		}

		public final void layout(Composite composite, boolean force) {
			
			Rectangle rect = composite.getClientArea();
			Control[] children = composite.getChildren();
			
			for (int i = 0; i < children.length; i++) {
				// Every child gets the whole client area, so children overlap; showPage disposes
				// all but one, leaving a single visible body.
				children[i].setSize(rect.width, rect.height);
			}
		}

		public final Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
			
			// When both hints are given, they are returned without measuring any child.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) return new Point(wHint, hHint);

			int x = minimumPageSize.x;
			int y = minimumPageSize.y;

			Control[] children = composite.getChildren();
			// The result is the largest of the minimum and each child's preferred size. For
			// example, a 200x200 minimum with a child preferring 350x120 gives 350x200.
			for (int i = 0; i < children.length; i++) {
				Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
				x = Math.max(x, size.x);
				y = Math.max(y, size.y);
			}

			// A single given hint overrides only its own dimension.
			if (wHint != SWT.DEFAULT) x = wHint;
			if (hHint != SWT.DEFAULT) y = hHint;

			return new Point(x, y);
		}
	}

	private static final int MINIMUM_PAGE_WIDTH = 200;
	private static final int MINIMUM_PAGE_HEIGHT = 200;
	private Tree myTree;
	private Composite myPageContainer;
	private QtJniPreferenceData myCurrentPreference;
	/**
	 * After createTree, this holds the last non-null tree returned for a feature.
	 */
	private QtJniPreferenceData _rootPreferenceData;
	/**
	 * Holds each node shown at least once, without duplicates, in the order first shown; performOk
	 * and performCancel act on exactly these.
	 */
	private List<QtJniPreferenceData> _showPages = new LinkedList<QtJniPreferenceData>();

	public XtTspPreferencePage() {
		super();
	}

	/**
	 *  (non-Javadoc) Method declared on IWorkbenchPreferencePage
	 */
	public final void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
		setPreferenceStore(XtTspUIPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * (non-Javadoc) Method declared on PreferencePage
	 */
	protected final Control createContents(Composite parent) {
		SashForm content = new SashForm(parent, SWT.HORIZONTAL);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		content.setLayout(gridLayout);
		content.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		createTree(content);

		createPageContainer(content);

		// The tree gets one quarter of the width and the page container three quarters. Weights
		// follow child creation order, so createTree must run before createPageContainer.
		int[] weights = { 1, 3 };
		content.setWeights(weights);

		return content;
	}

	/*
	 * Create the tree of items.
	 */
	private void createTree(Composite parent) {
		
		myTree = new Tree(parent, SWT.SINGLE | SWT.BORDER);
		myTree.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				// The data was attached in createTreeItem, so the cast always matches.
				showPage((QtJniPreferenceData) e.item.getData());
			}
		});
		
		ArrayList<String> featuresList = QtJniPreference.getFeatureList();
		// A null feature list leaves the tree empty, and any feature whose getTree returns null is
		// skipped.
		if (featuresList != null) {
			_rootPreferenceData = null;
		
			Iterator<String> it = featuresList.iterator();
			while (it.hasNext()) {
				String feature = it.next();
				_rootPreferenceData = QtJniPreference.getTree(feature);
				if (_rootPreferenceData != null) {
					createTreeItem(myTree, _rootPreferenceData);
				}
			}
		}
}

	/*
	 * Create the container for the pages.
	 */
	private void createPageContainer(Composite parent) {
		
		myPageContainer = new Composite(parent, SWT.NO_MERGE_PAINTS);
		myPageContainer.setLayout(new MyPageLayout());
	}

	/*
	 * Creates the tree items for the tree and its pages.
	 */
	private void createTreeItem(Widget parent, QtJniPreferenceData preferenceData) {
		
		QtJniPreferenceData nextChild = preferenceData.child;
		
		TreeItem item = null;
		if (parent instanceof Tree) {
			item = new TreeItem((Tree) parent, SWT.DEFAULT);
		} else {
			item = new TreeItem((TreeItem) parent, SWT.DEFAULT);
		}

		item.setData(preferenceData);
		item.setText(preferenceData.title);
		
		// Siblings are linked through next and each one is recursed into depth-first, so the item
		// tree mirrors the linked node structure.
		while (nextChild != null) {
			createTreeItem(item, nextChild);
			nextChild = nextChild.next;
		}
	}

	/*
	 * (re)Builds the page contents depending on the selection of the tree.
	 */
	private void showPage(QtJniPreferenceData preferenceData) {
		
		// Reselecting the same node keeps the current body and skips the rebuild.
		if (preferenceData == myCurrentPreference) {
			return;
		}

		myCurrentPreference = preferenceData;

		if (_showPages.indexOf(preferenceData) == -1) {
			_showPages.add(preferenceData);
		}
	
		// Every switch builds a new body. Earlier bodies are disposed below.
		QtComposite body = new QtComposite(myPageContainer, SWT.NONE, myCurrentPreference
				.createWidget(), true);
		
		// Sizes the new body to the container's full area before the old bodies are removed.
		myPageContainer.layout();
		
		Control[] children = myPageContainer.getChildren();
		
		// Disposes every child except the new body, so only one page stays in the stack.
		for (int i = 0; i < children.length; i++) {
			if (children[i] != body) {
				children[i].dispose();
			}
		}
		
		body.setVisible(true);
	}

	public final boolean performOk() {
		// Accepted values are applied before dispatching and storing, so listeners and the stored
		// preferences see the new values.
		Object[] pages = _showPages.toArray();
		for (int i=0; i<pages.length; i++) {
			QtJniPreference.applyAccepted((QtJniPreferenceData)pages[i]);
		}
		QtJniPreference.dispatchPreferenceChanged();
		QtJniInterface.storePreferences();
		return super.performOk();
	}

	public final boolean performCancel() {
		Object[] pages = _showPages.toArray();
		for (int i=0; i<pages.length; i++) {
			QtJniPreference.applyRejected((QtJniPreferenceData)pages[i]);
		}
		return super.performCancel();
	}

	public final void performDefaults() {
		// Only the node currently shown is reset; other visited nodes keep their edits.
		QtJniPreference.setDefaults(myCurrentPreference);
	}
}
