package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.FileDownloadImpl;
import brarerix.dextuploadnj.FileResponseContentDisposition;
import brarerix.dextuploadnj.NJStringUtil;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DEXTUploadNJStreamDownloadView 는 DEXTUploadNJAbstractDownloadableView 에서 상속받으며,<br/>
 * 입력 스트림을 이용한 파일 다운로드를 위해 사용되는 DEXTUploadNJ Spring MVC 뷰입니다.<br/>
 * 입력 스트림의 내용을 브라우저로 다운로드할 때 이용할 수 있습니다.
 * 
 * <pre>
 * {@code
 *	@RequestMapping(value="/{downloadName}")
 *	public DEXTUploadNJStreamDownloadView streamDownload(@PathVariable String downloadName){
 *		
 *		// 다운로드할 입력스트림
 *		InputStream stream = ...;
 *		// 입력스트림, 파일이름, mime, 다운로드/보기선택, 버퍼크기, stream 자동닫기사용여부를 세팅.
 *	    DEXTUploadNJStreamDownloadView view = new DEXTUploadNJStreamDownloadView(stream, downloadName, "application/octet-stream", true, 32768, true);
 *	    return view;
 *	}
 * }
 * </pre>
 */
public class DEXTUploadNJStreamDownloadView extends DEXTUploadNJAbstractDownloadableView {
	
	/** 파일 스트림 */
	private InputStream inputStream;
	/** 컨텐트 처리 타입 */
	private FileResponseContentDisposition contentDisposition;
	/** 입력 스트림을 이용하여 파일을 다운로드하기 위한 FileDownloadImpl 객체 */
	protected FileDownloadImpl downloader;

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     * @param mime mime 타입
     * @param contentDisposition 컨텐트 처리 타입
     * @param downloadStreamBufferSize 다운로드 스트림 버퍼 크기
     * @param autoClosingStream 스트림 자동닫기 여부
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename, String mime, FileResponseContentDisposition contentDisposition, int downloadStreamBufferSize, boolean autoClosingStream) {
    	setFilename(filename);
    	setMime(mime);
    	setContentDisposition(contentDisposition);
    	// A null charset means doRenderImpl leaves the response encoding unchanged unless
    	// setCharsetName is called later.
    	setCharsetName(null);
    	setInputStream(inputStream);
    	setDownloadStreamBufferSize(downloadStreamBufferSize);
    	
    	// Each view owns its own downloader, and the auto-close flag lives only there;
    	// isAutoClosingStream and setAutoClosingStream read and write it.
    	downloader = new FileDownloadImpl();
    	downloader.setAutoClosingStream(autoClosingStream);
    }

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     * @param mime mime 타입
     * @param inline 인라인처리여부(true: 인라인처리, false: 첨부로 처리)
     * @param downloadStreamBufferSize 다운로드 스트림 버퍼 크기
     * @param autoClosingStream 스트림 자동닫기 여부
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename, String mime, boolean inline, int downloadStreamBufferSize, boolean autoClosingStream) {
    	// inline true maps to Inline, false maps to AttachmentWithName.
    	this(inputStream, filename, mime, (inline ? FileResponseContentDisposition.Inline : FileResponseContentDisposition.AttachmentWithName), downloadStreamBufferSize, autoClosingStream);
    }

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     * @param mime mime 타입
     * @param inline 인라인처리여부(true: 인라인처리, false: 첨부로 처리)
     * @param downloadStreamBufferSize 다운로드 스트림 버퍼 크기
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename, String mime, boolean inline, int downloadStreamBufferSize) {
    	// Auto-closing defaults to false here, so the caller stays responsible for closing the
    	// stream.
    	this(inputStream, filename, mime, (inline ? FileResponseContentDisposition.Inline : FileResponseContentDisposition.AttachmentWithName), downloadStreamBufferSize, false);
    }

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     * @param mime mime 타입
     * @param inline 인라인처리여부(true: 인라인처리, false: 첨부로 처리)
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename, String mime, boolean inline) {
    	// Default download buffer is 32768 bytes (32 KB).
    	this(inputStream, filename, mime, (inline ? FileResponseContentDisposition.Inline : FileResponseContentDisposition.AttachmentWithName), 32768, false);
    }

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     * @param mime mime 타입
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename, String mime) {
    	this(inputStream, filename, mime, FileResponseContentDisposition.AttachmentWithName, 32768, false);
    }

    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     * @param filename 다운로드를 위한 파일명
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream, String filename) {
    	this(inputStream, filename, CONTENT_TYPE_APP_OCTET_STREAM, FileResponseContentDisposition.AttachmentWithName, 32768, false);
    }
    
    /**
     * DEXTUploadNJStreamDownloadView 생성자
     * @param inputStream InputStream 객체
     */
    public DEXTUploadNJStreamDownloadView(InputStream inputStream) {
    	// The filename is null here, so rendering throws unless setFilename is called first.
    	this(inputStream, null, CONTENT_TYPE_APP_OCTET_STREAM, FileResponseContentDisposition.AttachmentWithName, 32768, false);
    }
    
    /**
     * DEXTUploadNJStreamDownloadView 생성자
     */
    public DEXTUploadNJStreamDownloadView() {
    	// Both stream and filename start as null and must be set through setters before rendering.
    	this(null, null, CONTENT_TYPE_APP_OCTET_STREAM, FileResponseContentDisposition.AttachmentWithName, 32768, false);
    }
    
    /**
     * 입력 스트림 형태의 파일을 다운로드를 위한 처리를 합니다.
     * 
     * @param model 뷰 처리를 위해 전달된 Map
     * @param request 요청객체
     * @param response 응답객체
     */
    @Override
    protected void doRenderImpl(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// Stream and filename are checked at render time rather than in the constructors, so
    	// setters may fill them in after construction.
    	if(null == inputStream)
    		throw new DEXTUploadNJException("[DEXTNJ: DEXTUploadNJStreamDownloadView.doRenderImpl] InputStream object is NULL.");
    	if(NJStringUtil.isNullOrEmtpy(getFilename()))
    		throw new DEXTUploadNJException("[DEXTNJ: DEXTUploadNJStreamDownloadView.doRenderImpl] File name is necessary to download.");
    	// An empty MIME type falls back to application/octet-stream, and this view keeps that
    	// value for later renders.
    	if(NJStringUtil.isNullOrEmtpy(getMime()))
    		setMime(CONTENT_TYPE_APP_OCTET_STREAM);
    	if(null != getCharsetName())
    		response.setCharacterEncoding(getCharsetName());
    	
    	// The buffer size is copied into the downloader on every render, so a size set after
    	// construction still takes effect.
    	downloader.setDownloadStreamBufferSize(getDownloadStreamBufferSize());
    	downloader.download(request, response, inputStream, getFilename(), getMime(), getContentDisposition());
    }

    /**
	 * @return inputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @param inputStream 설정할 inputStream
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * @return contentDisposition
	 */
	public FileResponseContentDisposition getContentDisposition() {
		return contentDisposition;
	}

	/**
	 * @param contentDisposition 설정할 contentDisposition
	 */
	public void setContentDisposition(FileResponseContentDisposition contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	/**
	 * @return autoClosingStream
	 */
	public boolean isAutoClosingStream() {
		return downloader.isAutoClosingStream();
	}

	/**
	 * @param autoClosingStream 설정할 autoClosingStream
	 */
	public void setAutoClosingStream(boolean autoClosingStream) {
		downloader.setAutoClosingStream(autoClosingStream);
	}
}
