package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.DEXTUploadNJException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

/**
 * DEXTUploadNJ 리소스 다운로드를 위한
 * 공통 성질을 가진 추상 뷰
 */
public abstract class DEXTUploadNJAbstractDownloadableView extends
		AbstractView {
	
	/**
	 * Fallback Content-Type that subclasses use when no MIME has been set.
	 */
	protected final static String CONTENT_TYPE_APP_OCTET_STREAM = "application/octet-stream";
	
	private String filename;
	private String mime;
	private boolean inline;
	private String charsetName;
	private int downloadStreamBufferSize;
	
	/**
	 * 생성자
	 */
	public DEXTUploadNJAbstractDownloadableView(){
		super();
		
		setFilename(null);
		setMime(null);
		setInline(false);
		setCharsetName(null);
		// The default is 32 * 1024 = 32768 bytes. This is inside the range the setter enforces, so
		// the constructor cannot throw.
		setDownloadStreamBufferSize(32 * 1024); // 32K
	}
	
	/**
	 * 다운로드 구현 메소드
	 * @param model
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	abstract protected void doRenderImpl(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderMergedOutputModel(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// All download work goes to the subclass. Spring calls this once for each render of the
		// view.
		doRenderImpl(model, request, response);
	}
	
	/***************************************************************************
	 * Properties
	 **************************************************************************/
	
	/**
	 * 파일명 반환
	 * @return 파일명
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 파일명 설정
	 * @param filename 파일명
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * MIME 반환
	 * @return MIME
	 */
	public String getMime() {
		return mime;
	}

	/**
	 * MIME 설정
	 * @param mime MIME
	 */
	public void setMime(String mime) {
		this.mime = mime;
	}

	/**
	 * 파일 송신 방식(Inline) 반환
	 * @return 파일 송신 방식(Inline)
	 */
	public boolean isInline() {
		return inline;
	}

	/**
	 * 파일 송신 방식(Inline) 설정
	 * @param inline 파일 송신 방식(Inline)
	 */
	public void setInline(boolean inline) {
		this.inline = inline;
	}
	
	/**
	 * 파일명에 적용할 문자셋 반환
	 * @return 파일명에 적용할 문자셋
	 */
	public String getCharsetName() {
		return charsetName;
	}
	
	/**
	 * 파일명에 적용할 문자셋 설정
	 * @param charsetName 파일명에 적용할 문자셋
	 */
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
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
	 * @param downloadStreamBufferSize 다운로드 스트림 버퍼 크기
	 */
	public void setDownloadStreamBufferSize(int downloadStreamBufferSize) {
		
		// The accepted range is 4096 (4 * 1024) to 4194304 (4 * 1024 * 1024) bytes, both
		// inclusive. A value outside it throws, and the current size stays unchanged.
		if (downloadStreamBufferSize < 1024 * 4 ||
			downloadStreamBufferSize > 1024 * 1024 * 4) {
			
			throw new DEXTUploadNJException(
					"[DEXTNJ.FileDownloadImpl.setDownloadStreamBufferSize] The downloadStreamBufferSize should be between 4KB and 4MB.");
		}
		
		this.downloadStreamBufferSize = downloadStreamBufferSize;
	}
}
