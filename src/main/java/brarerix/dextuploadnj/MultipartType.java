package brarerix.dextuploadnj;

/**
 * Multipart 항목 종류
 */
public enum MultipartType {
	/** 일반 폼 필드 */
	Form,
	/** 파일 */
	File
}
