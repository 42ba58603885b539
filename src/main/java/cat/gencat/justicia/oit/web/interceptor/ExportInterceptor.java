/*
 * Runs before each handler and publishes the export record limit as the numMaxRecords request
 * attribute, the String that DispatchActionSupportExtended reads back. The limit is
 * Constants.NUM_MAX_RECORDS unless numMaxElements is configured. The inherited buffered-response
 * preHandle runs only when the request is not an over-limit PDF or Excel export. The handler is
 * always allowed to proceed, so the rejection is left to the action.
 */
package cat.gencat.justicia.oit.web.interceptor;

import cat.gencat.justicia.Constants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.opentrends.openframe.services.web.spring.BufferedResponseSpringInterceptor;

import org.springframework.web.servlet.HandlerInterceptor;

public class ExportInterceptor extends BufferedResponseSpringInterceptor implements HandlerInterceptor {


    /**
     * Optional configured limit as text; while it is null the constant default applies.
     */
    private String numMaxElements;

    private int numMaxRecords = Constants.NUM_MAX_RECORDS;

    public ExportInterceptor() {
    }

    public String getNumMaxElements() {
		return numMaxElements;
	}

	public void setNumMaxElements(String numMaxElements) {
		this.numMaxElements = numMaxElements;
	}

	@Override
	public boolean preHandle(HttpServletRequest req,
                             HttpServletResponse res,
                             Object handler)
        throws Exception {

    	// When set, the configured value overwrites the field on every call; a non-numeric value
    	// throws NumberFormatException.
    	if (this.getNumMaxElements() != null) {
    		this.numMaxRecords = Integer.parseInt(this.getNumMaxElements());
    	}

    	int numElement = req.getParameter("numElements") != null ? Integer.parseInt(req.getParameter("numElements")) : 0;
        // With a limit of 1000, reqCode searchExportPDF and 1500 elements skips the buffered
        // setup, while 1000 elements or a non-export reqCode runs it.
        if (req.getParameter("reqCode") == null
            || (!req.getParameter("reqCode").contains(Constants.EXPORT_PDF) && !req.getParameter("reqCode").contains(Constants.EXPORT_EXCEL))
            || numElement <= numMaxRecords) {
            req.setAttribute("numMaxRecords", String.valueOf(numMaxRecords));
            super.preHandle(req, res, handler);
        } else {
            req.setAttribute("numMaxRecords", String.valueOf(numMaxRecords));
        }
        return true;
    }
}
