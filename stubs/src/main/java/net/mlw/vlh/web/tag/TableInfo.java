/* Stand-in for ValueList Handler's TableInfo, written from the library's calls. */
package net.mlw.vlh.web.tag;

import java.util.LinkedHashMap;
import java.util.Map;

import net.mlw.vlh.ValueListInfo;

/** The paging and sort of a table's list, as the request parameters that ask for them. */
public class TableInfo {

    private final String id;

    private final ValueListInfo info;

    public TableInfo(String id, ValueListInfo info) {
        this.id = id == null ? "" : id;
        this.info = info;
    }

    public Map<String, Object> getParameters() {
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("pagingPage" + id, info.getPagingPage());
        parameters.put("pagingNumberPer" + id, info.getPagingNumberPer());
        if (info.getSortingColumn() != null) {
            parameters.put("sortColumn" + id, info.getSortingColumn());
            parameters.put("sortDirection" + id, ValueListInfo.DESCENDING.equals(info.getSortingDirection()) ? "desc" : "asc");
        }
        return parameters;
    }
}
