/* Stand-in for ValueList Handler's ValueList, written from the library's calls; a real application brings the framework. */
package net.mlw.vlh;

import java.util.List;

/** One page of a list and the info that produced it. */
public interface ValueList {

    List getList();

    ValueListInfo getValueListInfo();
}
