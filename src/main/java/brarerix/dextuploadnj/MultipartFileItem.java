/*
 * Wraps one parsed file part together with the upload environment and exposes it as a FileItem.
 * Every save overload funnels into the four-argument saveAs, which moves or copies the part's
 * temporary file into a directory and records the resulting absolute path. The recorded path
 * matters after a move. Once the temporary file is gone, currentFile falls back to the last saved
 * file, which is the file that size queries and get then read. Content bytes can be cached in
 * memory by get(true) until removeCache is called.
 */
package brarerix.dextuploadnj;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * Multipart 파일 항목
 */
public class MultipartFileItem implements FileItem {

	/**
	 * Read on every call, so changes to eligible types or the default repository apply to items
	 * already created.
	 */
	private final Environment environment;
	private final MultipartItem item;
	private FileCopyOption fileCopyOption;
	/**
	 * Null until the first successful saveAs; each later save replaces it.
	 */
	private String lastSavedFilePath;
	/**
	 * Set only by get(true); once set, get returns it even if the file on disk changes.
	 */
	private byte[] cache;

	/**
	 * 생성자
	 * @param environment 업로드 환경
	 * @param item 분석된 파일 파트
	 */
	public MultipartFileItem(Environment environment, MultipartItem item) {
		this.environment = environment;
		this.item = item;
		setFileCopyOption(FileCopyOption.Move);
	}

	public String getFieldName() {
		return item.getFieldName();
	}

	public MultipartType getItemType() {
		return item.getItemType();
	}

	public String getFieldHeader(String name) {
		return item.getHeaders().get(name);
	}

	public String getCharset() {
		return item.getCharset();
	}

	public String getFilename() {
		return item.getFilename();
	}

	public String getFilenameWithoutExtension() {
		return NJIoUtil.getFilenameWithoutExtension(getFilename());
	}

	public String getExtension() {
		// Takes the text after the last dot: "a.tar.gz" gives "gz" and "README" gives "".
		int dot = getFilename().lastIndexOf('.');
		return dot < 0 ? "" : getFilename().substring(dot + 1);
	}

	public String getContentType() {
		return item.getContentType();
	}

	public boolean isEmpty() {
		// A part counts as empty when it has no filename or when its received size is 0; such
		// parts are never eligible.
		return NJStringUtil.isNullOrEmtpy(getFilename()) || getOriginalFileSize() == 0;
	}

