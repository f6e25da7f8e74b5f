package brarerix.dextuploadnj.support.spring;

import brarerix.dextuploadnj.CompressUtil;
import brarerix.dextuploadnj.DEXTUploadNJException;
import brarerix.dextuploadnj.NJIoUtil;
import brarerix.dextuploadnj.NJStringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ---------------------------------------------------------------------
 * Class : DEXTUploadNJZipDownloadView
 * ---------------------------------------------------------------------
 * Purpose : 서버에 존재하는 파일을 클라이언트에게 Zip 형식으로 다운로드하기 위해 
 *           사용하는 View 클래스.
 * File : DEXTUploadNJZipDownloadView.java
 * Comments : 서버에 존재하는 파일들을 zip으로 압축한 임시 파일을 생성하여 
 *            클라이언트에게 응답한다.
 * ---------------------------------------------------------------------
 */
public class DEXTUploadNJZipDownloadView extends DEXTUploadNJFileDownloadView {
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	/**
	 * <PRE>
	 * <B>DEXTUploadNJZipDownloadView 클래스의 기본 생성자.</B>
	 * 멤버 변수 초기화를 수행.
	 * 기본적인 파일 다운로드 속성은 DEXTUploadNJFileDownloadView 생성자의 기본 설정과
	 * 같다.
	 * </PRE>
	 * @param entries zip 압축 파일들의 File 객체 리스트.
	 * @param filename zip 파일의 이름.
	 */
	public DEXTUploadNJZipDownloadView(List<File> entries, String filename) {
		// The parent is given a null file; it is replaced with the generated zip before the parent
		// render runs.
		super(null, filename);
		this.setEntries(entries);
		this.setTempZipRepositoryPath(null);
		this.setZipEncoding(null);
		this.setIncludeHiddenFile(false);
	}//end of constructor
	
	
	/**
	 * <PRE>
	 * <B>DEXTUploadNJZipDownloadView 클래스의 기본 생성자.</B>
	 * 멤버 변수 초기화를 수행.
	 * 기본적인 파일 다운로드 속성은 DEXTUploadNJFileDownloadView 생성자의 기본 설정과
	 * 같다.
	 * zip 헤더 인코딩을 Http 헤더 인코딩과 맞춘다.
	 * </PRE>
	 * @param files zip 압축 파일들의 File 객체 리스트.
	 */
	public DEXTUploadNJZipDownloadView(List<File> files) {
		this(files, null);
	}//end of constructor
	
	
	/**
	 * <PRE>
	 * <B>DEXTUploadNJZipDownloadView 클래스의 기본 생성자.</B>
	 * 멤버 변수 초기화를 수행.
	 * 기본적인 파일 다운로드 속성은 DEXTUploadNJFileDownloadView 생성자의 기본 설정과
	 * 같다.
	 * zip 헤더 인코딩을 Http 헤더 인코딩과 맞춘다.
	 * filename은 zip 파일을 생성할 개별 파일 중 첫 번째 파일의 이름을 가져와서 만든다.
	 * </PRE>
	 */
	public DEXTUploadNJZipDownloadView() {
		this(null, null);
	}//end of constructor
	
	///////////////////////////////////////////////////////////////////////////
	

