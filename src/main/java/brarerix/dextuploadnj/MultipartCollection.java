package brarerix.dextuploadnj;

import java.util.ArrayList;
import java.util.List;

/**
 * 하나의 요청에서 분석된 폼 항목과 파일 항목의 컬렉션
 */
public class MultipartCollection {

	private final List<MultipartFormItem> formItems = new ArrayList<MultipartFormItem>();
	private final List<FileItem> fileItems = new ArrayList<FileItem>();

	/**
	 * 폼 항목 추가
	 * @param item 폼 항목
	 */
	public void addItem(MultipartFormItem item) {
		formItems.add(item);
	}

	/**
	 * 파일 항목 추가
	 * @param item 파일 항목
	 */
	public void addItem(FileItem item) {
		fileItems.add(item);
	}

	/**
	 * 폼 항목 목록 반환
	 * @return 폼 항목 목록
	 */
	public List<MultipartFormItem> getFormItems() {
		return formItems;
	}

	/**
	 * 파일 항목 목록 반환
	 * @return 파일 항목 목록
	 */
	public List<FileItem> getFileItems() {
		return fileItems;
	}

	/**
	 * 모든 파일 항목의 임시 파일 삭제
	 */
	public void deleteTempFiles() {
		for (FileItem item : fileItems) {
			item.deleteTempFile();
		}
	}

	/**
	 * 컬렉션 비우기
	 */
	public void clear() {
		formItems.clear();
		fileItems.clear();
	}
}
