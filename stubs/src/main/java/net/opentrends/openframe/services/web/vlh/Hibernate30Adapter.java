/* Stand-in for openFrame's Hibernate30Adapter, written from the library's calls. */
package net.opentrends.openframe.services.web.vlh;

import java.util.List;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.AbstractValueListAdapter;
import net.mlw.vlh.adapter.hibernate3.util.StatementBuilder;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Reads a list with HQL: runs getHql() with the info's filters, sets the info's total to the
 * number of results and returns the requested page of them.
 */
public class Hibernate30Adapter extends AbstractValueListAdapter {

    private SessionFactory sessionFactory;

    private boolean allowCreate = true;

    private boolean removeEmptyStrings;

    private String hql;

    public ValueList getValueList(String name, ValueListInfo info) {
        Session session = SessionFactoryUtils.getSession(sessionFactory, allowCreate);
        try {
            List results = new StatementBuilder()
                .generate(session, new StringBuffer(getHql()), info.getFilters(), removeEmptyStrings).list();
            info.setTotalNumberOfEntries(results.size());
            long first = (long) (info.getPagingPage() - 1) * info.getPagingNumberPer();
            int from = (int) Math.min(Math.max(first, 0), results.size());
            int to = (int) Math.min(first + info.getPagingNumberPer(), results.size());
            return new DefaultListBackedValueList(results.subList(from, Math.max(from, to)), info);
        } finally {
            SessionFactoryUtils.releaseSession(session, sessionFactory);
        }
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public boolean isAllowCreate() {
        return allowCreate;
    }

    public void setAllowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
    }

    public boolean isRemoveEmptyStrings() {
        return removeEmptyStrings;
    }

    public void setRemoveEmptyStrings(boolean removeEmptyStrings) {
        this.removeEmptyStrings = removeEmptyStrings;
    }

    public String getHql() {
        return hql;
    }

    public void setHql(String hql) {
        this.hql = hql;
    }
}
