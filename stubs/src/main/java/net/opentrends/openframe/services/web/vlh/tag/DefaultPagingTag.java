/* Stand-in for openFrame's DefaultPagingTag, written from the library's calls. */
package net.opentrends.openframe.services.web.vlh.tag;

import javax.servlet.jsp.tagext.TagSupport;

/** The paging tag placed inside a ValueListSpaceTag; a plain tag here. */
public class DefaultPagingTag extends TagSupport {

    private static final long serialVersionUID = 1L;
}
