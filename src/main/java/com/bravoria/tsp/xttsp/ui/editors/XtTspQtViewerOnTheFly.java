package com.bravoria.tsp.xttsp.ui.editors;

/**
 * Multipage viewer in on the fly mode.
 */
public class XtTspQtViewerOnTheFly extends XtTspQtViewer {

	public XtTspQtViewerOnTheFly() {
		super();
		// Set in the constructor, before createPages reads it to create the viewers.
		setOnTheFly(true);
	}
}
