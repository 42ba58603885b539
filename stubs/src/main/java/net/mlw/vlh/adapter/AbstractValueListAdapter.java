/* Stand-in for ValueList Handler's AbstractValueListAdapter, written from the library's calls. */
package net.mlw.vlh.adapter;

import net.mlw.vlh.ValueListInfo;

/** The defaults an adapter applies: sort column, sort direction (asc or desc) and rows per page. */
public abstract class AbstractValueListAdapter implements ValueListAdapter {

    private String defaultSortColumn;

    private String defaultSortDirection = "asc";

    private int defaultNumberPerPage = Integer.MAX_VALUE;

    public String getDefaultSortColumn() {
        return defaultSortColumn;
    }

    public void setDefaultSortColumn(String defaultSortColumn) {
        this.defaultSortColumn = defaultSortColumn;
    }

    public String getDefaultSortDirection() {
        return defaultSortDirection;
    }

    public void setDefaultSortDirection(String defaultSortDirection) {
        this.defaultSortDirection = defaultSortDirection;
    }

    public Integer getDefaultSortDirectionInteger() {
        return "desc".equalsIgnoreCase(defaultSortDirection) ? ValueListInfo.DESCENDING : ValueListInfo.ASCENDING;
    }

    public int getDefaultNumberPerPage() {
        return defaultNumberPerPage;
    }

    public void setDefaultNumberPerPage(int defaultNumberPerPage) {
        this.defaultNumberPerPage = defaultNumberPerPage;
    }
}
