/*
 * Holds one table's paging page, primary sort column and sort direction as values fixed at
 * construction. Being Serializable lets the object sit in an HTTP session between requests. No
 * setters exist, so a change of page or sort means building a new instance.
 */
package cat.gencat.justicia.common.util.valuelist.pojo;

import java.io.Serializable;

/**
 * Page, sort column and sort direction of one table, kept in the session by
 * EJCATValueListActionHelper.
 */
public class EJCATDadesPaginacio implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int pagingPage;

    private final String primarySortColumn;

    /**
     * An Integer, unlike the int page, so it can be null when no sort direction was chosen.
     */
    private final Integer primarySortDirection;

    public EJCATDadesPaginacio(int pagingPage, String primarySortColumn, Integer primarySortDirection) {
        this.pagingPage = pagingPage;
        this.primarySortColumn = primarySortColumn;
        this.primarySortDirection = primarySortDirection;
    }

    public int getPagingPage() {
        return pagingPage;
    }

    public String getPrimarySortColumn() {
        return primarySortColumn;
    }

    public Integer getPrimarySortDirection() {
        return primarySortDirection;
    }

    @Override
    public String toString() {
        return "EJCATDadesPaginacio[pagingPage=" + pagingPage + ", primarySortColumn=" + primarySortColumn
            + ", primarySortDirection=" + primarySortDirection + "]";
    }
}
