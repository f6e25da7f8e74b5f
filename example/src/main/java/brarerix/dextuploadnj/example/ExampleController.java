/*
 * Demonstrates the library from a Spring MVC controller. Uploaded files are written into one store
 * directory, taken from the system property example.store or a folder under java.io.tmpdir, which
 * is created when the controller is built. Uploads arrive either as resolved multipart parts or as
 * a bound DEXTUploadX5SingleVO, and each handler returns a plain-text report. Download handlers
 * build a fresh download view per request. Each view reads from the store: a single file, a
 * stream, a ZIP of chosen files, or a ZIP of the whole folder.
 */
package brarerix.dextuploadnj.example;

import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.support.spring.DEXTUploadNJDirectoryToZipDownloadView;
import brarerix.dextuploadnj.support.spring.DEXTUploadNJFileDownloadView;
import brarerix.dextuploadnj.support.spring.DEXTUploadNJFilesToZipDownloadView;
import brarerix.dextuploadnj.support.spring.DEXTUploadNJStreamDownloadView;
import brarerix.dextuploadnj.support.spring.client.DEXTUploadX5SingleVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.View;

/**
 * 예제 컨트롤러: 업로드 파일을 저장소(시스템 속성 example.store)에 저장하고 다운로드 뷰로 내려보냅니다.
 */
@Controller
public class ExampleController {

	/**
	 * Content type declared by both upload endpoints through produces, so their reports go out as
	 * UTF-8 plain text.
	 */
	private static final String TEXT = "text/plain;charset=UTF-8";

	/** 파일 저장소 */
	private final File store = new File(System.getProperty("example.store",
			new File(System.getProperty("java.io.tmpdir"), "dextuploadnj-example-store").getPath()));

	/**
	 * 생성자
	 */
	public ExampleController() {
		// Runs once per controller instance so that saving and zipping find the store directory;
		// the mkdirs result is ignored, so an existing directory is not an error.
		store.mkdirs();
	}

	/**
	 * 리졸버를 거친 업로드: 각 파일을 저장소에 저장합니다.
	 */
	@PostMapping(value = "/upload", produces = TEXT)
	@ResponseBody
	public String upload(@RequestParam("title") String title,
			@RequestParam(value = "file", required = false) List<MultipartFile> files) {
		StringBuilder answer = new StringBuilder("title: ").append(title).append('\n');
		// The file parameter is optional and comes in as null when no such part is sent, so the
		// loop then runs zero times and only the title line is returned.
		for (MultipartFile file : files == null ? Collections.<MultipartFile>emptyList() : files) {
			// Requires the multipart resolver to hand over parts that also implement FileItem; any
			// other MultipartFile fails this cast with ClassCastException.
			FileItem item = (FileItem)file;
			answer.append(item.summary()).append('\n');
			// Appends the path that save returns, so the report shows where each part actually
			// went.
			answer.append("saved: ").append(item.save(store.getPath())).append('\n');
		}
		return answer.toString();
	}

	/**
	 * 필터를 거친 업로드: DEXTUploadX5SingleVO 의 파일을 저장소로 옮깁니다.
	 */
	@PostMapping(value = "/uploads", produces = TEXT)
	@ResponseBody
	public String uploads(@ModelAttribute DEXTUploadX5SingleVO vo) throws IOException {
		MultipartFile file = vo.getDEXTUploadX5_FileData();
		File saved = new File(store, file.getOriginalFilename());
		// transferTo writes the bound part straight to the store, outside the FileItem save
		// methods.
		file.transferTo(saved);
		return "controlId: " + vo.getDEXTUploadX5_ControlId() + "\nuniqueId: " + vo.getDEXTUploadX5_UniqueId()
				+ "\nfolder: " + vo.getDEXTUploadX5_Folder() + "\nexifData: " + vo.getDEXTUploadX5_EXIFData()
				+ "\nmetaData: " + vo.getDEXTUploadX5_MetaData() + "\nfile: " + saved.getAbsolutePath() + "\n";
	}

	/**
	 * 저장된 파일 다운로드(부분 다운로드 허용)
	 */
	@GetMapping("/download")
	public View download(@RequestParam("name") String name,
			@RequestParam(value = "inline", defaultValue = "false") boolean inline) {
		DEXTUploadNJFileDownloadView view = new DEXTUploadNJFileDownloadView(stored(name), null, null, inline);
		view.setCharsetName("UTF-8");
		view.setAllowingWeakRange(true);
		return view;
	}

	/**
	 * 저장된 파일을 입력 스트림으로 다운로드(뷰가 스트림을 닫음)
	 */
	@GetMapping("/stream")
	public View stream(@RequestParam("name") String name) throws IOException {
		// The stream is opened here, so a missing stored file fails with FileNotFoundException
		// before any view exists; the download name is the bare last path segment of the request
		// parameter.
		DEXTUploadNJStreamDownloadView view = new DEXTUploadNJStreamDownloadView(new FileInputStream(stored(name)),
				new File(name).getName(), "application/octet-stream", true, 32768, true);
		view.setCharsetName("UTF-8");
		return view;
	}

	/**
	 * 저장된 파일들의 ZIP 다운로드
	 */
	@GetMapping("/zip/files")
	public View zipFiles(@RequestParam("name") List<String> names) {
		List<File> entries = new ArrayList<File>();
		for (String name : names) {
			// Each requested name goes through stored, so every ZIP entry comes from the store
			// directory itself.
			entries.add(stored(name));
		}
		DEXTUploadNJFilesToZipDownloadView view = new DEXTUploadNJFilesToZipDownloadView(entries);
		view.setCharsetName("UTF-8");
		return view;
	}

	/**
	 * 저장소 폴더의 ZIP 다운로드
	 */
	@GetMapping("/zip/folder")
	public View zipFolder() {
		// Zips the whole store directory, which therefore includes every file saved by either
		// upload endpoint.
		DEXTUploadNJDirectoryToZipDownloadView view = new DEXTUploadNJDirectoryToZipDownloadView(store.getPath());
		view.setCharsetName("UTF-8");
		return view;
	}

	/**
	 * 저장소 안의 파일 반환. 이름의 경로 부분은 버립니다.
	 */
	private File stored(String name) {
		// Keeps only the last path segment, e.g. "../x/a.txt" resolves to store/a.txt.
		return new File(store, new File(name).getName());
	}
}