	public boolean isEligibleFile() {
		if (isEmpty()) {
			return false;
		}
		String eligible = environment.getEligibleContentTypes();
		// A null or empty list of eligible types lets every non-empty file through.
		if (NJStringUtil.isNullOrEmtpy(eligible)) {
			return true;
		}
		if (getContentType() == null) {
			return false;
		}
		// Parameters such as "; charset=..." are not part of the comparison.
		String type = getContentType().split(";")[0].trim();
		for (String listed : eligible.split(",")) {
			if (listed.trim().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	public String getTempFilePath() {
		return getTempFile() == null ? null : getTempFile().getAbsolutePath();
	}

	public File getTempFile() {
		return item.getTempFile();
	}

	public long getFileSize() {
		// After a copy the temporary file still exists and is measured; after a move the size
		// comes from the last saved file.
		File current = currentFile();
		return current == null ? 0 : current.length();
	}

	public long getOriginalFileSize() {
		return item.getSize();
	}

	public String getLastSavedFilePath() {
		return lastSavedFilePath;
	}

	public String getLastSavedFilename() {
		return lastSavedFilePath == null ? null : new File(lastSavedFilePath).getName();
	}

	public void deleteTempFile() {
		if (getTempFile() != null && getTempFile().exists()) {
			getTempFile().delete();
		}
	}

	public FileCopyOption getFileCopyOption() {
		return fileCopyOption;
	}

	public void setFileCopyOption(FileCopyOption fileCopyOption) {
		this.fileCopyOption = fileCopyOption;
	}

	public String saveAs(String targetDirectoryPath, String targetFilename, boolean overwrite, boolean copy) {
		File temp = getTempFile();
		// After a move the temporary file no longer exists, so a second save of a moved item fails
		// here.
		if (temp == null || !temp.exists()) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.MultipartFileItem.saveAs] The file can not be saved because there is no temporary file.");
		}

		// Made absolute so that getParentFile is non-null even when the directory path is empty or
		// relative.
		File target = new File(targetDirectoryPath, targetFilename).getAbsoluteFile();
		File dir = target.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new DEXTUploadNJException(
					String.format("[DEXTNJ.MultipartFileItem.saveAs] The directory(%s) could not be created.", dir.getPath()));
		}

		if (!overwrite) {
			// An existing name is kept, and the file goes under the next free name: name(1).ext, name(2).ext...
			String base = NJIoUtil.getFilenameWithoutExtension(targetFilename);
			// When base is "report" for "report.pdf", extension is ".pdf", so with report.pdf and
			// report(1).pdf present the loop settles on report(2).pdf.
			String extension = targetFilename.substring(base.length());
			for (int i = 1; target.exists(); i++) {
				target = new File(dir, base + "(" + i + ")" + extension);
			}
		}

		try {
			if (copy) {
				// REPLACE_EXISTING serves overwrite=true; with overwrite=false the loop has
				// already chosen a name that did not exist at the time of the check.
				Files.copy(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new DEXTUploadNJException(
					String.format("[DEXTNJ.MultipartFileItem.saveAs] The file could not be saved to %s.", target.getPath()), e);
		}

		// Recorded only after the move or copy succeeds, so a failed save keeps the earlier path.
		lastSavedFilePath = target.getAbsolutePath();
		return lastSavedFilePath;
	}

	public String saveAs(String targetDirectoryPath, String targetFilename, boolean overwrite) {
		// The item's FileCopyOption decides between copy and move, and the constructor sets Move.
		return saveAs(targetDirectoryPath, targetFilename, overwrite, FileCopyOption.Copy == getFileCopyOption());
	}

	public String saveAs(String targetDirectoryPath, String targetFilename) {
		return saveAs(targetDirectoryPath, targetFilename, false);
	}

	public String saveAs(String targetFilename, boolean overwrite, boolean copy) {
		// getDefaultRepository throws when the environment has no default repository, before any
		// file is touched.
		return saveAs(getDefaultRepository(), targetFilename, overwrite, copy);
	}

	public String saveAs(String targetFilename, boolean overwrite) {
		return saveAs(getDefaultRepository(), targetFilename, overwrite);
	}

	public String saveAs(String targetFilename) {
		return saveAs(targetFilename, false);
	}

	public String save(String targetDirectoryPath, boolean overwrite, boolean copy) {
		// Uses the client's filename as sent.
		return saveAs(targetDirectoryPath, getFilename(), overwrite, copy);
	}

	public String save(String targetDirectoryPath, boolean overwrite) {
		return saveAs(targetDirectoryPath, getFilename(), overwrite);
	}

	public String save(String targetDirectoryPath) {
		return save(targetDirectoryPath, false);
	}

	public String save(boolean overwrite, boolean copy) {
		return save(getDefaultRepository(), overwrite, copy);
	}

	public String save(boolean overwrite) {
		return save(getDefaultRepository(), overwrite);
	}

	public String save() {
		return save(false);
	}

	public byte[] get(boolean caching) {
		// A cached array is returned whatever the caching argument is.
		if (cache != null) {
			return cache;
		}
		File current = currentFile();
		if (current == null) {
			throw new DEXTUploadNJException("[DEXTNJ.MultipartFileItem.get] There is no file to read.");
		}
		try {
			// Reads the whole file into memory.
			byte[] bytes = Files.readAllBytes(current.toPath());
			if (caching) {
				cache = bytes;
			}
			return bytes;
		} catch (IOException e) {
			throw new DEXTUploadNJException("[DEXTNJ.MultipartFileItem.get] The file could not be read.", e);
		}
	}

	public boolean isCached() {
		return cache != null;
	}

	public void removeCache() {
		cache = null;
	}

	public String summary() {
		// Locale.ROOT keeps the formatted size independent of the default locale.
		return String.format(Locale.ROOT, "field=%s, filename=%s, contentType=%s, size=%d, temp=%s",
				getFieldName(), getFilename(), getContentType(), getOriginalFileSize(), getTempFilePath());
	}

	/**
	 * 항목의 현재 파일 반환: 임시 파일, 이동한 뒤에는 마지막 저장 파일
	 * @return 현재 파일, 없으면 null
	 */
	private File currentFile() {
		if (getTempFile() != null && getTempFile().exists()) {
			return getTempFile();
		}
		return lastSavedFilePath == null ? null : new File(lastSavedFilePath);
	}

	/**
	 * 환경의 기본 저장소 경로 반환
	 * @return 기본 저장소 경로
	 */
	private String getDefaultRepository() {
		if (NJStringUtil.isNullOrEmtpy(environment.getDefaultRepository())) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.MultipartFileItem.getDefaultRepository] The defaultRepository of the environment is not set.");
		}
		return environment.getDefaultRepository();
	}
}
