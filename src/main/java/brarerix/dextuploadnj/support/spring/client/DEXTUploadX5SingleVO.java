package brarerix.dextuploadnj.support.spring.client;

import org.springframework.web.multipart.MultipartFile;

/**
 * Form fields bind through the accessor names. The first two letters of DEXTUploadX5_ are
 * uppercase, so each bean property keeps that exact name (for example DEXTUploadX5_ControlId), and
 * request parameters must match it.
 */
public class DEXTUploadX5SingleVO {
	private String controlId;
	private String uniqueId;
	private String folder;
	private String exifData;
	private String metaData;
	private MultipartFile file;

	/**
	 * @return the controlId
	 */
	public String getDEXTUploadX5_ControlId() {
		return this.controlId;
	}

	/**
	 * @param controlId
	 *            the controlId to set
	 */
	public void setDEXTUploadX5_ControlId(final String controlId) {
		this.controlId = controlId;
	}

	/**
	 * @return the uniqueId
	 */
	public String getDEXTUploadX5_UniqueId() {
		return this.uniqueId;
	}

	/**
	 * @param uniqueId
	 *            the uniqueId to set
	 */
	public void setDEXTUploadX5_UniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * @return the folder
	 */
	public String getDEXTUploadX5_Folder() {
		return this.folder;
	}

	/**
	 * @param folder
	 *            the folder to set
	 */
	public void setDEXTUploadX5_Folder(String folder) {
		this.folder = folder;
	}

	/**
	 * @return the exifData
	 */
	public String getDEXTUploadX5_EXIFData() {
		return this.exifData;
	}

	/**
	 * @param exifData
	 *            the exifData to set
	 */
	public void setDEXTUploadX5_EXIFData(String exifData) {
		this.exifData = exifData;
	}

	/**
	 * @return the metaData
	 */
	public String getDEXTUploadX5_MetaData() {
		return this.metaData;
	}

	/**
	 * @param metaData
	 *            the metaData to set
	 */
	public void setDEXTUploadX5_MetaData(String metaData) {
		this.metaData = metaData;
	}

	/**
	 * @return the fileData
	 */
	public MultipartFile getDEXTUploadX5_FileData() {
		return this.file;
	}

	/**
	 * @param fileData
	 *            the fileData to set
	 */
	public void setDEXTUploadX5_FileData(MultipartFile fileData) {
		this.file = fileData;
	}

}
