/*
 * Checks the per-user folder and the settings file with user.home pointed at a JUnit temporary
 * folder, so the real home is never touched. The property is global, so it is saved before each
 * test and put back after it. Settings are written through setSettings and checked both through
 * getSettings and by reading settings.xml directly.
 */
package quasara.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ges.common.xml.DocNode;
import ges.common.xml.XmlDoc;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuasaraUtilsTest {

	@TempDir
	Path home;

	private String oldHome;

	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void userDirIsCreated() {
		File userDir = new File(QuasaraUtils.getUserDir());
		// The user folder is .quasara below user.home and exists after the first call.
		assertEquals(home.resolve(".quasara").toFile(), userDir);
		assertTrue(userDir.isDirectory());

		// callers use "scan" and "Scan" for the same folder
		File scan = new File(QuasaraUtils.getUserDir("scan"));
		assertTrue(scan.isDirectory());
		assertEquals(scan, new File(QuasaraUtils.getUserDir("Scan")));
	}

	@Test
	void settingsSectionIsWrittenAndReadBack() throws Exception {
		DocNode other = QuasaraUtils.getSettings("other");
		other.setValue("a", "1");
		QuasaraUtils.setSettings(other);

		// the main window keeps its bounds as BatchViewer.saveSettings does; the second save replaces the first
		for (int x : new int[] { 10, 20 }) {
			DocNode scannen = QuasaraUtils.getSettings("scannen");
			DocNode bounds = scannen.findNode("bounds", true);
			bounds.setValue("x", x);
			bounds.setValue("y", 30);
			bounds.setValue("width", 1000);
			bounds.setValue("height", 800);
			QuasaraUtils.setSettings(scannen);
		}

		DocNode bounds = QuasaraUtils.getSettings("scannen").findNode("bounds");
		// Only the second save's x of 20 remains; y, width and height were the same in both saves.
		assertEquals(20, bounds.getInteger("x"));
		assertEquals(30, bounds.getInteger("y"));
		assertEquals(1000, bounds.getInteger("width"));
		assertEquals(800, bounds.getInteger("height"));

		XmlDoc file = new XmlDoc(new File(QuasaraUtils.getUserDir(), "settings.xml"));
		// Two root children, other and scannen: saving scannen twice did not add a second section,
		// and saving it did not drop other.
		assertEquals(2, file.Root.getChildNodeCount());
		assertEquals("1", file.Root.findNode("other").getValue("a"));
	}
}
