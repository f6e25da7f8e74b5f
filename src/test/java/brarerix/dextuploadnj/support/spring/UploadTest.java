/*
 * Runs multipart bodies built by multipart() through DEXTUploadNJMultipartResolver or
 * DEXTUploadNJSpringExtensionUploadFilter and checks the parameters and MultipartFile items they
 * expose. setUp gives each test a fresh resolver whose environment points the temp repository at a
 * folder the tests can list, so a test can count the temp files left behind. The tests cover
 * cleanup after success, after a cut-off body and after a failing filter chain, as well as
 * compact-mode filtering, saving under a free name and binding into a value object.
 */
package brarerix.dextuploadnj.support.spring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brarerix.dextuploadnj.Environment;
import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.support.spring.client.DEXTUploadX5SingleVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class UploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File temp;
	private DEXTUploadNJMultipartResolver resolver;

	@Before
	public void setUp() throws IOException {
		// The tests list this folder afterwards, so an empty listing shows every temp file was
		// deleted.
		temp = folder.newFolder("temp");
		Environment env = new Environment();
		env.setTempRepository(temp.getPath());
		env.setDefaultRepository(new File(folder.getRoot(), "store").getPath());
		resolver = new DEXTUploadNJMultipartResolver();
		resolver.setEnvironment(env);
	}

	/** Builds a multipart/form-data POST; each part is {field, filename or null, content type, content}. */
	static MockHttpServletRequest multipart(String[]... parts) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] part : parts) {
			// Each part opens with the boundary line; a filename and Content-Type are added only
			// when part[1] is not null, which makes the rest plain form fields.
			StringBuilder head = new StringBuilder("--XyZ\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"');
			if (part[1] != null) {
				head.append("; filename=\"").append(part[1]).append("\"\r\nContent-Type: ").append(part[2]);
			}
			// A blank line separates part headers from content, and CRLF ends the content before
			// the next boundary; all text is encoded as UTF-8.
			body.write(head.append("\r\n\r\n").append(part[3]).append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter, boundary plus two dashes, ends the body; tests strip it to
		// simulate a cut-off upload.
		body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		// The boundary named here must match the XyZ written into the body.
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setContent(body.toByteArray());
		return request;
	}

	@Test
	public void resolverDeliversFilesAndFieldsAndCleansUp() throws IOException {
		MultipartHttpServletRequest request = resolver.resolveMultipart(multipart(
				new String[] { "file", "a.txt", "text/plain", "alpha" },
				new String[] { "file", "b.txt", "text/plain", "bravo" },
				new String[] { "title", null, null, "hello" }));

		assertEquals("hello", request.getParameter("title"));
		// Both file parts share the field name "file" and come back in the order they were sent.
		List<MultipartFile> files = request.getFiles("file");
		assertEquals(2, files.size());
		assertEquals("a.txt", files.get(0).getOriginalFilename());
		assertArrayEquals("alpha".getBytes(), files.get(0).getBytes());
		assertArrayEquals("bravo".getBytes(), StreamUtils.copyToByteArray(files.get(1).getInputStream()));

		File dest = folder.newFile("dest.txt");
		Files.write(dest.toPath(), "old content".getBytes());
		// transferTo is expected to replace an existing destination, so "old content" is gone
		// afterwards.
		files.get(0).transferTo(dest);
		assertEquals("alpha", new String(Files.readAllBytes(dest.toPath())));

		// The second file was never transferred, so its temp file still exists until
		// cleanupMultipart removes it.
		File remaining = ((FileItem)files.get(1)).getTempFile();
		assertTrue(remaining.exists());
		resolver.cleanupMultipart(request);
		assertFalse(remaining.exists());

		// A body cut off after a whole file part fails, and that part's temp file goes too.
		MockHttpServletRequest cut = multipart(new String[] { "file", "a.txt", "text/plain", "alpha" });
		// Stripping the closing delimiter and appending a second file part that never ends leaves
		// the parser inside an unfinished part.
		cut.setContent((new String(cut.getContentAsByteArray()).replace("--XyZ--\r\n", "")
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"b.txt\"\r\n\r\ncut").getBytes());
		try {
			resolver.resolveMultipart(cut);
			fail();
		} catch (MultipartException e) {
			// The temp folder must be empty: neither the finished first part nor the partial
			// second one may leave a file behind.
			assertEquals(0, temp.list().length);
		}
	}

	@Test
	public void compactModeDropsIneligibleAndEmptyFiles() throws IOException {
		resolver.getEnvironment().setCompact(true);
		resolver.getEnvironment().setEligibleContentTypes("application/pdf, text/plain");
		// The first type differs in case and adds a charset parameter yet is expected to match
		// text/plain; the second type is not listed, and the third part has an empty filename and
		// no content.
		MultipartHttpServletRequest request = resolver.resolveMultipart(multipart(
				new String[] { "file", "a.txt", "TEXT/PLAIN; charset=UTF-8", "alpha" },
				new String[] { "file", "x.exe", "application/octet-stream", "MZ" },
				new String[] { "file", "", "application/octet-stream", "" }));

		List<MultipartFile> files = request.getFiles("file");
		assertEquals(1, files.size());
		assertEquals("a.txt", files.get(0).getOriginalFilename());
		// Only the kept file's temp file remains; the dropped parts' temp files must already be
		// deleted.
		assertEquals(1, temp.list().length);
	}

	@Test
	public void saveWithoutOverwriteTakesNextFreeName() throws IOException {
		MultipartHttpServletRequest request = resolver.resolveMultipart(multipart(
				new String[] { "file", "a.txt", "text/plain", "first" },
				new String[] { "file", "a.txt", "text/plain", "second" }));
		List<MultipartFile> files = request.getFiles("file");
		FileItem first = (FileItem)files.get(0);
		FileItem second = (FileItem)files.get(1);

		// The first save takes the plain name; the second finds a.txt taken and is expected to get
		// a(1).txt.
		assertEquals("a.txt", new File(first.save()).getName());
		assertEquals("a(1).txt", new File(second.save()).getName());
		assertEquals("second", new String(second.get(false)));
		// "second" is 6 bytes.
		assertEquals(6, second.getFileSize());
		// Saving is expected to move the content out of the temp file, which no longer exists.
		assertFalse(second.getTempFile().exists());
	}

	@Test
	public void filterWrapsMultipartRequestAndRemovesTempFilesAfterChain() throws Exception {
		DEXTUploadNJSpringExtensionUploadFilter filter = new DEXTUploadNJSpringExtensionUploadFilter();
		filter.init(new MockFilterConfig());
		List<ServletRequest> seen = new ArrayList<ServletRequest>();
		List<File> temps = new ArrayList<File>();

		filter.doFilter(multipart(new String[] { "file", "a.txt", "text/plain", "alpha" },
				new String[] { "title", null, null, "hello" }), new MockHttpServletResponse(), (req, res) -> {
			seen.add(req);
			DEXTUploadNJMultipartHttpServletRequest wrapped = (DEXTUploadNJMultipartHttpServletRequest)req;
			assertEquals("hello", wrapped.getParameter("title"));
			assertArrayEquals("alpha".getBytes(), wrapped.getFile("file").getBytes());
			assertNull(req.getAttribute("DEXTUploadNJExtensionFileUploadResult"));
			temps.add(((FileItem)wrapped.getFile("file")).getTempFile());
		});
		assertEquals(1, seen.size());
		// The temp file is gone once doFilter returns.
		assertFalse(temps.get(0).exists());

		// A chain that throws still has the temp files removed.
		try {
			filter.doFilter(multipart(new String[] { "file", "a.txt", "text/plain", "alpha" }), new MockHttpServletResponse(), (req, res) -> {
				temps.add(((FileItem)((DEXTUploadNJMultipartHttpServletRequest)req).getFile("file")).getTempFile());
				// The chain fails after recording the temp file, to check that cleanup still runs
				// when an exception leaves the filter.
				throw new ServletException("controller failed");
			});
			fail();
		} catch (ServletException e) {
			assertFalse(temps.get(1).exists());
		}

		MockHttpServletRequest plain = new MockHttpServletRequest("GET", "/uploads");
		seen.clear();
		// A GET is not multipart, so the chain must get the very same request object, unwrapped.
		filter.doFilter(plain, new MockHttpServletResponse(), (req, res) -> seen.add(req));
		assertSame(plain, seen.get(0));
	}

	@Test
	public void filterAnswers400ToBrokenBody() throws Exception {
		DEXTUploadNJSpringExtensionUploadFilter filter = new DEXTUploadNJSpringExtensionUploadFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest request = multipart(new String[] { "file", "a.txt", "text/plain", "alpha" });
		// The body ends inside the first part with no closing boundary, so parsing fails.
		request.setContent("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\ncut".getBytes());
		MockHttpServletResponse response = new MockHttpServletResponse();
		List<ServletRequest> seen = new ArrayList<ServletRequest>();

		filter.doFilter(request, response, (req, res) -> seen.add(req));
		assertEquals(400, response.getStatus());
		// Once the filter has answered 400, the chain is never called.
		assertTrue(seen.isEmpty());
	}

	@Test
	public void x5SingleVoBindsFromWrappedRequest() throws IOException {
		MultipartHttpServletRequest request = resolver.resolveMultipart(multipart(
				new String[] { "DEXTUploadX5_ControlId", null, null, "ctl" },
				new String[] { "DEXTUploadX5_UniqueId", null, null, "u1" },
				new String[] { "DEXTUploadX5_Folder", null, null, "docs" },
				new String[] { "DEXTUploadX5_EXIFData", null, null, "exif" },
				new String[] { "DEXTUploadX5_MetaData", null, null, "meta" },
				new String[] { "DEXTUploadX5_FileData", "a.txt", "text/plain", "alpha" }));
		DEXTUploadX5SingleVO vo = new DEXTUploadX5SingleVO();
		// ServletRequestDataBinder binds parameters and, for a multipart request, its files as
		// well, matching each field name to a property of the value object.
		new ServletRequestDataBinder(vo).bind(request);

		assertEquals("ctl", vo.getDEXTUploadX5_ControlId());
		assertEquals("u1", vo.getDEXTUploadX5_UniqueId());
		assertEquals("docs", vo.getDEXTUploadX5_Folder());
		assertEquals("exif", vo.getDEXTUploadX5_EXIFData());
		assertEquals("meta", vo.getDEXTUploadX5_MetaData());
		assertArrayEquals("alpha".getBytes(), vo.getDEXTUploadX5_FileData().getBytes());
	}
}
