package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.FileDownloadImpl;
import brarerix.dextuploadnj.NJStringUtil;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileDownloadImpl를 활용하는 DEXTUploadNJ 파일 다운로드 View
 */
public class DEXTUploadNJFileDownloadView extends DEXTUploadNJAbstractDownloadableView {

	private File file;
	/**
	 * Created only in the eight-argument constructor. The proxied getters and setters below depend
	 * on it, so every constructor must chain to that one.
	 */
	protected FileDownloadImpl downloader;
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 * @param useClientCache 클라이언트 헤더를 통한 클라이언트 캐시 적용 여부
	 * @param removeAfterDownloading 다운로드 완료 후 임시 파일 삭제 여부
	 * @param downloadStreamBufferSize 다운로드 버퍼 크기
	 * @param expiringTime 파일 유효 기간(초)
	 */
	public DEXTUploadNJFileDownloadView(File file,
			String filename,
			String mime,
			boolean inline,
			boolean useClientCache,
			boolean removeAfterDownloading,
			int downloadStreamBufferSize,
			long expiringTime) {
		
		// super() already sets the 32 KB default. The call below re-validates the given size and
		// throws if it is outside 4 KB to 4 MB.
		super();
		
		// Downloadable view settings
		setFilename(filename);
		setMime(mime);
		setInline(inline);
		setCharsetName(null);
		setFile(file);
		setDownloadStreamBufferSize(downloadStreamBufferSize);
		
		// Downloader settings
		downloader = new FileDownloadImpl();
		// Weak ranges always start disabled. Only setAllowingWeakRange can turn them on.
		downloader.setAllowingWeakRange(false);
		downloader.setUseClientCache(useClientCache);
		downloader.setRemoveAfterDownloading(removeAfterDownloading);
		downloader.setExpiringTime(expiringTime);
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 * @param useClientCache 클라이언트 헤더를 통한 클라이언트 캐시 적용 여부
	 * @param removeAfterDownloading 다운로드 완료 후 임시 파일 삭제 여부
	 * @param downloadStreamBufferSize 다운로드 버퍼 크기
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename, String mime, boolean inline, boolean useClientCache,
			boolean removeAfterDownloading, int downloadStreamBufferSize) {
		// 60 * 60 * 24 = 86400 seconds.
		this(file, filename, mime, inline, useClientCache, removeAfterDownloading,
				downloadStreamBufferSize, 60 * 60 * 24); // Expiring after one day
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 * @param useClientCache 클라이언트 헤더를 통한 클라이언트 캐시 적용 여부
	 * @param removeAfterDownloading 다운로드 완료 후 임시 파일 삭제 여부
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename, String mime, boolean inline, boolean useClientCache,
			boolean removeAfterDownloading) {
		this(file, filename, mime, inline, useClientCache, removeAfterDownloading,
				32 * 1024, 60 * 60 * 24); // Expiring after one day
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 * @param useClientCache 클라이언트 헤더를 통한 클라이언트 캐시 적용 여부
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename, String mime, boolean inline, boolean useClientCache) {
		this(file, filename, mime, inline, useClientCache, false);
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename, String mime, boolean inline) {
		// The shorter constructors chain down to these defaults: inline false, useClientCache
		// true, removeAfterDownloading false, buffer 32768 bytes, expiry 86400 seconds.
		this(file, filename, mime, inline, true);
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 * @param mime MIME
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename, String mime) {
		this(file, filename, mime, false);
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 * @param filename 파일명
	 */
	public DEXTUploadNJFileDownloadView(File file, String filename) {
		this(file, filename, null);
	}
	
	/**
	 * 생성자
	 * @param file 다운로드할 파일
	 */
	public DEXTUploadNJFileDownloadView(File file) {
		this(file, null);
	}
	
	/**
	 * 생성자
	 */
	public DEXTUploadNJFileDownloadView() {
		// With no file, setFile must be called before rendering, or doRenderImpl throws.
		this(null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doRenderImpl(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Checking
		if (file == null) {
			// Rejected before any header is written to the response.
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJFileDownloadView.doRenderImpl] The file object to download is NULL.");
		}
		
		// Filename
		if (NJStringUtil.isNullOrEmtpy(getFilename())) {
			// An empty filename falls back to the file's own name, e.g. File("/tmp/a.pdf") gives
			// "a.pdf". The fallback is stored in the view's field, so it stays in place for later
			// renders of the same instance.
			setFilename(file.getName());
		}
		
		// MIME
		if (NJStringUtil.isNullOrEmtpy(getMime())) {
			// The generic binary type is used when no MIME is given.
			setMime(CONTENT_TYPE_APP_OCTET_STREAM);
		}
		
		// Filename charset setting
		if (getCharsetName() != null) {
			// This must come before download writes the response, because the servlet API ignores
			// the encoding once the response is committed.
			response.setCharacterEncoding(getCharsetName());
		}
		
		// Download buffer size
		downloader.setDownloadStreamBufferSize(getDownloadStreamBufferSize());
		
		downloader.download(request, response, file, getFilename(), getMime(), isInline());
	}
	
	/***************************************************************************
	 * Properties
	 **************************************************************************/
	
	/**
	 * 다운로드 대상 파일 반환
	 * @return 다운로드 대상 파일
	 */
	public File getFile() {
		return file;
	}

	/**
	 * 다운로드 대상 파일 설정
	 * @param file 다운로드 대상 파일
	 */
	public void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#isAllowingWeakRange()}
	 * @return {@link #downloader}.{@link FileDownloadImpl#isAllowingWeakRange()}
	 */
	public boolean isAllowingWeakRange() {
		// These proxies keep no state in the view. Every value lives on the downloader.
		return downloader.isAllowingWeakRange();
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#setAllowingWeakRange(boolean)}
	 * @param allowingWeakRange 부분 다운로드 지원 여부
	 */
	public void setAllowingWeakRange(boolean allowingWeakRange) {
		downloader.setAllowingWeakRange(allowingWeakRange);
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#isUseClientCache()}
	 * @return {@link #downloader}.{@link FileDownloadImpl#isUseClientCache()}
	 */
	public boolean isUseClientCache() {
		return downloader.isUseClientCache();
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#setUseClientCache(boolean)}
	 * @param useClientCache 클라이언트 캐시 적용 여부
	 */
	public void setUseClientCache(boolean useClientCache) {
		downloader.setUseClientCache(useClientCache);
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#isRemoveAfterDownloading()}
	 * @return {@link #downloader}.{@link FileDownloadImpl#isRemoveAfterDownloading()}
	 */
	public boolean isRemoveAfterDownloading() {
		return downloader.isRemoveAfterDownloading();
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#setRemoveAfterDownloading(boolean)}
	 * @param removeAfterDownloading 다운로드 완료 후 임시 파일 삭제 여부
	 */
	public void setRemoveAfterDownloading(boolean removeAfterDownloading) {
		downloader.setRemoveAfterDownloading(removeAfterDownloading);
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#getExpiringTime()}
	 * @return {@link #downloader}.{@link FileDownloadImpl#getExpiringTime()}
	 */
	public long getExpiringTime() {
		return downloader.getExpiringTime();
	}
	
	/**
	 * {@link #downloader}.{@link FileDownloadImpl#setExpiringTime(long)}
	 * @param time 파일 유효 기간(초)
	 */
	public void setExpiringTime(long time) {
		downloader.setExpiringTime(time);
	}
}
