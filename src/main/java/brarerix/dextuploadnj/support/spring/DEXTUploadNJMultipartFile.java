package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.FileCopyOption;
import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.MultipartType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * DEXTUploadNJ Spring wrapper
 * {@link FileItem}
 */
public class DEXTUploadNJMultipartFile implements MultipartFile, FileItem {

	// Wrapped item
	private FileItem item;
	
	/**
	 * 생성자
	 * @param item 래핑할 FileItem
	 */
	public DEXTUploadNJMultipartFile(FileItem item) {
		super();
		// Stored without a null check. Every method delegates to item, so a null item fails on
		// first use.
		this.item = item;
	}

	/**
	 * {@link FileItem#getFieldName()}
	 * @return {@link FileItem#getFieldName()}
	 */
	public String getName() {
		// Spring's getName means the form field name, so it maps to getFieldName and not to the
		// uploaded file's name.
		return item.getFieldName();
	}

	/**
	 * {@link FileItem#getFilename()}
	 * @return {@link FileItem#getFilename()}
	 */
	public String getOriginalFilename() {
		// Spring's original filename maps to the item's getFilename.
		return item.getFilename();
	}

	/**
	 * {@link FileItem#getContentType()}
	 * @return {@link FileItem#getContentType()}
	 */
	public String getContentType() {
		return item.getContentType();
	}

	/**
	 * {@link FileItem#isEmpty()}
	 * @return {@link FileItem#isEmpty()}
	 */
	public boolean isEmpty() {
		return item.isEmpty();
	}

	/**
	 * {@link FileItem#getFileSize()}
	 * @return {@link FileItem#getFileSize()}
	 */
	public long getSize() {
		// This reports getFileSize, not getOriginalFileSize.
		return item.getFileSize();
	}

