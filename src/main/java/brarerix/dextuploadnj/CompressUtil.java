package brarerix.dextuploadnj;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 파일과 디렉터리를 ZIP 파일로 압축하는 유틸리티
 */
public class CompressUtil {

	/**
	 * 디렉터리를 압축한 새 ZIP 파일을 임시 저장소에 만들어 반환합니다.
	 * @param dir 압축할 디렉터리
	 * @param includeTargetDirName 엔트리 이름 앞에 디렉터리 이름 포함 여부
	 * @param tempRepository ZIP 파일을 만들 디렉터리, null 이면 java.io.tmpdir
	 * @param charsetName 엔트리 이름 문자셋, null 이면 UTF-8
	 * @param includeHiddenFile 숨김 파일 포함 여부
	 * @param includeEmptyDirectory 빈 디렉터리 엔트리 포함 여부
	 * @return 만든 ZIP 파일
	 */
	public File zip(File dir, boolean includeTargetDirName, File tempRepository, String charsetName,
			boolean includeHiddenFile, boolean includeEmptyDirectory) {
		checkExists(dir);
		File zip = createZipFile(tempRepository);
		try (ZipOutputStream out = open(zip, charsetName)) {
			if (includeTargetDirName) {
				add(out, dir, dir.getName() + "/", includeHiddenFile, includeEmptyDirectory);
			} else {
				addChildren(out, dir, "", includeHiddenFile, includeEmptyDirectory);
			}
		} catch (IOException e) {
			throw failed(zip, e);
		}
		return zip;
	}

	/**
	 * 파일과 디렉터리 목록을 압축한 새 ZIP 파일을 임시 저장소에 만들어 반환합니다.
	 * @param entries 압축할 파일과 디렉터리
	 * @param tempRepository ZIP 파일을 만들 디렉터리, null 이면 java.io.tmpdir
	 * @param charsetName 엔트리 이름 문자셋, null 이면 UTF-8
	 * @param includeHiddenFile 숨김 파일 포함 여부
	 * @param includeEmptyDirectory 빈 디렉터리 엔트리 포함 여부
	 * @return 만든 ZIP 파일
	 */
	public File zip(List<File> entries, File tempRepository, String charsetName,
			boolean includeHiddenFile, boolean includeEmptyDirectory) {
		for (File entry : entries) {
			checkExists(entry);
		}
		File zip = createZipFile(tempRepository);
		try (ZipOutputStream out = open(zip, charsetName)) {
			for (File entry : entries) {
				if (includeHiddenFile || !entry.isHidden()) {
					add(out, entry, entry.isDirectory() ? entry.getName() + "/" : entry.getName(),
							includeHiddenFile, includeEmptyDirectory);
				}
			}
		} catch (IOException e) {
			throw failed(zip, e);
		}
		return zip;
	}

	/**
	 * 파일 또는 디렉터리를 추가합니다. 디렉터리 이름은 "/" 로 끝납니다.
	 * @return 엔트리를 하나라도 추가했으면 true
	 */
	private boolean add(ZipOutputStream out, File file, String name,
			boolean includeHiddenFile, boolean includeEmptyDirectory) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		if (file.isDirectory()) {
			if (addChildren(out, file, name, includeHiddenFile, includeEmptyDirectory)) {
				return true;
			}
			if (!includeEmptyDirectory) {
				return false;
			}
			out.putNextEntry(entry);
		} else {
			out.putNextEntry(entry);
			Files.copy(file.toPath(), out);
		}
		out.closeEntry();
		return true;
	}

	/**
	 * 디렉터리의 하위 항목을 이름 순서로 추가합니다.
	 * @return 엔트리를 하나라도 추가했으면 true
	 */
	private boolean addChildren(ZipOutputStream out, File dir, String prefix,
			boolean includeHiddenFile, boolean includeEmptyDirectory) throws IOException {
		File[] children = dir.listFiles();
		List<File> sorted = children == null ? Collections.<File>emptyList() : Arrays.asList(children);
		Collections.sort(sorted);
		boolean added = false;
		for (File child : sorted) {
			if (includeHiddenFile || !child.isHidden()) {
				String name = prefix + child.getName() + (child.isDirectory() ? "/" : "");
				added |= add(out, child, name, includeHiddenFile, includeEmptyDirectory);
			}
		}
		return added;
	}

	private static void checkExists(File entry) {
		if (!entry.exists()) {
			throw new DEXTUploadNJException(String.format(
					"[DEXTNJ.CompressUtil.zip] The entry(%s) does not exist.", entry.getAbsolutePath()));
		}
	}

	private static File createZipFile(File tempRepository) {
		File repository = tempRepository == null ? new File(System.getProperty("java.io.tmpdir")) : tempRepository;
		try {
			repository.mkdirs();
			return File.createTempFile("dextnj", ".zip", repository);
		} catch (IOException e) {
			throw new DEXTUploadNJException(String.format(
					"[DEXTNJ.CompressUtil.zip] The ZIP file could not be created in %s.", repository.getAbsolutePath()), e);
		}
	}

	private static ZipOutputStream open(File zip, String charsetName) throws IOException {
		return new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)),
				Charset.forName(charsetName == null ? "UTF-8" : charsetName));
	}

	private static DEXTUploadNJException failed(File zip, IOException e) {
		zip.delete();
		return new DEXTUploadNJException("[DEXTNJ.CompressUtil.zip] The ZIP file could not be written.", e);
	}
}
