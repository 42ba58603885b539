/* Stand-in for ValueList Handler's ValueListAdapter, written from the library's calls. */
package net.mlw.vlh.adapter;

import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;

/** Reads one list. */
public interface ValueListAdapter {

    ValueList getValueList(String name, ValueListInfo info);
}
