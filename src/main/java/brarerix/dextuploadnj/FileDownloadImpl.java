package brarerix.dextuploadnj;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 파일과 입력 스트림을 HTTP 응답으로 내려보내는 다운로드 구현
 */
public class FileDownloadImpl {

	/** A single "bytes=a-b", "bytes=a-" or "bytes=-n" range. */
	private static final Pattern SINGLE_RANGE = Pattern.compile("^bytes=(\\d{0,18})-(\\d{0,18})$");

	private boolean allowingWeakRange;
	private boolean useClientCache;
	private boolean removeAfterDownloading;
	private long expiringTime;
	private int downloadStreamBufferSize;
	private boolean autoClosingStream;

	/**
	 * 생성자
	 */
	public FileDownloadImpl() {
		setAllowingWeakRange(false);
		setUseClientCache(false);
		setRemoveAfterDownloading(false);
		setExpiringTime(60 * 60 * 24);
		setDownloadStreamBufferSize(32 * 1024);
		setAutoClosingStream(false);
	}

	/**
	 * 파일을 다운로드합니다.
	 * @param request 요청객체
	 * @param response 응답객체
	 * @param file 다운로드할 파일
	 * @param filename 다운로드 파일명
	 * @param mime MIME
	 * @param inline Inline 형식 송신 여부
	 */
	public void download(HttpServletRequest request, HttpServletResponse response, File file,
			String filename, String mime, boolean inline) throws IOException {

		if (file == null || !file.isFile()) {
			throw new DEXTUploadNJException(String.format(
					"[DEXTNJ.FileDownloadImpl.download] The file(%s) does not exist.", file == null ? null : file.getAbsolutePath()));
		}

		long length = file.length();
		// HTTP dates carry whole seconds only.
		long lastModified = file.lastModified() / 1000 * 1000;
		setContentHeaders(response, filename, mime, inline);

		if (useClientCache) {
			String etag = "\"" + Long.toHexString(length) + "-" + Long.toHexString(lastModified) + "\"";
			response.setDateHeader("Last-Modified", lastModified);
			response.setHeader("ETag", etag);
			response.setHeader("Cache-Control", "max-age=" + expiringTime);
			response.setDateHeader("Expires", System.currentTimeMillis() + expiringTime * 1000);
			if (isNotModified(request, etag, lastModified)) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
		}

		long start = 0;
		long end = length - 1;
		if (allowingWeakRange) {
			response.setHeader("Accept-Ranges", "bytes");
			// If-Range is not checked: this is the "weak" part of the range support.
			Matcher range = SINGLE_RANGE.matcher(String.valueOf(request.getHeader("Range")).trim());
			if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
				if (range.group(1).isEmpty()) {
					start = Math.max(0, length - Long.parseLong(range.group(2)));
				} else {
					start = Long.parseLong(range.group(1));
					if (!range.group(2).isEmpty()) {
						end = Math.min(end, Long.parseLong(range.group(2)));
					}
				}
				if (start > end) {
					response.setHeader("Content-Range", "bytes */" + length);
					response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
					return;
				}
				response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
		}

		response.setContentLengthLong(end - start + 1);
		try (InputStream in = new FileInputStream(file)) {
			for (long skipped = 0; skipped < start;) {
				skipped += in.skip(start - skipped);
			}
			copy(in, response.getOutputStream(), end - start + 1);
		} finally {
			if (removeAfterDownloading) {
				file.delete();
			}
		}
	}

	/**
	 * 입력 스트림을 다운로드합니다.
	 * @param request 요청객체
	 * @param response 응답객체
	 * @param inputStream 다운로드할 입력 스트림
	 * @param filename 다운로드 파일명
	 * @param mime MIME
	 * @param contentDisposition 컨텐트 처리 타입
	 */
	public void download(HttpServletRequest request, HttpServletResponse response, InputStream inputStream,
			String filename, String mime, FileResponseContentDisposition contentDisposition) throws IOException {

		setContentHeaders(response, filename, mime, FileResponseContentDisposition.Inline == contentDisposition);
		try {
			copy(inputStream, response.getOutputStream(), Long.MAX_VALUE);
		} finally {
			if (autoClosingStream) {
				inputStream.close();
			}
		}
	}

	/**
	 * Content-Type 과 Content-Disposition 헤더를 설정합니다.
	 * 파일명은 응답 문자셋으로 URL 인코딩합니다.
	 */
	private void setContentHeaders(HttpServletResponse response, String filename, String mime, boolean inline)
			throws IOException {
		String encoded = URLEncoder.encode(filename, response.getCharacterEncoding()).replace("+", "%20");
		response.setContentType(mime);
		response.setHeader("Content-Disposition",
				(inline ? "inline" : "attachment") + "; filename=\"" + encoded + "\"");
	}

