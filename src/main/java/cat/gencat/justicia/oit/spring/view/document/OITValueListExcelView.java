/*
 * Builds the Excel listing through the inherited value-list view, then adds a Content-Disposition
 * header so the response is offered as a download. The file name joins llistat, the context path
 * without its first slash and the session user id with underscores, and ends in .xls.
 */
package cat.gencat.justicia.oit.spring.view.document;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opentrends.openframe.services.web.spring.view.document.ValueListExcelView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class OITValueListExcelView
        extends ValueListExcelView {
	
	public static final String STR="llistat";
	public static final String EXT=".xls";
	public static final String SESS_USU="usuId";
	

	@Override
	protected void buildExcelDocument(Map args, 
			HSSFWorkbook doc, HttpServletRequest req, 
			HttpServletResponse resp) throws Exception {
		
        super.buildExcelDocument(args, doc, req, resp);
        
        // Drops the leading slash of the context path, e.g. /oit becomes oit; the root context stays empty.
        String ctxPath = req.getContextPath().replaceFirst("/", "");
        // The cast requires usuId to be stored as a String; a missing attribute yields null, which
        // getName skips.
        String usu = (String) req.getSession().getAttribute(SESS_USU);
        
		resp.addHeader("Content-Disposition", "attachment; filename="+resolveName(ctxPath,usu,req));
	}
    
    public String resolveName(String aplicacio,String usuari,
    		HttpServletRequest req){
    	return getName(EXT,STR,aplicacio,usuari);
    }
    
	/**
	 * Joins the values and then appends ext. After the first non-empty value, every later value
	 * gets an underscore even if it is empty: llistat, oit and u1 give llistat_oit_u1.xls, but
	 * llistat, an empty path and u1 give llistat__u1.xls.
	 */
	protected String getName(String ext, String ... values) {
		StringBuilder str = new StringBuilder(64);
		boolean filled = false;
		for(String s: values) {
			if(filled) str.append("_");
			if(null!=s && 0<s.length()) {
				str.append(s);
				filled = true;
			}
		}
		
		str.append(ext);
		
		return str.toString();
	}
}
