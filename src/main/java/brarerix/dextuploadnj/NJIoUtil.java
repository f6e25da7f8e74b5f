package brarerix.dextuploadnj;

/**
 * 파일 입출력 유틸리티
 */
public class NJIoUtil {

	/**
	 * 마지막 확장자를 제외한 파일명 반환
	 * @param filename 파일명
	 * @return 확장자를 제외한 파일명, 점(.)이 없으면 파일명 그대로
	 */
	public static String getFilenameWithoutExtension(String filename) {
		// Only the last extension is dropped: "report.final.txt" gives "report.final".
		int dot = filename.lastIndexOf('.');
		return dot < 0 ? filename : filename.substring(0, dot);
	}
}
