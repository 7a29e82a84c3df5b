/*
 * Exercises XmlDoc and DocNode: path lookup that can create missing nodes, defaults for absent
 * values, replacing versus appending child values, deep copies, and a save, reload, edit and
 * write-back cycle in a temp folder.
 */
package ges.common.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlDocTest {

	@Test
	void pathIsFoundOrCreated() throws Exception {
		XmlDoc doc = new XmlDoc();
		// Without the create flag, a missing path gives null rather than a new node.
		assertNull(doc.Root.findNode("barcode/settings"));

		doc.Root.findNode("barcode/settings", true).setValue("code39", true);
		doc.Root.findNode("barcode/listRegio", true);

		assertTrue(doc.Root.findNode("barcode/settings").getBoolean("code39"));
		// Both calls share the one created barcode node, so the root has one child and that child
		// has two.
		assertEquals(1, doc.Root.getChildNodeCount());
		assertEquals(2, doc.Root.findNode("barcode").getChildNodeCount());
	}

	@Test
	void missingValuesGiveDefaults() throws Exception {
		DocNode page = new XmlDoc().Root.addNode("page");
		assertEquals("", page.getValue("preview"));
		assertNull(page.getValueDefault("barcode", null));
		assertFalse(page.getBoolean("back"));
		assertTrue(page.getBooleanDefault("back", true));
		assertEquals(0, page.getInteger("x"));
		assertEquals(25, page.getIntegerDefault("thumb_size", 25));
		assertEquals("", page.getAttribute("FILETYPE"));
		// Reading a child by index past the end throws instead of returning null.
		assertThrows(XmlDocException.class, () -> page.getChildNode(0));

		// A null value is stored and read back as an empty string.
		page.setValue("quasaraPDFAJpegQ", (String) null);
		assertEquals("", page.getValue("quasaraPDFAJpegQ"));
		page.setValue("x", "abc");
		// A non-numeric value makes getInteger throw rather than fall back to 0.
		assertThrows(XmlDocException.class, () -> page.getInteger("x"));
	}

	@Test
	void setValueReplacesAndAddValueAppends() throws Exception {
		DocNode scan = new XmlDoc().Root.addNode("scan");
		scan.setValue("dpi", "200");
		scan.setValue("dpi", "300");
		scan.addValue("item", 1);
		scan.addValue("item", 2);

		// dpi set twice stays one child; each addValue appends, so 1 + 2 = 3 children, the last
		// holding 2.
		assertEquals(3, scan.getChildNodeCount());
		assertEquals("300", scan.getValue("dpi"));
		assertEquals("2", scan.getChildNode(2).getNodeValue());
	}

	@Test
	void copyNodeIsDeep() throws Exception {
		XmlDoc batch = new XmlDoc();
		DocNode doc = batch.Root.addNode("doc");
		doc.addNode("page").setValue("file", "a.tif");

		// Later edits to the source and its removal leave the copy unchanged.
		DocNode copy = new XmlDoc().Root.copyNode(doc);
		doc.getChildNode(0).setValue("file", "b.tif");
		doc.remove();

		assertEquals("a.tif", copy.getChildNode(0).getValue("file"));
		assertEquals(0, batch.Root.getChildNodeCount());
	}

	@Test
	void saveLoadAndSaveFileBack(@TempDir Path dir) throws Exception {
		File file = dir.resolve("BatchList.xml").toFile();
		XmlDoc doc = new XmlDoc();
		for (String name : new String[] { "a", "b" }) {
			DocNode d = doc.Root.addNode("doc");
			d.setAttribute("FILETYPE", "pdf");
			d.addNode("page").setValue("file", name + ".tif");
		}
		doc.saveToFilePretty(file.getPath());

		XmlDoc loaded = new XmlDoc(file);
		assertEquals("pdf", loaded.Root.getChildNode(1).getAttribute("FILETYPE"));
		loaded.Root.getChildNode(0).remove();
		// saveFileBack writes to the file the document was loaded from.
		loaded.saveFileBack();

		XmlDoc back = new XmlDoc();
		back.loadFromFile(file.getPath());
		assertEquals(1, back.Root.getChildNodeCount());
		assertEquals("b.tif", back.Root.findNode("doc/page").getValue("file"));
		// Only BatchList.xml is left in the folder, so saving leaves no extra files beside it.
		assertArrayEquals(new String[] { "BatchList.xml" }, dir.toFile().list());
	}
}
