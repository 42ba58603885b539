/* Stand-in for openFrame's Struts TextFieldTag, written from the library's calls. */
package net.opentrends.openframe.services.web.struts.taglib.forms.fields;

import javax.servlet.jsp.JspException;

/** A text input with a value, written as getValue() gives it. */
public class TextFieldTag extends net.opentrends.openframe.services.web.taglib.TextFieldTag {

    private static final long serialVersionUID = 1L;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int doStartTag() throws JspException {
        String shown = getValue();
        writeInput("text", shown == null ? "" : shown);
        return SKIP_BODY;
    }
}
