/* Stand-in for openFrame's TagUtil, written from the library's calls. */
package net.opentrends.openframe.services.web.taglib.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/** Keeps the field tags set up for a request, so that other tags of the page can find them. */
public final class TagUtil {

    private static final String FIELD_TAGS = TagUtil.class.getName() + ".fieldTags";

    private TagUtil() {
    }

    /** Called by a field tag when it is set up for a page. */
    public static void register(PageContext pageContext, Tag tag) {
        fieldTags(pageContext).add(tag);
    }

    /** The field tags of the class set up so far for the page's request. */
    public static List findTagsOfClass(PageContext pageContext, Class clazz) {
        List<Tag> found = new ArrayList<Tag>();
        for (Tag tag : fieldTags(pageContext)) {
            if (clazz.isInstance(tag)) {
                found.add(tag);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<Tag> fieldTags(PageContext pageContext) {
        List<Tag> tags = (List<Tag>) pageContext.getAttribute(FIELD_TAGS, PageContext.REQUEST_SCOPE);
        if (tags == null) {
            tags = new ArrayList<Tag>();
            pageContext.setAttribute(FIELD_TAGS, tags, PageContext.REQUEST_SCOPE);
        }
        return tags;
    }
}
