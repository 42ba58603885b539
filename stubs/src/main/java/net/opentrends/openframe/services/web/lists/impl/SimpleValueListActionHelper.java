/* Stand-in for openFrame's SimpleValueListActionHelper, written from the library's calls. */
package net.opentrends.openframe.services.web.lists.impl;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.mlw.vlh.ValueListHandler;
import net.mlw.vlh.ValueListInfo;
import net.opentrends.openframe.services.logging.LoggingService;
import net.opentrends.openframe.services.web.lists.ValueListActionHelper;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Searches a list from a request: page, rows per page and sort from pagingPage, pagingNumberPer,
 * sortColumn and sortDirection followed by the table id; every entry of the session map named by
 * the table id, of the request's valueListFiltersMap attribute and every request parameter as a
 * filter, each winning over the ones before it. The list is set as the
 * request attribute listAttributeName, and the request's valueListFiltersMap is kept in the
 * session under the same name.
 */
public class SimpleValueListActionHelper implements ValueListActionHelper {

    private static final String FILTERS_MAP = "valueListFiltersMap";

    private String tableId;

    private String listName;

    private String listAttributeName;

    private String id;

    private String listForwardName;

    private LoggingService logService;

    private ValueListHandler valueListHandler;

    private int maxExportRows = Integer.MAX_VALUE;

    public void search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ValueListInfo info = new ValueListInfo();
        String page = request.getParameter("pagingPage" + tableId);
        if (page != null && page.length() > 0) {
            info.setPagingPage(Integer.parseInt(page));
        }
        String numberPer = request.getParameter("pagingNumberPer" + tableId);
        if (numberPer != null && numberPer.length() > 0) {
            info.setPagingNumberPer(Integer.parseInt(numberPer));
        }
        String sortColumn = request.getParameter("sortColumn" + tableId);
        if (sortColumn != null && sortColumn.length() > 0) {
            info.setPrimarySortColumn(sortColumn);
            info.setPrimarySortDirection("desc".equalsIgnoreCase(request.getParameter("sortDirection" + tableId))
                ? ValueListInfo.DESCENDING : ValueListInfo.ASCENDING);
        }

        Map filters = info.getFilters();
        Map sessionFilters = (Map) request.getSession().getAttribute(tableId);
        if (sessionFilters != null) {
            filters.putAll(sessionFilters);
        }
        Map requestFilters = (Map) request.getAttribute(FILTERS_MAP);
        if (requestFilters != null) {
            filters.putAll(requestFilters);
        }
        for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            String[] values = request.getParameterValues(name);
            filters.put(name, values.length == 1 ? values[0] : values);
        }

        addCustomFilters(info, form, request);

        String reqCode = request.getParameter("reqCode");
        if (reqCode != null && reqCode.contains("Export")) {
            info.setPagingPage(1);
            info.setPagingNumberPer(maxExportRows);
        }
        request.setAttribute(listAttributeName, valueListHandler.getValueList(listName, info));
        if (requestFilters != null) {
            request.getSession().setAttribute(FILTERS_MAP, requestFilters);
        }
    }

    /** A hook for subclasses, run once the filters are read and before the list is. */
    public void addCustomFilters(ValueListInfo info, ActionForm form, HttpServletRequest request) {
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListAttributeName() {
        return listAttributeName;
    }

    public void setListAttributeName(String listAttributeName) {
        this.listAttributeName = listAttributeName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getListForwardName() {
        return listForwardName;
    }

    public void setListForwardName(String listForwardName) {
        this.listForwardName = listForwardName;
    }

    public LoggingService getLogService() {
        return logService;
    }

    public void setLogService(LoggingService logService) {
        this.logService = logService;
    }

    public void setValueListHandler(ValueListHandler valueListHandler) {
        this.valueListHandler = valueListHandler;
    }

    public void setMaxExportRows(int maxExportRows) {
        this.maxExportRows = maxExportRows;
    }
}
