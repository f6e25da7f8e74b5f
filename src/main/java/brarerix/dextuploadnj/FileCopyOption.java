package brarerix.dextuploadnj;

/**
 * 복사 여부를 지정하지 않은 저장에서 임시 파일을 처리하는 방식
 */
public enum FileCopyOption {
	/** 임시 파일을 대상 위치로 이동 */
	Move,
	/** 임시 파일을 남기고 대상 위치로 복사 */
	Copy
}
