/*
 * Tests the Hibernate value list adapter against the H2 PERSONA table through a session factory
 * built once from an inline mapping. Each rows() call reconfigures the same adapter and flattens
 * ArrayObject rows into lists, so single-column selects come back as plain values. Optional
 * "/~name: ... ~/" blocks in the HQL are switched on by filters. One block calls the cancel() SQL
 * function to trigger the cancelled-query path, and another names an unmapped property to cause an
 * ordinary failure.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.oit.web.valuelist.TestDatabase;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITValueListInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mlw.vlh.ValueListInfo;
import net.opentrends.openframe.core.util.arrays.ArrayObject;

import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.stat.Statistics;
import org.junit.BeforeClass;
import org.junit.Test;

public class OITHibernate30ValueListAdapterTest {

    /** The mapped entity, on the test table PERSONA. */
    public static class Persona {
        /**
         * Read and written through fields, because the mapping sets default-access to field.
         */
        int id;
        String nom;
        int grup;
    }

    private static SessionFactory sessionFactory;

    private final OITHibernate30ValueListAdapter adapter = new OITHibernate30ValueListAdapter();

    @BeforeClass
    public static void createSessionFactory() throws Exception {
        // Creates and fills the "hql" in-memory database; DB_CLOSE_DELAY=-1 keeps it alive for
        // Hibernate's own connections.
        TestDatabase.create("hql");
        Configuration configuration = new Configuration().addXML("<!DOCTYPE hibernate-mapping SYSTEM"
            + " 'http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd'><hibernate-mapping default-access='field'>"
            + "<class name='" + Persona.class.getName() + "' entity-name='Persona' table='persona'><id name='id'/>"
            + "<property name='nom'/><property name='grup'/></class></hibernate-mapping>")
            .setProperty("hibernate.connection.url", "jdbc:h2:mem:hql;MODE=Oracle;DB_CLOSE_DELAY=-1")
            .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
            .setProperty("hibernate.generate_statistics", "true");
        // Lets HQL call cancel(), which resolves to the database alias that throws an Oracle-style
        // cancel error.
        configuration.addSqlFunction("cancel", new StandardSQLFunction("cancel", Hibernate.INTEGER));
        sessionFactory = configuration.buildSessionFactory();
    }

    /**
     * Every call sets the session factory, a fresh log service, the HQL, sort p.id and three rows
     * per page on the shared adapter, then runs the list named "persones".
     */
    private List<Object> rows(String hql, ValueListInfo info) {
        adapter.setSessionFactory(sessionFactory);
        adapter.setLogService(new TestDatabase());
        adapter.setHql(hql);
        adapter.setDefaultSortColumn("p.id");
        adapter.setDefaultNumberPerPage(3);
        List<Object> rows = new ArrayList<Object>();
        for (Object row : adapter.getValueList("persones", info).getList()) {
            rows.add(row instanceof ArrayObject ? Arrays.asList(((ArrayObject) row).getArray()) : row);
        }
        return rows;
    }

    private static ValueListInfo info(int page, Object... filters) {
        ValueListInfo info = new ValueListInfo();
        info.setPagingPage(page);
        for (int i = 0; i < filters.length; i += 2) {
            info.getFilters().put(filters[i], filters[i + 1]);
        }
        return info;
    }

    private static final String PLAIN = "select p.id, p.nom /~cancel: , cancel() ~/ from Persona p"
        + " where 1=1 /~grup: and p.grup = {grup} ~/ /~wrong: and p.wrong = 1 ~/";

    @Test
    public void pagesASortedListAndReleasesItsSessions() {
        ValueListInfo info = info(2, "grup", 1);
        // grup 1 holds ids 1, 4, ..., 28, ten rows; at three per page, page 2 is ids 10, 13 and 16
        // in default p.id order.
        assertEquals(Arrays.<Object>asList(Arrays.asList(10, "nom10"), Arrays.asList(13, "nom13"), Arrays.asList(16, "nom16")),
            rows(PLAIN + " order by [sortColumn] [sortDirection]", info));
        assertEquals(10, info.getTotalNumberOfEntries());
        assertEquals(3, info.getPagingNumberPer());
        // A single selected column yields plain values rather than ArrayObject rows.
        assertEquals(Arrays.<Object>asList("nom28"), rows("select p.nom from Persona p where p.id = 28", info(1)));
        Statistics statistics = sessionFactory.getStatistics();
        // Equal open and close counts show the adapter closes each Hibernate session it opens.
        assertEquals("every session is released", statistics.getSessionOpenCount(), statistics.getSessionCloseCount());
    }

    @Test
    public void sortsADistinctListOnEveryColumnAndGivesTheLastPagePastTheEnd() {
        String hql = "select distinct p.grup, p.nom from Persona p order by [sortColumn] [sortDirection]";
        ValueListInfo info = info(1);
        info.setPrimarySortColumn("p.grup, p.nom");
        info.setPrimarySortDirection(ValueListInfo.DESCENDING);
        // The descending direction applies to both sort columns: grup 2 comes first, then its
        // names from nom29 down, ids 2, 5, ..., 29.
        assertEquals(Arrays.<Object>asList(Arrays.asList(2, "nom29"), Arrays.asList(2, "nom26"), Arrays.asList(2, "nom23")),
            rows(hql, info));
        assertEquals("p.grup, p.nom", info.getSortingColumn());
        assertEquals(30, info.getTotalNumberOfEntries());

        info.setPagingPage(20);
        assertEquals(Arrays.<Object>asList(Arrays.asList(0, "nom09"), Arrays.asList(0, "nom06"), Arrays.asList(0, "nom03")),
            rows(hql, info));
        // 30 rows at three per page make 10 pages, so the asked page 20 becomes page 10, the last
        // three rows nom09, nom06 and nom03.
        assertEquals(10, info.getPagingPage());
    }

    @Test
    public void restartsMovesBackAndExportsAsTheParentAdapter() {
        rows(PLAIN, info(5));
        ValueListInfo shrunk = info(1, "grup", 1);
        assertEquals(Arrays.<Object>asList(Arrays.asList(28, "nom28")), rows(PLAIN, shrunk));
        // The adapter last served page 5 of this list, and this request asks page 1. The test
        // expects page 4, the last of four pages for the 10 grup-1 rows, which holds only id 28.
        assertEquals(4, shrunk.getPagingPage());

        // The reiniciarPaginacioValueList filter forces page 1 and is removed from the filters
        // afterwards.
        ValueListInfo restart = info(3, "reiniciarPaginacioValueList", "true");
        assertEquals(Arrays.asList(1, "nom01"), rows(PLAIN, restart).get(0));
        assertEquals(1, restart.getPagingPage());
        assertFalse(restart.getFilters().containsKey("reiniciarPaginacioValueList"));

        OITValueListInfo export = new OITValueListInfo(info(2));
        export.setPagingNumberPer(2);
        export.setExport(true);
        // An export with two rows per page on page 2 of the descending ids returns 28 and 27.
        assertEquals(Arrays.<Object>asList(28, 27), rows("select p.id from Persona p order by p.id desc", export));
    }

    @Test
    public void aCancelledQueryIsAJusticiaSystemExceptionAndTheSortIsRestored() {
        // "cancel" must end as a JusticiaSystemException and "wrong" as another RuntimeException.
        // In both cases the primary sort column given beforehand must still be reported
        // afterwards.
        for (String filter : new String[] {"cancel", "wrong"}) {
            ValueListInfo info = info(1, filter, "S");
            info.setPrimarySortColumn("p.nom, p.id");
            try {
                rows(PLAIN, info);
                fail();
            } catch (JusticiaSystemException e) {
                assertEquals("cancel", filter);
                assertEquals("error.bd.operationCancelled", e.getExceptionDetails().getErrorCode());
            } catch (RuntimeException e) {
                assertEquals("wrong", filter);
            }
            assertEquals("p.nom, p.id", info.getSortingColumn());
        }
    }
}
