package brarerix.dextuploadnj;

/**
 * 업로드 환경 정보
 */
public class Environment {

	private String tempRepository;
	private boolean compact;
	private String eligibleContentTypes;
	private String defaultRepository;

	/**
	 * 생성자
	 */
	public Environment() {
		setTempRepository(System.getProperty("java.io.tmpdir"));
		setCompact(false);
		setEligibleContentTypes(null);
		setDefaultRepository(null);
	}

	/**
	 * 임시 저장소 경로 반환
	 * @return 임시 저장소 경로
	 */
	public String getTempRepository() {
		return tempRepository;
	}

	/**
	 * 임시 저장소 경로 설정
	 * @param tempRepository 임시 저장소 경로
	 */
	public void setTempRepository(String tempRepository) {
		this.tempRepository = tempRepository;
	}

	/**
	 * compact 모드(허용되지 않는 파일 버림) 여부 반환
	 * @return compact 모드 여부
	 */
	public boolean isCompact() {
		return compact;
	}

	/**
	 * compact 모드(허용되지 않는 파일 버림) 여부 설정
	 * @param compact compact 모드 여부
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	/**
	 * 허용하는 Content-Type 목록(쉼표 구분) 반환
	 * @return 허용하는 Content-Type 목록
	 */
	public String getEligibleContentTypes() {
		return eligibleContentTypes;
	}

	/**
	 * 허용하는 Content-Type 목록(쉼표 구분) 설정
	 * @param eligibleContentTypes 허용하는 Content-Type 목록, 비어 있으면 모두 허용
	 */
	public void setEligibleContentTypes(String eligibleContentTypes) {
		this.eligibleContentTypes = eligibleContentTypes;
	}

	/**
	 * 저장 경로를 지정하지 않은 저장에 쓰는 기본 저장소 경로 반환
	 * @return 기본 저장소 경로
	 */
	public String getDefaultRepository() {
		return defaultRepository;
	}

	/**
	 * 저장 경로를 지정하지 않은 저장에 쓰는 기본 저장소 경로 설정
	 * @param defaultRepository 기본 저장소 경로
	 */
	public void setDefaultRepository(String defaultRepository) {
		this.defaultRepository = defaultRepository;
	}
}
