/* Stand-in for ValueList Handler's ValueListInfo, written from the library's calls. */
package net.mlw.vlh;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a list request asks for: filters, page, rows per page and sort; and the total the adapter
 * found. The sort is also kept in the filters as sortColumn and sortDirection (asc or desc), so
 * that [sortColumn] [sortDirection] in a query follow it.
 */
public class ValueListInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Integer ASCENDING = Integer.valueOf(1);

    public static final Integer DESCENDING = Integer.valueOf(-1);

    private Map filters = new HashMap();

    private int pagingPage = 1;

    private int pagingNumberPer = Integer.MAX_VALUE;

    private int totalNumberOfEntries;

    private String sortingColumn;

    private Integer sortingDirection;

    public Map getFilters() {
        return filters;
    }

    public void setFilters(Map filters) {
        this.filters = filters;
    }

    public int getPagingPage() {
        return pagingPage;
    }

    public void setPagingPage(int pagingPage) {
        this.pagingPage = pagingPage;
    }

    public int getPagingNumberPer() {
        return pagingNumberPer;
    }

    public void setPagingNumberPer(int pagingNumberPer) {
        this.pagingNumberPer = pagingNumberPer;
    }

    public int getTotalNumberOfEntries() {
        return totalNumberOfEntries;
    }

    public void setTotalNumberOfEntries(int totalNumberOfEntries) {
        this.totalNumberOfEntries = totalNumberOfEntries;
    }

    public String getSortingColumn() {
        return sortingColumn;
    }

    public Integer getSortingDirection() {
        return sortingDirection;
    }

    public void setPrimarySortColumn(String column) {
        this.sortingColumn = column;
        putFilter("sortColumn", column);
    }

    public void setPrimarySortDirection(Integer direction) {
        this.sortingDirection = direction;
        putFilter("sortDirection", direction == null ? null : DESCENDING.equals(direction) ? "desc" : "asc");
    }

    private void putFilter(String key, String value) {
        if (value == null) {
            filters.remove(key);
        } else {
            filters.put(key, value);
        }
    }
}
