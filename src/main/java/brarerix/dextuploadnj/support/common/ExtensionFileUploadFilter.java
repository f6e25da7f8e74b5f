package brarerix.dextuploadnj.support.common;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.Environment;
import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.MultipartCollection;
import brarerix.dextuploadnj.MultipartFileItem;
import brarerix.dextuploadnj.MultipartFormItem;
import brarerix.dextuploadnj.MultipartItem;
import brarerix.dextuploadnj.MultipartType;
import brarerix.dextuploadnj.parser.MultipartFormDataParser;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 확장업로드를 위한 추상 필터 클래스입니다.<br/>
 * multipart 요청을 분석한 MultipartCollection 을 요청 속성 DEXTUploadNJExtensionFileUploadResult 에 저장합니다.
 */
public abstract class ExtensionFileUploadFilter implements Filter {

	/** 분석 결과를 저장하는 요청 속성 이름 */
	public static final String RESULT_ATTRIBUTE = "DEXTUploadNJExtensionFileUploadResult";

	private Environment environment;

	/**
	 * 서블릿 컨텍스트의 임시 디렉터리를 임시 저장소로 하는 환경 객체를 생성합니다.
	 * @param filterConfig 필터 설정
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		environment = new Environment();
		File tempDir = (File)filterConfig.getServletContext().getAttribute(ServletContext.TEMPDIR);
		if (tempDir != null) {
			environment.setTempRepository(tempDir.getPath());
		}
	}

	/**
	 * multipart 요청을 분석하여 결과를 요청 속성에 저장합니다.
	 * @param req 요청객체
	 * @param res 응답객체
	 * @return 다음 처리를 계속하면 true, 분석에 실패하여 400 으로 응답했으면 false
	 */
	protected boolean process(ServletRequest req, ServletResponse res) throws IOException, ServletException {
		if (!(req instanceof HttpServletRequest) || !MultipartFormDataParser.isMultipartFromData((HttpServletRequest)req)) {
			return true;
		}

		HttpServletRequest request = (HttpServletRequest)req;
		MultipartCollection collection = new MultipartCollection();
		MultipartFormDataParser ps = null;
		try {
			ps = request.getCharacterEncoding() == null
					? new MultipartFormDataParser(environment, request)
					: new MultipartFormDataParser(environment, request, request.getCharacterEncoding());
			MultipartItem item;
			while (null != (item = ps.parseNextItem())) {
				if (null == item.getFieldName()) {
					continue;
				}
				if (MultipartType.Form == item.getItemType()) {
					collection.addItem(new MultipartFormItem(item));
				} else {
					FileItem file = new MultipartFileItem(environment, item);
					// In compact mode files that are not eligible are dropped.
					if (environment.isCompact() && !file.isEligibleFile()) {
						file.deleteTempFile();
					} else {
						collection.addItem(file);
					}
				}
			}
		} catch (DEXTUploadNJException e) {
			collection.deleteTempFiles();
			collection.clear();
			((HttpServletResponse)res).sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

		request.setAttribute(RESULT_ATTRIBUTE, collection);
		return true;
	}
}
