package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.CompressUtil;
import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.NJIoUtil;
import brarerix.dextuploadnj.NJStringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DEXTUploadNJ Files 다운로드 View
 */
public class DEXTUploadNJFilesToZipDownloadView extends DEXTUploadNJFileDownloadView {

	private List<File> entries;
	private String tempZipRepositoryPath;
	private String zipCharsetName;
	private boolean includeHiddenFile;
	
	/**
	 * 생성자
	 * @param entries 다운로드할 리소스
	 * @param filename 파일명
	 */
	public DEXTUploadNJFilesToZipDownloadView(List<File> entries, String filename) {
		// The file starts as null. It is set to the ZIP built from the entries in doRenderImpl.
		super(null, filename);
		
		setEntries(entries);
		setTempZipRepositoryPath(null);
		setZipCharsetName(null);
		setIncludeHiddenFile(false);
	}
	
	/**
	 * 생성자
	 * @param entries 다운로드할 리소스
	 */
	public DEXTUploadNJFilesToZipDownloadView(List<File> entries) {
		this(entries, null);
	}
	
	/**
	 * 생성자
	 */
	public DEXTUploadNJFilesToZipDownloadView() {
		this(null, null);
	}
	
	/**
	 * ZIP 파일을 생성후 다운로드 처리합니다.
	 * 다운로드 처리후 ZIP 파일은 제거됩니다.
	 */
	@Override
	protected void doRenderImpl(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		if (entries == null) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJFilesToZipDownloadView.doRenderImpl] The entries is NULL.");
		}
		
		// An empty list is rejected here. The default filename below reads entries.get(0), which
		// needs at least one element.
		if (entries.size() == 0) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJFilesToZipDownloadView.doRenderImpl] The length of zip entries is zero.");
		}
		
		// Filename charset setting
		if (getCharsetName() != null) {
			// This must come before the zip call. With no zipCharsetName, the response's character
			// encoding names the ZIP entries.
			response.setCharacterEncoding(getCharsetName());
		}
		
		CompressUtil zipper = new CompressUtil();
		// Unlike the directory view, no include-directory-name flag is passed here.
		setFile(zipper.zip(entries,
				getTempZipRepositoryPath() == null ? null : new File(getTempZipRepositoryPath()),
				zipCharsetName == null ? response.getCharacterEncoding() : zipCharsetName, isIncludeHiddenFile(), false));
		
		// Filename init.
		if (NJStringUtil.isNullOrEmtpy(getFilename())) {
			// The default name is the first entry's name passed through
			// getFilenameWithoutExtension, with ".zip" appended.
			setFilename(NJIoUtil.getFilenameWithoutExtension(entries.get(0)
					.getName()).concat(".zip"));
		}
		
		// These are forced on every render and override any values set earlier, because the
		// response is always a generated archive.
		setMime("application/x-zip-compressed");
		setInline(false);

		// Downloader settings
		setAllowingWeakRange(false);
		setUseClientCache(false);
		// The per-request ZIP is removed after sending.
		setRemoveAfterDownloading(true);
		
		// The parent performs the null-file check and streams the archive.
		super.doRenderImpl(model, request, response);
	}
	
	/***************************************************************************
	 * Properties
	 **************************************************************************/

	/**
	 * 다운로드할 리소스 반환
	 * @return 다운로드할 리소스
	 */
	public List<File> getEntries() {
		return entries;
	}

	/**
	 * 다운로드할 리소스 설정
	 * @param entries 다운로드할 리소스
	 */
	public void setEntries(List<File> entries) {
		this.entries = entries;
	}
	
	/**
	 * ZIP 파일 저장소 반환
	 * @return ZIP 파일 저장소 경로
	 */
	public String getTempZipRepositoryPath() {
		return tempZipRepositoryPath;
	}

	/**
	 * ZIP 파일 저장소 설정
	 * @param tempZipRepositoryPath ZIP 파일 저장소 경로
	 */
	public void setTempZipRepositoryPath(String tempZipRepositoryPath) {
		this.tempZipRepositoryPath = tempZipRepositoryPath;
	}

	/**
	 * ZIP에 적용할 문자셋 반환
	 * @return ZIP에 적용할 문자셋
	 */
	public String getZipCharsetName() {
		return zipCharsetName;
	}

	/**
	 * ZIP에 적용할 문자셋 설정
	 * @param zipCharsetName ZIP에 적용할 문자셋
	 */
	public void setZipCharsetName(String zipCharsetName) {
		this.zipCharsetName = zipCharsetName;
	}
	
	/**
	 * 숨김 파일 포함 여부 반환
	 * @return 숨김 파일 포함 여부
	 */
	public boolean isIncludeHiddenFile() {
		return includeHiddenFile;
	}
	
	/**
	 * 숨김 파일 포함 여부 설정
	 * @param includeHiddenFile 숨김 파일 포함 여부
	 */
	public void setIncludeHiddenFile(boolean includeHiddenFile) {
		this.includeHiddenFile = includeHiddenFile;
	}
}
