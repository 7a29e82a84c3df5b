/*
 * Checks that Tools.newId gives distinct ids made of letters, digits and hyphens under concurrent
 * calls, and that VectorExt sorts on addSorted and finds by equal value.
 */
package ges.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void newIdsAreUniqueFileNameStems() throws Exception {
		Set<String> ids = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int j = 0; j < 1000; j++) {
					try {
						ids.add(Tools.newId());
					} catch (MacAddressException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 4 threads × 1000 calls = 4000; the set absorbs duplicates, so any repeated id lowers the
		// count.
		assertEquals(4000, ids.size());
		assertTrue(ids.stream().allMatch(id -> id.matches("[0-9A-Za-z-]+")));
	}

	@Test
	void vectorExtFindsByNameAndAddsSorted() {
		VectorExt<String> groups = new VectorExt<>();
		groups.addSorted("PUBLIC");
		groups.addSorted("ADMIN");
		groups.addSorted("OFFICE");

		assertEquals(List.of("ADMIN", "OFFICE", "PUBLIC"), groups);
		// find gives the index after sorting, and -1 for an absent value.
		assertEquals(2, groups.find("PUBLIC"));
		assertEquals(-1, groups.find("GAST"));
	}
}
