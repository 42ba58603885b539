/*
 * Extends Spring's Struts dispatch action with an export-size guard. Before dispatching, execute
 * compares the requested element count with a record limit from the request and publishes an
 * isExportable flag. For PDF or Excel export requests over the limit, it throws a
 * JusticiaSystemException with error details instead of dispatching.
 */
package es.caltelix.common.struts.util;

import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opentrends.openframe.services.exceptions.ExceptionDetails;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.struts.DispatchActionSupport;

public class DispatchActionSupportExtended extends DispatchActionSupport {

	public ActionForward searchExportPDF(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){


		return mapping.findForward("");

	}
	public ActionForward searchExportExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){


		return mapping.findForward("");

	}


    /* (non-Javadoc)
     * @see org.springframework.web.struts.DispatchActionSupport#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// A missing numElements parameter counts as 0, and a non-numeric value makes parseInt
    	// throw NumberFormatException.
    	int numElement = (request.getParameter("numElements")!=null) ? Integer.parseInt(request.getParameter("numElements"))  : 0;
    	// The limit must already be a String request attribute. When it is absent it is 0, so any
    	// positive count exceeds it.
    	int numMaxRecords = (request.getAttribute("numMaxRecords")!=null) ? Integer.parseInt((String) request.getAttribute("numMaxRecords")) : 0;
    	        
        // Set for every request: 120 elements against a limit of 100 gives "N", while 100 against
        // 100 gives "S" because the comparison is strict.
        request.setAttribute("isExportable", numElement > numMaxRecords  ? "N" : "S");        

        // An export request exceeding the allowed number of records is rejected before its method runs
        if ((request.getParameter("reqCode").contains("searchExportPDF") || request.getParameter("reqCode").contains("searchExportExcel")) && numElement > numMaxRecords){
            JusticiaSystemException jse = new JusticiaSystemException("", "1", "", null);

            ExceptionDetails ed = new ExceptionDetails();
            ed.setErrorCode("error.export");
            // Message arguments are the limit, then the raw requested count.
            String[] argument = {(numMaxRecords+""), (request.getParameter("numElements"))};
            ed.setArguments(argument);
            ed.setErrorMessage("exportacio mes gran del que esta permes");
            Map<String,String> mp = new HashMap<String, String>();
            mp.put("tipus", "1");
            ed.setProperties(mp);

            jse.setExceptionDetails(ed);
            throw jse;

        }

        return super.execute(mapping, form, request, response);

    }
}
