/*
 * Tests DirectoryTreeWalker paging: listFiles returns at most batchSize entries and a resumption
 * token, and each token resumes the walk until it is null.
 */
package pl.edu.sybeto.yadda.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryTreeWalkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Accepts every pathname, so nothing is filtered out.
	 */
	private static final FileFilter ANY_LEVEL = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return true;
		}
	};

	@Test
	public void batchesFollowedByTokensGiveEveryEntryOnceInOrder() throws Exception {
		File root = tmp.getRoot();
		tmp.newFile("a.txt");
		File d = tmp.newFolder("d");
		new File(d, "b.txt").createNewFile();
		new File(d, "c.txt").createNewFile();
		tmp.newFile("e.txt");

		DirectoryTreeWalker walker = new DirectoryTreeWalker();
		// Five entries (a.txt, d, b.txt, c.txt, e.txt) at two per batch give batches of 2, 2 and
		// 1.
		walker.setBatchSize(2);
		List<List<File>> batches = new ArrayList<List<File>>();
		DirectoryTreeWalker.Results results = walker.listFiles(root, null, ANY_LEVEL);
		batches.add(results.getFiles());
		// The walk ends when no token comes back, after the one-file last batch.
		while (results.getResumptionToken() != null) {
			results = walker.listFiles(results.getResumptionToken());
			batches.add(results.getFiles());
		}

		// the first batch ends on the directory d, the second on a file inside it
		assertEquals(Arrays.asList(
				Arrays.asList(new File(root, "a.txt"), d),
				Arrays.asList(new File(d, "b.txt"), new File(d, "c.txt")),
				Arrays.asList(new File(root, "e.txt"))), batches);
		// The expected order lists a directory before its contents and each file once, even where
		// a batch ends inside d.
		assertNull(results.getResumptionToken());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rootThatIsNoDirectoryIsRefused() throws Exception {
		// A plain file as the root is refused with IllegalArgumentException.
		new DirectoryTreeWalker().listFiles(tmp.newFile("plain"), null, ANY_LEVEL);
	}
}
