/*
 * Registers a console view under the identifier that XtTspUIPlugin.findConsole opens.
 */
package com.bravoria.tsp.xttsp.internal.ui.views;

import com.bravoria.tsp.utils.console.ConsoleView;

public class XTTSPConsole extends ConsoleView {
	public XTTSPConsole() {
		super("com.bravoria.tsp.xttsp.ui.XTTSPConsole");
	}
}
