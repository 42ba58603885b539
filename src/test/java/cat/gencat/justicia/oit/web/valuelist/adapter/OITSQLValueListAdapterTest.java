/*
 * Tests the SQL value list adapter on the H2 PERSONA table: filtered and sorted paging, page
 * correction, export, skipped counting, failures and timing logs. setUp gives each test a fresh
 * database, five rows per page and ascending id order. Filters switch on the optional "/~name: ...
 * ~/" query blocks, including one that calls the failing cancel() function and one on an unknown
 * column. The TestDatabase instance serves as log service, so tests can inspect what the adapter
 * logged.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.oit.web.valuelist.TestDatabase;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITBasicDynaClassWrapper.DynaBeanWrapper;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITValueListInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;

import org.apache.commons.beanutils.DynaBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OITSQLValueListAdapterTest {

    private final TestDatabase logs = new TestDatabase();

    private final OITSQLValueListAdapter adapter = new OITSQLValueListAdapter();

    @Before
    public void setUp() throws Exception {
        // Recreating the "sql" database in each setUp drops and refills PERSONA, so no test sees
        // another's data.
        adapter.setDataSource(TestDatabase.create("sql"));
        adapter.setLogService(logs);
        adapter.setSql("select id, nom, grup, alta from persona where 1=1 /~nom: and nom like {nom} ~/"
            + " /~ids: and id in ({ids}) ~/ /~cancel: and cancel() = 1 ~/ /~wrong: and wrong = 1 ~/\n"
            + "order by [sortColumn] [sortDirection]");
        adapter.setDefaultSortColumn("id");
        adapter.setDefaultSortDirection("asc");
        adapter.setDefaultNumberPerPage(5);
    }

    @After
    public void clearProperties() {
        System.clearProperty("oit.hibernate.logs");
        System.clearProperty("entornFMO");
    }

    private ValueListInfo info(int page, Object... filters) {
        ValueListInfo info = new ValueListInfo();
        info.setPagingPage(page);
        for (int i = 0; i < filters.length; i += 2) {
            info.getFilters().put(filters[i], filters[i + 1]);
        }
        return info;
    }

    private static List<Object> column(ValueList list, String name) {
        List<Object> values = new ArrayList<Object>();
        for (Object row : list.getList()) {
            values.add(((DynaBean) row).get(name));
        }
        return values;
    }

    @Test
    public void pagesAFilteredListSortedOnTwoColumns() {
        // A list value for "ids" fills the IN clause; "nom%" matches every name.
        ValueListInfo info = info(2, "nom", "nom%", "ids", Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));
        info.setPrimarySortColumn("grup, id");
        info.setPrimarySortDirection(ValueListInfo.DESCENDING);

        ValueList list = adapter.getValueList("persones", info);

        // Rows 1 to 15 sorted by grup then id, both descending: grup 2 is 14, 11, 8, 5, 2, so page
        // 2 is grup 1: 13, 10, 7, 4, 1.
        assertEquals(Arrays.<Object>asList(13, 10, 7, 4, 1), column(list, "id"));
        assertEquals(15, info.getTotalNumberOfEntries());
        assertEquals("grup, id", info.getSortingColumn());
        assertEquals("nom13", ((DynaBeanWrapper) list.getList().get(0)).getMap().get("nom"));
        // The DATE column alta arrives as java.sql.Date.
        assertEquals(Date.class, ((DynaBean) list.getList().get(0)).get("alta").getClass());
    }

    @Test
    public void movesThePageToTheLastOneToTheFirstOneOrBack() {
        ValueListInfo pastTheEnd = info(9, "ids", new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        assertEquals(Arrays.<Object>asList(11, 12), column(adapter.getValueList("persones", pastTheEnd), "id"));
        // 12 rows at five per page make three pages, so page 9 becomes page 3, which holds ids 11
        // and 12. A String array fills the IN clause too.
        assertEquals(3, pastTheEnd.getPagingPage());

        ValueListInfo restart = info(4, "reiniciarPaginacioValueList", "true");
        assertEquals(Arrays.<Object>asList(1, 2, 3, 4, 5), column(adapter.getValueList("persones", restart), "id"));
        assertFalse(restart.getFilters().containsKey("reiniciarPaginacioValueList"));

        adapter.getValueList("persones", info(3));
        ValueListInfo shrunk = info(1, "nom", "nom1%");
        adapter.getValueList("persones", shrunk);
        // The adapter last served page 3; "nom1%" matches nom10 to nom19, ten rows, so the asked
        // page 1 ends as page 2.
        assertEquals(2, shrunk.getPagingPage());
    }

    @Test
    public void exportKeepsEveryColumnAndNoCountMayBeAsked() {
        OITValueListInfo export = new OITValueListInfo(info(3));
        export.setPagingNumberPer(4);
        export.setExport(true);
        ValueList exported = adapter.getValueList("persones", export);
        assertEquals(Arrays.<Object>asList(1, 2, 3, 4), column(exported, "id"));
        // Page 3 was asked with four per page, and the test expects ids 1 to 4 with their names,
        // every selected column kept.
        assertEquals(Arrays.<Object>asList("nom01", "nom02", "nom03", "nom04"), column(exported, "nom"));

        adapter.setDisablePaginationQuery(true);
        logs.logged.clear();
        ValueListInfo uncounted = info(1);
        assertEquals(5, adapter.getValueList("persones", uncounted).getList().size());
        assertEquals(5, uncounted.getTotalNumberOfEntries());
        // With the count query disabled, the total is the five rows of this page rather than the
        // table's 30, and no "getTotalResults()" line is logged.
        assertFalse(logs.logged.contains("getTotalResults()"));
    }

    @Test
    public void aCancelledQueryIsAJusticiaSystemExceptionAndOtherFailuresAreNot() {
        for (boolean counted : new boolean[] {true, false}) {
            adapter.setDisablePaginationQuery(!counted);
            try {
                adapter.getValueList("persones", info(1, "cancel", "S"));
                fail();
            } catch (JusticiaSystemException e) {
                assertEquals("error.bd.operationCancelled", e.getErrorCode());
                // ExceptionDetails are attached only when the count query runs.
                assertEquals(counted, e.getExceptionDetails() != null);
            }
            try {
                // A query on an unknown column fails with a RuntimeException that is not a
                // JusticiaSystemException.
                adapter.getValueList("persones", info(1, "wrong", "S"));
                fail();
            } catch (JusticiaSystemException e) {
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void logsTimingsAndReadsTimestampsAsDatesWhenAsked() {
        // Both properties set to "S" switch on timing logs and reading the TIMESTAMP column
        // registre as java.sql.Date.
        System.setProperty("oit.hibernate.logs", "S");
        System.setProperty("entornFMO", "S");
        adapter.setSql("select id, registre from persona order by [sortColumn] [sortDirection]");
        ValueList list = adapter.getValueList("persones", info(1));
        assertEquals(Date.class, ((DynaBean) list.getList().get(0)).get("registre").getClass());
        int timings = 0;
        for (String line : logs.logged) {
            // A timing line is digits, "####-####", then the SQL text; two are expected for this
            // call.
            timings += line.matches("\\d+####-####.*select.*") ? 1 : 0;
        }
        assertEquals(2, timings);
    }

    @Test
    public void mainSplitsItsSampleSortColumn() {
        OITSQLValueListAdapter.main(new String[0]);
        // splitCommas splits on the comma and trims each part; a part that already has
        // "[sortDirection]" keeps it, and the other gets no direction.
        assertTrue(Arrays.equals(new String[] {"unitat.desc_curta [sortDirection]", "registrejutjatnumber"},
            OITAdapterUtils.splitCommas("unitat.desc_curta [sortDirection] , registrejutjatnumber", "asc")));
    }
}
