package brarerix.dextuploadnj;

/**
 * 응답 Content-Disposition 형식
 */
public enum FileResponseContentDisposition {
	/** 브라우저에서 바로 보기 */
	Inline,
	/** 파일명을 지정한 첨부 파일로 받기 */
	AttachmentWithName
}
