/*
 * Builds a settings file with barcode reading switched on and checks which codes
 * BarcodeProcessor.getBarcode returns for pages drawn with BarcodeSeparationTest.codePage. The
 * cases cover a code found twice, include and exclude lists, patterns and number ranges, the
 * separator-sheet setting, and reading regions.
 */
package quasara.scan.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import quasara.scan.viewer.util.ScanSettings;

/** What BarcodeProcessor reads from a page (through BarcodeReader and the Tasman stand-in) with the settings. */
class BarcodeReadingTest {

	/** Settings file with barcode reading active (Code 39, east) at 100 dpi, plus the given barcode and root nodes. */
	private static ScanSettings settings(String barcode, String root) throws Exception {
		// Each call writes into a fresh batch folder; load() must run before the settings are
		// used.
		File file = new File(ViewerFixture.newBatchDir(), "s.keydoxscan");
		Files.writeString(file.toPath(), "<root><scan><dpi>100</dpi></scan><barcode><active>true</active><settings>"
				+ "<readEast>true</readEast><code39>true</code39></settings>" + barcode + "</barcode>" + root + "</root>");
		ScanSettings settings = new ScanSettings(file);
		settings.load();
		return settings;
	}

	@Test
	void aCode39CodeReadByBothReadersIsGivenOnce() throws Exception {
		File page = BarcodeSeparationTest.codePage(ViewerFixture.newBatchDir(), "p.jpg", "DOC1@545");
		assertEquals(List.of("DOC1"), new BarcodeProcessor(settings("", "")).getBarcode(page));
	}

	@Test
	void listsPatternsAndRangesFilterButTheSeparatorSheetPasses() throws Exception {
		ScanSettings settings = settings("<listIncludes><item><name>i</name><value>INV.*|DOC.*</value></item></listIncludes>"
				+ "<listExcludes><item><name>e</name><value>DOC-1.*</value></item></listExcludes>",
				"<barcodePatterns><pattern>[A-Z]+-[0-9]+</pattern><range><from>100</from><to>199</to></range></barcodePatterns>");
		File page = BarcodeSeparationTest.codePage(ViewerFixture.newBatchDir(), "p.jpg", "INV-250@20", "DOC-120@210",
				"INV-150@400", "MISC-130@590", "INV150@780", "780707@970");
		// range, exclude list, -, include list, pattern, pattern
		assertEquals(List.of("INV-150"), new BarcodeProcessor(settings).getBarcode(page));
		// With the separator setting on, only 780707 is returned, although it fails the pattern
		// and the include list.
		settings.setBarcodeSeparator(true);
		assertEquals(List.of("780707"), new BarcodeProcessor(settings).getBarcode(page));
	}

	@Test
	void withRegionsActiveOnlyACodeInsideARegionIsRead() throws Exception {
		String region = "<listRegio><item><x>0</x><y>0</y><w>210</w><h>60</h></item></listRegio>";
		// Both codes are drawn at x 150; IN1 at top 100 lies in the region, OUT1 at top 1000 does
		// not.
		File page = BarcodeSeparationTest.codePage(ViewerFixture.newBatchDir(), "p.jpg", "IN1@100", "OUT1@1000");
		assertEquals(List.of("IN1"), new BarcodeProcessor(settings("<regioActive>true</regioActive>" + region, "")).getBarcode(page));
		// Without regioActive the region list is ignored and both codes are read.
		assertEquals(2, new BarcodeProcessor(settings(region, "")).getBarcode(page).size());
	}
}
