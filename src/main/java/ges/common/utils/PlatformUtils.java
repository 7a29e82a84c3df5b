/*
 * Static checks of the os.name system property; if it is unset, both return false.
 */
package ges.common.utils;

/**
 * Abfragen des Betriebssystems.
 */
public final class PlatformUtils {

	private PlatformUtils() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name", "").contains("Linux");
	}
}
