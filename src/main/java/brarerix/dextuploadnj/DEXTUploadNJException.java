package brarerix.dextuploadnj;

/**
 * DEXTUploadNJ 처리 중 발생하는 예외
 */
public class DEXTUploadNJException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 생성자
	 * @param message 예외 메시지
	 */
	public DEXTUploadNJException(String message) {
		super(message);
	}

	/**
	 * 생성자
	 * @param message 예외 메시지
	 * @param cause 원인 예외
	 */
	public DEXTUploadNJException(String message, Throwable cause) {
		super(message, cause);
	}
}
