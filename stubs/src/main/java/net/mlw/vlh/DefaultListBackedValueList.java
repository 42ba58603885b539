/* Stand-in for ValueList Handler's DefaultListBackedValueList, written from the library's calls. */
package net.mlw.vlh;

import java.util.List;

/** A ValueList over a plain list. */
public class DefaultListBackedValueList implements ValueList {

    private final List list;

    private final ValueListInfo info;

    public DefaultListBackedValueList(List list, ValueListInfo info) {
        this.list = list;
        this.info = info;
    }

    public List getList() {
        return list;
    }

    public ValueListInfo getValueListInfo() {
        return info;
    }
}
