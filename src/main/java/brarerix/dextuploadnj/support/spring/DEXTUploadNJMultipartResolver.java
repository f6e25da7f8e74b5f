package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.Environment;
import brarerix.dextuploadnj.FileItem;
import brarerix.dextuploadnj.MultipartCollection;
import brarerix.dextuploadnj.MultipartFileItem;
import brarerix.dextuploadnj.MultipartFormItem;
import brarerix.dextuploadnj.MultipartItem;
import brarerix.dextuploadnj.MultipartType;
import brarerix.dextuploadnj.parser.MultipartFormDataParser;
import brarerix.dextuploadnj.support.common.ExtensionFileUploadFilter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.ServletContextAware;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.util.WebUtils;

/**
 * DEXTUploadNJMultipartResolver는 스프링 MultipartResolver 인터페이스를 구현하는 클래스입니다.
 * 
 * Spring MVC 설정파일에 다음과 같이 추가하면 스프링 기본 Form Upload 처리를 대신 합니다.
 * 
 * <pre>
 * {@code     <bean id="multipartResolver" class="brarerix.dextuploadnj.support.spring.DEXTUploadNJMultipartResolver">      
 *     </bean>
 * }
 * </pre>
 * 
 * <ul>
 *     <li>일반업로드는 스프링 controller 메소드 파라미터에 MultipartFile를 추가하면 이름에 따른 업로드된 파일이 들어옵니다. MultipartFile은 스프링에서 제공하는 인터페이스이며 DEXTNJ와는 독립적입니다. 차이점을 알려면 MultipartFileItem 을 참고바랍니다.</li>
 *     <li>임시파일 삭제는 스프링이 알아서 처리합니다.</li>
 * </ul>
 * <ul>
 *     <li>업로드 환경(compact 처리, 임시 저장소 등)을 지정하려면 DEXTUploadNJMultipartResolver 속성 중 environment 객체를 다음과 같이 별도로 생성 해야 합니다. 지정하지 않으면 서블릿 컨텍스트의 임시 디렉터리를 사용하는 환경 객체가 생성됩니다.</li>
 * </ul>
 * 
 * <pre>
 * {@code     <!-- DEXTUploadNJMultiPartResolver Bean 에 environment 객체를 생성해주어 속성을 설정합니다. -->
 * 
 * 	<bean id="multipartResolver" class="brarerix.dextuploadnj.support.spring.DEXTUploadNJMultipartResolver">
 * 
 *         <!-- 업로드 환경셋팅 -->
 * 		<property name="environment" ref="dextEnv" />
 * 	</bean>
 * 
 * 	<!-- 환경 객체 -->
 * 	<bean id="dextEnv" class="brarerix.dextuploadnj.Environment">
 * 		<property name="compact" value="true" />
 * 		<property name="eligibleContentTypes"
 * 			value="application/pdf,application/msword,text/plain,application/x-zip-compressed" />
 * 		<property name="tempRepository" value="D:\\temp" />
 * 	</bean>
 * }
 * </pre>
 */
public class DEXTUploadNJMultipartResolver implements MultipartResolver, ServletContextAware {
	
	/**
	 * DEXTUploadNJMultipartResolver 기본 생성자
	 */
	public DEXTUploadNJMultipartResolver() {
		
	}
	
	/**
	 * DEXTUploadNJMultipartResolver 생성자
	 * @param servletContext 서블릿 컨텍스트
	 */
	public DEXTUploadNJMultipartResolver(ServletContext servletContext){
		// Environment is still null at this point, so this always builds the default environment
		// that uses the servlet context temp directory.
		setServletContext(servletContext);
	}
	
	/**
	 * 환경 객체가 없으면 서블릿 컨텍스트의 임시 디렉터리를 임시 저장소로 하는 환경 객체를 생성합니다.
	 * @param servletContext 서블릿 컨텍스트
	 */
	public void setServletContext(ServletContext servletContext){
		// Spring sets bean properties before it calls ServletContextAware, so an injected
		// environment is kept and the default is built only when none was configured.
		if(null == getEnvironment()){
			Environment env = new Environment();
			env.setTempRepository(WebUtils.getTempDir(servletContext).getPath());
			setEnvironment(env);
		}
	}
	
