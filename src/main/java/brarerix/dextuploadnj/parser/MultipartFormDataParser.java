package brarerix.dextuploadnj.parser;

import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.Environment;
import brarerix.dextuploadnj.MultipartItem;
import brarerix.dextuploadnj.MultipartType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * multipart/form-data 요청 본문을 파트 단위로 분석하는 파서
 */
public class MultipartFormDataParser {

	private final Environment environment;
	private final String charset;
	private FileItemIterator iterator;

	/**
	 * 생성자
	 * @param environment 업로드 환경
	 * @param request 처리대상 HttpServletRequest
	 * @param charset 파일명과 폼 필드 값에 적용할 문자셋
	 */
	public MultipartFormDataParser(Environment environment, HttpServletRequest request, String charset) {
		this.environment = environment;
		this.charset = charset;
		ServletFileUpload upload = new ServletFileUpload();
		upload.setHeaderEncoding(charset);
		try {
			iterator = upload.getItemIterator(request);
		} catch (FileUploadException | IOException e) {
			throw new DEXTUploadNJException("[DEXTNJ.MultipartFormDataParser] The multipart request could not be read.", e);
		}
	}

	/**
	 * 생성자(문자셋 UTF-8)
	 * @param environment 업로드 환경
	 * @param request 처리대상 HttpServletRequest
	 */
	public MultipartFormDataParser(Environment environment, HttpServletRequest request) {
		this(environment, request, "UTF-8");
	}

	/**
	 * 다음 파트를 분석하여 반환합니다. 파일 파트는 임시 저장소의 새 임시 파일에 기록합니다.
	 * @return 다음 파트, 끝이면 null
	 */
	public MultipartItem parseNextItem() {
		File temp = null;
		try {
			if (iterator == null || !iterator.hasNext()) {
				return null;
			}
			FileItemStream part = iterator.next();
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Iterator<String> names = part.getHeaders().getHeaderNames(); names.hasNext();) {
				String name = names.next();
				headers.put(name, part.getHeaders().getHeader(name));
			}

			InputStream in = part.openStream();
			if (part.isFormField()) {
				return new MultipartItem(MultipartType.Form, part.getFieldName(), null, part.getContentType(),
						headers, charset, Streams.asString(in, charset), null, 0);
			}

			File repository = new File(environment.getTempRepository());
			repository.mkdirs();
			temp = File.createTempFile("dextnj", ".tmp", repository);
			long size;
			try (OutputStream out = new FileOutputStream(temp)) {
				size = Streams.copy(in, out, false);
			}
			// Some clients send the whole client path; only its last segment is the file's name.
			String filename = part.getName();
			filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
			return new MultipartItem(MultipartType.File, part.getFieldName(), filename, part.getContentType(),
					headers, charset, null, temp, size);
		} catch (FileUploadException | IOException e) {
			if (temp != null) {
				temp.delete();
			}
			throw new DEXTUploadNJException("[DEXTNJ.MultipartFormDataParser.parseNextItem] The multipart request could not be parsed.", e);
		}
	}

	/**
	 * 분석을 끝냅니다. 이후 parseNextItem 은 null 을 반환합니다.
	 */
	public void close() {
		iterator = null;
	}

	/**
	 * multipart 요청(POST, multipart Content-Type)인지 여부 반환
	 * @param request 처리대상 HttpServletRequest
	 * @return multipart 요청이면 true
	 */
	public static boolean isMultipartFromData(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}
}
