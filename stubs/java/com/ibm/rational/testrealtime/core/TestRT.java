/*
 * Stand-in for the TestRT core class of the outside test tool, with only the members that this
 * plug-in calls. The install folder is taken from the environment variable TESTRT_DIR.
 */
package com.ibm.rational.testrealtime.core;

import java.io.File;

public class TestRT {

	/**
	 * @return The install folder (TESTRT_DIR), or null when it is not set.
	 */
	public static String getBaseDir() {
		return System.getenv("TESTRT_DIR");
	}

	/**
	 * @return The bin folder under the install folder, or null when it is not set.
	 */
	public static String getCommonPluginBinaryDir() {
		String base = getBaseDir();
		return base == null ? null : new File(base, "bin").getPath();
	}
}
