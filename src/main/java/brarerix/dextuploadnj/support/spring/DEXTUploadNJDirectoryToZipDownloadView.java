package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.CompressUtil;
import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.NJStringUtil;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DEXTUploadNJ Directory 다운로드 View
 */
public class DEXTUploadNJDirectoryToZipDownloadView extends DEXTUploadNJFileDownloadView {
	
	private String targetDirPath;
	private String tempZipRepositoryPath;
	private String zipCharsetName;
	private boolean includeHiddenFile;
	private boolean includeTargetDirName;
	
	/**
	 * 생성자
	 * @param targetDirPath Directory 경로
	 * @param filename 파일명
	 */
	public DEXTUploadNJDirectoryToZipDownloadView(String targetDirPath, String filename) {
		// The file starts as null. It is set to the ZIP built in doRenderImpl, so the parent's
		// null-file check passes only after the zip step.
		super(null, filename);
		
		setTargetDirPath(targetDirPath);
		setTempZipRepositoryPath(null);
		setZipCharsetName(null);
		setIncludeHiddenFile(false);
		setIncludeTargetDirName(false);
	}
	
	/**
	 * 생성자
	 * @param targetDirPath Directory 경로
	 */
	public DEXTUploadNJDirectoryToZipDownloadView(String targetDirPath) {
		this(targetDirPath, null);
	}
	
	/**
	 * 생성자
	 */
	public DEXTUploadNJDirectoryToZipDownloadView() {
		this(null, null);
	}
	
	/**
	 * ZIP 파일을 생성후 다운로드 처리합니다.
	 * 다운로드 처리후 ZIP 파일은 제거됩니다.
	 */
	@Override
	protected void doRenderImpl(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Checks run in order: null path, then existence, then directory type. Each one throws
		// before any ZIP is created.
		if (targetDirPath == null) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJDirectoryToZipDownloadView.doRenderImpl] The targetDirPath is null.");
		}
		
		File targetDir = new File(targetDirPath);
		if (!targetDir.exists()) {
			throw new DEXTUploadNJException(
					String.format("[DEXTNJ.DEXTUploadNJDirectoryToZipDownloadView.doRenderImpl] The target directory(%s) does not exist.",
							targetDir.getAbsolutePath()));
		}
		
		if (!targetDir.isDirectory()) {
			throw new DEXTUploadNJException(
					String.format("[DEXTNJ.DEXTUploadNJDirectoryToZipDownloadView.doRenderImpl] The target(%s) is not directory.",
							targetDir.getAbsolutePath()));
		}
		
		// Filename charset setting
		if (getCharsetName() != null) {
			// This must happen before the zip call. With no zipCharsetName, the response's
			// character encoding is used for the ZIP entry names.
			response.setCharacterEncoding(getCharsetName());
		}
		
		CompressUtil zipper = new CompressUtil();
		// The archive returned by zip becomes the download target. When no temp repository path is
		// set, null is passed for the location.
		setFile(zipper.zip(
				targetDir, isIncludeTargetDirName(), 
				getTempZipRepositoryPath() == null ? null : new File(getTempZipRepositoryPath()),
				zipCharsetName == null ? response.getCharacterEncoding() : zipCharsetName, isIncludeHiddenFile(), false));
		
		// Filename init.
		if (NJStringUtil.isNullOrEmtpy(getFilename())) {
			// The default name is the directory's last path element with ".zip" appended. For
			// example, "/data/reports" gives "reports.zip".
			setFilename(new File(targetDirPath).getName().concat(".zip"));
		}
		
		// MIME, inline mode and the downloader flags are forced on every render. They override any
		// values set earlier, because the response is always a generated archive.
		setMime("application/x-zip-compressed");
		setInline(false);

		// Downloader settings
		setAllowingWeakRange(false);
		setUseClientCache(false);
		// Removal is requested because a new ZIP is generated for each request. Caching and weak
		// ranges are also turned off for it.
		setRemoveAfterDownloading(true);
		
		// The parent checks the file, fills in any remaining defaults and streams the ZIP.
		super.doRenderImpl(model, request, response);
	}
	
	/***************************************************************************
	 * Properties
	 **************************************************************************/
	
	/**
	 * Directory 경로 반환
	 * @return Directory 경로
	 */
	public String getTargetDirPath() {
		return targetDirPath;
	}

	/**
	 * Directory 경로 설정
	 * @param targetDirPath Directory 경로
	 */
	public void setTargetDirPath(String targetDirPath) {
		this.targetDirPath = targetDirPath;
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
	
	/**
	 * ZIP 압축 시 지정된 Directory 포함 여부 반환
	 * @return ZIP 압축 시 지정된 Directory 포함 여부
	 */
	public boolean isIncludeTargetDirName() {
		return includeTargetDirName;
	}
	
	/**
	 * ZIP 압축 시 지정된 Directory 포함 여부 설정
	 * @param includeTargetDirName ZIP 압축 시 지정된 Directory
	 * 포함 여부
	 */
	public void setIncludeTargetDirName(boolean includeTargetDirName) {
		this.includeTargetDirName = includeTargetDirName;
	}
}
