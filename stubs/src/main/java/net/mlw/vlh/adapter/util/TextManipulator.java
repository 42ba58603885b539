/* Stand-in for ValueList Handler's TextManipulator, written from the library's calls. */
package net.mlw.vlh.adapter.util;

import java.util.Map;

/** Rewrites a query's text from the filters, in place, and returns the buffer. */
public interface TextManipulator {

    StringBuffer manipulate(StringBuffer text, Map model);
}
