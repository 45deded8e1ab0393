package com.fennolio.redirection;

/**
 * Debug output of the console and its redirection library, by category and level.
 * Messages at or above the level named by the system property
 * <code>javarconsole.debug</code> (debug, info, warn or crit; warn by default)
 * go to standard error.
 */
public class DebugOut {

	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int CRIT = 3;

	private static final String[] NAMES = {"DEBUG", "INFO", "WARN", "CRIT"};

	/**
	 * Read once when the class loads, so setting the property later changes nothing; an unknown
	 * name falls back to WARN.
	 */
	private static int level = parseLevel(System.getProperty("javarconsole.debug", "warn"));

	/**
	 * The index into NAMES is returned as the level, so NAMES must stay in the order DEBUG, INFO,
	 * WARN, CRIT.
	 */
	private static int parseLevel(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return WARN;
	}

	private static void out(int msgLevel, String category, String message) {
		if (msgLevel >= level) {
			// msgLevel indexes NAMES, so only the constants 0 to 3 may be passed.
			System.err.println("[" + NAMES[msgLevel] + "] " + category + ": " + message);
		}
	}

	/** Logs an informational message */
	public static void log(String category, String message) {
		out(INFO, category, message);
	}

	public static void logDebug(String category, String message) {
		out(DEBUG, category, message);
	}

	public static void logInfo(String category, String message) {
		out(INFO, category, message);
	}

	public static void logWarn(String category, String message) {
		out(WARN, category, message);
	}

	public static void logCrit(String category, String message) {
		out(CRIT, category, message);
	}
}
