/* Stand-in for ValueList Handler's DefaultValueListHandlerImpl, written from the library's calls. */
package net.mlw.vlh;

import java.util.HashMap;
import java.util.Map;

import net.mlw.vlh.adapter.ValueListAdapter;

/** Maps list names to the adapters that read them. */
public class DefaultValueListHandlerImpl implements ValueListHandler {

    private Map<String, ValueListAdapter> config = new HashMap<String, ValueListAdapter>();

    public void setConfig(Map<String, ValueListAdapter> config) {
        this.config = config;
    }

    public ValueList getValueList(String name, ValueListInfo info) {
        ValueListAdapter adapter = config.get(name);
        if (adapter == null) {
            throw new IllegalArgumentException("No adapter for the list " + name);
        }
        return adapter.getValueList(name, info);
    }
}