	///////////////////////////////////////////////////////////////////////////
	// Implement Members
	/**
	 * 요청받은 파일리스트에 대해 zip 압축 후 클라이언트에게 다운로드 수행.
	 */
	@Override
	protected void doRenderImpl(Map<String, Object> model,
			HttpServletRequest request, HttpServletResponse response) 
					throws Exception {

		//압축할 파일 엔트리가 없는 경우 예외 발생.
		if (this.entries == null) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJZipDownloadView.doRenderImpl] " 
					+ "The entries is NULL.");	
		}
		
		//zip으로 압축될 파일은 1개 이상이어야 하므로 대상 파일이 없는 경우는 예외를 발생.
		if (this.entries.size() == 0) {
			throw new DEXTUploadNJException(
					"[DEXTNJ.DEXTUploadNJZipDownloadView.doRenderImpl] " 
					+ "The length of zip entries is zero.");
		}
		
		//ZIP 파일 이름을 결정한다. 설정된 파일 이름이 없는 경우 첫번째 파일의 이름과 동일.
		if (NJStringUtil.isNullOrEmtpy( this.getFilename() ) ) {
			// Example: a first entry "report.final.txt" gives "report.final.zip" if only the last
			// extension is stripped. Stored in the field, so later renders keep this name.
			this.setFilename( NJIoUtil.getFilenameWithoutExtension( 
					this.entries.get(0).getName() ).concat(".zip"));
		}
		
		//응답 문자열 세트 설정
		if (null != this.getCharsetName()) {
			// Must run before the zip charset is chosen, since a null zipEncoding falls back to
			// response.getCharacterEncoding().
			response.setCharacterEncoding(this.getCharsetName());
		}
		
		//압축 파일 리스트에 대해 압축 진행
		//압축된 파일을 다운로드 대상 파일로 설정한다.
		File zipTarget = new CompressUtil().zip(this.entries,
				this.getTempZipRepositoryPath() == null ? null : new File(this.getTempZipRepositoryPath()),
				this.getZipEncoding() == null ? response.getCharacterEncoding() : this.getZipEncoding().name(),
				this.isIncludeHiddenFile(), false);
		// Each render builds a new temp zip and replaces the file field, so one view instance is
		// not safe to render concurrently.
		this.setFile(zipTarget);
		
		// Fixed values override anything set through the setters or constructors.
		this.setMime("application/x-zip-compressed");
		this.setInline(false); //ZIP은 inline 불가능.
		
		//생성된 임시 zip 파일은 부분 다운로드와 캐시를 쓰지 않으며 다운로드 후 삭제한다.
		this.setAllowingWeakRange(false);
		this.setUseClientCache(false);
		// The temp zip is deleted after sending so repeated renders do not pile up files; this
		// also means the file field points at a removed file afterwards.
		this.setRemoveAfterDownloading(true);
		
		// The parent's null check and filename fallback now see the zip file, so they pass.
		super.doRenderImpl(model, request, response);
	}//end of doRenderImpl
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Properties
	/**
	 * 다운로드 하기 위한 엔트리 파일 리스트 객체.
	 */
	private List<File> entries;
	public List<File> getEntries() {
		return this.entries;
	}
	public void setEntries(List<File> entries) {
		this.entries = entries;
	}//end of setEntries
	
	/**
	 * 생성한 zip 파일을 임시로 저장할 디렉터리 경로.
	 */
	private String tempZipRepositoryPath;
	public String getTempZipRepositoryPath() {
		return tempZipRepositoryPath;
	}
	public void setTempZipRepositoryPath(String tempZipRepositoryPath) {
		this.tempZipRepositoryPath = tempZipRepositoryPath;
	}//end of setTempZipRepositoryPath
	
	/**
	 * 생성되는 zip 파일의 헤더에 사용하는 인코딩 설정.
	 */
	private Charset zipEncoding;
	public Charset getZipEncoding() {
		return zipEncoding;
	}
	public void setZipEncoding(Charset zipEncoding) {
		this.zipEncoding = zipEncoding;
	}//end of setZipEncoding
	
	/**
	 * zip 압축 시 숨김 파일들을 포함하도록 설정할지 여부.
	 * 기본값은 false 이다.
	 */
	private boolean includeHiddenFile;
	public boolean isIncludeHiddenFile() {
		return includeHiddenFile;
	}
	public void setIncludeHiddenFile(boolean includeHiddenFile) {
		this.includeHiddenFile = includeHiddenFile;
	}//end of setIncludeHiddenFile
	///////////////////////////////////////////////////////////////////////////
	
	
}//end of DEXTUploadNJZipDownloadView
