/*
 * Stand-in for the TestRT actions class of the outside test tool, with only the member that this
 * plug-in calls: it finds the .xtp file that an .execution file names.
 */
package com.ibm.rational.testrealtime.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;

public class TestRTActions {

	/**
	 * @param executionFile An .execution file.
	 * @return The absolute path of the first line that names an .xtp file (a relative name is
	 *         taken from the .execution file's folder), or null when there is none.
	 */
	public static String getXtpFileContainsIntoExectionFile(IFile executionFile) {
		File file = executionFile.getLocation().toFile();
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				String name = line.trim();
				if (name.toLowerCase().endsWith(".xtp")) {
					File xtp = new File(name);
					return (xtp.isAbsolute() ? xtp : new File(file.getParentFile(), name)).getAbsolutePath();
				}
			}
		} catch (IOException e) {
			// An unreadable file names no .xtp file.
		}
		return null;
	}
}
