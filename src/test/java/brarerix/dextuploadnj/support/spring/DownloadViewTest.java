/*
 * Exercises the Spring download views by rendering each one into a mock servlet response and
 * checking status, headers and body. Files are written under a per-test temporary folder through
 * file(), render() calls View.render with a null model, and zipEntries() reads a zip body back
 * into its entry names in order. Most tests end with a failure case through assertThrows, which
 * expects a DEXTUploadNJException from rendering. Several tests render the same view more than
 * once and change one setter in between, so the order of those steps matters.
 */
package brarerix.dextuploadnj.support.spring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brarerix.dextuploadnj.DEXTUploadNJException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.View;

public class DownloadViewTest {

	/**
	 * TemporaryFolder creates a fresh root before each test and deletes it afterwards, so files
	 * written by file() never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The name may hold slashes, as in "sub/b.txt", which is why parent directories are created
	 * first; content uses the platform default charset, which is harmless for the ASCII strings
	 * written here.
	 */
	private File file(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	private static MockHttpServletResponse render(View view, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The model is null, so everything a view needs must come from its constructor and
		// setters.
		view.render(null, request, response);
		return response;
	}

	/**
	 * Passes only when rendering throws DEXTUploadNJException; any other exception escapes and
	 * fails the test, and a normal return reaches fail().
	 */
	private static void assertThrows(View view) throws Exception {
		try {
			render(view, new MockHttpServletRequest());
			fail("DEXTUploadNJException expected");
		} catch (DEXTUploadNJException expected) {
		}
	}

	private static List<String> zipEntries(MockHttpServletResponse response) throws IOException {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			// Entries are read in stream order, so comparing against a list also checks the order
			// in which the view wrote them.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	@Test
	public void fileViewSendsBodyAndHeaders() throws Exception {
		DEXTUploadNJFileDownloadView view = new DEXTUploadNJFileDownloadView(file("a.txt", "0123456789"), "내 보고서.txt", "text/plain");
		view.setCharsetName("UTF-8");
		MockHttpServletResponse response = render(view, new MockHttpServletRequest());

		assertEquals(200, response.getStatus());
		assertEquals("0123456789", response.getContentAsString());
		assertTrue(response.getContentType().startsWith("text/plain"));
		assertEquals(10, response.getContentLength());
		// The expected value is the UTF-8 bytes of the Korean name percent-encoded, with the space
		// as %20 and the ASCII extension left as is.
		assertEquals("attachment; filename=\"%EB%82%B4%20%EB%B3%B4%EA%B3%A0%EC%84%9C.txt\"", response.getHeader("Content-Disposition"));
		// 86400 seconds is one day.
		assertEquals("max-age=86400", response.getHeader("Cache-Control"));
	}

	@Test
	public void fileViewAnswers304ToMatchingValidators() throws Exception {
		DEXTUploadNJFileDownloadView view = new DEXTUploadNJFileDownloadView(file("a.txt", "0123456789"));
		MockHttpServletResponse first = render(view, new MockHttpServletRequest());

		MockHttpServletRequest byDate = new MockHttpServletRequest();
		// The validators are copied from the first response, so this request describes exactly the
		// copy the client already holds.
		byDate.addHeader("If-Modified-Since", first.getHeader("Last-Modified"));
		MockHttpServletResponse notModified = render(view, byDate);
		assertEquals(304, notModified.getStatus());
		assertEquals(0, notModified.getContentAsByteArray().length);

		MockHttpServletRequest byTag = new MockHttpServletRequest();
		byTag.addHeader("If-None-Match", first.getHeader("ETag"));
		assertEquals(304, render(view, byTag).getStatus());

		// With client caching off, the same If-None-Match no longer yields 304 and no ETag is sent
		// at all.
		view.setUseClientCache(false);
		MockHttpServletResponse uncached = render(view, byTag);
		assertEquals(200, uncached.getStatus());
		assertFalse(uncached.containsHeader("ETag"));
	}

	@Test
	public void fileViewAnswersWeakRanges() throws Exception {
		DEXTUploadNJFileDownloadView view = new DEXTUploadNJFileDownloadView(file("a.txt", "0123456789"), null, null, true, false);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("Range", "bytes=2-4");
		// With the flags this constructor form is given, a Range request still gets the whole file
		// with 200 until weak ranges are allowed.
		assertEquals(200, render(view, request).getStatus());

		view.setAllowingWeakRange(true);
		MockHttpServletResponse partial = render(view, request);
		assertEquals(206, partial.getStatus());
		assertEquals("bytes 2-4/10", partial.getHeader("Content-Range"));
		// The range is inclusive: offsets 2, 3 and 4 of "0123456789" give "234".
		assertEquals("234", partial.getContentAsString());
		assertEquals("inline; filename=\"a.txt\"", partial.getHeader("Content-Disposition"));

		MockHttpServletRequest suffix = new MockHttpServletRequest();
		suffix.addHeader("Range", "bytes=-3");
		// A suffix range counts from the end: the last 3 of 10 bytes are offsets 7 to 9, "789".
		assertEquals("789", render(view, suffix).getContentAsString());

		MockHttpServletRequest outside = new MockHttpServletRequest();
		outside.addHeader("Range", "bytes=10-");
		MockHttpServletResponse unsatisfiable = render(view, outside);
		// Offset 10 is past the last byte, offset 9, so the range cannot be met and the reply
		// names only the total length.
		assertEquals(416, unsatisfiable.getStatus());
		assertEquals("bytes */10", unsatisfiable.getHeader("Content-Range"));
	}

	@Test
	public void fileViewRemovesFileAfterDownloadingAndRejectsNullFile() throws Exception {
		File file = file("a.txt", "0123456789");
		render(new DEXTUploadNJFileDownloadView(file, null, null, false, false, true), new MockHttpServletRequest());
		// This constructor form is expected to delete the file once it has been sent.
		assertFalse(file.exists());

		assertThrows(new DEXTUploadNJFileDownloadView());
		// The render above deleted the file, so this view points at a missing file and must throw
		// as well.
		assertThrows(new DEXTUploadNJFileDownloadView(file));
	}

	@Test
	public void streamViewSendsStream() throws Exception {
		boolean[] closed = new boolean[1];
		// close() is overridden only to record whether the view closed the stream.
		ByteArrayInputStream stream = new ByteArrayInputStream("stream body".getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		MockHttpServletResponse inline = render(new DEXTUploadNJStreamDownloadView(stream, "s.txt", "text/plain", true, 4096, true),
				new MockHttpServletRequest());
		assertEquals("stream body", inline.getContentAsString());
		assertEquals("inline; filename=\"s.txt\"", inline.getHeader("Content-Disposition"));
		assertTrue(closed[0]);

		closed[0] = false;
		// ByteArrayInputStream.reset() returns to the mark, which is the start here, so the same
		// bytes can be sent again.
		stream.reset();
		MockHttpServletResponse attachment = render(new DEXTUploadNJStreamDownloadView(stream, "s.txt"), new MockHttpServletRequest());
		assertEquals("attachment; filename=\"s.txt\"", attachment.getHeader("Content-Disposition"));
		assertEquals("application/octet-stream", attachment.getContentType());
		// The two-argument form is expected to leave the stream open and fall back to an
		// octet-stream type with an attachment disposition.
		assertFalse(closed[0]);

		// Given only a stream and no name, the view is expected to throw.
		assertThrows(new DEXTUploadNJStreamDownloadView(stream));
	}

	@Test
	public void filesToZipViewSendsZipAndRemovesIt() throws Exception {
		File zips = folder.newFolder("zips");
		DEXTUploadNJFilesToZipDownloadView view = new DEXTUploadNJFilesToZipDownloadView(
				Arrays.asList(file("report.final.txt", "r"), file("sub/b.txt", "b").getParentFile()));
		view.setTempZipRepositoryPath(zips.getPath());
		MockHttpServletResponse response = render(view, new MockHttpServletRequest());

		// The directory in the list contributes its own name as a prefix, so its file appears as
		// "sub/b.txt".
		assertEquals(Arrays.asList("report.final.txt", "sub/b.txt"), zipEntries(response));
		// The expected zip name follows the first file with only its last extension replaced:
		// "report.final.txt" becomes "report.final.zip".
		assertEquals("attachment; filename=\"report.final.zip\"", response.getHeader("Content-Disposition"));
		assertEquals("application/x-zip-compressed", response.getContentType());
		// The temporary zip is expected to be gone from its repository once sent.
		assertEquals(0, zips.list().length);

		assertThrows(new DEXTUploadNJFilesToZipDownloadView(new ArrayList<File>()));
	}

	@Test
	public void directoryToZipViewLeavesOutHiddenFiles() throws Exception {
		file("dir/a.txt", "a");
		// A dot-file that the view is expected to leave out of the archive.
		file("dir/.hidden", "h");
		file("dir/sub/b.txt", "b");
		DEXTUploadNJDirectoryToZipDownloadView view = new DEXTUploadNJDirectoryToZipDownloadView(new File(folder.getRoot(), "dir").getPath());
		// Without the target directory name, entry names are relative to dir.
		assertEquals(Arrays.asList("a.txt", "sub/b.txt"), zipEntries(render(view, new MockHttpServletRequest())));

		view.setIncludeTargetDirName(true);
		MockHttpServletResponse response = render(view, new MockHttpServletRequest());
		assertEquals(Arrays.asList("dir/a.txt", "dir/sub/b.txt"), zipEntries(response));
		assertEquals("attachment; filename=\"dir.zip\"", response.getHeader("Content-Disposition"));
		// The zip built for the download no longer exists once the response is written.
		assertFalse(view.getFile().exists());

		assertThrows(new DEXTUploadNJDirectoryToZipDownloadView(new File(folder.getRoot(), "missing").getPath()));
	}

	@Test
	public void zipViewSendsZipOfEntries() throws Exception {
		DEXTUploadNJZipDownloadView view = new DEXTUploadNJZipDownloadView(Arrays.asList(file("a.txt", "a"), file("b.txt", "b")), "both.zip");
		MockHttpServletResponse response = render(view, new MockHttpServletRequest());

		assertEquals(Arrays.asList("a.txt", "b.txt"), zipEntries(response));
		assertEquals("attachment; filename=\"both.zip\"", response.getHeader("Content-Disposition"));
		assertFalse(view.getFile().exists());

		assertThrows(new DEXTUploadNJZipDownloadView());
	}

	@Test
	public void bufferSizeOutside4KBTo4MBThrows() {
		DEXTUploadNJStreamDownloadView view = new DEXTUploadNJStreamDownloadView();
		// 4095 is one byte below 4 KB and 4194305 one byte above 4 MB, so both bounds are checked
		// from outside.
		for (int size : new int[] { 4 * 1024 - 1, 4 * 1024 * 1024 + 1 }) {
			try {
				view.setDownloadStreamBufferSize(size);
				fail("DEXTUploadNJException expected");
			} catch (DEXTUploadNJException expected) {
			}
		}
	}
}
