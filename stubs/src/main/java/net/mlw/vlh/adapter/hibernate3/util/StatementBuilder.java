/* Stand-in for ValueList Handler's hibernate3 StatementBuilder, written from the library's calls. */
package net.mlw.vlh.adapter.hibernate3.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mlw.vlh.adapter.util.FilterTextManipulator;
import net.mlw.vlh.adapter.util.TokenReplaceTextManipulator;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Makes a Hibernate query of HQL text: filter blocks and [tokens] as in SQL, and each {name} a named
 * parameter bound to the filter's value (a collection or an array as a parameter list).
 */
public class StatementBuilder {

    private static final Pattern BIND = Pattern.compile("\\{(\\w+)\\}");

    public Query generate(Session session, StringBuffer hql, Map filters, boolean removeEmptyStrings) {
        Map<Object, Object> model = new HashMap<Object, Object>();
        if (filters != null) {
            for (Object entry : filters.entrySet()) {
                Map.Entry<?, ?> filter = (Map.Entry<?, ?>) entry;
                if (!(removeEmptyStrings && "".equals(filter.getValue()))) {
                    model.put(filter.getKey(), filter.getValue());
                }
            }
        }
        new FilterTextManipulator().manipulate(hql, model);
        new TokenReplaceTextManipulator().manipulate(hql, model);

        Set<String> names = new LinkedHashSet<String>();
        Matcher matcher = BIND.matcher(hql.toString());
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        Query query = session.createQuery(matcher.replaceAll(":$1"));
        for (String name : names) {
            Object value = model.get(name);
            if (value instanceof Collection) {
                query.setParameterList(name, (Collection) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(name, (Object[]) value);
            } else {
                query.setParameter(name, value);
            }
        }
        return query;
    }
}