	/**
	 * 요청의 캐시 검증 헤더가 파일과 일치하는지 여부 반환
	 */
	private boolean isNotModified(HttpServletRequest request, String etag, long lastModified) {
		String ifNoneMatch = request.getHeader("If-None-Match");
		if (ifNoneMatch != null) {
			// If-Modified-Since is ignored when If-None-Match is present.
			for (String tag : ifNoneMatch.split(",")) {
				if (tag.trim().equals("*") || tag.trim().replaceFirst("^W/", "").equals(etag)) {
					return true;
				}
			}
			return false;
		}
		try {
			long ifModifiedSince = request.getDateHeader("If-Modified-Since");
			return ifModifiedSince != -1 && lastModified <= ifModifiedSince;
		} catch (IllegalArgumentException e) {
			// A date that can not be read is no validator.
			return false;
		}
	}

	/**
	 * 버퍼 크기 단위로 최대 count 바이트를 복사합니다.
	 */
	private void copy(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[downloadStreamBufferSize];
		int read;
		while (count > 0 && (read = in.read(buffer, 0, (int)Math.min(buffer.length, count))) != -1) {
			out.write(buffer, 0, read);
			count -= read;
		}
		out.flush();
	}

	/***************************************************************************
	 * Properties
	 **************************************************************************/

	/**
	 * 부분 다운로드 지원 여부 반환
	 * @return 부분 다운로드 지원 여부
	 */
	public boolean isAllowingWeakRange() {
		return allowingWeakRange;
	}

	/**
	 * 부분 다운로드 지원 여부 설정
	 * @param allowingWeakRange 부분 다운로드 지원 여부
	 */
	public void setAllowingWeakRange(boolean allowingWeakRange) {
		this.allowingWeakRange = allowingWeakRange;
	}

	/**
	 * 클라이언트 캐시 적용 여부 반환
	 * @return 클라이언트 캐시 적용 여부
	 */
	public boolean isUseClientCache() {
		return useClientCache;
	}

	/**
	 * 클라이언트 캐시 적용 여부 설정
	 * @param useClientCache 클라이언트 캐시 적용 여부
	 */
	public void setUseClientCache(boolean useClientCache) {
		this.useClientCache = useClientCache;
	}

	/**
	 * 다운로드 완료 후 파일 삭제 여부 반환
	 * @return 다운로드 완료 후 파일 삭제 여부
	 */
	public boolean isRemoveAfterDownloading() {
		return removeAfterDownloading;
	}

	/**
	 * 다운로드 완료 후 파일 삭제 여부 설정
	 * @param removeAfterDownloading 다운로드 완료 후 파일 삭제 여부
	 */
	public void setRemoveAfterDownloading(boolean removeAfterDownloading) {
		this.removeAfterDownloading = removeAfterDownloading;
	}

	/**
	 * 파일 유효 기간(초) 반환
	 * @return 파일 유효 기간(초)
	 */
	public long getExpiringTime() {
		return expiringTime;
	}

	/**
	 * 파일 유효 기간(초) 설정
	 * @param expiringTime 파일 유효 기간(초)
	 */
	public void setExpiringTime(long expiringTime) {
		this.expiringTime = expiringTime;
	}

	/**
	 * 다운로드 스트림 버퍼 크기 반환
	 * @return 다운로드 스트림 버퍼 크기
	 */
	public int getDownloadStreamBufferSize() {
		return downloadStreamBufferSize;
	}

	/**
	 * 다운로드 스트림 버퍼 크기 설정
	 * @param downloadStreamBufferSize 다운로드 스트림 버퍼 크기(4KB ~ 4MB)
	 */
	public void setDownloadStreamBufferSize(int downloadStreamBufferSize) {
		if (downloadStreamBufferSize < 1024 * 4 || downloadStreamBufferSize > 1024 * 1024 * 4) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.FileDownloadImpl.setDownloadStreamBufferSize] The downloadStreamBufferSize should be between 4KB and 4MB.");
		}
		this.downloadStreamBufferSize = downloadStreamBufferSize;
	}

	/**
	 * 스트림 자동닫기 여부 반환
	 * @return 스트림 자동닫기 여부
	 */
	public boolean isAutoClosingStream() {
		return autoClosingStream;
	}

	/**
	 * 스트림 자동닫기 여부 설정
	 * @param autoClosingStream 스트림 자동닫기 여부
	 */
	public void setAutoClosingStream(boolean autoClosingStream) {
		this.autoClosingStream = autoClosingStream;
	}
}
