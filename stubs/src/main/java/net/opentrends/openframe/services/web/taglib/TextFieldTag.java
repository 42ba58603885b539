/* Stand-in for openFrame's base TextFieldTag, written from the library's calls. */
package net.opentrends.openframe.services.web.taglib;

import javax.servlet.jsp.JspException;

/** A text input with an id. */
public class TextFieldTag extends FieldTag {

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() throws JspException {
        writeInput("text", null);
        return SKIP_BODY;
    }
}
