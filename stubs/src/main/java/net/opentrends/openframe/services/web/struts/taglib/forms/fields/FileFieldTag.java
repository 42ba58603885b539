/* Stand-in for openFrame's FileFieldTag, written from the library's calls. */
package net.opentrends.openframe.services.web.struts.taglib.forms.fields;

import javax.servlet.jsp.JspException;

import net.opentrends.openframe.services.web.taglib.FieldTag;

/** A file input with an id. */
public class FileFieldTag extends FieldTag {

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() throws JspException {
        writeInput("file", null);
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return doEndLayoutTag();
    }

    /** What the field adds at its end; nothing here. */
    public int doEndLayoutTag() throws JspException {
        return EVAL_PAGE;
    }
}