	/** 환경 정보 객체 */
	private Environment environment;
	public Environment getEnvironment(){
		return environment;
	}
	public void setEnvironment(Environment environment){
		this.environment = environment;
	}
	
	/**
	 * Multipart 컬렉션을 비웁니다. 해당 컬렉션에 포함된 임시 파일들도 삭제합니다.
	 * @param request 처리대상 HttpServletRequest
	 */
	public void cleanupMultipart(MultipartHttpServletRequest request){
		// Only requests produced by this resolver or the extension filter can be passed in; any
		// other MultipartHttpServletRequest fails this cast.
		MultipartCollection collection = ((DEXTUploadNJMultipartHttpServletRequest)request).getMultipartCollection();
		// Temp files are deleted before clear(), because clear() drops the item references needed
		// to find them.
		collection.deleteTempFiles();
		collection.clear();
	}
	
	/**
	 * 현재 HTTP요청이 multipart (such as file upload) 인지 확인합니다.
	 * @param request 처리대상 HttpServletRequest 객체
	 */
	public boolean isMultipart(HttpServletRequest request){
		return MultipartFormDataParser.isMultipartFromData(request);
	}

	/**
	 * 주어진 서블릿 요청을 MultipartHttpServletRequest로 래핑하고 멀티파트 구문 분석을 지원합니다.
	 * 확장업로드 결과가 요청 속성에 있으면 다시 분석하지 않고 그 결과를 사용합니다.
	 * @param request 처리대상 HttpServletRequest 객체
	 */
	public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
        MultipartItem item      = null;
        MultipartFormDataParser ps    = null;
        MultipartCollection collection = null;
 
        try
        {
        	// A collection stored under this attribute is used as is, and the body is not parsed.
        	collection = (MultipartCollection)request.getAttribute(ExtensionFileUploadFilter.RESULT_ATTRIBUTE);
        	if(collection == null){
	            collection = new MultipartCollection();
	             
	            // Without a request encoding, the parser is built without a charset and uses its
	            // own default.
	            if (request.getCharacterEncoding() == null)
	                ps = new MultipartFormDataParser(getEnvironment(), request);
	            else
	                ps = new MultipartFormDataParser(getEnvironment(), request, request.getCharacterEncoding());
	           
	            FileItem file = null;
	            while(null != (item = ps.parseNextItem())){
	            	// Parts with no field name are dropped without being added to the collection.
	            	if(null == item.getFieldName())
	            		continue;
	            	// Only Form and File items are kept; any other item type is skipped.
	            	if(MultipartType.Form == item.getItemType()){
	            		collection.addItem(new MultipartFormItem(item));
	            	} else if(MultipartType.File == item.getItemType()){
	            		file = new MultipartFileItem(getEnvironment(), item);
	            		// compact 모드에서는 허용되지 않는 파일을 버립니다.
	            		if(getEnvironment().isCompact() && !file.isEligibleFile()){
	            			file.deleteTempFile();
	            			continue;
	            		}
	            		collection.addItem(file);
	            	}
	            }
            }

            return new DEXTUploadNJMultipartHttpServletRequest(request, collection);
        } catch(DEXTUploadNJException e) {
            // Spring never calls cleanupMultipart for a failed resolve, so the temp files of items
            // parsed so far are deleted here.
            if(collection != null) collection.deleteTempFiles();
            // Spring expects a MultipartException from this method, so every failure is wrapped in
            // one.
            throw new MultipartException("Could not parse multipart request.", e);
        } catch(Exception e){
        	if(collection != null) collection.deleteTempFiles();
        	throw new MultipartException("Could not parse multipart request.", e);
        } finally {
            // The parser is closed on success and on failure; it stays null when a stored
            // collection was reused.
            if(ps != null) {
                ps.close();
            }
        }
	}	
}
