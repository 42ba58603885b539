/*
 * Adds an export-size check in front of Struts dispatch. execute compares the numElements request
 * parameter with the numMaxRecords request attribute and publishes an isExportable flag as S or N.
 * When a PDF or Excel export is over the limit, it throws a JusticiaSystemException with error
 * code error.export. Otherwise it hands over to the inherited dispatch. numMaxRecords must already
 * be on the request as a String, as ExportInterceptor stores it; without it the limit is 0, so any
 * positive count is over the limit.
 */
package cat.gencat.justicia.common.web.util;

import cat.gencat.justicia.Constants;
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

public class DispatchActionSupportExtended
    extends DispatchActionSupport {

    /**
     * Dispatch target for the searchExportPDF request code; it only returns the mapping's forward
     * looked up by the empty name.
     */
    public ActionForward searchExportPDF(ActionMapping mapping,
                                   ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response) {

        return mapping.findForward("");
    }

    /**
     * Dispatch target for the searchExportExcel request code, returning the forward looked up by
     * the empty name just as the PDF method does.
     */
    public ActionForward searchExportExcel(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response) {

        return mapping.findForward("");
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception {

        // A missing numElements counts as 0; a non-numeric value makes parseInt throw
        // NumberFormatException out of execute.
        int numElement = request.getParameter("numElements") != null ? Integer.parseInt(request.getParameter("numElements")) : 0;
        // The cast requires the attribute to have been stored as text, not as an Integer.
        int numMaxRecords = request.getAttribute("numMaxRecords") != null ? Integer.parseInt((String)request.getAttribute("numMaxRecords")) : 0;
        // Only a strictly larger count is refused: 1500 elements against a limit of 1000 gives N,
        // while 1000 against 1000 gives S.
        request.setAttribute("isExportable", numElement > numMaxRecords ? "N" : "S");

        // An over-limit export is rejected before the dispatched method runs.
        if (request.getParameter("reqCode") != null
            && (request.getParameter("reqCode").contains(Constants.EXPORT_PDF) || request.getParameter("reqCode").contains(Constants.EXPORT_EXCEL))
            && numElement > numMaxRecords) {

            JusticiaSystemException jse = new JusticiaSystemException("", "1", "", null);
            ExceptionDetails ed = new ExceptionDetails();
            ed.setErrorCode("error.export");

            // The message arguments are the limit and the raw element count, for example {"1000",
            // "1500"}.
            String[] argument = {numMaxRecords + "", request.getParameter("numElements")};
            ed.setArguments(argument);

            ed.setErrorMessage("exportacio mes gran del que esta permes");
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("tipus", "1");
            ed.setProperties(mp);
            jse.setExceptionDetails(ed);
            throw jse;

        }

        // Reached only when the request is not an over-limit export; the inherited execute
        // dispatches to the method the request names.
        return super.execute(mapping, form, request, response);

    }

}
