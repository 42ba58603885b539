/*
 * Declares, on top of the inherited value-list helper, the operations an implementing helper must
 * provide: clearing calls that take the request, setters that place a named object in session or
 * request scope, a Struts search call, a printFiltres flag and an export row limit.
 */
package cat.gencat.justicia.oit.web.valuelist;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opentrends.openframe.services.web.lists.ValueListActionHelper;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public interface EJCATValueListActionHelperInterface extends ValueListActionHelper {
	
    /**
     * Interface constants are implicitly public static final, so implementing classes can use
     * these names unqualified.
     */
    public final static String PARAMETER_RECORDAR_PAGINACIO = "recordarPaginacio";
    public final static String PARAMETER_FILTERS_RECORDATS = "filtersRecordats";
		
	public boolean isPrintFiltres() ;
	
	public void setPrintFiltres(boolean printFiltres) ;
	
	public void netejarFiltresLlistatPaginable(HttpServletRequest request);
	
	public void netejarPosicioLlistatPaginable(HttpServletRequest request);
	
	public void posaParametreSessio(HttpServletRequest request, String nomPeticio, Object parametre);
	
	public void posaParametreRequest(HttpServletRequest request, String nomPeticio, Object parametre);
	

    /**
     * The search call receives the Struts mapping, form, request and response, so implementations
     * are driven from within a Struts action.
     */
    public void search(ActionMapping mapping, 
               ActionForm form, 
               HttpServletRequest request, 
               HttpServletResponse response);
    
    public void setMaxExportRows(int maxExportRows);    
	
}
