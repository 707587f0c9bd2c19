/*
 * Stand-in for the console print stream of the outside TSP utilities, with only the member that
 * this plug-in calls: a PrintStream on a console stream.
 */
package com.bravoria.tsp.utils;

import java.io.OutputStream;
import java.io.PrintStream;

public class ConsolePrintStream extends PrintStream {

	public ConsolePrintStream(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}
}
