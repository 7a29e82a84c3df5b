package ges.common.utils;

import java.io.File;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;

/**
 * Allgemeine Hilfsfunktionen: Pfade, eindeutige Ids, Datumstexte.
 */
public final class Tools {

	/** Trennzeichen für Pfade der Plattform. */
	public static final String FS = File.separator;

	/** Rechnerteil der Ids (MAC-Adresse), wird beim ersten {@link #newId()} ermittelt. */
	private static String node;

	/**
	 * This counter is never reset. It keeps ids apart when node, pid and millisecond are the same.
	 */
	private static long counter;

	private Tools() {
	}

	/**
	 * @param path Verzeichnis
	 * @return path mit abschließendem Trennzeichen der Plattform
	 */
	public static String includeTrailingBackslash(String path) {
		// Either separator counts as already present, so "/a/" and "C:\a\" stay unchanged and "a"
		// gets FS appended. A null path throws NullPointerException.
		return path.endsWith("/") || path.endsWith("\\") ? path : path + FS;
	}

	/**
	 * Liefert eine eindeutige Id als Dateinamensstamm (nur 0-9, A-F und '-'):
	 * MAC-Adresse, Prozess, Zeit und Zähler.
	 *
	 * @return neue Id
	 * @throws MacAddressException Teil der Schnittstelle; ohne lesbare MAC-Adresse wird statt dessen
	 *         eine zufällige Knotennummer verwendet
	 */
	public static synchronized String newId() throws MacAddressException {
		// The node is read once and cached. Because the method is synchronized, two threads can
		// neither both read it nor get the same counter value.
		if (node == null) {
			node = readNode();
		}
		return String.format("%s-%X-%X-%X", node, ProcessHandle.current().pid(), System.currentTimeMillis(), counter++);
	}

	/**
	 * MAC-Adresse der ersten Netzwerkkarte; ohne Netzwerkkarte eine zufällige Knotennummer.
	 */
	private static String readNode() {
		try {
			// Any failure here, including a null enumeration, falls through to the random node
			// below. Interfaces are tried in enumeration order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Only 6-byte addresses count. Loopback interfaces and those without a hardware
				// address are skipped.
				if (!ni.isLoopback() && mac != null && mac.length == 6) {
					return HexFormat.of().withUpperCase().formatHex(mac);
				}
			}
		} catch (Exception ignore) {
			// keine MAC lesbar: zufällige Knotennummer
		}
		// Masking to 48 bits gives a random node as wide as a MAC, always 12 hex digits.
		return String.format("%012X", new SecureRandom().nextLong() & 0xFFFFFFFFFFFFL);
	}

	/**
	 * @return aktueller Zeitstempel, sortierbar (yyyyMMddHHmmss)
	 */
	public static String getUniDate() {
		// SimpleDateFormat is not thread-safe, so each call creates its own instance.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * @return aktuelles Datum zur Anzeige (dd.MM.yyyy)
	 */
	public static String getStrDate() {
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	}
}
