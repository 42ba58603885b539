package cat.gencat.justicia.oit.web.valuelist.impl;

import cat.gencat.justicia.common.util.valuelist.pojo.EJCATDadesPaginacio;
import cat.gencat.justicia.oit.web.valuelist.EJCATValueListActionHelperInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;
import net.opentrends.openframe.services.logging.Log;
import net.opentrends.openframe.services.web.lists.impl.SimpleValueListActionHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Classe que implementa l'acció de cerca en un llistat.
 */
public class EJCATValueListActionHelper extends SimpleValueListActionHelper implements EJCATValueListActionHelperInterface {
	
    /** The Constant PARAMETER_RECORDAR_PAGINACIO. */
	public static final String PARAMETER_RECORDAR_PAGINACIO = "recordarPaginacio";
	
	/** The Constant PARAMETER_FILTERS_RECORDATS. */
	public static final String PARAMETER_FILTERS_RECORDATS = "filtersRecordats";
	
	/** The Constant PARAMETER_PAGING_PAGE. */
	public static final String PARAMETER_PAGING_PAGE = "pagingPage";
	

	/** The print filtres. */
	private boolean printFiltres = false;
	
	/**
	 * Checks if is prints the filtres.
	 *
	 * @return true, if is prints the filtres
	 */
	@Override
	public boolean isPrintFiltres() {
		return printFiltres;
	}

	/**
	 * Sets the prints the filtres.
	 *
	 * @param printFiltres the new prints the filtres
	 */
	@Override
	public void setPrintFiltres(boolean printFiltres) {
		this.printFiltres = printFiltres;
	}

	/**
	 * Borra els filtres que hi ha a la sessió per aquest llistat (tableId).
	 *
	 * @param req El request del browser.
	 */
	@Override
	public void netejarFiltresLlistatPaginable(HttpServletRequest req) {
		if (req.getSession().getAttribute(getTableId())!=null) {
			Log log = getLogService().getLog(getClass());
			log.debug("netejarFiltresLlistatPaginable(): tableId=" + getTableId());
			// Removes the per-table map filled by posaParametreSessio.
			req.getSession().removeAttribute(getTableId());
		}
		
		// Clearing the filters always clears the saved page and sort position too.
		netejarPosicioLlistatPaginable(req);
	}

	/**
	 * Borra la informació de paginació i ordenació que hi ha a la sessió per aquest llistat (tableId).
	 *
	 * @param req El request del browser.
	 */
	@Override
	public void netejarPosicioLlistatPaginable(HttpServletRequest req) {
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, EJCATDadesPaginacio> map =  (ConcurrentHashMap<String, EJCATDadesPaginacio>) req.getSession().getAttribute("atributSessioDadesPaginacio");
		if (map!=null && map.containsKey(getTableId())) {
			Log log = getLogService().getLog(getClass());
			log.debug("netejarPosicioLlistatPaginable(): tableId=" + getTableId());
			
			// Drops the saved page and sort for this table only. Other tables' entries in the
			// shared session map are kept.
			map.remove(getTableId());
			
			// The restart flag is set only when the request does not itself ask for a page.
			// search() removes the flag again after super.search, so it lasts for one search.
			if(StringUtils.isBlank(req.getParameter(PARAMETER_PAGING_PAGE+getTableId()))) {
				@SuppressWarnings("unchecked")
				Map<String,String> valueListFiltersMap = (Map<String,String>) req.getSession().getAttribute("valueListFiltersMap");
				if(valueListFiltersMap!=null) {
					valueListFiltersMap.put("reiniciarPaginacioValueList", Boolean.TRUE.toString());
				}
			}
		}
	}

	/**
	 * Pos paràmetre sessio.
	 *
	 * @param req El request del browser.
	 * @param clau La clau en el mapa de la sessió
	 * @param valor L'objecte que es vol emmagatzemar.
	 */
	@Override
	public void posaParametreSessio(HttpServletRequest req, String clau, Object valor){
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) req.getSession().getAttribute(getTableId());
		
