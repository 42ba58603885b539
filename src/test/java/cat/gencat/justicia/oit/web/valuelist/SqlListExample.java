/*
 * Builds an SQL value list adapter over the H2 test table and prints page 2 of the rows whose grup
 * is 1. Filters in ValueListInfo switch on the optional "/~name: ... ~/" blocks of the query, and
 * the sort placeholders take the default column and direction. After the call the same info object
 * holds the page and the total count that were used.
 */
package cat.gencat.justicia.oit.web.valuelist;

import cat.gencat.justicia.oit.web.valuelist.adapter.OITSQLValueListAdapter;

import net.mlw.vlh.ValueListInfo;
import net.opentrends.openframe.services.logging.LoggingService;

import org.apache.commons.beanutils.DynaBean;

/** The README's example: page 2 of a filtered list, read by the SQL adapter from an H2 table. */
public class SqlListExample {

    public static void main(String[] args) throws Exception {
        OITSQLValueListAdapter adapter = new OITSQLValueListAdapter();
        adapter.setDataSource(TestDatabase.create("example"));
        adapter.setLogService(new LoggingService());
        // The "/~grup: ... ~/" block is included only because a grup filter is set; "{grup}" takes
        // its value.
        adapter.setSql("select id, nom, grup from persona where 1=1 /~grup: and grup = {grup} ~/\n"
            + "order by [sortColumn] [sortDirection]");
        adapter.setDefaultSortColumn("nom");
        adapter.setDefaultSortDirection("desc");
        // Worked example: grup 1 holds ids 1, 4, ..., 28, ten rows; sorted by nom descending, page
        // 2 of three-row pages prints ids 19, 16 and 13.
        adapter.setDefaultNumberPerPage(3);

        ValueListInfo info = new ValueListInfo();
        info.setPagingPage(2);
        info.getFilters().put("grup", "1");
        // Rows are DynaBeans keyed by the selected column names.
        for (Object row : adapter.getValueList("persones", info).getList()) {
            DynaBean bean = (DynaBean) row;
            System.out.println(bean.get("id") + " " + bean.get("nom") + " " + bean.get("grup"));
        }
        System.out.println("page " + info.getPagingPage() + " of " + info.getTotalNumberOfEntries() + " rows");
    }
}
