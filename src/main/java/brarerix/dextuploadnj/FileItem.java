package brarerix.dextuploadnj;

import java.io.File;

/**
 * 업로드된 파일 항목
 */
public interface FileItem {

	/**
	 * 필드명 반환
	 * @return 필드명
	 */
	String getFieldName();

	/**
	 * 항목 종류 반환
	 * @return 항목 종류
	 */
	MultipartType getItemType();

	/**
	 * 파트 헤더 값 반환
	 * @param name 헤더 이름(대소문자 구분 없음)
	 * @return 헤더 값
	 */
	String getFieldHeader(String name);

	/**
	 * 문자셋 반환
	 * @return 문자셋
	 */
	String getCharset();

	/**
	 * 파일명 반환
	 * @return 파일명
	 */
	String getFilename();

	/**
	 * 확장자를 제외한 파일명 반환
	 * @return 확장자를 제외한 파일명
	 */
	String getFilenameWithoutExtension();

	/**
	 * 점(.)을 제외한 확장자 반환
	 * @return 확장자, 없으면 빈 문자열
	 */
	String getExtension();

	/**
	 * Content-Type 반환
	 * @return Content-Type
	 */
	String getContentType();

	/**
	 * 파일을 선택하지 않았거나 크기가 0인지 여부 반환
	 * @return 비어 있으면 true
	 */
	boolean isEmpty();

	/**
	 * 허용되는 파일인지 여부 반환
	 * @return 허용되면 true
	 */
	boolean isEligibleFile();

	/**
	 * 임시 파일 경로 반환
	 * @return 임시 파일 경로
	 */
	String getTempFilePath();

	/**
	 * 임시 파일 반환
	 * @return 임시 파일
	 */
	File getTempFile();

	/**
	 * 현재 파일(임시 파일 또는 이동 후 마지막 저장 파일) 크기 반환
	 * @return 파일 크기
	 */
	long getFileSize();

	/**
	 * 받은 파일 크기 반환
	 * @return 받은 파일 크기
	 */
	long getOriginalFileSize();

	/**
	 * 마지막으로 저장한 파일 경로 반환
	 * @return 마지막으로 저장한 파일 경로
	 */
	String getLastSavedFilePath();

	/**
	 * 마지막으로 저장한 파일명 반환
	 * @return 마지막으로 저장한 파일명
	 */
	String getLastSavedFilename();

	/**
	 * 임시 파일 삭제
	 */
	void deleteTempFile();

	/**
	 * 복사 여부를 지정하지 않은 저장의 처리 방식 반환
	 * @return 처리 방식
	 */
	FileCopyOption getFileCopyOption();

	/**
	 * 복사 여부를 지정하지 않은 저장의 처리 방식 설정
	 * @param fileCopyOption 처리 방식
	 */
	void setFileCopyOption(FileCopyOption fileCopyOption);

	/**
	 * 지정한 경로에 지정한 이름으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @param targetFilename 저장 파일명
	 * @param overwrite 덮어쓰기 여부, false 이면 다음 빈 이름 name(1).ext ... 으로 저장
	 * @param copy 임시 파일 유지(복사) 여부, false 이면 이동
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetDirectoryPath, String targetFilename, boolean overwrite, boolean copy);

	/**
	 * 지정한 경로에 지정한 이름으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @param targetFilename 저장 파일명
	 * @param overwrite 덮어쓰기 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetDirectoryPath, String targetFilename, boolean overwrite);

	/**
	 * 지정한 경로에 지정한 이름으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @param targetFilename 저장 파일명
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetDirectoryPath, String targetFilename);

	/**
	 * 기본 저장소에 지정한 이름으로 저장
	 * @param targetFilename 저장 파일명
	 * @param overwrite 덮어쓰기 여부
	 * @param copy 임시 파일 유지(복사) 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetFilename, boolean overwrite, boolean copy);

	/**
	 * 기본 저장소에 지정한 이름으로 저장
	 * @param targetFilename 저장 파일명
	 * @param overwrite 덮어쓰기 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetFilename, boolean overwrite);

	/**
	 * 기본 저장소에 지정한 이름으로 저장
	 * @param targetFilename 저장 파일명
	 * @return 저장한 파일의 절대 경로
	 */
	String saveAs(String targetFilename);

	/**
	 * 지정한 경로에 원래 파일명으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @param overwrite 덮어쓰기 여부
	 * @param copy 임시 파일 유지(복사) 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String save(String targetDirectoryPath, boolean overwrite, boolean copy);

	/**
	 * 지정한 경로에 원래 파일명으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @param overwrite 덮어쓰기 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String save(String targetDirectoryPath, boolean overwrite);

	/**
	 * 지정한 경로에 원래 파일명으로 저장
	 * @param targetDirectoryPath 저장 경로
	 * @return 저장한 파일의 절대 경로
	 */
	String save(String targetDirectoryPath);

	/**
	 * 기본 저장소에 원래 파일명으로 저장
	 * @param overwrite 덮어쓰기 여부
	 * @param copy 임시 파일 유지(복사) 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String save(boolean overwrite, boolean copy);

	/**
	 * 기본 저장소에 원래 파일명으로 저장
	 * @param overwrite 덮어쓰기 여부
	 * @return 저장한 파일의 절대 경로
	 */
	String save(boolean overwrite);

	/**
	 * 기본 저장소에 원래 파일명으로 저장
	 * @return 저장한 파일의 절대 경로
	 */
	String save();

	/**
	 * 파일 내용 반환
	 * @param caching 읽은 내용을 캐시할지 여부
	 * @return 파일 내용
	 */
	byte[] get(boolean caching);

	/**
	 * 캐시 여부 반환
	 * @return 캐시되어 있으면 true
	 */
	boolean isCached();

	/**
	 * 캐시 제거
	 */
	void removeCache();

	/**
	 * 항목 요약 반환
	 * @return 필드, 파일명, Content-Type, 크기, 임시 경로를 담은 한 줄
	 */
	String summary();
}
