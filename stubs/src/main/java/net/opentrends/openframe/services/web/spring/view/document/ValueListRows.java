/* Part of the stand-ins for openFrame's ValueList views, written from the library's calls. */
package net.opentrends.openframe.services.web.spring.view.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.ValueList;
import net.opentrends.openframe.core.util.arrays.ArrayObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/** The rows of the ValueLists among a model's values, each row as its cells' values. */
final class ValueListRows {

    private ValueListRows() {
    }

    static List<List<Object[]>> of(Map model) {
        List<List<Object[]>> tables = new ArrayList<List<Object[]>>();
        for (Object value : model.values()) {
            if (value instanceof ValueList) {
                List<Object[]> rows = new ArrayList<Object[]>();
                for (Object entry : ((ValueList) value).getList()) {
                    rows.add(cells(entry));
                }
                tables.add(rows);
            }
        }
        return tables;
    }

    private static Object[] cells(Object entry) {
        if (entry instanceof DynaBean) {
            DynaBean bean = (DynaBean) entry;
            DynaProperty[] properties = bean.getDynaClass().getDynaProperties();
            Object[] cells = new Object[properties.length];
            for (int i = 0; i < properties.length; i++) {
                cells[i] = bean.get(properties[i].getName());
            }
            return cells;
        }
        if (entry instanceof ArrayObject) {
            return ((ArrayObject) entry).getArray();
        }
        return new Object[] {entry};
    }
}
