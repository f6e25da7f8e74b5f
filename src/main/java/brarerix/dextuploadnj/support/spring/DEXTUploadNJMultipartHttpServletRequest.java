package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.MultipartCollection;
import brarerix.dextuploadnj.MultipartFormItem;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

/**
 * MultipartCollection 의 파일 항목과 폼 항목을 스프링 MultipartHttpServletRequest 로 제공하는 요청 래퍼
 */
public class DEXTUploadNJMultipartHttpServletRequest extends DefaultMultipartHttpServletRequest {

	private final MultipartCollection multipartCollection;

	/**
	 * 생성자
	 * @param request 원래 요청
	 * @param multipartCollection 분석된 Multipart 컬렉션
	 */
	public DEXTUploadNJMultipartHttpServletRequest(HttpServletRequest request, MultipartCollection multipartCollection) {
		super(request);
		this.multipartCollection = multipartCollection;

		// Each file item goes in under its field name, and each form item as a parameter value.
		MultiValueMap<String, MultipartFile> files = new LinkedMultiValueMap<String, MultipartFile>();
		for (FileItem item : multipartCollection.getFileItems()) {
			files.add(item.getFieldName(), new DEXTUploadNJMultipartFile(item));
		}
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		for (MultipartFormItem item : multipartCollection.getFormItems()) {
			parameters.put(item.getName(), StringUtils.addStringToArray(parameters.get(item.getName()), item.getValue()));
		}
		setMultipartFiles(files);
		setMultipartParameters(parameters);
	}

	/**
	 * Multipart 컬렉션 반환
	 * @return Multipart 컬렉션
	 */
	public MultipartCollection getMultipartCollection() {
		return multipartCollection;
	}
}
