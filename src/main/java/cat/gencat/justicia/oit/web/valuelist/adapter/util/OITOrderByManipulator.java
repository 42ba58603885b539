/*
 * Turns the last order by clause of a query into a line comment, editing the caller's buffer in
 * place.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter.util;

import java.util.Collections;
import java.util.Map;

import net.mlw.vlh.adapter.util.TextManipulator;

/**
 * The Class OITOrderByManipulator.
 */
public class OITOrderByManipulator implements TextManipulator {

    /** The Constant ORDER_BY. */
    private static final String ORDER_BY = "order by";
    
    /** The Constant ORDER_BY_COMMENT. */
    private static final String ORDER_BY_COMMENT = "--" + ORDER_BY;
    
    /* (non-Javadoc)
     * @see net.mlw.vlh.adapter.util.TextManipulator#manipulate(java.lang.StringBuffer, java.util.Map)
     */
    public StringBuffer manipulate(StringBuffer text, Map model) {
        if (model == null) {
            model = Collections.EMPTY_MAP;
        }
        // Searching a lowercased copy makes the match case-insensitive, and the indices still
        // apply to the original buffer.
        String manipulatedText = text.toString().toLowerCase();
        
        // comment out the last "order by" clause
        int start = manipulatedText.lastIndexOf(ORDER_BY);
        if (start >= 0) {
            int end = start + ORDER_BY.length();
            
            // For example, "from t ORDER BY a" becomes "from t --order by a".
            text.replace(start, end, ORDER_BY_COMMENT);
        }

        return text;
    }
}
