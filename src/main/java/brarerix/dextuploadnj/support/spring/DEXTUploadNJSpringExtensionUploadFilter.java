package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.MultipartCollection;
import brarerix.dextuploadnj.support.common.ExtensionFileUploadFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 확장업로드를 지원하기 위한 스프링 DEXTUploadNJ 필터 클래스입니다.<br/>
 * 다음과 같이 web.xml 파일에 추가하여 사용합니다.<br/>
 * 
 * <pre>
 * {@code
 *     <!--
 *          업로드
 *      -->
 *     <filter>
 *         <filter-name>DEXTUploadNJSpringExtensionUploadFilter</filter-name>
 *         <filter-class>brarerix.dextuploadnj.support.spring.DEXTUploadNJSpringExtensionUploadFilter</filter-class>
 *     </filter>
 *     <filter-mapping>
 *         <filter-name>DEXTUploadNJSpringExtensionUploadFilter</filter-name>
 *         <url-pattern>/uploads</url-pattern>
 *     </filter-mapping>
 *     <filter-mapping>
 *         <filter-name>DEXTUploadNJSpringExtensionUploadFilter</filter-name>
 *         <url-pattern>/casting</url-pattern>
 *     </filter-mapping>
 * }
 * </pre>
 */
public class DEXTUploadNJSpringExtensionUploadFilter extends ExtensionFileUploadFilter {
	
    /*
     * 확장업로드 결과가 있으면 요청을 DEXTUploadNJMultipartHttpServletRequest로 감싸 전달하고,
     * 처리가 끝나면 임시 파일을 삭제합니다.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
    	// When process returns false, the chain is not continued and the request ends in this
    	// filter.
    	if(process(req, res)){
    		Object attr = req.getAttribute(RESULT_ATTRIBUTE);
    		if(attr != null){
    			MultipartCollection collection = (MultipartCollection)attr;
    			// The attribute is removed before the chain runs, so later code reaches the
    			// collection only through the wrapper.
    			req.removeAttribute(RESULT_ATTRIBUTE);
    			req = new DEXTUploadNJMultipartHttpServletRequest((HttpServletRequest)req, collection);
    			try {
    				chain.doFilter(req, res);
    			} finally {
    				// Temp files are deleted only after the whole chain has returned or thrown, so
    				// controllers can still read them.
    				collection.deleteTempFiles();
    				collection.clear();
    			}
    		} else {
    			chain.doFilter(req, res);
    		}
    	}
    }
}
