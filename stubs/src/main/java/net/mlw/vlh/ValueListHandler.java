/* Stand-in for ValueList Handler's ValueListHandler, written from the library's calls. */
package net.mlw.vlh;

/** Gives the list of a name, as the adapter of that name finds it. */
public interface ValueListHandler {

    ValueList getValueList(String name, ValueListInfo info);
}