		if(map == null || !(map instanceof Map<?,?>)){
			map = new ConcurrentHashMap<String, Object>();
			req.getSession().setAttribute(getTableId(), map);
		}
		
		map.put(clau, valor);
	}
	
	
	/**
	 * Pos paràmetre request.
	 *
	 * @param req El request del browser.
	 * @param clau La clau en el mapa del request
	 * @param valor L'objecte que es vol emmagatzemar.
	 */
	@Override
	public void posaParametreRequest(HttpServletRequest req, String clau, Object valor){
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) req.getAttribute("valueListFiltersMap");
		
		if(map == null || !(map instanceof Map<?,?>)){
			map = new ConcurrentHashMap<String, Object>();
			req.setAttribute("valueListFiltersMap", map);
		}
		
		map.put(clau, valor);
	}
	
	
	/**
	 * Informa si el valor del paràmetre/atribut 'recordarPaginacio' és 'S', que significa que no cal netejar la posició de paginació i ordenació del llistat.
	 *
	 * @param req El request del browser.
	 * @return True si la posició de paginació i ordenació ha de recordar-se.
	 */
	protected boolean flagRecordarPaginacio(HttpServletRequest req){
		// The parameter or attribute must be exactly the uppercase "S". Any other value, or none,
		// means the position is cleared.
		return "S".equals(req.getParameter(PARAMETER_RECORDAR_PAGINACIO)) 
				|| "S".equals(req.getAttribute(PARAMETER_RECORDAR_PAGINACIO));
	}
	
	/**
	 * Informa si el valor del paràmetre 'reiniciCerca_'+tableId és 'S', que significa que cal netejar els filtres i
	 * no cal recuperar-los de la sessió, i per tant tampoc la posició de paginació i ordenació.
	 *
	 * @param req El request del browser.
	 * @return True si els filtres han de ser netejats.
	 */
	protected boolean flagReiniciCerca(HttpServletRequest req){
		String[] reinici = req.getParameterValues("reiniciCerca_" + getTableId());
		
		// Only the first value is checked when the parameter is repeated.
		return reinici!=null && "S".equals(reinici[0]);
	}
	
	/**
	 * Search.
	 *
	 * @param mapping El mapping.
	 * @param form El formulari.
	 * @param req El request del browser.
	 * @param resp La resposta.
	 */
	@Override
	public void search(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) {
	    Log log = getLogService().getLog(getClass());
	    log.debug("search(): listName="+ getListName()+", tableId="+ getTableId() +", listAttributeName="+ getListAttributeName()+", id="+ getId()+", listForwardName="+ getListForwardName());
	    // Publishes the tableId that completes the "reiniciCerca_" parameter name read by
	    // flagReiniciCerca.
	    req.setAttribute("reiniciCerca_", getTableId());
	    
	    // Order matters. The position is cleared and filters reset before the session filters are
	    // merged into the request and before super.search runs, so the search sees the reset
	    // state.
	    if(!flagRecordarPaginacio(req)){
	    	netejarPosicioLlistatPaginable(req);
	    }
	    if(flagReiniciCerca(req)){
	    	netejarFiltresLlistatPaginable(req);
	    }
	    
		recuperacioParametresFiltreSessio(req);
	    super.search(mapping, form, req, resp);
	    
	    //Netejem l'id del mapa de sessió que serveix per indicar si cal recarregar la paginació
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, String> valueListFiltersMap = (ConcurrentHashMap<String, String>) req.getSession().getAttribute("valueListFiltersMap");
		if(valueListFiltersMap!=null) {
			valueListFiltersMap.remove("reiniciarPaginacioValueList");
		}
	    
	    // The reqCode parameter must be present. Export requests do not overwrite the saved page
	    // and sort of the on-screen list.
	    if(!req.getParameter("reqCode").contains("Export")) {
	    	@SuppressWarnings("rawtypes")
	    	ValueListInfo info = ((DefaultListBackedValueList) req.getAttribute(getListAttributeName())).getValueListInfo();
	    	
	    	@SuppressWarnings("unchecked")
			ConcurrentHashMap<String, EJCATDadesPaginacio> map =  (ConcurrentHashMap<String, EJCATDadesPaginacio>) req.getSession().getAttribute("atributSessioDadesPaginacio");
	    	// Saves the sorting column and direction, which recuperacioPaginacioOrdenacio restores
	    	// as the primary sort.
	    	map.put(getTableId(),new EJCATDadesPaginacio(info.getPagingPage(),info.getSortingColumn(),info.getSortingDirection()));
	    	req.getSession().setAttribute("atributSessioDadesPaginacio", map);
	    }
	}
	
	
	/**
	 * Add custom filters.
	 *
	 * @param info ValueListInfo
	 * @param form ActionForm
	 * @param req HttpServletRequest
	 */
	public void addCustomFilters(ValueListInfo info, ActionForm form, HttpServletRequest req) {	    
	    Log log = getLogService().getLog(getClass());
	    log.debug("addCustomFilters()");

		@SuppressWarnings("unchecked")
    	ConcurrentHashMap<String, EJCATDadesPaginacio> map =  (ConcurrentHashMap<String, EJCATDadesPaginacio>) req.getSession().getAttribute("atributSessioDadesPaginacio");
    	// On the first visit in a session the map is created and there is nothing to restore.
    	// Afterwards, the position is restored only when recordarPaginacio is "S".
    	if(map == null || !(map instanceof Map<?,?>)){
    		map = new ConcurrentHashMap<String, EJCATDadesPaginacio>();
    		req.getSession().setAttribute("atributSessioDadesPaginacio", map);
    	}
		else {
			if(flagRecordarPaginacio(req)){
				EJCATDadesPaginacio dadesPaginacio = map.get(getTableId());
				recuperacioPaginacioOrdenacio(dadesPaginacio,info);
			}
		}
	    
	    // Control parameters and empty filters are stripped on every call, whether or not the
	    // position was restored.
	    eliminaFiltresNoDesitjats(info);
	    if(isPrintFiltres()){
	    	printFiltres(info);
	    }
	}
	
	/**
	 * Recupera, si és possible, la posició de paginació i ordenació en el llistat.
	 *
	 * @param dadesPaginacio Dades de paginació i ordenació.
	 * @param info ValueListInfo
	 */
	@SuppressWarnings("rawtypes")
	protected void recuperacioPaginacioOrdenacio(EJCATDadesPaginacio dadesPaginacio, ValueListInfo info){
	    Log log = getLogService().getLog(getClass());
	    log.debug("recuperacioPaginacioOrdenacio(): " + dadesPaginacio);
		
		// A null value means nothing was saved for this table, so info keeps its current page and
		// sort.
		if(dadesPaginacio!=null){
			info.setPagingPage(dadesPaginacio.getPagingPage());
			info.setPrimarySortColumn(dadesPaginacio.getPrimarySortColumn());
			info.setPrimarySortDirection(dadesPaginacio.getPrimarySortDirection());
		}
	}
	
	/**
	 * Recuperacio parametres filtre sessio.
	 *
	 * @param req El request del browser.
	 */
	@SuppressWarnings("unchecked")
	private void recuperacioParametresFiltreSessio(HttpServletRequest req){
		Log log = getLogService().getLog(getClass());
	    log.debug("recuperacioParametresFiltreSessio()");
	
        ConcurrentHashMap<String, Object> sessionMap = (ConcurrentHashMap<String, Object>) req
                .getSession().getAttribute("valueListFiltersMap");
	
        if (sessionMap != null) {
            ConcurrentHashMap<String, Object> requestMap = (ConcurrentHashMap<String, Object>) req
                    .getAttribute("valueListFiltersMap");
			
            if (requestMap == null || !(requestMap instanceof Map<?,?>)) {
                requestMap = new ConcurrentHashMap<String, Object>();
                req.setAttribute("valueListFiltersMap", requestMap);
            }
			
            Set<String> keySet = sessionMap.keySet();
            for (String key : keySet) {
                // Request values win, and session values only fill keys the request lacks.
                if (!requestMap.containsKey(key)) {
                    requestMap.put(key, sessionMap.get(key));
                } else {
                    log.debug("Els filtres propis de request ja tenen un filtre "
                            + key);
                }
            }
		}
	}
	
	
	/**
	 * Elimina Filtres No Desitjats.
	 *
	 * @param info ValueListInfo
	 */
	@SuppressWarnings("rawtypes")
	private void eliminaFiltresNoDesitjats(ValueListInfo info) {
	    Log log = getLogService().getLog(getClass());
	    log.debug("eliminaFiltresNoDesitjats()");
	    
		Map<String,Object> filtres = info.getFilters();
		
		filtres.remove(PARAMETER_RECORDAR_PAGINACIO);
		filtres.remove("reiniciCerca_" + getTableId());
		filtres.remove("__Metadata-formIdent__");
		
		
		// keys to remove after iterating
		List<String> keysEsborrar = new ArrayList<String>();

		// collect filters without value
		for(Map.Entry<String, Object> entry : filtres.entrySet()) {
			// Null values and whitespace-only strings count as empty. Non-string values are always
			// kept.
			if (entry.getValue() == null
					|| ((entry.getValue() instanceof String) &&
							((String) entry.getValue()).trim().length() == 0)) {
				log.debug("eliminant filtre sense valor: " + entry.getKey());
				keysEsborrar.add(entry.getKey());
			}
		}
	    
		// Removal happens after the loop, because removing entries while iterating entrySet()
		// throws ConcurrentModificationException.
		for(String key:keysEsborrar){
			filtres.remove(key);
		}
	}
	
	/**
	 * Prints the filtres.
	 *
	 * @param info ValueListInfo
	 */
	@SuppressWarnings("rawtypes")
	private void printFiltres(ValueListInfo info){
	    Log log = getLogService().getLog(getClass());
	    log.info("printFiltres()");
	    
	    Map<String,Object> map = info.getFilters();
	    StringBuilder sb = new StringBuilder();
	    if(map!=null){
	    	sb.append("tableId=" +getTableId() + " listName=" +getListName()+"\n");
		    // Column layout: parameter name left-padded to 40, value right-padded to 50, class
		    // name right-padded to 30.
		    sb.append(StringUtils.leftPad("PARAMETRE",40));
		    sb.append("   ");
		    sb.append(StringUtils.rightPad("VALOR",   50));
		    sb.append("   ");
		    sb.append(StringUtils.rightPad("CLASSE",  30));
        	sb.append("\n");
			for(Map.Entry<String,Object> entry:map.entrySet()){
		        if(entry.getValue()!=null){
		        	sb.append(StringUtils.leftPad(entry.getKey(),40));
		        	sb.append(" = ");
		        	if (entry.getValue().getClass().isArray()) {		        		
		        		sb.append(StringUtils.rightPad(Arrays.toString((Object[])entry.getValue()),50));
		        	} else {
		        		sb.append(StringUtils.rightPad(String.valueOf(entry.getValue()),50));
		        	}
		            sb.append(" : ");
		            sb.append(StringUtils.rightPad(entry.getValue().getClass().getCanonicalName(),  30));
		        }else{
		        	sb.append(StringUtils.leftPad(entry.getKey(),30));
		        	sb.append(" = ");
		        	sb.append(StringUtils.rightPad("sense valor",30));
		        }
	        	sb.append("\n");
			}
		}
		
	    log.info(sb.toString());
	}
}
