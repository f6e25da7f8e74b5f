package brarerix.dextuploadnj;

/**
 * 문자열 유틸리티
 */
public class NJStringUtil {

	/**
	 * 문자열이 null 이거나 비어 있는지 여부 반환
	 * @param value 검사할 문자열
	 * @return null 이거나 비어 있으면 true
	 */
	public static boolean isNullOrEmtpy(String value) {
		return value == null || value.isEmpty();
	}
}