	/**
	 * {@link FileItem#get(boolean)}
	 * @return {@link FileItem#get(boolean)}
	 */
	public byte[] getBytes() throws IOException {
		
		try {
			// The caching argument is false. Any exception, including unchecked ones, is wrapped
			// because MultipartFile declares only IOException here.
			return get(false);
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * {@link FileItem#getTempFile()}
	 * @return {@link FileItem#getTempFile()}
	 */
	public InputStream getInputStream() throws IOException {
		
		// Only a temp file that is referenced but no longer exists throws. A null reference
		// returns null instead of a stream.
		File temp = item.getTempFile();
		if (temp != null && !temp.exists()) {
			throw new IOException(new DEXTUploadNJException(
					"[DEXTNJ: Getting the InputStream Object.] InputStream object can not be created because there is no temporary file."));
		}
		
		// The caller owns the returned FileInputStream and must close it.
		return temp == null ? 
				null : new FileInputStream(temp);
	}

	/**
	 * {@link FileItem#saveAs(String, String, boolean, boolean)}
	 * @param dest
	 */
	public void transferTo(File dest) throws IOException {
		
		File temp = item.getTempFile();
		// Same rule as getInputStream: a referenced but missing temp file throws before the
		// destination is touched.
		if (temp != null && !temp.exists()) {
			throw new IOException(new DEXTUploadNJException(
					"[DEXTNJ: Transferring the temporary file to the target.] File can not be saved because there is no temporary file."));
		}
		
		// An existing destination is deleted first, because saveAs is called below with overwrite
		// false. If the delete fails, the method throws and leaves the temp file in place.
		if (dest.exists() && !dest.delete()) {
			throw new IOException(new DEXTUploadNJException(
					new StringBuilder(
					"[DEXTNJ: Transferring the temporary file to the target.] Destination file [")
					.append(dest.getAbsolutePath())
					.append("] already exists and could not be deleted")
					.toString()));
		}
		
		try {
			// dest's parent and name are passed separately, with overwrite and copy both false.
			item.saveAs(dest.getParent(), dest.getName(), false, false);
		} catch (DEXTUploadNJException e) {
			// Only DEXTUploadNJException is wrapped into IOException. Other runtime exceptions
			// propagate unchanged.
			throw new IOException(e);
		}
	}
	
	/**
	 * {@link FileItem#getFieldName()}
	 * @return {@link FileItem#getFieldName()}
	 */
	public String getFieldName() {
		// Returns the same value as getName.
		return item.getFieldName();
	}

	/**
	 * {@link FileItem#getItemType()}
	 * @return {@link FileItem#getItemType()}
	 */
	public MultipartType getItemType() {
		return item.getItemType();
	}

	/**
	 * {@link FileItem#getFieldHeader(String)}
	 * @return {@link FileItem#getFieldHeader(String)}
	 */
	public String getFieldHeader(String name) {
		return item.getFieldHeader(name);
	}

	/**
	 * {@link FileItem#getCharset()}
	 * @return {@link FileItem#getCharset()}
	 */
	public String getCharset() {
		return item.getCharset();
	}

	/**
	 * {@link FileItem#getFilename()}
	 * @return {@link FileItem#getFilename()}
	 */
	public String getFilename() {
		return item.getFilename();
	}

	/**
	 * {@link FileItem#getFilenameWithoutExtension()}
	 * @return {@link FileItem#getFilenameWithoutExtension()}
	 */
	public String getFilenameWithoutExtension() {
		return item.getFilenameWithoutExtension();
	}

	/**
	 * {@link FileItem#getTempFilePath()}
	 * @return {@link FileItem#getTempFilePath()}
	 */
	public String getTempFilePath() {
		return item.getTempFilePath();
	}

	/**
	 * {@link FileItem#getTempFile()}
	 * @return {@link FileItem#getTempFile()}
	 */
	public File getTempFile() {
		return item.getTempFile();
	}

	/**
	 * {@link FileItem#getFileSize()}
	 * @return {@link FileItem#getFileSize()}
	 */
	public long getFileSize() {
		return item.getFileSize();
	}

	/**
	 * {@link FileItem#getOriginalFileSize()}
	 * @return {@link FileItem#getOriginalFileSize()}
	 */
	public long getOriginalFileSize() {
		return item.getOriginalFileSize();
	}

	/**
	 * {@link FileItem#isEligibleFile()}
	 * @return {@link FileItem#isEligibleFile()}
	 */
	public boolean isEligibleFile() {
		return item.isEligibleFile();
	}

	/**
	 * {@link FileItem#getExtension()}
	 * @return {@link FileItem#getExtension()}
	 */
	public String getExtension() {
		return item.getExtension();
	}

	/**
	 * {@link FileItem#getLastSavedFilePath()}
	 * @return {@link FileItem#getLastSavedFilePath()}
	 */
	public String getLastSavedFilePath() {
		return item.getLastSavedFilePath();
	}

	/**
	 * {@link FileItem#getLastSavedFilename()}
	 * @return {@link FileItem#getLastSavedFilename()}
	 */
	public String getLastSavedFilename() {
		return item.getLastSavedFilename();
	}

	/**
	 * {@link FileItem#deleteTempFile()}
	 */
	public void deleteTempFile() {
		item.deleteTempFile();
	}

	/**
	 * {@link FileItem#getFileCopyOption()}
	 * @return {@link FileItem#getFileCopyOption()}
	 */
	public FileCopyOption getFileCopyOption() {
		return item.getFileCopyOption();
	}

	/**
	 * {@link FileItem#setFileCopyOption(FileCopyOption)}
	 * @param fileCopyOption fileCopyOption
	 */
	public void setFileCopyOption(FileCopyOption fileCopyOption) {
		item.setFileCopyOption(fileCopyOption);
	}

	/**
	 * {@link FileItem#saveAs(String, String, boolean, boolean)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @param targetFilename targetFilename
	 * @param overwrite overwrite
	 * @param copy copy
	 * @return {@link FileItem#saveAs(String, String, boolean, boolean)}
	 */
	public String saveAs(String targetDirectoryPath, String targetFilename,
			boolean overwrite, boolean copy) {

		// This and the other save and saveAs overloads pass arguments straight through. Exceptions
		// from the item propagate unwrapped, unlike in transferTo.
		return item.saveAs(targetDirectoryPath, targetFilename, overwrite, copy);
	}

	/**
	 * {@link FileItem#saveAs(String, String, boolean)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @param targetFilename targetFilename
	 * @param overwrite overwrite
	 * @return {@link FileItem#saveAs(String, String, boolean)}
	 */
	public String saveAs(String targetDirectoryPath, String targetFilename,
			boolean overwrite) {
		
		return item.saveAs(targetDirectoryPath, targetFilename, overwrite);
	}

	/**
	 * {@link FileItem#saveAs(String, String)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @param targetFilename targetFilename
	 * @return {@link FileItem#saveAs(String, String)}
	 */
	public String saveAs(String targetDirectoryPath, String targetFilename) {
		return item.saveAs(targetDirectoryPath, targetFilename);
	}

	/**
	 * {@link FileItem#saveAs(String, boolean, boolean)}
	 * @param targetFilename targetFilename
	 * @param overwrite overwrite
	 * @param copy copy
	 * @return {@link FileItem#saveAs(String, boolean, boolean)}
	 */
	public String saveAs(String targetFilename, boolean overwrite,
			boolean copy) {

		return item.saveAs(targetFilename, overwrite, copy);
	}

	/**
	 * {@link FileItem#saveAs(String, boolean)}
	 * @param targetFilename targetFilename
	 * @param overwrite overwrite
	 * @return {@link FileItem#saveAs(String, boolean)}
	 */
	public String saveAs(String targetFilename, boolean overwrite) {
		return item.saveAs(targetFilename, overwrite);
	}

	/**
	 * {@link FileItem#saveAs(String)}
	 * @param targetFilename targetFilename
	 * @return {@link FileItem#saveAs(String)}
	 */
	public String saveAs(String targetFilename) {
		return item.saveAs(targetFilename);
	}

	/**
	 * {@link FileItem#save(String, boolean, boolean)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @param overwrite overwrite
	 * @param copy copy
	 * @return {@link FileItem#save(String, boolean, boolean)}
	 */
	public String save(String targetDirectoryPath, boolean overwrite,
			boolean copy) {

		return item.save(targetDirectoryPath, overwrite, copy);
	}

	/**
	 * {@link FileItem#save(String, boolean)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @param overwrite overwrite
	 * @return {@link FileItem#save(String, boolean)}
	 */
	public String save(String targetDirectoryPath, boolean overwrite) {
		return item.save(targetDirectoryPath, overwrite);
	}

	/**
	 * {@link FileItem#save(String)}
	 * @param targetDirectoryPath targetDirectoryPath
	 * @return {@link FileItem#save(String)}
	 */
	public String save(String targetDirectoryPath) {
		return item.save(targetDirectoryPath);
	}

	/**
	 * {@link FileItem#save(boolean, boolean)}
	 * @param overwrite overwrite
	 * @param copy copy
	 * @return {@link FileItem#save(boolean, boolean)}
	 */
	public String save(boolean overwrite, boolean copy) {
		return item.save(overwrite, copy);
	}

	/**
	 * {@link FileItem#save(boolean)}
	 * @param overwrite overwrite
	 * @return {@link FileItem#save(boolean)}
	 */
	public String save(boolean overwrite) {
		return item.save(overwrite);
	}

	/**
	 * {@link FileItem#save()}
	 * @return {@link FileItem#save()}
	 */
	public String save() {
		return item.save();
	}

	/**
	 * {@link FileItem#get(boolean)}
	 * @param caching caching
	 * @return {@link FileItem#get(boolean)}
	 */
	public byte[] get(boolean caching) {
		// getBytes calls this with caching false.
		return item.get(caching);
	}

	/**
	 * {@link FileItem#isCached()}
	 * @return {@link FileItem#isCached()}
	 */
	public boolean isCached() {
		return item.isCached();
	}

	/**
	 * {@link FileItem#removeCache()}
	 */
	public void removeCache() {
		item.removeCache();
	}

	/**
	 * {@link FileItem#summary()}
	 * @return {@link FileItem#summary()}
	 */
	public String summary() {
		return item.summary();
	}
}
