/* Stand-in for ValueList Handler's JspUtils, written from the library's calls. */
package net.mlw.vlh.web.util;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/** Tag helpers. */
public final class JspUtils {

    private JspUtils() {
    }

    /** The nearest enclosing tag of the class, or null. */
    public static Tag getParent(Tag tag, Class clazz) {
        return TagSupport.findAncestorWithClass(tag, clazz);
    }
}
