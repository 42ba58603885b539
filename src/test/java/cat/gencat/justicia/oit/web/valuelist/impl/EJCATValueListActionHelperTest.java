/*
 * Runs EJCATValueListActionHelper's search against an OITSQLValueListAdapter over a small test
 * database, and checks how paging and filters carry from one request to the next through one
 * shared MockHttpSession. Each test sends a sequence of requests built by request() and reads the
 * list the helper puts under the llista attribute. It then compares the row ids, or the paging
 * saved per table id in the session's atributSessioDadesPaginacio map. Paging and sort parameters
 * take the table id t as a suffix, so pagingPaget asks for a page of that table.
 */
package cat.gencat.justicia.oit.web.valuelist.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cat.gencat.justicia.common.util.valuelist.pojo.EJCATDadesPaginacio;
import cat.gencat.justicia.oit.web.valuelist.TestDatabase;
import cat.gencat.justicia.oit.web.valuelist.adapter.OITSQLValueListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.DefaultValueListHandlerImpl;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.adapter.ValueListAdapter;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class EJCATValueListActionHelperTest {

    private final EJCATValueListActionHelper helper = new EJCATValueListActionHelper();

    /**
     * Serves as the log service of both the adapter and the helper; the last test reads its logged
     * text.
     */
    private final TestDatabase logs = new TestDatabase();

    /**
     * Shared by every request of a test, so whatever one search stores in the session is what the
     * next search sees.
     */
    private final MockHttpSession session = new MockHttpSession();

    @Before
    public void setUp() throws Exception {
        OITSQLValueListAdapter adapter = new OITSQLValueListAdapter();
        adapter.setDataSource(TestDatabase.create("helper"));
        adapter.setLogService(logs);
        // Each /~name: ... ~/ block stays in the query only when that filter is set, and
        // [sortColumn] [sortDirection] take the current sort.
        adapter.setSql("select id, nom, grup from persona where 1=1 /~nom: and nom like {nom} ~/"
            + " /~grup: and grup = {grup} ~/\norder by [sortColumn] [sortDirection]");
        adapter.setDefaultSortColumn("id");
        // Five rows per page, so page 2 holds rows 6 to 10 of the sorted result and page 3 holds
        // rows 11 to 15.
        adapter.setDefaultNumberPerPage(5);
        DefaultValueListHandlerImpl handler = new DefaultValueListHandlerImpl();
        handler.setConfig(Collections.<String, ValueListAdapter>singletonMap("persones", adapter));
        helper.setValueListHandler(handler);
        helper.setLogService(logs);
        helper.setTableId("t");
        helper.setListName("persones");
        helper.setListAttributeName("llista");
    }

    /**
     * Takes name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. setParameter
     * replaces, so a pair named reqCode overrides the default search, as the export request does.
     */
    private MockHttpServletRequest request(String... parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        request.addParameter("reqCode", "search");
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        return request;
    }

    /**
     * Null mapping and form are passed; the result is read from the attribute named by
     * setListAttributeName.
     */
    private ValueList search(MockHttpServletRequest request) {
        helper.search(null, null, request, new MockHttpServletResponse());
        return (ValueList) request.getAttribute("llista");
    }

    private static List<Object> ids(ValueList list) {
        List<Object> ids = new ArrayList<Object>();
        for (Object row : list.getList()) {
            ids.add(((DynaBean) row).get("id"));
        }
        return ids;
    }

    /**
     * Throws NullPointerException if no search has yet stored the paging map in the session.
     */
    private EJCATDadesPaginacio saved() {
        return ((Map<String, EJCATDadesPaginacio>) session.getAttribute("atributSessioDadesPaginacio")).get("t");
    }

    @Test
    public void remembersThePageOfTheTableForTheNextSearch() {
        assertEquals(2, search(request("pagingPaget", "2", "sortColumnt", "nom", "sortDirectiont", "desc")).getValueListInfo().getPagingPage());
        assertEquals(2, saved().getPagingPage());

        // Only recordarPaginacio is sent, so the expected page 2 and the descending order by nom
        // can come only from the saved paging.
        ValueList list = search(request("recordarPaginacio", "S"));
        assertEquals(2, list.getValueListInfo().getPagingPage());
        assertEquals(asList(25, 24, 23, 22, 21), ids(list));
    }

    @Test
    public void withoutRecordarPaginacioTheListRestartsAtPageOne() {
        MockHttpServletRequest first = request("pagingPaget", "3");
        helper.posaParametreRequest(first, "nom", "nom%");
        search(first);

        // Without recordarPaginacio the default sort by id and page 1 apply, giving the first five
        // rows of group 1.
        ValueList list = search(request("grup", "1"));
        assertEquals(asList(1, 4, 7, 10, 13), ids(list));
        assertFalse(((Map<?, ?>) session.getAttribute("valueListFiltersMap")).containsKey("reiniciarPaginacioValueList"));
    }

    @Test
    public void reiniciCercaClearsTheTableAndAnExportKeepsThePosition() {
        search(request("pagingPaget", "2"));
        // An export request with recordarPaginacio asks for page 3, yet the saved page is expected
        // to stay 2.
        search(request("pagingPaget", "3", "reqCode", "searchExportPDF", "recordarPaginacio", "S"));
        assertEquals(2, saved().getPagingPage());

        helper.posaParametreSessio(request(), "grup", "1");
        // The group filter set in the session applies, and page 2 gives rows 6 to 10 of group 1 by
        // id.
        assertEquals(asList(16, 19, 22, 25, 28), ids(search(request("pagingPaget", "2"))));
        assertEquals(asList(11, 12, 13, 14, 15),
            ids(search(request("reiniciCerca_t", "S", "recordarPaginacio", "S", "pagingPaget", "3"))));
        assertNull(session.getAttribute("t"));
        assertEquals(3, saved().getPagingPage());
    }

    @Test
    public void sessionFiltersFillTheRequestsAndControlParametersNeverReachTheQuery() {
        MockHttpServletRequest first = request();
        helper.posaParametreRequest(first, "nom", "nom1%");
        helper.posaParametreRequest(first, "grup", "2");
        search(first);

        helper.setPrintFiltres(true);
        // Control parameters and a blank value are mixed in to check that they stay out of the
        // list's filters.
        ValueList list = search(request("grup", "1", "recordarPaginacio", "S", "reiniciCerca_t", "N",
                                        "__Metadata-formIdent__", "f", "buit", " "));
        assertEquals(asList(10, 13, 16, 19), ids(list));
        Map<?, ?> filters = list.getValueListInfo().getFilters();
        for (String key : new String[] {"recordarPaginacio", "reiniciCerca_t", "__Metadata-formIdent__", "buit"}) {
            assertFalse(key, filters.containsKey(key));
        }
        // With printFiltres each filter is expected in the log as its name left-padded to 40, " =
        // ", its value right-padded to 50, and its class name.
        assertTrue(logs.logged.toString().contains(StringUtils.leftPad("grup", 40) + " = " + StringUtils.rightPad("1", 50) + " : java.lang.String"));
    }

    private static List<Object> asList(Object... values) {
        return java.util.Arrays.asList(values);
    }
}
