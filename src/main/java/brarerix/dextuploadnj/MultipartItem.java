package brarerix.dextuploadnj;

import java.io.File;
import java.util.Map;

/**
 * MultipartFormDataParser 가 분석한 하나의 파트
 */
public class MultipartItem {

	private final MultipartType itemType;
	private final String fieldName;
	private final String filename;
	private final String contentType;
	private final Map<String, String> headers;
	private final String charset;
	private final String value;
	private final File tempFile;
	private final long size;

	/**
	 * 생성자
	 * @param itemType 항목 종류
	 * @param fieldName 필드명
	 * @param filename 파일명(폼 필드는 null)
	 * @param contentType Content-Type
	 * @param headers 파트 헤더(이름은 대소문자 구분 없음)
	 * @param charset 문자셋
	 * @param value 폼 필드 값(파일은 null)
	 * @param tempFile 임시 파일(폼 필드는 null)
	 * @param size 받은 파일 크기
	 */
	public MultipartItem(MultipartType itemType, String fieldName, String filename, String contentType,
			Map<String, String> headers, String charset, String value, File tempFile, long size) {
		this.itemType = itemType;
		this.fieldName = fieldName;
		this.filename = filename;
		this.contentType = contentType;
		this.headers = headers;
		this.charset = charset;
		this.value = value;
		this.tempFile = tempFile;
		this.size = size;
	}

	/**
	 * 항목 종류 반환
	 * @return 항목 종류
	 */
	public MultipartType getItemType() {
		return itemType;
	}

	/**
	 * 필드명 반환
	 * @return 필드명
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 파일명 반환
	 * @return 파일명
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Content-Type 반환
	 * @return Content-Type
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * 파트 헤더 반환
	 * @return 파트 헤더
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * 문자셋 반환
	 * @return 문자셋
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * 폼 필드 값 반환
	 * @return 폼 필드 값
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 임시 파일 반환
	 * @return 임시 파일
	 */
	public File getTempFile() {
		return tempFile;
	}

	/**
	 * 받은 파일 크기 반환
	 * @return 받은 파일 크기
	 */
	public long getSize() {
		return size;
	}
}
