package brarerix.dextuploadnj;

/**
 * Multipart 폼 필드 항목
 */
public class MultipartFormItem {

	private final String name;
	private final String value;

	/**
	 * 생성자
	 * @param item 분석된 폼 파트
	 */
	public MultipartFormItem(MultipartItem item) {
		this.name = item.getFieldName();
		this.value = item.getValue();
	}

	/**
	 * 필드명 반환
	 * @return 필드명
	 */
	public String getName() {
		return name;
	}

	/**
	 * 필드 값 반환
	 * @return 필드 값
	 */
	public String getValue() {
		return value;
	}
}
