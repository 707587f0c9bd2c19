/*
 * Stand-in for the console view of the outside TSP utilities, with only the members that this
 * plug-in calls. It hands on to org.eclipse.ui.console: a MessageConsole shown in a
 * TextConsoleViewer, with an out stream and a red err stream.
 */
package com.bravoria.tsp.utils.console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.part.ViewPart;

public class ConsoleView extends ViewPart {
	private final MessageConsole console;
	private final MessageConsoleStream out;
	private final MessageConsoleStream err;
	private TextConsoleViewer viewer;

	public ConsoleView(String id) {
		console = new MessageConsole(id, null);
		out = console.newMessageStream();
		err = console.newMessageStream();
		err.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
	}

	public void createPartControl(Composite parent) {
		viewer = new TextConsoleViewer(parent, console);
		viewer.setEditable(false);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Renames the view.
	 */
	public void setNewTitle(String title) {
		setPartName(title);
	}

	public MessageConsoleStream getOutStream() {
		return out;
	}

	public MessageConsoleStream getErrStream() {
		return err;
	}

	/**
	 * Removes all the text of the console.
	 */
	public void clearConsole() {
		console.clearConsole();
	}

	/**
	 * @return The console that the view shows.
	 */
	public MessageConsole getConsole() {
		return console;
	}
}
